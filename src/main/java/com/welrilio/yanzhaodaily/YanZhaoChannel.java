/*
 * Runs the newspaper's main screen: a rotating headline image with caption and page dots, a list
 * of the user's booked channels, and a bottom tab bar for login, refresh, the website, settings
 * and exit. User actions become Messages posted to webHandler, the WebService handler, and
 * WebService answers through uiHandler, an EHandler on the main looper that updates the headline
 * lists, the channel rows, the user label and the progress dialogs. The parallel lists
 * headPictures, headtexts and headlinks feed the carousel, with a loading placeholder kept at
 * index 0, and a Timer advances the carousel every five seconds. Booked channels are kept in
 * cnnMgr, rebuilt from cnnList either by a server reply or by flags in SharedPreferences, then
 * turned into row maps for ChannelAdapter. server_enabled keeps news and channel pages closed
 * until the server reports that headlines are done.
 */
package com.welrilio.yanzhaodaily;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welrilio.yanzhaodaily.util.aboutDialog;
import com.welrilio.yanzhaodaily.util.loginDialog;
import com.welrilio.yanzhaodaily.util.regDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The MSG_, TAB_, INTERNET_, FLING_ and board constants and cnnList_new come from the Util
 * interface. The activity is its own touch listener and gesture listener, so a single
 * GestureDetector handles touches from both the channel list and the headline image.
 */
public class YanZhaoChannel extends Activity implements Util,View.OnTouchListener,GestureDetector.OnGestureListener {
	protected static final String TAG = "YanZhaoChannel";
	/**
	 * Size of the ivPages dot array. Index 0 of the headline lists is a placeholder with no dot,
	 * so the dots stand for headlines 1 to 5.
	 */
	private static final int MAX_HEADLINE = 5;
	/**
	 * Static, so its value outlives an instance. onCreate sets it true and onDestroy sets it
	 * false, and the TimerTask reads it to stop itself.
	 */
	private static boolean isAlive = true;
	private LayoutInflater layoutInflater;
	/**
	 * Shared session state (user, pass, city, weather, status, msg). The login handlers, the city
	 * picker and the EHandler replies all read and write it.
	 */
	public static WebStatus webStatus = new WebStatus();
	private ViewFlipper vfFling;
	
	ImageView[]    ivPages = new ImageView[MAX_HEADLINE];
	
	ImageView icoFirst;
	ImageView icoSecond;
	ImageView icoThird;
	
	ListView lvChannels;
	ChannelAdapter adapter1;

	public TextView headInfo;
	public TextView userInfo;
	
	LinearLayout config_layout;
	LinearLayout login_layout;
	LinearLayout web_layout;
	LinearLayout home_layout;
	LinearLayout refresh_layout;
	
	ImageView imgHead;
	
	aboutDialog aboutbg;
	regDialog regdg;
	loginDialog logindg;
	ProgressDialog progress;
	
	View dashBoard1;
	
	public Handler webHandler;
	public Handler uiHandler;
	
	GestureDetector mGestureDetector;
	int view_h;
	
	WebService ws;
	boolean showPage2=false;
	boolean showPage3=false;
	
	/**
	 * Runs on the Timer's own thread. It never touches views; it only posts messages to uiHandler,
	 * which handles them on the main thread.
	 */
	TimerTask task = new TimerTask() {
		boolean isUpdated=false;
		@Override
		public void run() {
			// cancel() only stops later runs, so the run that sees isAlive false still posts its
			// messages.
			if(!isAlive) cancel();
			Message m;
			m = uiHandler.obtainMessage(MSG_TIMER_EVERY_SEC, 1, 1, 1);
			uiHandler.sendMessage(m);		
			// True only on the first run, one second after scheduling. MSG_UPDATE_NEWS then
			// dismisses whatever startup progress dialog is showing, even if no headline has
			// arrived yet.
			if(!isUpdated)
			{
				m = uiHandler.obtainMessage(MSG_UPDATE_NEWS, 1, 1, 1);
				uiHandler.sendMessage(m);
				isUpdated=true;
			}
		}
    };

    /**
     * Set true by MSG_USER_HEADLINE_DONE and false by MSG_USER_CHANNELS_FAILED. While false,
     * headline clicks and channel clicks do nothing, except the booking row.
     */
    public boolean server_enabled = false;
	Timer     timer = new Timer();
	/**
	 * These three lists are kept the same length and are indexed together by EHandler.index. Entry
	 * 0 is the loading placeholder, and every MSG_USER_HEADLINE_SUCCESS appends one headline to
	 * each list.
	 */
	private LinkedList<Bitmap> headPictures = new LinkedList<Bitmap>();
	private LinkedList<String> headtexts = new LinkedList<String>();
	private LinkedList<String> headlinks = new LinkedList<String>();
	/**
	 * Decoded once in onCreate. The refresh tab reuses it as the placeholder picture when it
	 * resets the lists.
	 */
	Bitmap bmInit = null;
	/**
	 * onTouch records the last touched view so onFling can tell a swipe on the headline image from
	 * a swipe on the channel list.
	 */
	View  touchView;
	boolean noClick = true;
	public Channel[] cnnList = null;
	boolean offline_test = true;
	/**
	 * Ordered channels shown in the list, always ending with one extra entry built from -1/null
	 * values. The adapter and the click listeners treat that entry, whose MAP_CHANNEL_ICON is -1,
	 * as the booking row.
	 */
	LinkedList<Channel> cnnMgr = new LinkedList<Channel>();

	public CharSequence [] cityItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        view_h = dm.heightPixels;
		
		// Copies only the array reference, so update() and book() change the Channel objects that
		// cnnList_new also points to.
		cnnList = cnnList_new;
		// The flag is static and may still be false from an instance destroyed earlier, so a new
		// screen has to set it back.
		isAlive=true;
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; after it the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOrientation();
		setContentView(R.layout.main);

		vfFling = (ViewFlipper)findViewById(R.id.llMainVF);
		
		layoutInflater = getLayoutInflater();
        // hdchannel becomes child 0 of the ViewFlipper. setPageControl and onFling judge the
        // current page by the displayed child index.
        dashBoard1 = layoutInflater.inflate(R.layout.hdchannel, null);
        vfFling.addView(dashBoard1);
        
		userInfo = (TextView) findViewById(R.id.headlines);
		
		ivPages[0]=(ImageView)findViewById(R.id.p0);
		ivPages[1]=(ImageView)findViewById(R.id.p1);
		ivPages[2]=(ImageView)findViewById(R.id.p2);
		ivPages[3]=(ImageView)findViewById(R.id.p3);
		ivPages[4]=(ImageView)findViewById(R.id.p4);
		
        userInfo.setText(getResources().getString(R.string.headline));
        
