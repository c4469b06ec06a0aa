/*
 * Checked exception with an optional detail message; its TWO_G_INTERNET constant is not used
 * within the class itself.
 */
package com.DV.roamshield.engine.exceptions;

public class EngineMissconfiguredException extends Exception {
	public static final String TWO_G_INTERNET = "2G Internet";
	private static final long serialVersionUID = -772996086029200396L;
	public EngineMissconfiguredException(){super();}
	public EngineMissconfiguredException(String str){
		super(str);
	}
	
}
