package com.lanrefen.commons.util;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Each check throws ServiceException with the given code and messages when it fails. notBlank
 * rejects whitespace-only strings, and notEmpty treats null as empty.
 */
public class ServiceAssert {
	
	
	public static void isNotNull(final Object obj ,final int errorCode,final String...msgs){
		if(obj==null)
		throw new ServiceException(errorCode,msgs);
	}
	
	public static void isNull(final Object obj ,final int errorCode,final String...msgs){
		if(obj!=null)
			throw new ServiceException(errorCode,msgs);
	}
	
	public static void isTrue(final boolean bool ,final int errorCode,final String...msgs){
		if(!bool)
			throw new ServiceException(errorCode,msgs);
	}
	
	public static void notBlank(final String str ,final int errorCode,final String...msgs){
		if(org.apache.commons.lang3.StringUtils.isBlank(str))
			throw new ServiceException(errorCode,msgs);
	}
	
	public static void notEmpty(final Collection<?> objList ,final int errorCode,final String...msgs){
		if(CollectionUtils.isEmpty(objList))
			throw new ServiceException(errorCode,msgs);
	}

}
