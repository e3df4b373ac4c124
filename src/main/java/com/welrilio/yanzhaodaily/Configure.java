/*
 * Shows the settings screen: a five-row list for text size, favourites, update check, about and
 * night mode, plus a bottom tab bar and login and registration dialogs. Choices are written to the
 * private preferences file "YANZHAODAILY", and bookedAdapter and updateScreenBrightness read them
 * back whenever rows are bound or the activity starts or resumes. Login, registration and update
 * requests are posted as messages to WebService's handlers. EHandler runs on the main looper, is
 * published through WebService.settingHandler, turns replies into toasts and dismisses the
 * progress dialog. Confirming exit sets closeAll, so onDestroy ends the whole process.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.welrilio.yanzhaodaily.util.settingDialogListener;

/**
 * Also acts as its own OnGestureListener: touches on the list pass through onTouch into
 * mGestureDetector, and only onFling acts on them.
 */
public class Configure extends Activity implements Util,
		OnTouchListener, OnGestureListener
{
	aboutDialog aboutbg ;
	fontDialog fontdg ;
	lightDialog lightdg ;
	loginDialog logindg ;
	regDialog regdg ;
	/**
	 * Callback handed to fontDialog and lightDialog. refreshFont only commits the size, so the
	 * list shows it the next time rows are rebound. refreshLight commits and then calls
	 * updateScreenBrightness, so the window changes at once.
	 */
	settingDialogListener sdl = new settingDialogListener()
	{
		public void refreshFont(int fontsize)
		{
			SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
			settings.edit().putInt("SETTING_FONT", fontsize).commit();
		}

		public void refreshLight(float light)
		{
			SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
			settings.edit().putFloat("SETTING_LIGHT", light).commit();
			updateScreenBrightness();
		}
	};
	/**
	 * Assigned anew by each login or registration submit. EHandler dismisses whichever instance
	 * was assigned last, so it must be non-null before a MSG_USER_LOGIN or MSG_USER_REG reply
	 * arrives.
	 */
	ProgressDialog progress ;
	WebService ws ;
	// UI控制消息
	public Handler uiHandler ;
	/**
	 * Bound to the main looper in onCreate, so the toasts and dialog dismissal here run on the UI
	 * thread whatever thread posts the message.
	 */
	class EHandler extends Handler
	{
		public String TAG = "MAINUI_HANDLE" ;
		public String MSG = "Get MSG " ;
		int index = 0 ;
		public EHandler(Looper l)
		{
			super(l) ;
		}
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// Login and registration replies both end the progress dialog. The what code alone
			// picks the toast, and arg1, arg2 and obj are not read.
			case MSG_USER_LOGIN:
				progress.dismiss() ;
				Toast.makeText(Configure.this, "服务器没有响应，请检查网络设置", Toast.LENGTH_LONG).show();
				break ;
			case MSG_USER_REG:
				progress.dismiss() ;
				Toast.makeText(Configure.this, "服务器忙，请稍候重试", Toast.LENGTH_LONG).show();
				break ;
			case MSG_GET_LATEST_SUCCESS:
				android.util.Log.d("  failed", "MSG_GET_LATEST_SUCCESS failed") ;

				// obj must be a VersionInfo whose ver is a decimal string, or Integer.valueOf
				// throws NumberFormatException. With ver "12" and VERSIONCODE 11 the new-version
				// toast shows; with ver equal to VERSIONCODE the up-to-date one does.
				VersionInfo vi = (VersionInfo)msg.obj ;
				if(Integer.valueOf(vi.ver) > VERSIONCODE)
				{
					Toast.makeText(Configure.this, "发现新版本，请登录安卓市场下载", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(Configure.this, "您使用的已经是最新版本", Toast.LENGTH_LONG).show();
				}
				break ;
			case MSG_GET_LATEST_FAILED :
				android.util.Log.d("  failed", "MSG_GET_LATEST_FAILED failed") ;
				Toast.makeText(Configure.this, "无法连接服务器，请稍后再试", Toast.LENGTH_LONG).show();
				break ;
			default :
				super.handleMessage(msg) ;
			}
		}
	}

	bookedAdapter adapter;
	/**
	 * Window attributes captured once in onCreate. The night-mode button edits screenBrightness on
	 * this shared object and reapplies it, while updateScreenBrightness fetches a fresh copy.
	 */
	WindowManager.LayoutParams lp;

	protected static final String MAP_CNNOFFER_NAME = "MAP_CNNOFFER_NAME";

	private static final String MAP_CNNOFFER_ICON = "MAP_CNNOFFER_ICON";

	protected static final String MAP_CNNOFFER_BOOK = "MAP_CNNOFFER_BOOK";

	/**
	 * The five rows the list shows. Their order fixes each row's position, which onItemClick
	 * matches against the CONFIG_FUN_* constants, while getView tells rows apart by their title
	 * text.
	 */
	public Channel[] cnnList =
	{ 
			new Channel(1, "字体大小", "", 1, null)
			, new Channel(2, "我的收藏",  "", 1, null)
			, new Channel(3, "检查更新",  "", 1, null)
			, new Channel(4, "关于我们",  "", 1, null)
			, new Channel(5, "夜间模式",  "", 1, null)
	};

	// 适配器最近一次请求的条目位置
	public int selectIndex = 0;

	GestureDetector mGestureDetector ;

	private static final String TAG = "ChannelOffer";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setOrientation();

		// * 初始化界面设置
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setOrientation();

		setContentView(R.layout.configure);

		// The handler is exposed through the static WebService.settingHandler, replacing whatever
		// was stored there before, so code holding that field can post replies to this screen's
		// EHandler.
		uiHandler = new EHandler(Looper.getMainLooper()) ;
		ws = WebService.getWebService();
		WebService.settingHandler =  uiHandler;
		adapter = new bookedAdapter(this);
		lp = getWindow().getAttributes();
		// * 设置项列表
		ListView lvFuns = (ListView) findViewById(R.id.ChannelListView);
		lvFuns.setAdapter(adapter);
		lvFuns.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is compared with the CONFIG_FUN_* constants, so each constant must
				// equal the index of its row in cnnList. A position that matches none does
				// nothing.
				switch(position)
				{
					case CONFIG_FUN_FONT : // 字体大小
					{
						// The dialog starts from the stored SETTING_FONT, or SETTING_DEFAULT_FONT
						// when none is stored, and reports the new value through sdl.
						fontdg = new fontDialog(Configure.this, getSharedPreferences("YANZHAODAILY", MODE_PRIVATE).getInt("SETTING_FONT", SETTING_DEFAULT_FONT), sdl) ;
						fontdg.show() ;
					}
					break ;

					case CONFIG_FUN_LIGHT : // 夜间模式
					{
						lightdg = new lightDialog(Configure.this, getSharedPreferences("YANZHAODAILY", MODE_PRIVATE).getFloat("SETTING_LIGHT", DAY_LIGHT), sdl) ;
						lightdg.show() ;
					}
					break ;

					case CONFIG_FUN_FAV : // 我的收藏
					{
						Intent intent = new Intent(Configure.this, FavList.class);
						startActivity(intent);
					}
					break ;

					case CONFIG_FUN_UPDATE : // 检查更新
					{
						// Posts MSG_GET_LATEST with a boxed 0 as obj straight to
						// WebService.myHandler. Unlike login, no progress dialog is shown while
						// waiting.
						Message m = WebService.myHandler.obtainMessage(MSG_GET_LATEST, 0, 0, 0) ;
						WebService.myHandler.sendMessage(m) ;
					}
					break ;

					case CONFIG_FUN_ABOUT : // 关于我们
					{
						aboutbg = new aboutDialog(Configure.this) ;
						aboutbg.show() ;
						// The close image is looked up only after show(), because a dialog that
						// builds its layout in onCreate has no views before its first show.
						ImageView ivClose = (ImageView)aboutbg.findViewById(R.id.iwantclose) ;
						ivClose.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								aboutbg.dismiss() ;
							}

						});
					}
					break ;

				}
			}
		});
		lvFuns.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Returning false leaves long presses unconsumed, so they fall back to the list's
				// default handling.
				return false;
			}
		});

		ImageView imgHome = (ImageView) findViewById(R.id.offerHome);
		imgHome.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				openWebStation();
			}
		});

		mGestureDetector = new GestureDetector(this);

		// Routes list touches to onTouch, whose mGestureDetector was built with this activity as
		// listener.
		lvFuns.setOnTouchListener(this);

		ImageView allgoback = (ImageView) findViewById(R.id.allgoback);
		allgoback.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}

		});

		LinearLayout login_layout = (LinearLayout)this.findViewById(R.id.login_layout);
		login_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Highlights the login tab before acting. A user who is already logged in is
				// logged out at once, with no dialog or confirmation.
				setTabBackground(TAB_LOGIN);
				if(WebService.isLogin())
				{
					WebService.Logout() ;
				}
				else
				{
					logindg = new loginDialog(Configure.this) ;
					logindg.show() ;
					ImageView ivClose = (ImageView)logindg.findViewById(R.id.iwantclose) ;
					ivClose.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							logindg.dismiss() ;
						}
					});
					TextView btnFind = (TextView)logindg.findViewById(R.id.findmycode) ;
					btnFind.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Uri uri = Uri.parse("http://www.newspaper.example");
							Intent it = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(it);
						}
					});
					Button btnLogin = (Button)logindg.findViewById(R.id.btnLogin) ;
					btnLogin.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							EditText edUser = (EditText)logindg.findViewById(R.id.AccountEditText) ;
							// The name is checked after trim and the password without it. A name
							// of only spaces is rejected, while a password of two spaces has
							// length 2 and passes.
							if(edUser.getEditableText().toString().trim().length() == 0)
							{
								Toast.makeText(Configure.this, "用户名不能为空", Toast.LENGTH_LONG).show();
							}
							else
							{
								EditText edPass = (EditText)logindg.findViewById(R.id.PasswordEidtText);
								if(edPass.getEditableText().toString().length() == 0)
								{
									Toast.makeText(Configure.this, "密码不能为空", Toast.LENGTH_LONG).show();
								}
								else
								{
									CheckBox chkPass = (CheckBox)logindg.findViewById(R.id.chkPass) ;
									// With the password box ticked, the trimmed name and the
									// password as typed go into preferences. When it is unticked,
									// only the flag is cleared, and any name and password stored
									// earlier stay in the file.
									if(chkPass.isChecked())
									{
										SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
										settings.edit()
										.putBoolean("SETTING_AUTO_PASS", true)
										.putString("SETTING_USER_NAME", edUser.getEditableText().toString().trim())
										.putString("SETTING_USER_PASS", edPass.getEditableText().toString())
										.commit() ;
									}
									else
									{
										SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
										settings.edit().putBoolean("SETTING_AUTO_PASS", false).commit() ;
									}

									CheckBox box = (CheckBox)logindg.findViewById(R.id.chkAuto) ;
									if(box.isChecked())
									{
										SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
										settings.edit().putBoolean("SETTING_AUTOLOGIN", true).commit() ;
									}
									else
									{
										SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
										settings.edit().putBoolean("SETTING_AUTOLOGIN", false).commit() ;
									}

									// The request is posted before show(). A reply sent to
									// uiHandler is handled on the main looper only after this
									// click returns, so EHandler's dismiss() still comes after
									// show().
									progress = new ProgressDialog(Configure.this);
									progress.setTitle("请稍候");
									progress.setMessage("正在登陆到服务器...");
									WebLoginInfo wli = new WebLoginInfo(edUser.getEditableText().toString().trim(), edPass.getEditableText().toString(), "") ;
									Message m = WebService.getHandler().obtainMessage(MSG_USER_LOGIN, 1, 1, wli) ;
									WebService.getHandler().sendMessage(m) ;
									progress.show();
								}
							}
						}
					});

					Button btnReg = (Button)logindg.findViewById(R.id.btnReg) ;
					btnReg.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View arg0)
						{
							// The login dialog is closed before registration opens. The
							// registration submit button shares the id btnReg with the login
							// dialog's register button and is looked up here on regdg.
							regdg = new regDialog(Configure.this) ;
							logindg.dismiss() ;
							regdg.show() ;
							ImageView ivRegClose = (ImageView)regdg.findViewById(R.id.iwantclose) ;
							ivRegClose.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View arg0)
								{
									regdg.dismiss() ;
								}

							});
							
							Button btnRegSubmit = (Button)regdg.findViewById(R.id.btnReg) ;
							btnRegSubmit.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View arg0)
								{
									EditText edUser = (EditText)regdg.findViewById(R.id.AccountEditText) ;
									if(edUser.getEditableText().toString().trim().length() == 0)
									{
										Toast.makeText(Configure.this, "用户名不能为空", Toast.LENGTH_LONG).show();
									}
									else
									{
										EditText edPass = (EditText)regdg.findViewById(R.id.PasswordEidtText);
										if(edPass.getEditableText().toString().length() == 0)
										{
											Toast.makeText(Configure.this, "密码不能为空", Toast.LENGTH_LONG).show();
										}
										else
										{
											EditText edNick = (EditText)regdg.findViewById(R.id.NikenameEidtText) ;
											if(edNick.getEditableText().toString().trim().length() == 0)
											{
												Toast.makeText(Configure.this, "昵称不能为空", Toast.LENGTH_LONG).show();
											}
											else
											{
												progress = new ProgressDialog(Configure.this);
												progress.setTitle("请稍候");
												progress.setMessage("注册新账户...");
												// The field order differs from login: the nickname
												// goes first and the account name last, through the
												// four-argument constructor.
												WebLoginInfo wli = new WebLoginInfo(edNick.getEditableText().toString().trim(), edPass.getEditableText().toString(), "",edUser.getEditableText().toString().trim()) ;

												Message m = WebService.getHandler().obtainMessage(MSG_USER_REG, 1, 1, wli) ;
												WebService.getHandler().sendMessage(m) ;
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

		LinearLayout home_layout = (LinearLayout)this.findViewById(R.id.home_layout);
		home_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		LinearLayout config_layout = (LinearLayout)this.findViewById(R.id.config_layout);
		config_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				setTitle("config_layout");
			}
		});

		LinearLayout exit_layout = (LinearLayout)this.findViewById(R.id.exit_layout);
		exit_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// setCancelable(false) keeps Back from closing the dialog, so only the two buttons
				// end it. Confirming sets closeAll before finish, so onDestroy can end the
				// process.
				AlertDialog.Builder builder = new AlertDialog.Builder(Configure.this);
				builder.setTitle("退出").setMessage("您确定要退出示例新闻吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								closeAll = true ;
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
		LinearLayout openYzdsb = (LinearLayout)this.findViewById(R.id.openYzdsb);
		openYzdsb.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				setTabBackground(TAB_WEB);
				openWebStation();
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.title) ;
		tvTitle.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				openWebStation() ;
			}
		});
		LinearLayout web_layout = (LinearLayout)this.findViewById(R.id.web_layout);
		web_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				setTabBackground(TAB_WEB);
				openWebStation();
			}
		});
	}

	/**
	 * Opens the address in whatever app handles ACTION_VIEW for it. startActivity throws
	 * ActivityNotFoundException if no app does.
	 */
	public void openWebStation()
	{
		Uri uri = Uri.parse("http://www.newspaper.example/");
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(it);
	}
	
	// * 根据小图标得到本地资源
	int getApkRes(int index)
	{
		// Indexes 0 to 4 each pick a menu drawable. Any other index, negative ones included, falls
		// back to menu_help, the same as index 4.
		int res;
		switch (index)
		{
			case 0:
				res = R.drawable.menu_fav;
				break;
			case 1:
				res = R.drawable.menu_night;
				break;
			case 2:
				res = R.drawable.menu_sysset;
				break;
			case 3:
				res = R.drawable.menu_checkupdate;
				break;
			case 4:
				res = R.drawable.menu_help;
				break;
			default:
				res = R.drawable.menu_help;
				break;
		}
		return res;
	}

	// * Created inner class ViewHolder into the view_list
	public final class ViewHolder
	{
		/**
		 * Views of one configure_item row, found once when the row is inflated and stored as its
		 * tag, so recycled rows skip findViewById.
		 */
		public ImageView cnnIcon;
		public TextView cnnTitle;
		public ImageButton cnnFont1 ;
		public ImageButton cnnFont2 ;
		public ImageButton cnnFont3 ;
		public Button cnnLight ;
		public LinearLayout llfont ;
		public LinearLayout lllight ;
	}


	// * 设置项列表的适配器
	public class bookedAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public final int CHECKBOX_INDEX = 100;
		/**
		 * Overwritten from preferences at the end of every getView, so a value set by a click
		 * lasts only until the next row is bound.
		 */
		int font_select = SETTING_DEFAULT_FONT;
	    /**
	     * These three values are what the buttons store as SETTING_FONT. setFontEffect highlights
	     * a button only on an exact match, so a stored size such as 14 highlights none.
	     */
	    final int FONT_SMALL = 10;
	    final int FONT_MID   = 16;
	    final int FONT_BIG   = 22;


		public bookedAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			Log.d(TAG, "getCount" + cnnList.length);
			// Always 5, the length of cnnList.
			return cnnList.length;
		}

		@Override
		public Object getItem(int indx)
		{
			Log.d(TAG, "getItem" + indx);
			return cnnList[indx];
		}

		@Override
		public long getItemId(int indx)
		{
			Log.d(TAG, "getItemId" + indx);
			// Written on every id lookup, so it follows the list's own queries rather than the
			// user's taps.
			selectIndex = indx;
			return indx;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Log.d(TAG, "getView");
			ViewHolder holder;

			// Listeners are attached only when a row is first inflated. None of them reads
			// position, so a recycled row keeps working for whichever item it is rebound to.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.configure_item, null);
				holder.llfont = (LinearLayout) convertView.findViewById(R.id.llFontS);
				holder.lllight = (LinearLayout) convertView.findViewById(R.id.llLight);
				holder.cnnTitle = (TextView) convertView.findViewById(R.id.childname);
				holder.cnnLight = (Button)convertView.findViewById(R.id.turnlight)  ;
				holder.cnnFont1 = (ImageButton)convertView.findViewById(R.id.fontsmall)  ;
				holder.cnnFont2 = (ImageButton)convertView.findViewById(R.id.fontmiddle)  ;
				holder.cnnFont3 = (ImageButton)convertView.findViewById(R.id.fontlarge)  ;

				holder.cnnLight.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Button bt = (Button)v ;
						Log.d(TAG, "onClick" + v.getId());
						SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
						// The level before the toggle decides both the new level and the label.
						// Above TEST_LIGHT, it switches to NIGHT_LIGHT and shows 关闭 in gray;
						// otherwise it goes back to DAY_LIGHT and shows 打开 in black.
						float light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT) > TEST_LIGHT ? NIGHT_LIGHT : DAY_LIGHT ;
						if(settings.getFloat("SETTING_LIGHT", DAY_LIGHT) > TEST_LIGHT)
						{
							bt.setText("关闭") ;
							bt.setTextColor(Color.GRAY);
						}
						else
						{
							bt.setText("打开") ;
							bt.setTextColor(Color.BLACK);
						}
						settings.edit().putFloat("SETTING_LIGHT", light).commit();
						// screenBrightness overrides the system brightness for this window only,
						// on a 0 to 1 scale, and applying the shared lp makes the change visible
						// at once.
						lp.screenBrightness = light ;
						getWindow().setAttributes(lp);
					}
				});

				holder.cnnFont1.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
						// The size is committed first and notifyDataSetChanged comes after, so the
						// rebind in getView rereads the new size and moves the highlight.
						settings.edit().putInt("SETTING_FONT", FONT_SMALL).commit();
						font_select=FONT_SMALL;
						adapter.notifyDataSetChanged();
					}
				});
				
				holder.cnnFont2.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
						settings.edit().putInt("SETTING_FONT", FONT_MID).commit();
						font_select=FONT_MID;
						adapter.notifyDataSetChanged();
					}
				});

				holder.cnnFont3.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
						settings.edit().putInt("SETTING_FONT", FONT_BIG).commit();
						font_select=FONT_BIG;
						adapter.notifyDataSetChanged();
					}
				});
				
				holder.cnnIcon = (ImageView) convertView.findViewById(R.id.childicon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.cnnTitle.setText(cnnList[position].title);

			// Rows are told apart by title text. In 夜间模式 the substring 模式 sits at index 2, so > 0
			// holds; a title that began with the word would give 0 and fall through to the other
			// branches.
			if(cnnList[position].title.indexOf("模式")>0)
			{
				Log.d(TAG, "1"+cnnList[position].title);
				holder.lllight.setVisibility(View.VISIBLE);
				// setId replaces the button's id with the row position, which the click handler's
				// log then shows.
				holder.cnnLight.setId(position) ;
				SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
				// Above TEST_LIGHT the button reads 关闭 in gray, otherwise 打开 in black.
				if(settings.getFloat("SETTING_LIGHT", DAY_LIGHT) > TEST_LIGHT)
				{
					holder.cnnLight.setText("关闭") ;
					holder.cnnLight.setTextColor(Color.GRAY);
				}
				else
				{
					holder.cnnLight.setText("打开") ;
					holder.cnnLight.setTextColor(Color.BLACK);
				}
			}
			else if(cnnList[position].title.indexOf("大小")>0)
			{
				Log.d(TAG, "2"+cnnList[position].title);
				holder.llfont.setVisibility(View.VISIBLE);
				holder.llfont.setId(position);
				
				setFontEffect(font_select,holder);

			}
			else
			{
				Log.d(TAG, "3"+cnnList[position].title);
				holder.llfont.setVisibility(View.INVISIBLE);
				holder.lllight.setVisibility(View.INVISIBLE);
			}
			
			// Every row, whatever its type, rereads SETTING_FONT and reapplies the highlight, so
			// the stored preference, not the earlier font_select, decides the final look.
			SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
			font_select = settings.getInt("SETTING_FONT", SETTING_DEFAULT_FONT);
			setFontEffect(font_select,holder);
			
			return convertView;
		}
		/**
		 * Resets all three buttons to their plain drawables, then masks the one whose value equals
		 * fontsize. For example, 16 masks fontmiddle, and any unmatched value leaves all three
		 * plain.
		 */
		protected void setFontEffect(int fontsize, ViewHolder fontholder)
		{
			Log.d(TAG, "setFontEffect"+fontsize);
			fontholder.cnnFont1.setBackgroundResource(R.drawable.fontsmall);
			fontholder.cnnFont2.setBackgroundResource(R.drawable.fontmiddle);
			fontholder.cnnFont3.setBackgroundResource(R.drawable.fontbig);
			switch(fontsize)
			{
				case FONT_SMALL:
					fontholder.cnnFont1.setBackgroundResource(R.drawable.fontsmallmask);
					break;
				case FONT_MID:
					fontholder.cnnFont2.setBackgroundResource(R.drawable.fontmiddlemask);
					break;
				case FONT_BIG:
					fontholder.cnnFont3.setBackgroundResource(R.drawable.fontbigmask);
					break;
				default:
					break;
			}
		}
	}

	public void setOrientation() 
	{
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	/**
	 * A leftward swipe, measured as start x minus end x (400 to 100 gives 300), closes the page
	 * when that exceeds FLING_MIN_DISTANCE and the horizontal speed exceeds FLING_MIN_VELOCITY. A
	 * rightward swipe is only logged, and returning false leaves the event to the list.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		Log.d(TAG, "onFling");
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
		{
			// 向左滑动时关闭页面
			Log.d(TAG, "showPrevious");
			finish();

		}
		else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
		{
			Log.d(TAG, "showNext");
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Log.d(TAG, "onTouch");
		// All the gesture callbacks here return false, so the list goes on handling the touch
		// itself.
		return mGestureDetector.onTouchEvent(event);
	}
	/**
	 * Set only by the exit confirmation.
	 */
	boolean closeAll = false ;
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// System.exit(0) ends the whole process, not just this activity, after the normal destroy
		// has run.
		if(closeAll)
			System.exit(0);
	}

	public void onStart()
	{
		Log.d(TAG, "onStart");
		super.onStart();
		// Brightness is applied in both onStart and onResume, so a level changed elsewhere takes
		// effect when the user comes back.
		updateScreenBrightness();
	}

	public void onResume()
	{
		Log.d(TAG, "onResume");
		super.onResume();
		updateScreenBrightness();
		// Coming back here always re-highlights the settings tab, replacing any login or web
		// highlight set by a click.
		setTabBackground(TAB_CONFIG);
	}

	void updateScreenBrightness()
	{
		SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
		// A missing SETTING_LIGHT falls back to DAY_LIGHT.
		float light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT) ;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = light ;
		getWindow().setAttributes(lp);
	}

	void setTabBackground(int index)
	{
		ImageView tab1 = (ImageView) findViewById(R.id.backHome);  
		ImageView tab2 = (ImageView) findViewById(R.id.userLogin);  
		ImageView tab3 = (ImageView) findViewById(R.id.gotoWeb);  
		ImageView tab4 = (ImageView) findViewById(R.id.userConfig);  
		ImageView tab5 = (ImageView) findViewById(R.id.userRefresh);
		
		// All five tabs are reset to plain icons first, so at most one mask shows. An index that
		// matches no TAB_* constant leaves them all plain.
		tab1.setBackgroundResource(R.drawable.home);
		tab2.setBackgroundResource(R.drawable.login);
		tab3.setBackgroundResource(R.drawable.web);
		tab4.setBackgroundResource(R.drawable.configure);
		tab5.setBackgroundResource(R.drawable.refresh);
		
		switch(index)
		{
			case TAB_HOME:
				tab1.setBackgroundResource(R.drawable.home_mask);
				break ;
			case TAB_LOGIN:
				tab2.setBackgroundResource(R.drawable.login_mask);
				break ;
			case TAB_WEB:
				tab3.setBackgroundResource(R.drawable.web_mask);
				break ;
			case TAB_CONFIG:
				tab4.setBackgroundResource(R.drawable.configure_mask);
				break ;
			case TAB_REFRESH:
				tab5.setBackgroundResource(R.drawable.refresh_mask);
				break ;
			default:
				break ;
		}
	}
}
