/*
 * Holds login form values; the three-argument constructor leaves email null, and neither
 * constructor sets channels.
 */
package com.welrilio.yanzhaodaily;

public class WebLoginInfo{
	String user ;
	String pass ;
	String city ;
	String channels ;
	String email ;
	
	WebLoginInfo(String u,String p,String c){
		user = u;
		pass = p;
		city = c;
	}
	
	WebLoginInfo(String u,String p,String c,String e){
		user = u;
		pass = p;
		city = c;
		email = e ;
	}
}
