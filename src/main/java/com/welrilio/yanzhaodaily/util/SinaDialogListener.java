/*
 * Callback contract for web page events: page begin, start and finish, load errors, and an
 * activity refresh with a pin. onPageBegin returns an int, and three ACTION_ codes are defined
 * alongside.
 */
package com.welrilio.yanzhaodaily.util;

public interface SinaDialogListener {
	public static final int ACTION_UNPROCESS = 0; 
	public static final int ACTION_PROCESSED = 1;
	public static final int ACTION_DIALOG_PROCESS = 2;
	
	public int onPageBegin(String url);
	
    public boolean onPageStart(String url);
    
    public void onPageFinished(String url);
    
    public void onReceivedError(int errorCode, String description,
            String failingUrl);
    
    public void refreshActivity(String pin);
}
