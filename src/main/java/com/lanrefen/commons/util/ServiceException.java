/*
 * Unchecked exception carrying an optional integer error code; message parts given as varargs are
 * joined by ArrayUtil.toString into one message, and getExceptionStackTrace renders the full trace
 * as a string.
 */
package com.lanrefen.commons.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = -7664922982588965442L;
	/**
	 * Stays 0 when a constructor without a code is used, unless setErrorCode is called later.
	 */
	private int errorCode;


	public ServiceException(Exception e) {
		super(e);
	}

	public ServiceException(String message, Exception e) {
		super(message, e);
	}

	public ServiceException(Exception e, String... msgs) {
		super(ArrayUtil.toString(msgs), e);
	}

	public ServiceException(int errorCode, String... msgs) {
		super(ArrayUtil.toString(msgs));
		this.errorCode = errorCode;
	}

	public ServiceException(int errorCode, Exception e, String... msgs) {
		super(ArrayUtil.toString(msgs), e);
		this.errorCode = errorCode;
	}

	public ServiceException(int errorCode , String msgs ,Exception e) {
		super(ArrayUtil.toString(msgs), e);
		this.errorCode = errorCode;
	}

	public ServiceException(String... msgs) {
		super(ArrayUtil.toString(msgs));
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getExceptionStackTrace() {
		return ExceptionUtils.getStackTrace(this);
	}

}
