/*
 * Shows one Weibo text and, in edit mode, posts it to Sina Weibo. onCreate reads the mode, text
 * and user from the intent extras; the share button then either posts at once or, without a Sina
 * login, opens SinaDialog for authorization. The PIN from that dialog becomes an access token on
 * WebService's thread, after which a MSG_UPDATE_SINA_WEIBO message sends control back through
 * uiHandler to postToSina. A right-to-left fling on the text box closes the screen, and the saved
 * brightness is applied whenever the activity starts or resumes.
 */
package com.welrilio.yanzhaodaily;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilio.yanzhaodaily.util.SinaDialog;
import com.welrilio.yanzhaodaily.util.SinaDialogListener;

import java.util.Date;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class WeiboShow extends Activity implements Util,View.OnTouchListener , GestureDetector.OnGestureListener {
	TextView tvTitle ;
	private ImageView imgBg ;
	private ImageView imgHome;
	private ImageView imgFont;
	private LinearLayout llFontCtrl;
	private ImageView fontlarger;
	private ImageView fontsmaller;
	private LinearLayout mainLoading ;
	private float fontSize = 16;
	
	private static final String TAG = "WeiboShow";
	 
    private static final int MAX_FONT_SIZE = 30;
    private static final int MIN_FONT_SIZE = 6;
    /**
     * Both come from WebService in onCreate: the request token supplies the authorization URL and
     * later trades the PIN for the access token that is set on sina_weibo.
     */
    public Weibo sina_weibo ;
    EditText edtShare;
	public  RequestToken	sina_requestToken ;
	public Handler uiHandler;
	 int vender ;
	 WebService ws;
	private boolean showFontCtrl = false;
 	/**
 	 * Stays false unless the SHARE_WEIBO_MODE extra is true; share clicks are ignored while it is
 	 * false.
 	 */
 	boolean editMode = false ;
	
 	/**
 	 * Built in onCreate with this activity as its listener and fed edtShare's touches through
 	 * onTouch.
 	 */
 	GestureDetector mGestureDetector;
 	
 	
    private View.OnFocusChangeListener focus_listener_noIM = 
		new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
				hideIM(v);
		}
	};
	private View.OnTouchListener touch_listener_noIM = 
		new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				hideIM(v);
			}
			return false;
		}
	};
/**
 * The PIN from the authorization dialog is exchanged for an access token on WebService's thread,
 * off the UI thread. The post is then sent through uiHandler; if the exchange fails the user is told.
 */
private SinaDialogListener sinaPinListener = new SinaDialogListener(){
		
		public void refreshActivity(final String pin){
			Log.d(TAG,"pin=(" +pin + ")");
			WebService.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {	    	
						AccessToken accessToken = sina_requestToken.getAccessToken(pin.trim());
				
						Log.d(TAG, "Got access token.");
						sina_weibo.setToken(accessToken);
						sina_weibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
						ws.setSinaLogin();
						// EHandler reads only what from this message; the 1, 1, 1 arguments are
						// ignored.
						Message m = uiHandler.obtainMessage(MSG_UPDATE_SINA_WEIBO, 1, 1, 1);
						uiHandler.sendMessage(m);
					} catch (WeiboException te) {
						// A 401 is only logged and other codes print a stack trace; both end with
						// the failure toast.
						if (401 == te.getStatusCode()) {
							Log.d(TAG, "Unable to get the access token.");
						} else {
							te.printStackTrace();
						}
						Toast.makeText(WeiboShow.this, 
							"发布微博失败，请检查网络", 
							1000).show();
					}
				}
			});
		}
		public void onReceivedError(int e,String d,String f){
			
		}
		public void onPageFinished(String url){
			
		}
		public boolean onPageStart(String url){
			return false;
		}
		public int onPageBegin(String url){
			return 0;
		}

	};    
@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.weibo_detail);
		// Without extras the activity keeps this read mode, so the share button does nothing.
		boolean mode= false ;
		// Binding to the main looper makes handleMessage run on the UI thread, where reading
		// edtShare is allowed; the post itself goes to WebService's thread.
		uiHandler = new EHandler(getMainLooper());//利用主线程生成Handler
		Bundle extras  = getIntent().getExtras();
		ws = WebService.getWebService();
		sina_weibo = WebService.sina_weibo;
		sina_requestToken = WebService.sina_requestToken;
		imgHome=(ImageView)this.findViewById(R.id.newsHome);
		imgHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.title);
		edtShare = (EditText)findViewById(R.id.mainShare);
		ImageView newsShare = (ImageView)findViewById(R.id.newsShare);
		newsShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Without a Sina login the dialog opens the request token's authorization URL and
				// hands the PIN to sinaPinListener; with one, the current text is posted straight
				// away.
				if (editMode){
				if(!WebService.getSinaLogin())
				{
					SinaDialog dialog = new SinaDialog(WeiboShow.this, sina_requestToken.getAuthorizationURL(),sinaPinListener);
					dialog.show();
				}
				else {
					postToSina(edtShare.getEditableText().toString());
				}
				}
			}
			
		});
		
		mGestureDetector = new GestureDetector(this);//创建手势识别器
	
		// Routes the text box's touches into mGestureDetector, so the fling handling works on it.
		edtShare.setOnTouchListener(this);
		
		if (extras!=null){
			// Missing keys give false, null and 0 respectively, so partial extras still load.
			mode = extras.getBoolean(SHARE_WEIBO_MODE);
			String title = extras.getString(SHARE_WEIBO_TITLE);
			String user = extras.getString(SHARE_WEIBO_USER);
			vender = extras.getInt(SHARE_TO_VENDER);
			editMode = (mode);
			
			tvTitle.setText(user);
			edtShare.setText(title);
			// The mode drives the text box and the share button together; read mode makes both
			// inert.
			edtShare.setEnabled(mode);
			Log.d(TAG,"mode=" + mode);
			newsShare.setEnabled(mode);
			newsShare.setClickable(mode);
		}
	}
