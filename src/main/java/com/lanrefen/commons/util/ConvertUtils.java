/*
 * Lenient string-to-number parsing that returns a fallback instead of throwing.
 */
package com.lanrefen.commons.util;

import org.apache.commons.lang3.StringUtils;

public class ConvertUtils {

	
	public static final int parseInt(String number,int defaultValue){
    	int ret = 0;
    	// Null, empty and whitespace-only text returns defaultValue, as does text Integer.parseInt
    	// rejects: "12a", " 12 " (not trimmed) or "2147483648" (out of int range).
    	if(StringUtils.isBlank(number)){
    		ret = defaultValue;
        } else {
            try {
            	ret = Integer.parseInt(number);
            } catch (NumberFormatException e) {
            	ret = defaultValue;
            }
        }
    	return ret;
    }
	
	public static final float parseFloat(String number,float defaultValue){
    	float ret = 0.0f;
    	if(StringUtils.isBlank(number)){
    		// Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3"
    		// (1000.0).
    		ret = defaultValue;
        } else {
            try {
            	ret = Float.parseFloat(number);
            } catch (NumberFormatException e) {
            	ret = defaultValue;
            }
        }
    	return ret;
    }
	
	/**
	 * Same as parseFloat(number, 0.0f).
	 */
	public static final float parseFloat(String number){
    	float ret = 0.0f;
    	if(StringUtils.isBlank(number)){
    		ret = 0.0f;
        } else {
            try {
            	ret = Float.parseFloat(number);
            } catch (NumberFormatException e) {
            	ret = 0.0f;
            }
        }
    	return ret;
    }

}
