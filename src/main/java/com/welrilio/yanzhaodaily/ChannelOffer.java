/*
 * Shows the channel list as a portrait activity where each row's button switches a channel between
 * booked and not booked, and hands the result back to the calling screen. onCreate reads a
 * comma-separated booking string from the launch extras into the shared cnnList array, then binds
 * bookedAdapter to the ListView and wires the bottom bar: login and registration dialogs, web
 * site, settings, home and exit. Each toggle rewrites the booking string into the activity result
 * and the YANZHAODAILY preferences through setBookingString. onDestroy sets the result again from
 * cnnList and sends the booked channel ids to WebService's handler. Replies for login or
 * registration that reach uiHandler close the progress dialog and show an error toast.
 */
package com.welrilio.yanzhaodaily;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import com.welrilio.yanzhaodaily.util.aboutDialog;
import com.welrilio.yanzhaodaily.util.fontDialog;
import com.welrilio.yanzhaodaily.util.lightDialog;
import com.welrilio.yanzhaodaily.util.loginDialog;
import com.welrilio.yanzhaodaily.util.regDialog;

public class ChannelOffer extends Activity implements Util, OnTouchListener,OnGestureListener{

	private static final String TAG = "ChannelOffer";
	private static final String MAP_CNNOFFER_ICON = "MAP_CNNOFFER_ICON";
	protected static final String MAP_CNNOFFER_BOOK = "MAP_CNNOFFER_BOOK";
	protected static final String MAP_CNNOFFER_NAME = "MAP_CNNOFFER_NAME";
	GestureDetector mGestureDetector;
	ProgressDialog progress;
	aboutDialog aboutbg;
	fontDialog fontdg;
	lightDialog lightdg;
	loginDialog logindg;
	regDialog regdg;
	WebService ws;
	bookedAdapter adapter;
	String[] booked;
	boolean closeAll = false;
	/**
	 * The array is assigned by reference, not copied, so book and id changes made here write into
	 * the same Channel objects that cnnList_new holds.
	 */
	public Channel[] cnnList = cnnList_new;
 	/**
 	 * Updated as a side effect of bookedAdapter.getItemId; nothing in this class reads it.
 	 */
 	public int selectIndex = 0;
 	/**
 	 * Bound to the main looper so handleMessage runs on the UI thread and can touch progress and
 	 * show toasts.
 	 */
 	public Handler uiHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOrientation();
		// requestWindowFeature must run before setContentView, so the title bar is removed before
		// the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOrientation();
		setContentView(R.layout.channel_offer);
		uiHandler = new EHandler(Looper.getMainLooper());
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// The string comes in as digits joined by commas with a trailing comma, as onDestroy
			// and setBookingString build it; split drops trailing empty strings, so "1,0,1,"
			// yields three entries.
			booked = ((String)bundle.get("SHARE_YANZHAO_BOOKED")).split(",");
			for(String s:booked){
				Log.d(TAG,s);
			}
		}
		// booked is passed even when no extras were supplied, in which case it is still null here.
		initChannelBooked(booked);
		adapter = new bookedAdapter(this);
		ListView lvChannels = (ListView) findViewById(R.id.ChannelListView);
		lvChannels.setAdapter(adapter);
		lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				}
		});
		lvChannels.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						return false;
				}
		});

		ImageView imgHome =(ImageView) this.findViewById(R.id.offerHome);
		imgHome.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
						finish();
				}
		});
		ImageView allgoback = (ImageView) this.findViewById(R.id.allgoback);
		allgoback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					finish();
			}
		});
	
		mGestureDetector = new GestureDetector(this);
		// Touches on the list go to onTouch, which feeds them to mGestureDetector so a horizontal
		// fling can close the screen.
		lvChannels.setOnTouchListener(this);
		// 登陆
		LinearLayout login_layout = (LinearLayout) this.findViewById(R.id.login_layout);
		login_layout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The same row logs out when a session exists and otherwise opens the login
				// dialog, so it works as a toggle.
				if(WebService.isLogin()){
					WebService.Logout();
				}else{
					logindg = new loginDialog(ChannelOffer.this);
					logindg.show();
					ImageView ivClose = (ImageView)logindg.findViewById(R.id.iwantclose);
					ivClose.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							logindg.dismiss();
						}
					});
					
					TextView btnFind = (TextView)logindg.findViewById(R.id.findmycode);
					btnFind.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("http://www.newspaper.example");
							Intent it = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(it);
						}
					});
					
					Button btnLogin = (Button)logindg.findViewById(R.id.btnLogin);
					btnLogin.setOnClickListener(new OnClickListener() {                
						@Override
						public void onClick(View v) {
							EditText edUser=(EditText)logindg.findViewById(R.id.AccountEditText);
							// The user name is checked after trimming, but the password is only
							// checked for zero length, so a password of spaces passes.
							if (edUser.getEditableText().toString().trim().length()== 0) {
								Toast.makeText(ChannelOffer.this, "用户名不能为空", Toast.LENGTH_LONG).show();
								return;
							}
							EditText edPass=(EditText)logindg.findViewById(R.id.PasswordEidtText);
							if(edPass.getEditableText().toString().length()==0){
								Toast.makeText(ChannelOffer.this, "密码不能为空", Toast.LENGTH_LONG).show();
								return;
							}

							CheckBox chkPass = (CheckBox)logindg.findViewById(R.id.chkPass);								
							// With the remember box ticked, the trimmed name and the raw password
							// are stored for later use; unticked, only the flag is cleared and any
							// stored values stay.
							if(chkPass.isChecked()){
								SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
								settings.edit().putBoolean("SETTING_AUTO_PASS", true)
												.putString("SETTING_USER_NAME", (edUser.getEditableText().toString().trim()))
												.putString("SETTING_USER_PASS", (edPass.getEditableText().toString()))
												.commit();
							}
							else{
								SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
								settings.edit().putBoolean("SETTING_AUTO_PASS", false).commit();
							}
							CheckBox box = (CheckBox)logindg.findViewById(R.id.chkAuto);
							if(box.isChecked()){
								getSharedPreferences("YANZHAODAILY", MODE_PRIVATE).edit().putBoolean("SETTING_AUTOLOGIN", true).commit();}
							else
								getSharedPreferences("YANZHAODAILY", MODE_PRIVATE).edit().putBoolean("SETTING_AUTOLOGIN", false).commit();
							progress = new ProgressDialog(ChannelOffer.this);
							progress.setTitle("请稍候");
							progress.setMessage("正在登陆到服务器...");
							WebLoginInfo wli = new WebLoginInfo(edUser.getEditableText().toString().trim(),
									edPass.getEditableText().toString(), "");
							// The request is sent to WebService's own handler with arg1 and arg2
							// both 1 and the WebLoginInfo as obj; progress is created first so
							// EHandler can dismiss it if a reply reaches uiHandler.
							Message m = WebService.getHandler().obtainMessage(MSG_USER_LOGIN,1,1,wli);
							WebService.getHandler().sendMessage(m);
							progress.show();
						}
					});
					
					Button btnReg=(Button)logindg.findViewById(R.id.btnReg);
					btnReg.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The login dialog is closed before the registration dialog opens, so
							// only one dialog is on screen at a time.
							regdg = new regDialog(ChannelOffer.this);
							logindg.dismiss();
							regdg.show();
							ImageView ivRegClose = (ImageView)regdg.findViewById(R.id.iwantclose);
							ivRegClose.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									regdg.dismiss();
								}
							});
							Button btnRegSubmit = (Button)regdg.findViewById(R.id.btnReg);
							btnRegSubmit.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									EditText edUser=(EditText)regdg.findViewById(R.id.AccountEditText);
									if (edUser.getEditableText().toString().trim().length()== 0) {
										Toast.makeText(ChannelOffer.this, "用户名不能为空", Toast.LENGTH_LONG).show();
										return;
									}
									EditText edPass = (EditText)regdg.findViewById(R.id.PasswordEidtText);
									if(edPass.getEditableText().toString().length()==0){
										Toast.makeText(ChannelOffer.this, "密码不能为空", Toast.LENGTH_LONG).show();
										return;
									}
									EditText edNick=(EditText)regdg.findViewById(R.id.NikenameEidtText);
									if(edNick.getEditableText().toString().trim().length()==0){
										Toast.makeText(ChannelOffer.this, "昵称不能为空", Toast.LENGTH_LONG).show();
										return;
									}
									progress = new ProgressDialog(ChannelOffer.this);
									progress.setTitle("请稍候");
									progress.setMessage("注册新账户...");
									// Unlike login, the nickname goes in the first argument and
									// the account name is passed last.
									WebLoginInfo wli = new WebLoginInfo(edNick.getEditableText().toString().trim(),
											edPass.getEditableText().toString(), "",edUser.getEditableText().toString().trim());
									Message m = WebService.getHandler().obtainMessage(MSG_USER_REG,1,1,wli);
									WebService.getHandler().sendMessage(m);
									progress.show();
								}
							});
						}
					});
					
				}
				
			}
		});

		LinearLayout web_layout = (LinearLayout) this.findViewById(R.id.web_layout);
		web_layout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				openWebStation();
			}
		});

		// 刷新
		LinearLayout refresh_layout = (LinearLayout) this.findViewById(R.id.refresh_layout);
		// The refresh row has an empty click handler, so tapping it does nothing.
		refresh_layout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
			}
		});

		// 主界面
		LinearLayout home_layout = (LinearLayout) this.findViewById(R.id.home_layout);
		home_layout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					finish();
			}
		});

		LinearLayout config_layout = (LinearLayout) this.findViewById(R.id.config_layout);
		config_layout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(ChannelOffer.this,Configure.class);
				startActivity(intent);
			}
		});

		LinearLayout exit_layout = (LinearLayout) this.findViewById(R.id.exit_layout);
		exit_layout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChannelOffer.this);
				builder.setTitle("退出")
						.setMessage("您确定要退出晨光日报吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// finish only ends this activity; onDestroy still runs and sets
								// the booking result.
								finish();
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
		});
		
		ws = WebService.getWebService();
	}
	protected void initChannelBooked(String[] booked) {
		// Copies at most min(booked.length, cnnList.length) entries; for example "1,0,1," with
		// five channels sets book on the first three and leaves the other two as they were.
		// Integer.valueOf throws NumberFormatException on any non-numeric entry.
		for(int i=0;i<(booked.length>cnnList.length?cnnList.length:booked.length);i++){
			cnnList[i].book = Integer.valueOf(booked[i]);
 			// When entry i of WebService.cnnChannels is non-null, its id is copied so onDestroy
 			// can report booked channels by server id.
 			if(WebService.cnnChannels.get(i)!=null){
 				cnnList[i].setId(WebService.cnnChannels.get(i).id);
 			}
		}
	}
	
	public void setOrientation(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
		Log.d(TAG,"onFling");
		// Only a leftward fling closes the screen: with a start x of 300 and an end x of 100, the
		// difference 200 must exceed FLING_MIN_DISTANCE and the horizontal speed must exceed
		// FLING_MIN_VELOCITY; a rightward fling is only logged.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.d(TAG,"showPrevious");
			finish();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.d(TAG,"showNext");
		}
		// Always returning false leaves the event unconsumed by the gesture callbacks.
		return false;
	
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG,"onTouch");
		// onDown returns false, so the detector mostly reports false here and the ListView still
		// receives the touches for scrolling and its item listeners.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onStart() {
		Log.d(TAG,"onStart");
		super.onStart();
		// Brightness is applied in both onStart and onResume so a change made in the brightness
		// setting takes effect when the user returns here.
		updateScreenBrightness();
	}
	
	@Override
	public void onResume(){
		Log.d(TAG,"onResume");
		super.onResume();
		updateScreenBrightness();
	}
	
	void updateScreenBrightness(){
		float light = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE).getFloat("SETTING_LIGHT", DAY_LIGHT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// WindowManager.LayoutParams treats 0 to 1 as a brightness level and a negative value as
		// the system default.
		lp.screenBrightness = light;
		getWindow().setAttributes(lp);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG,"onStop");
		
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The result is rebuilt from cnnList on every exit path, for example book values 1,0,1
		// give "1,0,1,"; it overwrites whatever setBookingString stored in the result earlier.
		Intent intent = new Intent();
		intent.setClass(this, YanZhaoChannel.class);
		Bundle b = new Bundle();
	 	StringBuffer sbBooked = new StringBuffer();
		for(Channel c:cnnList){
 			sbBooked.append(String.valueOf(c.book)+",");
 		}
		b.putString("SHARE_YANZHAO_BOOKED", sbBooked.toString());
		intent.putExtras(b);
		setResult(RESULT_OK,intent);

		 
		StringBuffer sbChannel = new StringBuffer();
		// Only channels with book equal to 1 are listed, by id; with ids 7, 8, 9 and books 1, 0, 1
		// the message carries "7,9,".
		for(Channel c:cnnList){
			if(c.book==1)
				sbChannel.append(String.valueOf(c.id)+",");
		}
		Message m = WebService.getHandler().obtainMessage(MSG_USER_CHANGE_CHANNEL, 1, 1, sbChannel.toString());
		WebService.getHandler().sendMessage(m);
		super.onDestroy();
		// closeAll is false from its declaration and is not changed in this class; when true, the
		// whole process exits after super.onDestroy.
		if(closeAll)
			System.exit(0);
	}
	public void openWebStation(){
		Uri uri = Uri.parse("http://www.newspaper.example/");
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(it);
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView cnnTitle;
		public Button cnnBook ;
		public ImageView cnnIcon ;
	}
	
	public class bookedAdapter extends BaseAdapter {
 		private LayoutInflater mInflater ;
 		public final int CHECKBOX_INDEX = 100;
		public bookedAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			Log.d(TAG,"getCount"+cnnList.length);
			return cnnList.length;
		}

		@Override
		public Object getItem(int position) {
			Log.d(TAG,"getItem"+position);
			return cnnList[position];
		}

		/**
		 * Besides returning the position as the id, records it in selectIndex.
		 */
		@Override
		public long getItemId(int position) {
			Log.d(TAG,"getItemId"+position);
 			selectIndex = position;
 			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG,"getView");
 			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.channel_offer_item, null);
				holder.cnnTitle = (TextView)convertView.findViewById(R.id.childname);
				holder.cnnBook = (Button)convertView.findViewById(R.id.bookbutton);
				// The listener is attached once per inflated row and reads the position from the
				// button's id at click time, so it stays correct after the row is recycled.
				holder.cnnBook.setOnClickListener(new android.view.View.OnClickListener() {
						// the button id holds the list position of its channel
						@Override
						public void onClick(View v) {
							Log.d(TAG,"onClick"+v.getId());
							int position = v.getId();
							// A button id that getView never set is View.NO_ID, which is negative,
							// so this guard skips the toggle in that case.
							if(position>=0){
								if(cnnList[position].book==1)
									cnnList[position].book = 0;
								else
									cnnList[position].book = 1;
							}
							setBookingString();
							// Redraws every row so the button text and colour follow the new book
							// value.
							adapter.notifyDataSetChanged();
						}
				});
				holder.cnnIcon = (ImageView)convertView.findViewById(R.id.childicon);
				convertView.setTag(holder);
 			}else{
				holder = (ViewHolder)convertView.getTag();
 			}
			holder.cnnTitle.setText(cnnList[position].title);
			// The id is reset on every bind, because a recycled convertView may still carry the id
			// of the row it showed before.
			holder.cnnBook.setId(position);
			// Any positive book counts as booked; zero or negative shows the plain button.
			if(cnnList[position].book >0){
				holder.cnnBook.setText("已订阅");
				holder.cnnBook.setTextColor(Color.GRAY);
			}else{
				holder.cnnBook.setText("订阅");
				holder.cnnBook.setTextColor(Color.BLACK);
			}
 			// icon must be a drawable resource id, since it goes straight to setImageResource.
 			holder.cnnIcon.setImageResource(cnnList[position].icon);
			return convertView;
		}
	}
	
	/**
	 * Sums book across all channels while building the string; the result and the SETTING_BOOKING
	 * preference are written only when that sum is 23 or less.
	 */
	void setBookingString(){
		Log.d(TAG,"setBookingString");
		Intent intent = new Intent();
		intent.setClass(this, YanZhaoChannel.class);
 		StringBuffer sbBooked = new StringBuffer();
 		int total =0;
		for(Channel c:cnnList){
 			sbBooked.append(String.valueOf(c.book)+",");
 			total +=c.book;
 		}
		if(total>23){
				Toast.makeText(ChannelOffer.this, "最多支持订阅15个频道", Toast.LENGTH_LONG).show();
				// The toggle already made in cnnList stays in place here; only the result intent
				// and the saved preference are skipped.
				return ; 
		}
		intent.putExtra("SHARE_YANZHAO_BOOKED", sbBooked.toString());
		setResult(RESULT_OK, intent);
 		SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
		settings.edit().putString("SETTING_BOOKING", sbBooked.toString()).commit();
	}
	
	class EHandler extends Handler
	{
		  public EHandler(Looper looper){
			  super(looper);
		  }
		  /**
		   * Shadows the activity's TAG inside this handler; it and MSG and index are not read by
		   * handleMessage.
		   */
		  public String TAG = "FavList";
		  public String MSG = "Get MSG ";
		  int index = 0;
		  @Override
		  public void handleMessage(Message msg){
		 	  switch(msg.what){
		  		// A reply with the login code is always treated as a failure: the progress dialog
		  		// is closed and a network error toast is shown. progress must have been created by
		  		// a login or registration click, or dismiss throws NullPointerException.
		  		case MSG_USER_LOGIN:
		  			progress.dismiss();
		  			Toast.makeText(ChannelOffer.this, "服务器没有响应，请检查网络设置", Toast.LENGTH_LONG).show();
		  			break;
		  		// A reply with the registration code is likewise always shown as a failure, with a
		  		// server busy toast.
		  		case MSG_USER_REG:
		  			progress.dismiss();
		  			Toast.makeText(ChannelOffer.this, "服务器忙，请稍候重试", Toast.LENGTH_LONG).show();
		  			break;
			   	default:
 		  			super.handleMessage(msg);
		 	  }
		 }
	 }
}