/**
 * Posts the text with the current time to Sina on WebService's thread, off the UI thread, and
 * tells the user how it went.
 */
void postToSina(final String text) {
	WebService.getHandler().post(new Runnable() {
		@Override
		public void run() {
			try {
				Date now = new Date(); 
				// text must be final for the anonymous Runnable to capture it; two spaces and the
				// device's locale date-time string are appended, e.g. hello followed by the
				// current time.
				WebService.sina_weibo.updateStatus(
						text + "  " + now.toLocaleString());
				Toast.makeText(WeiboShow.this, 
					"成功发布内容到新浪微博", 
					1000).show();
				} catch (WeiboException e) {
				e.printStackTrace();
				Toast.makeText(WeiboShow.this, 
					"发布微博失败，请检查网络", 
					1000).show();
			}
		}
	});
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
}

/**
 * An inner, non-static handler, so handleMessage can reach the activity's edtShare and postToSina.
 */
class EHandler extends Handler
{
	public String TAG = "YanZhaoWeiboShow";
	public String MSG = "Get MSG ";

	int index = 0;
	public EHandler(Looper L)
	{
		super(L);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{

		case MSG_UPDATE_SINA_WEIBO:
			// Reads the box's text when the message arrives, not when the share button was
			// pressed.
			postToSina(edtShare.getEditableText().toString());
			break;
			
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
@Override
public boolean onDown(MotionEvent e) {
	return false;
}
@Override
public void onShowPress(MotionEvent e) {
	
}
@Override
public boolean onSingleTapUp(MotionEvent e) {
	return false;
}
@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2,
		float distanceX, float distanceY) {
	return false;
}
@Override
public void onLongPress(MotionEvent e) {
	
}
@Override
public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
	Log.d(TAG, "onFling");		
	// Start x minus end x above 50 is a right-to-left swipe: going from x 300 to x 200 gives 100,
	// which finishes the activity when the speed is also over 50. The opposite direction only
	// logs.
	if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE  
		&& Math.abs(velocityX) > FLING_MIN_VELOCITY)
	{
		Log.d(TAG, "showPrevious");
		finish();
	}
	else if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE 
		&& Math.abs(velocityX) > FLING_MIN_VELOCITY)
	{
		Log.d(TAG, "showNext");
	}
	
	// False whatever the direction, so the fling is never reported as consumed.
	return false;
}
@Override
public boolean onTouch(View v, MotionEvent event) {
	Log.d(TAG, "onTouch");
	// onDown returns false, so on a press this yields false and the EditText still handles the
	// touch itself, keeping normal editing; onFling is the only callback here that acts.
	return mGestureDetector.onTouchEvent(event);

}
private void hideIM(View v) {
	try
	{
		InputMethodManager imm = 
			(InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		IBinder windowToken = v.getWindowToken();
		if(windowToken != null)
			imm.hideSoftInputFromWindow(windowToken, 0);
	}
	catch(Exception e)
	{
		Log.e("HideInputMethod", 
			"failed:" + e.getMessage());
	}
}

public void onStart() {
	Log.d(TAG, "onStart");
	super.onStart();

	// Called from both onStart and onResume, so the saved level is reapplied each time the
	// activity returns to the front.
	updateScreenBrightness();

}
public void onResume() {
	Log.d(TAG, "onResume");
	super.onResume();

	updateScreenBrightness();

}
/**
 * The saved level applies only to this window. Without a saved value it uses DAY_LIGHT, which is
 * 1, full brightness.
 */
void updateScreenBrightness()
{
	float light = (this.getSharedPreferences(
			SHARE_YANZHAO, MODE_PRIVATE)).getFloat(SETTING_LIGHT, DAY_LIGHT);
	// Changing the params alone shows nothing; setAttributes applies them to the window.
	WindowManager.LayoutParams lp = getWindow().getAttributes(); 
	lp.screenBrightness = light; 
	getWindow().setAttributes(lp);
}

}