        cityItems = getResources().getStringArray(R.array.citylist);
        userInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(YanZhaoChannel.this);
				builder.setTitle(getString(R.string.cityTitle));
				// Nothing is preselected (-1). The chosen position goes to uiHandler as msg.obj,
				// and EHandler resolves it against cityItems.
				builder.setSingleChoiceItems(cityItems, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							Message m = uiHandler.obtainMessage(MSG_USER_CHANGE_CITY, 1, 1, item);
							uiHandler.sendMessage(m);
							dialog.dismiss();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();				
			}
		});
		
        // Starts cnnMgr with the booking entry so the adapter has a row before any channel data
        // arrives. onStart and onResume rebuild the list anyway.
        this.initChannelList();   
        lvChannels = (ListView) dashBoard1.findViewById(R.id.ChannelListView);
        // The third argument is accepted but ignored by the ChannelAdapter constructor.
        adapter1 = new ChannelAdapter(this, getChannelList1(), 0); 
        
        lvChannels.setAdapter(adapter1);
        lvChannels.setOnItemClickListener(new ItemClickListener());
        lvChannels.setOnItemLongClickListener(new ItemLongClickListener());
        // List touches go through onTouch to the GestureDetector, which is how horizontal flings
        // over the list reach onFling.
        lvChannels.setOnTouchListener(this);
        
		// uiHandler has to exist before WebService receives it and before the timer's first run
		// posts to it. It is bound to the main looper, so every reply is handled on the UI thread.
		uiHandler = new EHandler(Looper.getMainLooper());
		// WebService gets uiHandler for its replies, plus carrier, network type, phone number and
		// device id. webHandler is fetched afterwards and is the channel for every request below.
		ws = WebService.getWebService(uiHandler, getCarriers(), getInternet(), getPhone(), getIMSI());
        webHandler  = WebService.getHandler();
		
        // First run after 1000 ms, then every 5000 ms until cancel() is called or the timer is
        // cancelled in onDestroy.
        timer.schedule(task, 1000, 5000);
        login_layout = (LinearLayout)findViewById(R.id.login_layout);
        login_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				setTabBackground(TAB_LOGIN);
				// The login tab toggles: when a session exists it logs out and EHandler shows the
				// result on MSG_USER_LOGOUT; otherwise it builds the login dialog and wires its
				// buttons.
				if (WebService.isLogin()) {
					WebService.Logout();
				}else{
					logindg = new loginDialog(YanZhaoChannel.this); 
					logindg.show();
					
					ImageView ivClose = (ImageView)logindg.findViewById(R.id.iwantclose);
					ivClose.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							logindg.dismiss();
						}
					});
					
					TextView btnFind = (TextView)logindg.findViewById(R.id.findmycode);
					btnFind.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("http://www.citypaper.example");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);						
						}
					});
					
				    Button btnLogin = (Button)logindg.findViewById(R.id.btnLogin);
				    btnLogin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText edUser = (EditText)logindg.findViewById(R.id.AccountEditText);
							// The account name is trimmed before the empty check and before use.
							// The password is not trimmed, so a password of only spaces passes.
							if (edUser.getEditableText().toString().trim().length()==0) {
								Toast.makeText(YanZhaoChannel.this, "用户名不能为空", Toast.LENGTH_LONG).show();
								return;
							}
							EditText edPass = (EditText)logindg.findViewById(R.id.PasswordEidtText);
							if (edPass.getEditableText().toString().length()==0) {
								Toast.makeText(YanZhaoChannel.this, "密码不能为空", Toast.LENGTH_LONG).show();
								return;
							}
							CheckBox chkPass = (CheckBox)logindg.findViewById(R.id.chkPass);
							// With the box checked, the flag and the credentials are saved for the
							// next start. Unchecked, only the flag is cleared; any older name and
							// password stay stored, but onCreate ignores them while the flag is
							// false.
							if (chkPass.isChecked()) {
								SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
								settings.edit()
								  .putBoolean("SETTING_AUTO_PASS", true)								  
								  .putString("SETTING_USER_NAME", edUser.getEditableText().toString().trim())
								  .putString("SETTING_USER_PASS", edPass.getEditableText().toString())
								  .commit();								
							} else {
								SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
								settings.edit()
								  .putBoolean("SETTING_AUTO_PASS", false)
								  .commit();	
							}
							
							// SETTING_AUTOLOGIN is read only in onCreate, so it takes effect on
							// the next launch.
							CheckBox box = (CheckBox)logindg.findViewById(R.id.chkAuto);
							if (box.isChecked()) {
								SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
								settings.edit().putBoolean("SETTING_AUTOLOGIN", true).commit();
							} else {
								SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
								settings.edit().putBoolean("SETTING_AUTOLOGIN", false).commit();
							}
							// This dialog is dismissed by MSG_USER_LOGIN_SUCCESS or
							// MSG_USER_LOGIN_FAILED in EHandler.
							progress = new ProgressDialog(YanZhaoChannel.this);
							progress.setTitle("请稍候");
							progress.setMessage("正在登陆到服务器...");
							WebLoginInfo wli = new WebLoginInfo(edUser.getEditableText().toString().trim(), edPass.getEditableText().toString(),"");
							//send user password to server to authentication
							webStatus.user = wli.user;
							// webStatus takes the typed credentials before the server answers. A
							// failed login leaves them in place, and only the label is reset.
							webStatus.pass = wli.pass;
							Message m = webHandler.obtainMessage(MSG_USER_LOGIN, 1, 1, wli);
							webHandler.sendMessage(m);
							progress.show();
						}
					});
					
					Button btnReg = (Button)logindg.findViewById(R.id.btnReg);
					btnReg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The login dialog is dismissed and the registration dialog opens in
							// its place. Its close icon and submit button are wired after show(),
							// once the views exist.
							regdg = new regDialog(YanZhaoChannel.this); 
							logindg.dismiss();
							regdg.show();
							ImageView ivRegClose = (ImageView)regdg.findViewById(R.id.iwantclose);
							ivRegClose.setOnClickListener(new View.OnClickListener() {						
								@Override
								public void onClick(View v) {
									regdg.dismiss();
								}
							});
							
						    Button btnRegSubmit = (Button)regdg.findViewById(R.id.btnReg);
						    btnRegSubmit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EditText edUser = (EditText)regdg.findViewById(R.id.AccountEditText);
									if (edUser.getEditableText().toString().trim().length()==0) {
										Toast.makeText(YanZhaoChannel.this, "用户名不能为空", Toast.LENGTH_LONG).show();
										return;
									}
									EditText edPass = (EditText)regdg.findViewById(R.id.PasswordEidtText);
									// Same rules as login: account and nickname are trimmed, the
									// password is checked only for zero length.
									if (edPass.getEditableText().toString().length()==0) {
										Toast.makeText(YanZhaoChannel.this, "密码不能为空", Toast.LENGTH_LONG).show();
										return;
									}
									EditText edNick = (EditText)regdg.findViewById(R.id.NikenameEidtText);
									if (edNick.getEditableText().toString().trim().length()==0) {
										Toast.makeText(YanZhaoChannel.this, "昵称不能为空", Toast.LENGTH_LONG).show();
										return;
									}
									
									progress = new ProgressDialog(YanZhaoChannel.this);
									progress.setTitle("请稍候");
									progress.setMessage("注册新账户...");
									
									// Uses the four-argument WebLoginInfo: trimmed nickname in the
									// first slot, account name in the fourth. The reply comes back
									// as MSG_USER_REG_SUCCESS or MSG_USER_REG_FAILED.
									WebLoginInfo wli = new WebLoginInfo(edNick.getEditableText().toString().trim(), edPass.getEditableText().toString(),"",edUser.getEditableText().toString().trim());
									Message m = webHandler.obtainMessage(MSG_USER_REG, 1, 1, wli);
									webHandler.sendMessage(m);
									progress.show();
								}
							});
						}
					});				    
				}
			}
		});
        
        
        home_layout = (LinearLayout)findViewById(R.id.home_layout);
        home_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabBackground(TAB_HOME);

			}
		});
        
        LinearLayout exittop_layout = (LinearLayout)findViewById(R.id.exitYzdsb);
        exittop_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askforexit();
			}
		});
        
        
        web_layout = (LinearLayout)findViewById(R.id.web_layout);
        web_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabBackground(TAB_WEB);
				openWebStation();
			}
		});
        
        refresh_layout = (LinearLayout)findViewById(R.id.refresh_layout);
        refresh_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabBackground(TAB_REFRESH);
				progress = new ProgressDialog(YanZhaoChannel.this);
				progress.setTitle("请稍候");
				progress.setMessage("正在刷新...");
				// Refresh shrinks the carousel back to the single placeholder. EHandler.index is
				// not reset, but its modulo by the list size brings it back into range on the next
				// tick.
				headPictures.clear();
				headtexts.clear();
				headlinks.clear();
		        headPictures.add(bmInit);
		        headtexts.add("正在下载图片...");
		        headlinks.add("");
				// Asks again for channels and headlines with obj 0. The startup requests in
				// onCreate send 1 instead.
				Message m = webHandler.obtainMessage(MSG_USER_CHANNELS, 1, 1, 0);
				webHandler.sendMessage(m);
				m = webHandler.obtainMessage(MSG_USER_HEADLINE_ADD, 1, 1, 0);
				webHandler.sendMessage(m);
				// Dismissed by the first MSG_USER_HEADLINE_SUCCESS. MSG_UPDATE_NEWS cannot do it
				// here, because the timer posts that only once.
				progress.show();
			}
		});
        
        config_layout = (LinearLayout)findViewById(R.id.config_layout);
        config_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabBackground(TAB_CONFIG);
				Intent intent = new Intent(YanZhaoChannel.this,Configure.class);
				startActivity(intent);
			}
		});
        
        LinearLayout exit_layout = (LinearLayout)findViewById(R.id.exit_layout);
        exit_layout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				askforexit();
			}
		});
        
        LinearLayout openYzdsb = (LinearLayout)findViewById(R.id.openYzdsb);
        openYzdsb.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				openWebStation();
			}
		});
        
        
        TextView tvTitle = (TextView)findViewById(R.id.title);
        tvTitle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openWebStation();
				
			}
		});
        
		headInfo = (TextView)findViewById(R.id.headnews);
		headInfo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A size of 1 means only the placeholder is present, so there is no article to
				// open.
				if (!server_enabled|| headlinks.size()<=1) {					
					return;
				}
				Bundle bundle = new Bundle();
				// The view's id is not a layout id here. EHandler stores the current carousel
				// index in it on every tick, so it picks the headline that is on screen.
				int pos = v.getId();
				Log.d(TAG,"news link"+headlinks.get(pos));
				bundle.putString("NEWS_URL", headlinks.get(pos)); 
				bundle.putString("NEWS_TITLE", headtexts.get(pos)); 
				bundle.putString("NEWS_CHANNEL", "头条"); 
				Intent intent = new Intent(YanZhaoChannel.this,NewsShow.class);
				intent.putExtras(bundle);    				
				startActivity(intent);
			}
		});
		
		mGestureDetector = new GestureDetector(this);	
		//clear notification
		this.delenot();
		
		//first message		
		SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
		// With SETTING_AUTO_PASS set, the saved name and password seed webStatus. Otherwise a
		// guest identity with a one-space password is used. The city and weather always start
		// fixed.
		boolean autoPass = settings.getBoolean("SETTING_AUTO_PASS", false);
		if (autoPass) {
			webStatus.user = settings.getString("SETTING_USER_NAME", "游客");
			webStatus.pass = settings.getString("SETTING_USER_PASS", "");
			webStatus.city = "石家庄";
			webStatus.weather="晴";
		} else {
			webStatus.user = "游客";
			webStatus.pass = " ";
			webStatus.city = "石家庄";
			webStatus.weather = "晴";
		}
		
		// Channel data is requested first. Its reply, MSG_USER_CHANNELS_SUCCESS, fills cnnList
		// from WebService.cnnChannels.
		Message m = webHandler.obtainMessage(MSG_USER_CHANNELS, 1, 1, 1);
		webHandler.sendMessage(m);
		
		boolean autoLogin = settings.getBoolean("SETTING_AUTOLOGIN", false);
		// With auto-login, the saved credentials go out as a login request, followed by the
		// headline request. Without it, only headlines are requested, under a download progress
		// dialog.
		if (autoLogin) {
			progress = new ProgressDialog(YanZhaoChannel.this);
			progress.setTitle("请稍候");
			progress.setMessage("正在登陆到服务器...");
			WebLoginInfo wli = new WebLoginInfo(webStatus.user, webStatus.pass,"");
			m = webHandler.obtainMessage(MSG_USER_LOGIN, 1, 1, wli);
			webHandler.sendMessage(m);
			progress.show();
			
			m = webHandler.obtainMessage(MSG_USER_HEADLINE_ADD, 1, 1, 1);
			webHandler.sendMessage(m);	
		} else {
			progress = new ProgressDialog(YanZhaoChannel.this);
			progress.setTitle("请稍候");
			progress.setMessage("正在下载新闻...");
			Message newsMsg = webHandler.obtainMessage(MSG_USER_HEADLINE_ADD, 1, 1, 1);
			webHandler.sendMessage(newsMsg);	
			progress.show();
		}
		//load first picture from res.
		
		bmInit = BitmapFactory.decodeResource(this.getResources(), R.drawable.detail_while_loading);
        headPictures.add(bmInit);
        headtexts.add("正在下载图片...");
        headlinks.add("");
        icoFirst = (ImageView)findViewById(R.id.firstpageicon);
		icoSecond = (ImageView)findViewById(R.id.secondpageicon);
		icoThird = (ImageView)findViewById(R.id.thirdpageicon);
        icoFirst.setVisibility(View.VISIBLE);
		icoSecond.setVisibility(View.VISIBLE);
		icoThird.setVisibility(View.VISIBLE);
		
		// Deletes stale cached images on a background thread so startup is not blocked on file
		// I/O.
		ClearCache cleartask = new ClearCache(this);
		cleartask.execute("clearcache");
		
		// showPage2 and showPage3 are false here, so the second and third page icons are hidden
		// and the first is marked as selected.
		setPageControl();		
		
        imgHead = (ImageView)findViewById(R.id.main_news_image);
        imgHead.setOnTouchListener(this);
        imgHead.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.d(TAG," imgHead.setOnClickListener");
				// After a swipe on the image that changed the headline, the click that follows the
				// touch does not open an article.
				if (!headFling) {
					opennews(v);
				}
			}
		}); 
	}

	/**
	 * v is the headline image. Its id was set by EHandler to the index of the headline on screen,
	 * and that index selects the link and title passed to NewsShow.
	 */
	public void opennews(View v) {
		if (!server_enabled || headlinks.size()<=1) {
			return;
		}
		Bundle bundle = new Bundle();
		int pos = v.getId();
		Log.d(TAG,headlinks.get(pos));
		bundle.putString("NEWS_URL", headlinks.get(pos)); 
		bundle.putString("NEWS_TITLE", headtexts.get(pos)); 
		bundle.putString("NEWS_CHANNEL", "头条"); 
		Intent intent = new Intent(this,NewsShow.class);
		intent.putExtras(bundle);    				
		startActivity(intent);
	}
	
	
	/**
	 * Shows the second and third page icons only when those pages exist, then marks the icon that
	 * matches the ViewFlipper's displayed child. Any child index of 2 or more marks the third.
	 */
	private void setPageControl() {
		if (showPage2) 
			icoSecond.setVisibility(View.VISIBLE);
		else
			icoSecond.setVisibility(View.INVISIBLE);
		if (showPage3)
			icoThird.setVisibility(View.VISIBLE);
		else
			icoThird.setVisibility(View.INVISIBLE);
		if (vfFling.getDisplayedChild()==0) {
			icoFirst.setImageResource(R.drawable.oval_select);
			icoSecond.setImageResource(R.drawable.oval_noselect);
			icoThird.setImageResource(R.drawable.oval_noselect);
		}else if (vfFling.getDisplayedChild()==1) {
			icoFirst.setImageResource(R.drawable.oval_noselect);
			icoSecond.setImageResource(R.drawable.oval_select);
			icoThird.setImageResource(R.drawable.oval_noselect);
		}else{
			icoFirst.setImageResource(R.drawable.oval_noselect);
			icoSecond.setImageResource(R.drawable.oval_noselect);
			icoThird.setImageResource(R.drawable.oval_select);
		}
	}
	
	/**
	 * Binds the row maps from getChannelList1 to hditem rows. Each map must carry the MAP_CHANNEL_
	 * keys written there.
	 */
	public class ChannelAdapter extends BaseAdapter{  
        private static final String TAG = "ChannelAdapter";  
        public final int CHECKBOX_INDEX = 100;
        public List<Map<String, Object>> mcontentData = null;  
        int idBase;
        int page;
        private LayoutInflater mInflater;
         
        /**
         * The p argument is not stored; idBase and page stay at zero.
         */
        public ChannelAdapter(Context context, List<Map<String, Object>> data, int p){  
            mInflater = LayoutInflater.from(context);  
            this.mcontentData = data; 
            Log.d(TAG,"ChannelAdapter getCount="+mcontentData.size());
        } 
        
        /**
         * Replaces the data only. The caller has to call notifyDataSetChanged for the list to
         * redraw.
         */
        public void refreshData( List<Map<String, Object>> data){  
        	this.mcontentData = data;
        	Log.d(TAG,"refreshData getCount="+mcontentData.size());
        }
        
        /**
         * Returns zero for a null list, so the adapter can be given the null that getChannelList2
         * or getChannelList3 returns when their page is off.
         */
        public int getCount() {  
        	if (mcontentData==null)
        		return 0;
        	Log.d(TAG,"getCount="+mcontentData.size());
            return mcontentData.size();  
        }
        
        public Object getItem(int position) {  
            return mcontentData.get(position);
        }  
     
        /**
         * Every row reports id 0, so the rowId handed to the click listeners carries no
         * information; they read the map instead.
         */
        public long getItemId(int position) {  
            return 0;
        }
         
        public View getView(int position, View  convertView, ViewGroup parent) { 
        	Log.d(TAG,"getView="+position);
            ChannelViewHolder holder = null;
            // Recycled rows keep their ChannelViewHolder in the view tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ChannelViewHolder();  
                convertView = mInflater.inflate(R.layout.hditem, null);//new view
                
                holder.name = (TextView)convertView.findViewById(R.id.channel_name);                 
                holder.digest = (TextView)convertView.findViewById(R.id.digest);
                holder.headline = (TextView)convertView.findViewById(R.id.headline);
                
                convertView.setTag(holder);
            }else {
                holder = (ChannelViewHolder)convertView.getTag();
            } 
            
            // The row's view id is set to its position.
            convertView.setId(position);
        
			// MAP_CHANNEL_ICON has to be a non-null Integer, because the cast unboxes it and a
			// null would throw.
			int icon = (Integer)mcontentData.get(position).get("MAP_CHANNEL_ICON");
			Log.d(TAG,"nullGroup"+icon);
			// Channel rows show the title in brackets, the headline, and the date followed by the
			// digest. A negative icon, or a layout without a name view, gets the fixed booking
			// text instead.
			if ( holder.name!=null && icon>=0) {
				Log.d(TAG,(String)mcontentData.get(position).get("MAP_CHANNEL_TITLE")+mcontentData.get(position).get("MAP_CHANNEL_HEADLINE"));
                holder.name.setText("【"+mcontentData.get(position).get("MAP_CHANNEL_TITLE")+"】");  
                holder.headline.setText((String)mcontentData.get(position).get("MAP_CHANNEL_HEADLINE"));
                holder.digest.setText(mcontentData.get(position).get("MAP_CHANNEL_DATE")+" "+mcontentData.get(position).get("MAP_CHANNEL_DIGEST"));
			}else {
				Log.d(TAG,"book channels"+position);
				holder.headline.setText("【频道预订】");
				holder.digest.setText("  ");
				holder.name.setText("");
			}
			return convertView;
        }
    }  
  
    public final class ChannelViewHolder{
    	public ImageView icon;
        public TextView name;
        public TextView digest;
        public TextView headline;
        public String   url;
    }
    

    /**
     * Registered on lvChannels in onCreate. Rows are told apart by MAP_CHANNEL_ICON: -1 is the
     * booking row, any other value is a channel.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			HashMap<String, Object> item;
			item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			int icon = (Integer)item.get("MAP_CHANNEL_ICON");
			Log.d(TAG,position+" "+icon);
			switch(icon)
			{
			// Encodes one flag per cnnList entry, 1 if that channel is in cnnMgr, each followed by
			// a comma. For example, cnnList [A,B,C] with A and C booked gives "1,0,1,". The string
			// is stored and also passed to ChannelOffer.
			case -1:
				SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
				StringBuffer strBooked = new StringBuffer();
				for (Channel s:cnnList) {
					strBooked.append(cnnMgr.contains(s) ? 1 : 0).append(",");
				}
             	
             	SharedPreferences.Editor editor = settings.edit();
             	editor.putString("SHARE_YANZHAO_BOOKED", strBooked.toString());
             	editor.commit();
             	Bundle bundle = new Bundle();
				bundle.putString("SHARE_YANZHAO_BOOKED", strBooked.toString()); 
				Intent intent = new Intent(YanZhaoChannel.this,ChannelOffer.class);
				intent.putExtras(bundle);    				
				// onActivityResult ignores the result. The booking list is reloaded from
				// SharedPreferences by updateChannels() in onResume when this screen returns.
				startActivityForResult(intent, ACTIVITY_WAIT_FOR_BOOKED);
				break;
			default:
				// Channel pages open only after MSG_USER_HEADLINE_DONE has set server_enabled.
				if (!server_enabled) break;
				int id = (Integer)item.get("MAP_CHANNEL_ID");
				String url = (String)item.get("MAP_CHANNEL_URL");
				String title = (String)item.get("MAP_CHANNEL_TITLE");
				Log.d("ItemClickListener",url+" "+id);
				Bundle mBundle = new Bundle();  
				mBundle.putString("MAP_CHANNEL_TITLE", title);
				mBundle.putString("MAP_CHANNEL_URL", url);
				mBundle.putInt("MAP_CHANNEL_ID", id);
				Intent intent1 = new Intent(YanZhaoChannel.this,ChannelList.class);
				intent1.putExtras(mBundle);    				
				startActivity(intent1);
				break;
			}

		}

		/**
		 * A variant that is not an override and is not registered as a listener. It returns early
		 * while ModeEdit is set or noClick is false.
		 */
		public void onItemClick1(AdapterView<?> parent, View view, int position, long rowId) {
			if (!noClick || ModeEdit) {
				return;
			}
			HashMap<String, Object> item;
			item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			int icon = (Integer)item.get("MAP_CHANNEL_ICON");
			Log.d(TAG,position+" "+icon);
			switch(icon)
			{
			case -1:
				SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
				StringBuffer strBooked = new StringBuffer();
				for (Channel s:cnnList) {
					strBooked.append(cnnMgr.contains(s) ? 1 : 0).append(",");
				}
             	
             	SharedPreferences.Editor editor = settings.edit();
             	editor.putString("SHARE_YANZHAO_BOOKED", strBooked.toString());
             	editor.commit();
             	Bundle bundle = new Bundle();
				bundle.putString("SHARE_YANZHAO_BOOKED", strBooked.toString()); 
				Intent intent = new Intent(YanZhaoChannel.this,ChannelOffer.class);
				intent.putExtras(bundle);    				
				startActivityForResult(intent, ACTIVITY_WAIT_FOR_BOOKED);
				break;
			default:
				if (!server_enabled) break;
				int id = (Integer)item.get("MAP_CHANNEL_ID");
				String url = (String)item.get("MAP_CHANNEL_URL");
				// The log line already takes the last two characters of the url, so the url must
				// be at least two characters long even when an id is present.
				Log.d("ItemClickListener",url+" "+id+url.substring(url.length()-2));
				Bundle mBundle = new Bundle();  
				mBundle.putString("MAP_CHANNEL_URL", url);
				// without an id, take it from the last two characters of the url
				if (id==0) {
					id = Integer.valueOf(url.substring(url.length()-2));
				}
				mBundle.putInt("MAP_CHANNEL_ID", id);
				Intent intent1 = new Intent(YanZhaoChannel.this,ChannelList.class);
				intent1.putExtras(mBundle);    				
				startActivity(intent1);
				break;
			}
		}
    }
    
    /**
     * Performs exactly the same action as a short click, for both the booking row and channel
     * rows.
     */
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
			HashMap<String, Object> item;
			item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			int icon = (Integer)item.get("MAP_CHANNEL_ICON");
			Log.d(TAG,position+" "+icon);
			switch(icon)
			{
			case -1:
				SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
				StringBuffer strBooked = new StringBuffer();
				for (Channel s:cnnList) {
					strBooked.append(cnnMgr.contains(s) ? 1 : 0).append(",");
				}
             	
             	SharedPreferences.Editor editor = settings.edit();
             	editor.putString("SHARE_YANZHAO_BOOKED", strBooked.toString());
             	editor.commit();
             	Bundle bundle = new Bundle();
				bundle.putString("SHARE_YANZHAO_BOOKED", strBooked.toString()); 
				Intent intent = new Intent(YanZhaoChannel.this,ChannelOffer.class);
				intent.putExtras(bundle);    				
				startActivityForResult(intent, ACTIVITY_WAIT_FOR_BOOKED);
				break;
			default:
				if (!server_enabled) break;
				int id = (Integer)item.get("MAP_CHANNEL_ID");
				String url = (String)item.get("MAP_CHANNEL_URL");
				String title = (String)item.get("MAP_CHANNEL_TITLE");
				Log.d("ItemClickListener",url+" "+id);
				Bundle mBundle = new Bundle();  
				mBundle.putString("MAP_CHANNEL_TITLE", title);
				mBundle.putString("MAP_CHANNEL_URL", url);
				mBundle.putInt("MAP_CHANNEL_ID", id);
				Intent intent1 = new Intent(YanZhaoChannel.this,ChannelList.class);
				intent1.putExtras(mBundle);    				
				startActivity(intent1);
				break;
			}

			// Returning false leaves the long press unconsumed, so the list can still deliver an
			// item click when the finger is lifted.
			return false;
		}
   
    }

    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Item ids 3, 4 and 5 are the values onOptionsItemSelected switches on.
        menu.add(0, 3, 2, "设置").setIcon(R.drawable.ic_menu_setting);  
        menu.add(0, 4, 3, "关于").setIcon(R.drawable.ic_menu_about);  
        menu.add(0, 5, 4, "退出").setIcon(R.drawable.ic_menu_quit);  
        return true;  
    }  
  
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        switch(item.getItemId()){
        case 3:
        	Intent intent = new Intent(YanZhaoChannel.this,Configure.class);
			startActivity(intent);
        	break;
        case 4:
        	// The about dialog has no close handling of its own; its close icon is wired after
        	// show(), once its views exist.
        	aboutbg = new aboutDialog(this); 
        	aboutbg.show();
        	ImageView ivClose = (ImageView)aboutbg.findViewById(R.id.iwantclose);
        	ivClose.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					aboutbg.dismiss();
				}
			});
        	break;
        case 5:
        	finish();
        	break;
        default:
			break;
        }
        // Returns false for every item, including the ones handled above.
        return false;  
    }  
    
    /**
     * Runs on the main looper and carries every WebService reply and every timer tick. It is the
     * only place where the headline lists grow and where server_enabled changes.
     */
    class EHandler extends Handler {
    	public String TAG = "MAINUI_HANDLE";
        public String MSG = "Get MSG ";
        
        /**
         * Position of the headline on screen. It lasts as long as the handler, so it carries
         * across timer ticks and flings.
         */
        int index=0;
        public EHandler(Looper looper){
        	super(looper);
        }
        
        @Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TIMER_EVERY_SEC:
				// obj is +1 to go forward (timer and left fling) or -1 to go back (right fling).
				// msg.obj must be an Integer.
				Integer action = (Integer)msg.obj;
				index += action.intValue();
				// Going back from headline 1 gives index 0, which is moved to the last entry. For
				// example, with size 4 (placeholder plus three), index 1 becomes 0 and then 3.
				if (action==-1&&index==0) {
					index = headPictures.size()-1;
				}
				index = index%headPictures.size();
				// Wrapping forward lands on the placeholder, which is skipped whenever real
				// headlines exist. With size 4 and index 3, a step of +1 gives 4, 4 % 4 = 0, and
				// then 1.
				if (headPictures.size()>1 && index==0) {					
					index=1;
				}
				headInfo.setText(headtexts.get(index));
				imgHead.setImageBitmap(headPictures.get(index));
				updateHeadPage(index,headPictures.size());
				// Both views carry the current index as their id, so their click handlers open the
				// matching headline.
				imgHead.setId(index);
				headInfo.setId(index);
				break;
			case MSG_UPDATE_NEWS:
				// Guarded because MSG_UPDATE_NEWS can arrive before any progress dialog has been
				// created.
				if (progress!=null) {
					progress.dismiss();
				}
				break;
			// infocopy pulls the rest of the session data from the reply, including channels. The
			// booked channels returned by the server then rebuild cnnMgr through
			// updateChannels(String).
			case MSG_USER_LOGIN_SUCCESS:
				progress.dismiss();
				WebStatus temp = (WebStatus)msg.obj;
				webStatus.status = temp.status;
        		webStatus.msg = temp.msg;
        		webStatus.infocopy(temp);
        		StringBuffer hello = new StringBuffer();
        		hello.append(""+webStatus.city).append(",ID: ").append(webStatus.user);
        		userInfo.setText(hello);
        		//update channel;
        		updateChannels(webStatus.channels);    					        	
				if (logindg!=null) {
					logindg.dismiss();
				}
				break;
			case MSG_USER_LOGIN_FAILED:
				progress.dismiss();
				temp = (WebStatus)msg.obj;
				webStatus.status = temp.status;
        		webStatus.msg = temp.msg;

				Toast.makeText(YanZhaoChannel.this, webStatus.msg, Toast.LENGTH_LONG).show();
         		// A failed login resets the label to the default city and the guest name, but
         		// webStatus.user keeps the credentials that were typed.
         		userInfo.setText("石家庄"+" ID:"+"游客");
				break;
			case MSG_USER_REG_SUCCESS:	
				progress.dismiss();
				temp = (WebStatus)msg.obj;
				webStatus.status = temp.status;
        		webStatus.msg = temp.msg;        		
				Toast.makeText(YanZhaoChannel.this, webStatus.msg, Toast.LENGTH_LONG).show();
         		StringBuffer hel = new StringBuffer();
         		hel.append(""+webStatus.city).append(",ID: ").append(webStatus.user);
         		userInfo.setText(hel);
				if (regdg!=null) {
					regdg.dismiss();
				}
        		break;
			case MSG_USER_REG_FAILED:
				progress.dismiss();
				temp = (WebStatus)msg.obj;
				webStatus.status = temp.status;
        		webStatus.msg = temp.msg;
        		Toast.makeText(YanZhaoChannel.this, webStatus.msg, Toast.LENGTH_LONG).show();
				break;
			case MSG_USER_LOGOUT:
        		StringBuffer hello3 = new StringBuffer();
        		// The label is built from WebService.loginStatus, not from the local webStatus,
        		// which still holds the old user.
        		hello3.append(""+WebService.loginStatus.city).append(",ID:").append(WebService.loginStatus.user);
        		userInfo.setText(hello3);
        		Toast.makeText(YanZhaoChannel.this, "用户已退出登录", Toast.LENGTH_LONG).show();
				break;
			case MSG_USER_HEADLINE_SUCCESS:
				Log.d(TAG,"MSG_USER_HEADLINE_SUCCESS");
				ChannelNews cn = (ChannelNews)msg.obj;
				Log.d(TAG,cn.picurl);
				// The cached file name is the url's last segment, slash included. For example,
				// ".../a/b.jpg" gives "/sdcard/yzdsb/images//b.jpg", which names the same file.
				String filename="/sdcard/yzdsb/images/"+cn.picurl.substring(cn.picurl.lastIndexOf("/"));
				headPictures.add(BitmapFactory.decodeFile(filename));
		        headtexts.add(cn.title);
		        headlinks.add(cn.url);
		        
		        if (progress!=null) {
					progress.dismiss();
				}
				break;
			// The channel data is already in WebService.cnnChannels. This only copies it into
			// cnnList and rebuilds the list.
			case MSG_USER_CHANNELS_SUCCESS:
				getYzdsbChannels();
				break;
			// With no channel data the screen cannot work. A non-cancelable dialog offers only a
			// button that finishes the activity.
			case MSG_USER_CHANNELS_FAILED:
				//error offline task
				server_enabled = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(YanZhaoChannel.this);
				builder.setTitle("燕赵都市报")
					.setMessage("无网络，请检查后重新启动！")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							YanZhaoChannel.this.finish();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			// Headline loading is done, which enables article and channel clicks.
			case MSG_USER_HEADLINE_DONE:
				server_enabled = true;
				break;
			case MSG_USER_CHANGE_CITY:
				Log.d(TAG,""+index);
				
				final StringBuffer hello2 = new StringBuffer();
				
				// msg.obj is the index chosen in the city picker. The city name, not the index, is
				// forwarded to WebService, and its answer comes back as MSG_USER_CITY_SUCCESS or
				// MSG_USER_CITY_FAILED.
				Integer city = (Integer)msg.obj;
				webStatus.city = (String)cityItems[city];
				hello2.append(""+webStatus.city).append(" ,ID:").append(webStatus.user);
        		userInfo.setText(hello2);
        		Message m = webHandler.obtainMessage(MSG_USER_CHANGE_CITY, 1,1,webStatus.city);
        		webHandler.sendMessage(m);
				break;
			case MSG_USER_CITY_SUCCESS:
			case MSG_USER_CITY_FAILED:
				temp = (WebStatus)msg.obj;
				Toast.makeText(YanZhaoChannel.this, temp.msg, Toast.LENGTH_LONG).show();
				break;
			default:
				super.handleMessage(msg);
				break;			
			}
		}		
        /**
         * Dot i-1 stands for headline i, because the placeholder has no dot. On the placeholder
         * (index 0) or with a single entry nothing changes. ivPages has MAX_HEADLINE slots, which
         * covers up to six list entries.
         */
        private void updateHeadPage(int index,int size) {
			if(size>1&&index>0) {
				for (int i=1;i<size;i++) {
						ivPages[i-1].setVisibility(View.VISIBLE);
						ivPages[i-1].setImageResource(R.drawable.oval_noselect);	
				}
				ivPages[index-1].setImageResource(R.drawable.oval_select);
			}
		}
        
        
    };
    
    /**
     * Both window calls have to run before setContentView to take effect.
     */
    public void setFullscreen()	{
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    }
    
    public void setNoTitle() {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    /**
     * Keeps the display on only while this window is visible.
     */
    public void disableScreenTurnOff() { 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
     }
    
    public void setOrientation() {
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    /**
     * Hands a fixed web address to whatever app handles ACTION_VIEW.
     */
    public void openWebStation() {
    	Uri uri = Uri.parse("http://www.citypaper.example/");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
    }
    
    /**
     * Updates cnnList in order from WebService.cnnChannels and books every channel it copies. Only
     * as many entries as the shorter of the two lists are used; for example, 20 slots and 12
     * server channels update slots 0 to 11.
     */
    public void getYzdsbChannels() {
    	cnnMgr.clear();
		Log.d("getYzdsbChannels",(WebService.cnnChannels==null?"Y":"N")+(cnnList==null?"Y":"N"));
		for (int i=0;i<(cnnList.length>WebService.cnnChannels.size()?WebService.cnnChannels.size():cnnList.length);i++) {
			Log.d("getYzdsbChannels",""+i+" "+WebService.cnnChannels.get(i).url+" "+WebService.cnnChannels.get(i).id+" "+WebService.cnnChannels.get(i).total);
			cnnList[i].update(WebService.cnnChannels.get(i).url,WebService.cnnChannels.get(i).id,WebService.cnnChannels.get(i).total,WebService.cnnChannels.get(i).date,WebService.cnnChannels.get(i).headline,WebService.cnnChannels.get(i).digest);
			cnnMgr.add(cnnList[i]);
		}
		// The booking entry is appended last, after the real channels.
		cnnMgr.add(new Channel(-1, null, null, -1,null));
		this.doRefresh();
	}
    
    /**
     * channels is a comma-separated list of channel ids in display order. With "3,7", cnnMgr
     * becomes the cnnList entries whose id is 3 and then 7; ids that match no entry are skipped.
     */
    public void updateChannels(String channels) {
    	//parse the code and channels
    	SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
		if (channels!=null) {
			Log.d("updateChannels2",channels);
        	String[] cns = channels.split(","); 
        	int bookInfo;
        	if (cns==null)
        		return;
        	cnnMgr.clear();
        	for (int i=0;i<cns.length;i++) {
        		// Every token has to be a decimal integer; otherwise Integer.valueOf throws
        		// NumberFormatException.
        		bookInfo = Integer.valueOf(cns[i]);
        		Log.d("updateChannels2",cns[i]);
        		for (int j=0;j<cnnList.length;j++) {
        			if (cnnList[j].id==bookInfo) {
        				cnnList[j].book();
        				cnnMgr.add(cnnList[j]);
        				break;
        			}
        		}
        	}
        	// Writes each cnnList entry's book value in array order, comma-joined.
        	StringBuffer booked = new StringBuffer();
        	for (int i=0;i<cnnList.length;i++) {
        		booked.append(cnnList[i].book);
        		booked.append(',');
        	}
        	// Drops the final comma, so three entries give "x,y,z" rather than "x,y,z,". cnnList
        	// must be non-empty, or the delete has nothing to remove.
        	booked.deleteCharAt(booked.length()-1);
        	Log.d("updateChannels2",booked.toString());
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putString("SHARE_YANZHAO_BOOKED", booked.toString());
        	editor.commit();        
		}
		// Runs even when channels is null, in which case cnnMgr is not cleared first.
		cnnMgr.add(new Channel(-1, null, null, -1,null));
		this.doRefresh();	
    }
    
    /**
     * Rebuilds the row maps from cnnMgr and redraws. Call it after every change to cnnMgr, because
     * the adapter holds a separate list of maps.
     */
    void doRefresh() {
    	adapter1.mcontentData = this.getChannelList1();
    	adapter1.notifyDataSetChanged();
    }

    public void initChannelList()
    {
    	cnnMgr.add(new Channel(-1, null, null, -1,null));
    }
    
    /**
     * Builds one map per cnnMgr entry, in order, with the MAP_CHANNEL_ keys that the adapter and
     * the click listeners read.
     */
    public List<Map<String, Object>> getChannelList1(){ 
        List<Map<String, Object>>  contentlist=new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        Channel s;
        int count=cnnMgr.size();
        for(int i=0; i<count; i++) { 
        	s = cnnMgr.get(i);
        	map = new HashMap<String, Object>();
        	
        	map.put("MAP_CHANNEL_TITLE", s.title); 
        	map.put("MAP_CHANNEL_URL", s.url);
        	map.put("MAP_CHANNEL_ICON", s.icon);
        	map.put("MAP_CHANNEL_UNREAD", s.unread);
        	map.put("MAP_CHANNEL_HEADLINE", s.headline);  
        	map.put("MAP_CHANNEL_DATE", s.date);
        	map.put("MAP_CHANNEL_ID", s.id);
        	map.put("MAP_CHANNEL_TOTAL", s.total);
        	map.put("MAP_CHANNEL_DIGEST", s.digest);
        	
        	contentlist.add(map);
        	Log.d(TAG,"3 digest="+s.digest);
        } 
        Log.d(TAG,"1 getChannelList1= "+this.cnnMgr.size() + "  " +contentlist.size());
        return contentlist;  
    } 
    
    /**
     * Slices cnnMgr for the second board, starting at VIEW_BOARD_ID_2. It also sets showPage3:
     * when entries exist beyond VIEW_BOARD_ID_3 it takes a full MAX_BOARD_ITEMS, otherwise the
     * rest of the list. It returns null while showPage2 is false, and it leaves out the digest.
     */
    public List<Map<String, Object>> getChannelList2(){
    	if (showPage2) {
	        List<Map<String, Object>>  contentlist=new ArrayList<Map<String, Object>>();
	        int count=MAX_BOARD_ITEMS;
	        Map<String, Object> map;
	        Channel s;     
	        if (cnnMgr.size()-VIEW_BOARD_ID_3>0) {
	        	showPage3=true;
	        }else {
	        	showPage3=false;
	        	count=cnnMgr.size()-VIEW_BOARD_ID_2;
	        }
	        for(int i=0; i<count; i++) { 
	        	s = cnnMgr.get(i+VIEW_BOARD_ID_2);
	        	map = new HashMap<String, Object>();
	        	
	        	map.put("MAP_CHANNEL_TITLE", s.title); 
	        	map.put("MAP_CHANNEL_URL", s.url);
	        	map.put("MAP_CHANNEL_ICON", s.icon);
	        	map.put("MAP_CHANNEL_UNREAD", s.unread);
	        	map.put("MAP_CHANNEL_HEADLINE", s.headline);  
	        	map.put("MAP_CHANNEL_DATE", s.date);
	        	map.put("MAP_CHANNEL_ID", s.id);
	        	map.put("MAP_CHANNEL_TOTAL", s.total);
	        	
	        	contentlist.add(map);
	        } 
	        Log.d(TAG,"2 getCount="+contentlist.size());
	        return contentlist;
    	}else {
    		return null;
    	}

    }
    
    /**
     * Takes everything from VIEW_BOARD_ID_3 to the end, or returns null when showPage3 is false.
     * Call getChannelList2 first, because it sets showPage3.
     */
    public List<Map<String, Object>> getChannelList3(){ 
        List<Map<String, Object>>  contentlist=new ArrayList<Map<String, Object>>();
        if (showPage3) {
	        Map<String, Object> map;
	        Channel s;
	        int count=cnnMgr.size()-VIEW_BOARD_ID_3;
	        
	        for(int i=0; i<count; i++) { 
	        	s = cnnMgr.get(i+VIEW_BOARD_ID_3);
	        	map = new HashMap<String, Object>();
	        	
	        	map.put("MAP_CHANNEL_TITLE", s.title); 
	        	map.put("MAP_CHANNEL_URL", s.url);
	        	map.put("MAP_CHANNEL_ICON", s.icon);
	        	map.put("MAP_CHANNEL_UNREAD", s.unread);
	        	map.put("MAP_CHANNEL_HEADLINE", s.headline);  
	        	map.put("MAP_CHANNEL_DATE", s.date);
	        	map.put("MAP_CHANNEL_ID", s.id);
	        	map.put("MAP_CHANNEL_TOTAL", s.total);
	        	map.put("MAP_CHANNEL_DIGEST", s.digest);
	        	
	        	contentlist.add(map);
	        } 
	        Log.d(TAG,"3 getCount="+contentlist.size());
	        return contentlist;
        }else{
        	return null;
        }
    }

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The phone number and the device id are passed to WebService as its last two arguments.
	 */
	String getPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	String getIMSI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Always 1; it is the carrier argument for WebService.
	 */
	public int getCarriers() {
		return 1;
	}

	/**
	 * No active network, or background data turned off, gives INTERNET_NONE. Wi-Fi gives
	 * INTERNET_WIFI. Mobile on UMTS while not roaming gives INTERNET_3G. Every other case gives
	 * INTERNET_GPRS.
	 */
	public int getInternet() {
		int result = INTERNET_WIFI;  

		ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    TelephonyManager mTelephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    NetworkInfo info = mConnectivity.getActiveNetworkInfo();
	    
	    if(info == null || !mConnectivity.getBackgroundDataSetting()) {
	    	result = INTERNET_NONE;
	    } else {
	    	int netType = info.getType();
	        int netSubtype = info.getSubtype();
	        if (netType == ConnectivityManager.TYPE_WIFI) {
	        	//Wifi;
	        	result = INTERNET_WIFI; 
	        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
	    		 if (netSubtype == TelephonyManager.NETWORK_TYPE_UMTS && !mTelephony.isNetworkRoaming()) {
	    			result = INTERNET_3G;
	            } else {
	            	result = INTERNET_GPRS;
	            }
	        }else {
	        	result = INTERNET_GPRS;
	        }
	    }
		return result;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		 Log.d(TAG,"onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG,"onSingleTapUp");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d(TAG,"onScroll");
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(TAG,"onLongPress");
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	/**
	 * Returning false for the down event lets the list and the image keep their own scrolling and
	 * click handling. onFling is still called for completed swipes.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(TAG,"onDown...");		
		return false;
	}
	/**
	 * Set by onFling when a swipe on the headline image moved the carousel. The image's click
	 * listener reads it, and each new fling clears it first.
	 */
	boolean headFling=false;
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Message m;
		Log.d(TAG,"onFling("+e1.getX()+","+e1.getY()+"),("+e2.getX()+","+e2.getY()+")");
		headFling = false;
			Log.d(TAG,"onFling view ");
			// Swipes on the headline image move the carousel by one; swipes elsewhere flip channel
			// pages.
			if (touchView==imgHead) {
				Log.d(TAG,"img fling");
				if(e1.getX()-e2.getX()>FLING_MIN_DISTANCE&&Math.abs(velocityX)>FLING_MIN_VELOCITY){
					// The message is obtained from webHandler but sent through uiHandler.
					// sendMessage makes the sending handler the target, so EHandler handles it as
					// a carousel step.
					m = webHandler.obtainMessage(MSG_TIMER_EVERY_SEC, 1, 1, 1);
					uiHandler.sendMessage(m);
					headFling = true;
				}
				else if((e2.getX()-e1.getX())>FLING_MIN_DISTANCE&&Math.abs(velocityX)>FLING_MIN_VELOCITY){
					m = webHandler.obtainMessage(MSG_TIMER_EVERY_SEC, 1, 1, -1);
					uiHandler.sendMessage(m);
					headFling = true;
				}		
				//update photos and titles. 
			}else {
				// A leftward swipe longer than FLING_MIN_DISTANCE and faster than
				// FLING_MIN_VELOCITY moves to the next page. Page flipping happens only when
				// showPage2 is set.
				if(e1.getX()-e2.getX()>FLING_MIN_DISTANCE&&Math.abs(velocityX)>FLING_MIN_VELOCITY){
					//request next page.					
					Log.d(TAG,"showPrevious"+e2.getX()+" "+e1.getX());
					vfFling.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right));
					vfFling.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left));
					if (showPage2) {
						// With only two pages, going forward from page 1 wraps to page 0 instead
						// of relying on showNext.
						if (!showPage3&&vfFling.getDisplayedChild()==1) {
							vfFling.setDisplayedChild(0);
							currentpage=0;
						}else {
							vfFling.showNext();
							currentpage++;
							currentpage = currentpage%MAX_VIEW_BOARD;
						}							
					}					
					Log.d(TAG,"showNext "+vfFling.getDisplayedChild());
				}
				else if((e2.getX()-e1.getX())>FLING_MIN_DISTANCE&&Math.abs(velocityX)>FLING_MIN_VELOCITY){
					//request previous page.
					Log.d(TAG,"showNext "+e2.getX()+" "+e1.getX());
					//enable animation.
					vfFling.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left));
					vfFling.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_out_right));
					if (showPage2) {
						if (!showPage3&&vfFling.getDisplayedChild()==0) {
							vfFling.setDisplayedChild(1);
							currentpage=1;
						}else {
							vfFling.showPrevious();
							currentpage--;
							currentpage = currentpage%MAX_VIEW_BOARD;
						}	
					}
					Log.d(TAG,"showPrevious "+vfFling.getDisplayedChild());
				}	
				// Refreshes the page icons after any swipe over the list, even when no page
				// changed.
				setPageControl();
			}
		return false;
	}
	public int currentpage=0;
	/**
	 * Records the view for onFling and hands the event to the GestureDetector. The detector's
	 * return value decides whether the view's own handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG,"onTouch");
		touchView = v;		
		return mGestureDetector.onTouchEvent(event);
	}
	@Override
	public void onPause() {
		super.onPause();
		// ModeEdit is cleared whenever the screen loses focus.
		ModeEdit=false;
	}
	
	/**
	 * Only logs. Changes made in ChannelOffer are picked up by updateChannels() in onResume.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG,"onActivityResult"+requestCode);
	    switch (resultCode) {
	    default:
	    	break;
	    }
	}
	
	/**
	 * Brightness and the booking list are reloaded each time the screen becomes visible.
	 */
	public void onStart() {
		Log.d(TAG,"onStart");
		super.onStart();
		updateScreenBrightness();
		updateChannels();
	}
	
	/**
	 * Rebuilds cnnMgr from the SETTING_BOOKING flags, taking only positions whose flag is 1. The
	 * default is twenty 1s, so every channel shows. For example, "1,0,1" keeps cnnList[0] and
	 * cnnList[2]. Every flag has to parse as an integer.
	 */
	void updateChannels() {
		SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
		String strBooked = settings.getString("SETTING_BOOKING", "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1");
		if(strBooked!=null) {
        	Log.d(TAG,"onResume"+strBooked);
        	String[] booked = strBooked.split(","); 
        	cnnMgr.clear();
        	// Reads only as far as the shorter of the flags and cnnList, so extra flags or extra
        	// channels are ignored.
        	for (int i=0;i<(booked.length>cnnList.length?cnnList.length:booked.length);i++) {
        		if (Integer.valueOf(booked[i])==1)
        			cnnMgr.add(cnnList[i]);
        	}
			cnnMgr.add(new Channel(-1, null, null, -1,null));
			Log.d(TAG,"onActivityResult "+strBooked+" len= "+booked.length+" cm= "+cnnMgr.size()+" "+currentpage);
			adapter1.refreshData(getChannelList1());
			adapter1.notifyDataSetChanged();
		}	
	}
	
	/**
	 * The home tab is highlighted again because other tabs mark themselves when tapped.
	 * updateChannels runs here as well as in onStart, so the list rebuilds twice on a fresh start.
	 */
	@Override
	public void onResume() {
		Log.d(TAG,"onResume");
		super.onResume();
		setTabBackground(TAB_HOME);
		updateScreenBrightness();
		updateChannels();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Stops the timer, and tells any task run already in progress to cancel itself.
		isAlive = false;
		timer.cancel();
		super.onDestroy();
	}

	
	/**
	 * The constructor ignores its Context, and pdialog is never shown. Only doInBackground does
	 * any work.
	 */
	class ClearCache extends AsyncTask<String,Integer,String> {
		ProgressDialog pdialog;
		
	    public ClearCache(Context context) {
	    }
	       
		@Override
		protected String doInBackground(String... params) {
			//clear cache.
			clearCache();			
			return null;
		}

		
		// deletes cached images older than a week
		void clearCache() {
			// listFiles returns null when the directory does not exist or cannot be read, and then
			// nothing is deleted.
			File cache = new File("/sdcard/yzdsb/images/");
	    	if (cache!=null) {
	    		File[] filelist = cache.listFiles();
	    		if (filelist!=null) {
	    			long cleartime = new Date().getTime();
	    			for(File f:filelist) {
	    				// Age limit in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000, which
	    				// fits in an int. Files whose last change is older than that are deleted.
	    				if (f.exists()&&(cleartime-f.lastModified())>(7*24*3600*1000)) {
	    					try{
	    					f.delete();
	    					}catch(Exception e){}
	    				}
	    			}
	    		}
	    	}
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPostExecute(String result) {
		}
	}
	
	/**
	 * SETTING_LIGHT sets the brightness of this window only, using the window's 0 to 1 brightness
	 * scale. DAY_LIGHT is the fallback when nothing is stored.
	 */
	void updateScreenBrightness() {
		SharedPreferences settings = getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
		float light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = light;
        getWindow().setAttributes(lp);
	}
	
	
	boolean ModeEdit=false;  
	
	/**
	 * The first back press, not a key repeat, asks for confirmation and returns false. Every other
	 * key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    boolean noDispatch = false;
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			askforexit();
		} else {
	        noDispatch = super.onKeyDown(keyCode, event);
	    }
	    return noDispatch;
	}
	
	/**
	 * Finishes only after a positive answer. The dialog cannot be dismissed by touching outside
	 * it.
	 */
	protected void askforexit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出")
			.setMessage("您确定要退出燕赵都市报吗？")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					YanZhaoChannel.this.finish();
					
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Cancels the notification posted under the id R.string.app_name, so opening the app clears
	 * it.
	 */
	void delenot() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(R.string.app_name);
	}

	/**
	 * Resets all five tab icons to their normal image, then shows the mask image only on the
	 * chosen tab. Unknown values leave every tab normal.
	 */
	void setTabBackground(int i) {
		ImageView tab1 = (ImageView)findViewById(R.id.backHome);
		ImageView tab2 = (ImageView)findViewById(R.id.userLogin);
		ImageView tab3 = (ImageView)findViewById(R.id.gotoWeb);
		ImageView tab4 = (ImageView)findViewById(R.id.userConfig);
		ImageView tab5 = (ImageView)findViewById(R.id.userRefresh);
		tab1.setBackgroundResource(R.drawable.home);
		tab2.setBackgroundResource(R.drawable.login);
		tab3.setBackgroundResource(R.drawable.web);
		tab4.setBackgroundResource(R.drawable.configure);
		tab5.setBackgroundResource(R.drawable.refresh);
		switch(i){
		case TAB_HOME:
			tab1.setBackgroundResource(R.drawable.home_mask);
			break;
		case TAB_LOGIN:
			tab2.setBackgroundResource(R.drawable.login_mask);
			break;
		case TAB_WEB:
			tab3.setBackgroundResource(R.drawable.web_mask);
			break;
		case TAB_CONFIG:
			tab4.setBackgroundResource(R.drawable.configure_mask);
			break;
		case TAB_REFRESH:
			tab5.setBackgroundResource(R.drawable.refresh_mask);
			break;
		default:
			break;
		}	
	}
}
