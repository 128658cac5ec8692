/*
 * Holds server request URLs as public static, non-final strings, so any code can reassign them at
 * run time. Each already has a query string, so extra parameters must be appended with &.
 */
package com.jp.lock.globar;

public class Conf {
	public static String area = "http://203.0.113.1:9984/getarea";
	
	public static String chan = "http://203.0.113.1:9984/getchan?User=test";
	
	public static String isloginsuc = "http://203.0.113.1:9984/login?User=test&Pwd=test";
	
	public static String alarmlog = "http://203.0.113.1:9984/findalarm?User=test&Key=&Start=&Stop=&Devid=0&Chan=1&Type=255";
	
	public static String removepwd = "http://203.0.113.1:9984/changeplatpass?User=super&Pwd=a";
	
	public static String removeuserpwd = "http://203.0.113.1:9984/changekeypass?User=1&Pwd=123";
	
	public static String isadminloginsuc = "http://203.0.113.1:9984/keypass?User=1&Pwd=1234";
}
