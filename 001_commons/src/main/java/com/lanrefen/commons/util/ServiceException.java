package com.lanrefen.commons.util;

/**
 * 
 * Service 异常
 * <p>
 * <b>带有错误码，用于服务之间的反馈</b>
 * 
 */
public class ServiceException extends RuntimeException{
	private static final long serialVersionUID = -7664922982588965442L;
	/**
	 * Left at 0 when the message-only constructor is used.
	 */
	private int errorCode;

	public ServiceException(int errorCode,String ...msgs) {
		super(ArrayUtil.toString(msgs));
		this.errorCode = errorCode; 
	}
	
	/**
	 * No error code is set here, so getErrorCode returns 0 unless setErrorCode is called.
	 */
	public ServiceException(String ...msgs) {
		super(ArrayUtil.toString(msgs));
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	
}
