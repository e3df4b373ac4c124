/*
 * Pairs a pin string with a message string in public fields.
 */
package com.welrilio.yanzhaodaily.util;

public class weibo_data {
	public String pin;
	public String msg;
	
	public weibo_data(String pin,String msg)
	{
		this.pin = pin;
		this.msg = msg;
	}

}
