/*
 * Carries the outcome of a web request as a success flag with a message, plus the user's name,
 * city, channels and weather. infocopy pulls those four user fields from another instance, so
 * results can be merged into one status object.
 */
package com.welrilio.yanzhaodaily;

import android.util.Log;

public class WebStatus  implements Util{
	Boolean isLogin;
	String city;
	String channels;
	String user = DEFAULT_USER_NAME;
	String pass;
	String weather;
	boolean status = false ;
	/**
	 * Default text, a network-failure notice, kept until setmsg replaces it.
	 */
	String msg = "网络连接失败，请检查网络设置";
	public void failed(){
		status = false ;
	}

	public void setmsg (String m){
		msg = m;
	}
	public void setstatus (String s){
		// Only the word success in any letter case sets status true; any other text clears it, and
		// a null argument throws NullPointerException.
		status = s.equalsIgnoreCase("success");
	}
	public void setUser (String c){
		user = c;
	}

	public void setCity (String c){
		city = c;
	}

	public void setChannels (String c){
		channels = c;
	}

	public void setWeather (String c){
		weather = c;
	}
	
	public boolean getStatus(){
		return status ;
	}
	public String getMsg(){
		return msg;
	}
	public String toString(){
		return status + " " + msg;
	}


	/**
	 * Leaves status, msg, pass and isLogin as they were; a null source only logs and changes
	 * nothing.
	 */
	public void infocopy (WebStatus ws){
		if (ws!=null){
			user = ws.user ;
			city = ws.city ;
			weather = ws.weather ;
			channels = ws.channels;
			Log.d("infocopy",city + " " + weather + " " + channels);
		}else{
			Log.d("infocopy","NULL!");
		}
	}
}
