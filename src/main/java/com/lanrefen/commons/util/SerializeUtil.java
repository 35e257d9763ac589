/*
 * Writes a single Serializable object to a file with Java object serialization and reads one back,
 * wrapping any failure in a ServiceException with code 600111 for writing or 600110 for reading.
 */
package com.lanrefen.commons.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public  class SerializeUtil{
	
	
	public  void serializeTest(){
        HashMap<String,String> s1 = new HashMap<String,String>();
        s1.put("1", "www");
        s1.put("2", "ffff");
        
        // Writes to a file named "path" in the working directory, then reads it back to print the
        // map.
        serialize(s1,"path");
        
        Map<String,String> s2= deSerialize("path");
        
        System.out.println(s2);
	} 
	
	/**
	 * 将对象obj序列化到指定path文件目录下
	 * @param obj
	 * @param path
	 */
	public  static void serialize(Serializable obj ,String path){
		
		
        FileOutputStream fs = null;
		ObjectOutputStream out =null;
		try {
			// FileOutputStream overwrites any existing file at path.
			fs = new FileOutputStream(path);
			out = new ObjectOutputStream(fs);
			
			out.writeObject(obj);
			out.close();
			fs.close();
		} catch (Exception e) {
			 throw new ServiceException(600111,e.toString());
		}finally{
			CloseUtils.close(out,fs);
		}
		
	}
	
	/**
	 * 从指定文件中反序列化出对象
	 * @param path 对象文件路径
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deSerialize(String path){
		
		
	       FileInputStream fi=null;
	       ObjectInputStream in = null;
		    try {
		            fi= new FileInputStream(path);
		            in = new ObjectInputStream(fi);
		            // The cast is unchecked, so a type mismatch surfaces only where the caller
		            // uses the result.
		            return (T) in.readObject();
		          
		       } catch (Exception e) {
					 throw new ServiceException(600110,e.toString());
				}finally{
						// Streams are closed in the finally block whether reading succeeds or
						// fails.
						CloseUtils.close(in, fi);
				}
		    
		
	}
}
