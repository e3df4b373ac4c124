/*
 * Shows the news list of one channel, whose id and title come from the launching Intent, and opens
 * a tapped item in NewsShow. Downloads go through WebService threads and tasks. Their results come
 * back as messages to EHandler on the main looper, or through AsyncTask.onPostExecute. Both paths
 * copy WebService.cnnNewlist into maps in the shared list that mData points to, then redraw
 * MyAdapter. Pull-to-refresh, the bottom tabs and the menu drive paging, reloads, login and
 * registration dialogs, settings, the website and exit. The code shares page, progress, mData and
 * the static history map.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.TextView;
import android.widget.Toast;

import com.welrilio.yanzhaodaily.util.PullToRefreshListBottomView;
import com.welrilio.yanzhaodaily.util.PullToRefreshListBottomView.OnRefreshListener;
import com.welrilio.yanzhaodaily.util.aboutDialog;
import com.welrilio.yanzhaodaily.util.loginDialog;
import com.welrilio.yanzhaodaily.util.regDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelList extends Activity implements Util,OnTouchListener,OnGestureListener {
	private static final String TAG = "ChannelList";
	/**
	 * Page number sent with a request. It is set to 1 before the first download, raised by one on
	 * each MSG_USER_NEWSLIST_SUCCESS, and reset to 1 by GetNewDataTask.
	 */
	int page = 1;
	int size = 10;
	int max = 0; 
	PullToRefreshListBottomView lvNews;
	/**
	 * One dialog field reused by every load, login and registration: each new request replaces it,
	 * and EHandler or onPostExecute dismisses whichever dialog is current.
	 */
	ProgressDialog progress;
	/**
	 * Keys of the per-item maps built by getFileList and updateNewsList and read back by getView
	 * and the item click listener; the stored strings differ from the constant names, so always
	 * use the constants.
	 */
	protected static final String MAP_SUMMARY_DATE = "SUMMARY_DATE";
	protected static final String MAP_SUMMARY_NAME = "SUMMARY_NAME";
	private static final String MAP_SUMMARY_URL = "MAP_SUMMARY_URL";
	private static final String MAP_SUMMARY_PICURL = "MAP_SUMMARY_PICURL";
	private static final String MAP_SUMMARY_ICON = "SUMMARY_PICTURE";
	private static final String MAP_SUMMARY_ID = "MAP_SUMMARY_ID";
	private static final String MAP_SUMMARY_DESC = "SUMMARY_DESC";
	/**
	 * Both colours are read from resources in onCreate; getView picks one for the title depending
	 * on whether the item's URL is in history.
	 */
	int readColor = 0;
	int unreadColor = 0;
	
	/**
	 * Stays null until the first list arrives, and getCount reports 0 meanwhile; once set, it is
	 * the same object as list, so appending to list also changes what the adapter shows.
	 */
	private List<Map<String, Object>> mData = null;
	String channelTitle;
	int id;
	WebService ws;
	GestureDetector mGestureDetector;
	/**
	 * Set only by the exit confirmation; onDestroy checks it to end the whole process rather than
	 * just this screen.
	 */
	boolean closeAll = false;
	
	//adapter for listview
	MyAdapter adapter;
	
	//Dialog for login and register and about
	loginDialog logindg;
	regDialog regdg;
	aboutDialog aboutbg;
	
	//handler receiving messages from the web service
	public Handler uiHandler;
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
	 * lookups.
	 */
	public final class ViewHolder{
		public ImageView summary_read;
		public ImageView summary_pic;
		public TextView summary_name;
		public TextView summary_date;
		public TextView summary_desc;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setOrientation();
		// requestWindowFeature must run before setContentView, which is why orientation and title
		// are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		readColor = getResources().getColor(R.color.gray);
		unreadColor = getResources().getColor(R.color.text_read);
		setContentView(R.layout.channel_list);
		// The launching Intent must carry extras with MAP_CHANNEL_ID and MAP_CHANNEL_TITLE;
		// without extras, bundle is null and the next line throws.
		Bundle bundle = this.getIntent().getExtras();
		
		id = bundle.getInt("MAP_CHANNEL_ID");
		channelTitle = bundle.getString("MAP_CHANNEL_TITLE");
    
		adapter = new MyAdapter(this);
		lvNews=(PullToRefreshListBottomView)findViewById(R.id.ChannelListView);    	
		lvNews.setAdapter(adapter);
    
    
		 lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                	// The row view's id was set to its mData index in getView, so pos indexes
                	// mData directly; for example, the third row drawn has id 2 and opens
                	// mData.get(2).
                	int pos = view.getId();
                    Log.d("onItemClick",pos + (String)(mData.get(pos).get(MAP_SUMMARY_URL)) + ": :" + mData.get(pos).get(MAP_SUMMARY_URL));
                    Bundle bundle = new Bundle();
                    bundle.putString("NEWS_CHANNEL", channelTitle);
                    bundle.putString("NEWS_URL",(String)(mData.get(pos).get(MAP_SUMMARY_URL)));
                    bundle.putString("NEWS_TITLE", (String)(mData.get(pos).get(MAP_SUMMARY_NAME)));
                    
                    //记录为已读
                    history.put((String)(mData.get(pos).get(MAP_SUMMARY_URL)), 1);
                    
					Intent intent = new Intent(ChannelList.this,NewsShow.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		 
		 lvNews.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			 @Override
			 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				 // Returning false leaves the long press unconsumed, so the list's default
				 // handling still applies.
				 return false;
			 }
		 });
				
		lvNews.setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh(int tag) {
				// Tag 1 appends the next page through GetDataTask; any other tag reloads page 1
				// through GetNewDataTask.
				if (tag==1)
					new GetDataTask(ChannelList.this).execute();
				else 
					new GetNewDataTask(ChannelList.this).execute();
			}
		});
            
		TextView tvTitle = (TextView) this.findViewById(R.id.title);  
		tvTitle.setText(channelTitle);  
		ImageView imgHome = (ImageView) this.findViewById(R.id.cnnHome);
		imgHome.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChannelList.this.finish();
			}
		});

    	// Bound to the main looper, so handleMessage runs on the UI thread and can touch views
    	// even when background threads post to it.
    	uiHandler = new EHandler(Looper.getMainLooper());
    
		ws = WebService.getWebService();
    
    
    //Start up a download thread to download the news list
		page = 1;
		(new WebService.newlistDownloadThread(id, page, 10, 0,uiHandler)).start();

      
        // The activity is its own gesture listener; onTouch feeds list touches to this detector so
        // onFling can close the screen.
        mGestureDetector = new GestureDetector(this);
        lvNews.setOnTouchListener(this);
        
        ImageView allgoback = (ImageView) this.findViewById(R.id.allgoback);  
        allgoback.setOnClickListener(new OnClickListener()  {  
              
            public void onClick(View v) {  
              ChannelList.this.finish();  
           }  
         });
        
        ////////////////////////////////处理按钮事件
        LinearLayout web_layout = (LinearLayout) this.findViewById(R.id.web_layout);
        web_layout.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v) {
        		openWebStation();
			}
        	
        });
        LinearLayout exittop_layout = (LinearLayout) this.findViewById(R.id.editViewLinearLayout);
        exittop_layout.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v) {
        		finish();
			}
        	
        });
        
        
        //刷新事件
		LinearLayout refresh_layout = (LinearLayout) this.findViewById(R.id.refresh_layout);
		refresh_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				new GetNewDataTask(ChannelList.this).execute();
			}
		});
		
		 //登录关联按钮事件
		LinearLayout login_layout = (LinearLayout) this.findViewById(R.id.login_layout);
		login_layout.setOnClickListener(new OnClickListener()
 		{
			public void onClick(View v) {
				setTabBackground(TAB_LOGIN);
				// When already logged in, the login tab logs out at once and shows no dialog.
				if (WebService.isLogin())
				{
					//if already login, change to logout action
					WebService.Logout();
				}else{
				// A new dialog is built on every tap, and its buttons are wired by looking up
				// their ids inside the dialog.
				logindg = new loginDialog(ChannelList.this);
				logindg.show();
				
				ImageView ivClose = (ImageView) logindg.findViewById(R.id.iwantclose);
				ivClose.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						logindg.dismiss();
					}
				});
				//处理找回密码按钮
				TextView btnFind = (TextView) logindg.findViewById(R.id.findmycode);
				btnFind.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Uri uri = Uri.parse("http://www.dailynews.example");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
				//处理登录按钮事件
				Button btnLogin = (Button) logindg.findViewById(R.id.btnLogin);
				btnLogin.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						
						EditText edUser = (EditText) logindg.findViewById(R.id.AccountEditText);
						// The user name is trimmed before the empty check and before use, while
						// the password is used exactly as typed.
						if (edUser.getEditableText().toString().trim().length()==0)
						{
							Toast.makeText(ChannelList.this, "用户名不能为空", Toast.LENGTH_LONG).show();
						}
						else
						{
							//用户名不为空
							EditText edPass = (EditText) logindg.findViewById(R.id.PasswordEidtText);
							if (edPass.getEditableText().toString().length()==0)
							{
								Toast.makeText(ChannelList.this, "密码不能为空", Toast.LENGTH_LONG).show();
							}
							else
							{
								
								CheckBox chkPass = (CheckBox) logindg.findViewById(R.id.chkPass);
								// The checked box saves the name, password and flag in the
								// YANZHAODAILY preferences. The unchecked box only writes the flag
								// as false and leaves any earlier name and password entries in
								// place.
								if (chkPass.isChecked())
								{
									//如果记住密码
									SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
									//调用putBoolean()函数添加boolean型数据
									settings.edit().putBoolean("SETTING_AUTO_PASS", true).putString("SETTING_USER_NAME",edUser.getEditableText().toString().trim()).putString("SETTING_USER_PASS", edPass.getEditableText().toString()).commit();
								}
								else
								{
									//如果没有记住密码
									SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
									//调用putBoolean()函数添加boolean型数据
									settings.edit().putBoolean("SETTING_AUTO_PASS", false).commit();
								}
									
								CheckBox box = (CheckBox) logindg.findViewById(R.id.chkAuto);
								if (box.isChecked())
								{
									//如果记住密码
									//调用SharedPreferences的对象
									SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
									//调用putBoolean()函数添加boolean型数据
									settings.edit().putBoolean("SETTING_AUTOLOGIN", true).commit();
								}
								else
								{
										//如果没有记住密码
										//调用SharedPreferences的对象
										SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
										//调用putBoolean()函数添加boolean型数据
										settings.edit().putBoolean("SETTING_AUTOLOGIN", false).commit();
								}
								
								//显示正在登陆进度条
								progress=new ProgressDialog(ChannelList.this);
								progress.setTitle("请稍候");
								progress.setMessage("正在登陆到服务器...");
								WebLoginInfo wli = new WebLoginInfo(edUser.getEditableText().toString().trim(),edPass.getEditableText().toString(),"");
								// The login is handed to WebService's own handler as
								// MSG_USER_LOGIN with the WebLoginInfo as the message object; both
								// int arguments are 1.
								Message m = WebService.getHandler().obtainMessage(MSG_USER_LOGIN, 1, 1, wli);
								WebService.getHandler().sendMessage(m);
					
							    progress.show();
							}
						}
						
					}
					
				});
				//处理注册按钮事件
				Button btnReg = (Button) logindg.findViewById(R.id.btnReg);
				btnReg.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The login dialog is closed and the registration dialog shown in its
						// place; its submit handler reads regdg's fields.
						regdg = new regDialog(ChannelList.this);
						//先关闭原来的登录窗体
						logindg.dismiss();
						//显示注册窗体
						regdg.show();
						
						ImageView ivRegClose = (ImageView) regdg.findViewById(R.id.iwantclose);
						ivRegClose.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								regdg.dismiss();
							}
						});
						//处理注册的点击事件
						Button btnRegSubmit = (Button) regdg.findViewById(R.id.btnReg);
						btnRegSubmit.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								
								EditText edUser = (EditText) regdg.findViewById(R.id.AccountEditText);
								// Checks run in order: user name, then password, then nickname.
								// Only the first empty one is reported.
								if (edUser.getEditableText().toString().trim().length()==0)
								{
									Toast.makeText(ChannelList.this, "用户名不能为空", Toast.LENGTH_LONG).show();
								}
								else
								{
									EditText edPass = (EditText) regdg.findViewById(R.id.PasswordEidtText);
									//密码不为空
									if (edPass.getEditableText().toString().length()==0)
									{
										Toast.makeText(ChannelList.this, "密码不能为空", Toast.LENGTH_LONG).show();
									}
									else
									{
										//昵称不为空
										EditText edNick = (EditText) regdg.findViewById(R.id.NikenameEidtText);
										if (edNick.getEditableText().toString().trim().length()==0)
										{
											Toast.makeText(ChannelList.this, "昵称不能为空", Toast.LENGTH_LONG).show();
										}
										else
										{
											//显示正在注册进度条
											progress=new ProgressDialog(ChannelList.this);
											progress.setTitle("请稍候");
											progress.setMessage("注册新账户...");
											
											// For registration the nickname is passed first and
											// the user name last, unlike the three-argument login
											// form.
											WebLoginInfo wli = new WebLoginInfo(edNick.getEditableText().toString().trim(),edPass.getEditableText().toString(),"",edUser.getEditableText().toString().trim());
											Message m = WebService.getHandler().obtainMessage(MSG_USER_REG, 1, 1, wli);
											WebService.getHandler().sendMessage(m);
								
										    progress.show();
										}
									}
								}
							}
						});	
					}
				});
			}
		}
		});
		 ////////////////////////////////处理按钮事件
        //主页关联按钮事件
		LinearLayout home_layout = (LinearLayout) this.findViewById(R.id.home_layout);
		home_layout.setOnClickListener(new OnClickListener()
 		{
			public void onClick(View v) {
				
				finish();
			}
		});
		//设置关联按钮事件
		LinearLayout config_layout = (LinearLayout) this.findViewById(R.id.config_layout);
		config_layout.setOnClickListener(new OnClickListener()
 		{
			public void onClick(View v) {
				
				setTabBackground(TAB_CONFIG);
				Intent intent = new Intent(ChannelList.this,Configure.class);
				startActivity(intent);
			}
		});
		//退出关联按钮事件
		LinearLayout exit_layout = (LinearLayout) this.findViewById(R.id.exit_layout);
		exit_layout.setOnClickListener(new OnClickListener()
 		{
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChannelList.this);
				// The dialog cannot be cancelled by back or an outside touch. Confirming sets
				// closeAll before finish so that onDestroy exits the process.
				builder.setTitle("退出").setMessage("您确定要退出每日晨报吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{						
						closeAll = true;
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		//打开网站按钮事件
		LinearLayout openYzdsb = (LinearLayout) this.findViewById(R.id.openYzdsb);
		openYzdsb.setOnClickListener(new OnClickListener()
 		{
			public void onClick(View v) {
				setTabBackground(TAB_WEB);
				openWebStation();
			}
		});
		tvTitle.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				openWebStation();
			}
		
		});
		
		////////////////////////////////处理按钮事件
		progress=new ProgressDialog(this);
		progress.setTitle("请稍候");
		progress.setMessage("正在获取最新新闻...");
		progress.show();
	}
	
	/**
	 * Opens the fixed site address in whichever app handles ACTION_VIEW for it.
	 */
	public void openWebStation()
	{
		Uri uri = Uri.parse("http://www.dailynews.example/");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);		
	}
	/**
	 * Clears the shared list and rebuilds it from WebService.cnnNewlist, one map per ChannelNews.
	 * It returns the same list instance, so mData aliases it. With no downloaded list it returns
	 * an empty list.
	 */
	protected List<Map<String, Object>> getFileList()
	{
		if(list.size() > 0)
			list.clear(); 
	
		//读入新闻列表
		if (WebService.cnnNewlist!=null)
		{
			for (ChannelNews c:WebService.cnnNewlist)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				Log.d(TAG, c.title);
				map.put(MAP_SUMMARY_NAME, c.title);
				map.put(MAP_SUMMARY_ICON, c.index);
				map.put(MAP_SUMMARY_DATE, c.date);
				map.put(MAP_SUMMARY_DESC, c.summary);
				map.put(MAP_SUMMARY_PICURL, c.picurl);
				map.put(MAP_SUMMARY_URL, c.url);
				map.put(MAP_SUMMARY_ID, c.id);
				list.add(map);
			}
		}

		return list;
	}

			/**
			 * Appends every entry now in WebService.cnnNewlist to the shared list without clearing
			 * it, so 10 shown items plus a list of 10 gives 20 rows; used after a next-page load.
			 */
			protected List<Map<String, Object>> updateNewsList()
			{
				if (WebService.cnnNewlist!=null)
				{
					for (ChannelNews c:WebService.cnnNewlist)
					{
						Map<String, Object> map = new HashMap<String, Object>();
						Log.d(TAG, c.title);
						map.put(MAP_SUMMARY_NAME, c.title);
						map.put(MAP_SUMMARY_ICON, c.index);
						map.put(MAP_SUMMARY_DATE, c.date);
						map.put(MAP_SUMMARY_DESC, c.summary);
						map.put(MAP_SUMMARY_PICURL, c.picurl);
						map.put(MAP_SUMMARY_URL, c.url);
						map.put(MAP_SUMMARY_ID, c.id);
						list.add(map);
					}
				}
        
				return list;

			}    
    
    
	/**
	 * Maps indexes 0 to 16 to small channel drawables; any other index, negative ones included,
	 * falls back to news_small.
	 */
	int getApkRes(int index) 
	{
		//根据索引取得相应的资源Id
		int res;
		switch(index)
		{
			case 0:
				res = R.drawable.news_small;
				break;
			case 1:
				res = R.drawable.card_small;
				break;
			case 2: 
				res = R.drawable.share_small;
				break;
			case 3:
				res = R.drawable.science_small;
				break;
			case 4: 
				res = R.drawable.video_small;
				break;
			case 5:
				res = R.drawable.car_small;
				break;
			case 6: 
				res = R.drawable.edu_small;
				break;
			case 7:
				res = R.drawable.books_small;
				break;
			case 8: 
				res = R.drawable.computer_small;
				break;
			case 9:
				res = R.drawable.stock_small;
				break;
			case 10: 
				res = R.drawable.camera_small;
				break;
			case 11:
				res = R.drawable.tiyu_small;
				break;
			case 12: 
				res = R.drawable.furniture_small;
				break;
			case 13:
				res = R.drawable.carton_small;
				break;
			case 14: 
				res = R.drawable.trip_small;
				break;
			case 15:
				res = R.drawable.house_small;
				break;
			case 16: 
				res = R.drawable.game_small;
				break;
			default:
				res = R.drawable.news_small;
		}
		return res;
	}
	
	public void setOrientation()
	{
		// Locks this screen to portrait.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}


	/**
	 * A right-to-left swipe closes the screen. It must travel more than FLING_MIN_DISTANCE pixels
	 * and move faster than FLING_MIN_VELOCITY; for example, from x 400 to x 100 gives 300. A
	 * left-to-right swipe only logs. Returning false leaves scrolling to the list.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		Log.d(TAG,"onFling");
	        //e1：The first down motion event that started the fling. 滑动的开始的位置
	        //e2：The move motion event that triggered the current onFling. 滑动的结束的位置
	        //velocityX:X轴上的移动速度，像素/秒
	        //velocityY：Y轴上的移动速度，像素/秒
	        if(e1==null || e2==null) return false;
	        if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
	            Log.d(TAG,"showPrevious");
	           finish();
	        } else if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
	        	Log.d(TAG,"showNext");
	        }
		return false;
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG,"onTouch");
        // All gesture callbacks return false, so this normally returns false and the list still
        // receives the touch for scrolling and item clicks.
        return mGestureDetector.onTouchEvent(event);
    }
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Ends the process only when the exit confirmation set closeAll; other finishes just close
    	// this screen.
    	if (closeAll)
    		System.exit(0);
    }
    
	/**
	 * Runs on first show and on every return to this screen, for example from NewsShow or
	 * Configure.
	 */
	public void onResume() {
		Log.d(TAG,"onResume");
	
		super.onResume();
    
		///读取默认的亮度参数
		SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
		    
		// Applies the saved brightness, defaulting to DAY_LIGHT, to this window only.
		float light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT);
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.screenBrightness = light;
	    getWindow().setAttributes(lp);
	    
	    // Redraws rows so items opened while away show their read state, and resets the tab
	    // highlight to home.
	    adapter.notifyDataSetChanged();
	    setTabBackground(TAB_HOME);
	}
	
	/**
	 * Resets all five tab images, then highlights the one named by tabIndex; an unknown index
	 * leaves every tab plain.
	 */
	void setTabBackground(int tabIndex)
	{
		ImageView tab1 = (ImageView) this.findViewById(R.id.backHome);
		ImageView tab2 = (ImageView) this.findViewById(R.id.userLogin);
		ImageView tab3 = (ImageView) this.findViewById(R.id.gotoWeb);
		ImageView tab4 = (ImageView) this.findViewById(R.id.userConfig);
		ImageView tab5 = (ImageView) this.findViewById(R.id.userRefresh);
		//归为初始状态
		tab1.setBackgroundResource(R.drawable.home);
		tab2.setBackgroundResource(R.drawable.login);
		tab3.setBackgroundResource(R.drawable.web);
		tab4.setBackgroundResource(R.drawable.configure);
		tab5.setBackgroundResource(R.drawable.refresh);
		//设置选中底色
		switch (tabIndex)
		{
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
		}		
	}
	
	//Menu button process 
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{      
		// The item ids 3, 4 and 5 must match the cases in onOptionsItemSelected.
		menu.add(0, 3, 2, "设置").setIcon(R.drawable.ic_menu_setting);
		menu.add(0, 4, 3, "关于").setIcon(R.drawable.ic_menu_about);
		menu.add(0, 5, 4, "退出").setIcon(R.drawable.ic_menu_quit);
		return true; 
	} 

	/*处理菜单点击事件 */
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) 
	{      
		switch (item.getItemId()) 
		{
			case 3: 
			{
				Intent intent = new Intent(ChannelList.this,Configure.class);
				startActivity(intent);
				break;
			}
			case 4:
				aboutbg = new aboutDialog(ChannelList.this);
				aboutbg.show();
			
				ImageView ivClose = (ImageView) aboutbg.findViewById(R.id.iwantclose);
				ivClose.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						aboutbg.dismiss();
					}
				});
				break;
			case 5:
				finish();
				break;
		}
		// Returns false even for handled items.
		return false; 
	}

	//Menu events. 
	//Be called when the menu closing invites 
	public void onOptionsMenuClosed (Menu menu)
	{
		
	}

	//The be called first when a menu display 
	@Override 
	public boolean onPrepareOptionsMenu (Menu menu) 
	{ 
		return true; 
	}
	
	
	public class MyAdapter extends BaseAdapter {
	        private LayoutInflater mInflater;
	        public final int CHECKBOX_INDEX = 100;

	        public MyAdapter(Context context)
	        {
	                this.mInflater = LayoutInflater.from(context);
	        }

	        /**
	         * Reports 0 rows while no list has arrived, so the list draws empty instead of
	         * touching a null mData.
	         */
	        public int getCount() {
	        	int size = 0;
	            if(mData == null) size = 0;
	            else {
	            	Log.d(TAG,"getCount" + mData.size());
	            	size = mData.size();
				}
	            return size;
	        }

			@Override
			public Object getItem(int position)
			{
	        	Log.d(TAG,"getItem");
							return mData.get(position);
			}
			
			@Override
			public long getItemId(int position) {
	        	Log.d(TAG,"getItemId");
				// A row's id is its position, or 0 while there is no data.
				return mData == null ? 0 : position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Log.d(TAG,"getView");
		    	ViewHolder holder=null;        
			    //convertView为null的时候初始化convertView。                
			    if (convertView == null)
			    {                
			        holder=new ViewHolder(); 
			        convertView = mInflater.inflate(R.layout.channel_item, null);      
			                
			        holder.summary_name = (TextView)convertView.findViewById(R.id.summary_name); 
			        holder.summary_date = (TextView)convertView.findViewById(R.id.summary_date); 
			        holder.summary_desc = (TextView)convertView.findViewById(R.id.summary_desc); 
			        holder.summary_pic = (ImageView)convertView.findViewById(R.id.summary_pic); 
	                holder.summary_read = (ImageView)convertView.findViewById(R.id.markicon);    
			        convertView.setTag(holder);                
			    }               
			    else
			    {                
			       holder = (ViewHolder)convertView.getTag();                
			    } 

                // The row's id is set to its data index on every bind, including recycled rows,
                // and onItemClick reads it back.
                convertView.setId(position);
			    holder.summary_name.setText((String) mData.get(position).get(MAP_SUMMARY_NAME));
			    holder.summary_date.setText((String) mData.get(position).get(MAP_SUMMARY_DATE));    
			    holder.summary_desc.setText((String) mData.get(position).get(MAP_SUMMARY_DESC));    
                
                String url = (String)(mData.get(position).get(MAP_SUMMARY_URL));
		    
                Integer read =  history.get(url);
                Log.d("Read?",url + (read == null? " null" : " " + read) );
                // Any entry for the URL in history counts as visited, whatever its value.
                if (read!= null)
                {
                	holder.summary_read.setImageResource(R.drawable.unread_icon);
                	holder.summary_name.setTextColor(readColor);
                }
                else
                {
                	holder.summary_read.setImageResource(R.drawable.read_icon);
                	holder.summary_name.setTextColor(unreadColor);
                }
                
			    String imageURL = (String) mData.get(position).get(MAP_SUMMARY_PICURL);
			    // The picture is read from a local file named after the last path segment of the
			    // picture URL. A URL ending in x/y/p.jpg gives images/p.jpg; a URL with no slash
			    // uses the whole string as the name.
			    String filename="/sdcard/yzdsb/images/" + imageURL.substring(imageURL.lastIndexOf("/") + 1); 
			
			    File imageFile = new File(filename);
			    Log.d(TAG,"getView File" + filename);
			    // Until the download thread has saved the file, the default picture is shown.
			    // MSG_USER_NEWSLIST_UPDATE_PIC triggers a redraw that picks the file up.
			    if (!imageFile.exists() || imageFile.isDirectory())
				{
			    	holder.summary_pic.setImageResource(R.drawable.newsdefault);
			    }
				else
			    {
			    	holder.summary_pic.setImageBitmap(BitmapFactory.decodeFile(filename));	    
			    }
                
		        return convertView;
			}
	}

	/**
	 * Backing list filled by getFileList and updateNewsList; mData refers to this same object once
	 * set.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Static, so visited marks last across instances of this screen for the life of the process.
	 * Keyed by article URL and held only in memory.
	 */
	public static Map<String, Integer> history = new HashMap<String, Integer>();
	
	///////////////////////////Data thread classes
	public class GetDataTask extends AsyncTask<Void, Void, Integer>{

		/**
		 * The constructor runs where execute is called, on the UI thread, so the dialog shows
		 * before the background work starts.
		 */
		public GetDataTask(Context context){
			progress=new ProgressDialog(ChannelList.this);
			progress.setTitle("请稍候");
			progress.setMessage("正在获取最新新闻...");
			progress.show();
		}
		
		// 后台处理部分  
		@Override  
		protected Integer doInBackground(Void... param) {  
			
			// Requests the page held in page and passes uiHandler. page itself is advanced only by
			// EHandler on success.
			WebService.getnewslist(id,page,10,0,uiHandler);
			return 1;  
		}  
	  
		// 这里的Integer参数对应AsyncTask中的第三个参数  
		@Override  
		protected void onPostExecute(Integer result) {  
			// 在这里更新UI
			mData = updateNewsList();
			adapter.notifyDataSetChanged();
		    lvNews.onRefreshComplete();
		    progress.dismiss();
		    super.onPostExecute(result);  
		}  
	  
	}
	
	public class GetNewDataTask extends AsyncTask<Void, Void, Integer>{

		public GetNewDataTask(Context context){
			progress=new ProgressDialog(ChannelList.this);
			progress.setTitle("请稍候");
			progress.setMessage("正在获取最新新闻...");
			progress.show();
		}
		
		// 后台处理部分  
		@Override  
		protected Integer doInBackground(Void... param) {  
			
			// Always asks for page 1 and resets page.
			WebService.getnewslist(id,1,10,0,uiHandler);
			page = 1;
			return 1;  
		}  
	  
		// 这里的Integer参数对应AsyncTask中的第三个参数  
		@Override  
		protected void onPostExecute(Integer result) {  
			// 在这里更新UI
			mData = getFileList();
			adapter.notifyDataSetChanged();
		    lvNews.onRefreshComplete();
		    progress.dismiss();
		    super.onPostExecute(result);  
		}  
	  
	}

	/**
	 * Receives download, login and registration results on the main thread. It dismisses the
	 * current progress dialog and updates the list or shows a toast.
	 */
	class EHandler extends Handler
    {
        public String TAG = "MAINUI_HANDLE";
        public String MSG = "Get MSG ";
        int index = 0;
       
    	public EHandler(Looper looper)
    	{
    		super(looper);
    	}

        @Override
        public void handleMessage(Message msg) 
        {
          switch(msg.what)   //获取消息
          {
            case MSG_USER_NEWSLIST_UPDATE_PIC:
			{
			  // 新闻图片下载完成
			  int picIndex = msg.arg1;
			  Log.d(TAG,"MSG_USER_NEWSLIST_UPDATE_PIC " + picIndex);
			  // A picture finished downloading; a redraw lets getView find the new file.
			  adapter.notifyDataSetChanged();
			  
			  break;
			}
			
            // Builds mData only on the first success, because later loads refill it in the tasks'
            // onPostExecute. It then advances page for the next pull-up and starts fetching
            // pictures for the items just listed.
            case MSG_USER_NEWSLIST_SUCCESS:
        		 //download complete , generate list items
        		if (mData==null)
        			mData = getFileList();
        		adapter.notifyDataSetChanged();
        		progress.dismiss();
        		page++;
        		
        		(new WebService.newsPictureDownloadThread(WebService.cnnNewlist,uiHandler)).start();
        		break;
            // Closes the current progress dialog and shows a network error toast; mData and page
            // stay as they were.
            case MSG_USER_NEWSLIST_FAILED:
            	// 显示获取新闻列表错误
            	progress.dismiss();
    		    Toast.makeText(ChannelList.this, "网络中断，请稍后重试！", Toast.LENGTH_LONG).show();
            break;
            case MSG_USER_LOGIN:
            	// 显示登录错误
            	progress.dismiss();
    		    Toast.makeText(ChannelList.this, "网络中断，请稍后重试！", Toast.LENGTH_LONG).show();
    		    
            break;
            
            case MSG_USER_REG:
            	// 显示注册错误
            	progress.dismiss();
    		    Toast.makeText(ChannelList.this, "网络中断，请稍后重试！", Toast.LENGTH_LONG).show();
            	        		    
            break;
            
            default:
          		// Other message codes go to the default Handler behaviour.
          		super.handleMessage(msg);
          }
       }
    };    
}
