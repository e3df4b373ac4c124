/*
 * Shows one news article in a WebView and wraps it with controls for sharing, login, registration,
 * settings, refresh and exit. onCreate reads the article URL, title and channel from the launching
 * intent. It builds targetUrl from them by appending night-mode and user query parameters, then
 * loads it. onResume rebuilds and reloads the URL the same way, so later settings or login changes
 * take effect. Network work is posted to WebService's handler, and the results come back as
 * messages to EHandler on the main looper, which WebService is given through setNewsUi. A Timer
 * sends a message every two seconds that hides the weibo status row, and onDestroy cancels that
 * timer.
 */
package com.welrilio.yanzhaodaily;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.welrilio.yanzhaodaily.util.ShareDialog;
import com.welrilio.yanzhaodaily.util.SinaDialog;
import com.welrilio.yanzhaodaily.util.SinaDialogListener;
import com.welrilio.yanzhaodaily.util.WebViewActivity;
import com.welrilio.yanzhaodaily.util.aboutDialog;
import com.welrilio.yanzhaodaily.util.loginDialog;
import com.welrilio.yanzhaodaily.util.regDialog;
import com.welrilio.yanzhaodaily.util.weibo_data;
import com.tencent.weibo.api.T_API;

import java.util.Timer;
import java.util.TimerTask;

import weibo4android.WeiboException;

/**
 * The unqualified constants used throughout (message codes, tab ids, share positions, light
 * levels, fling limits) come from the Util interface this activity implements. The activity is
 * also the listener for mGestureDetector.
 */
public class NewsShow extends Activity implements Util, View.OnTouchListener, GestureDetector.OnGestureListener {
	private static final String TAG = "NewsShow";
	private static final int MAX_FONT_SIZE = 30;
	private static final int MIN_FONT_SIZE = 6;
	private LinearLayout mainLoading;
	private WebView webview;
	private TextView weiboStatus;
	private LinearLayout weiboStatusll;
	private ImageView imgHome;
	private ProgressDialog progress;
	ShareDialog shdg;
	loginDialog logindg;
	regDialog regdg;
	aboutDialog aboutbg;
	AlertDialog adl;
	String newsUrl;
	String newsTitle;
	LinearLayout llBar;
	private ImageView imgFont, imgBg;
	private ImageView fontlarger;
	private ImageView fontsmaller;
	private int fontSize = 16;
	private boolean showFontCtrl = false;
	private LinearLayout llFontCtrl;
	GestureDetector mGestureDetector;
	ZoomControls zoomControls;

	/**
	 * Holds the URL last built for the web view. onCreate and onResume rebuild it, and the refresh
	 * tab reloads it unchanged.
	 */
	String targetUrl = "";
	WebService ws;
	/**
	 * Created in onCreate on the main looper and registered with WebService; the posted runnables
	 * and the timer report back by sending messages to it.
	 */
	public Handler uiHandler;

	/**
	 * Starts as title, URL and app name joined by spaces, then is overwritten with whatever the
	 * user left in the publish dialog, so each later share starts from the last edit.
	 */
	public String weibo_msg;
	/**
	 * Gates both weibo posting paths in the share dialog.
	 */
	public boolean weibo_enable = true;

	/**
	 * Shown as the title bar text. It is replaced by the NEWS_CHANNEL extra whenever the intent
	 * has extras, which leaves it null if that key is absent.
	 */
	String channel = "头条";
	SinaDialog sinadlg;
	/**
	 * Started at the end of onCreate and cancelled in onDestroy. Its thread only sends messages,
	 * so the views it affects are still changed on the main looper.
	 */
	public Timer timer = new Timer();
	/**
	 * Set only by the exit confirmation; onDestroy then calls System.exit, so the whole process
	 * ends rather than just this screen.
	 */
	boolean closeAll = false;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // MyWebViewClient shows and dismisses this dialog around every page load. The login and
    // register handlers replace the field with a new dialog, and later page loads use that
    // replacement.
    progress = new ProgressDialog(this);
	progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
	progress.setMessage("Loading...");
	// Window features must be requested before setContentView, or the platform throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.news_detail);

/*Find UI component and set view*/
	mainLoading = (LinearLayout) findViewById(R.id.mainLoading);
	mainLoading.setVisibility(View.INVISIBLE);
  
    webview = (WebView) findViewById(R.id.mainview);
    weiboStatus = (TextView) findViewById(R.id.weibostatus);
    weiboStatusll = (LinearLayout) findViewById(R.id.weibostatusll);
  
/*Get and set news param */
	Bundle bundle = this.getIntent().getExtras();
	// Without extras, newsUrl stays null, and string concatenation below then starts targetUrl
	// with the text "null".
	if (bundle != null) {
		newsUrl = (String) bundle.get("NEWS_URL");
		newsTitle = (String) bundle.get("NEWS_TITLE");
	    channel = (String) bundle.get("NEWS_CHANNEL");
	    Log.d(TAG,newsUrl + "  " + newsTitle +" " + channel);
	}
	ws = WebService.getWebService();

/*set font and night mode according to configure*/
	SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
	int font = settings.getInt("SETTING_FONT", webview.getSettings().getDefaultFontSize());
	webview.getSettings().setDefaultFontSize(font);
	float light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT);
	// A saved brightness below TEST_LIGHT counts as night mode. Parameters are always joined with
	// "&" and never "?", so they extend a query string already present in newsUrl.
	if (light < TEST_LIGHT) {
		targetUrl = newsUrl + "&night=1";	
	} else {
		targetUrl = newsUrl;	
	}
 	// Example: a logged-in user u with a bright setting gives newsUrl&phone=Android&username=u; in
 	// night mode the result is newsUrl&night=1&phone=Android&username=u.
 	if (WebService.userLogin) {
		targetUrl = targetUrl + "&phone=" + "Android" + "&username=" + WebService.loginStatus.user;

	} else {
		targetUrl = targetUrl + "&phone=" + "Android" + "&username=" + "游客";
	}
	webview.loadUrl(targetUrl);
	// With this client, links open inside this web view, and the progress dialog covers each page
	// load.
	webview.setWebViewClient(new MyWebViewClient());
    webview.getSettings().setUserAgentString("Android");

/*set  back and return to home button*/
	imgHome = (ImageView) findViewById(R.id.newsHome);
	imgHome.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	NewsShow.this.finish();
		}	
	});
	
	// Binding to the main looper makes handleMessage run on the UI thread, even when the sender is
	// the timer thread or WebService's thread.
	uiHandler = new EHandler(Looper.getMainLooper());
	WebService.setNewsUi(uiHandler);
	weibo_msg = newsTitle + " " + newsUrl + " " + getResources().getString(R.string.app_name);
	llBar = (LinearLayout) findViewById(R.id.news_detail_button_bar);

	ImageView allgoback = (ImageView) findViewById(R.id.allgoback);
	allgoback.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	NewsShow.this.finish();
		}
	});

    // Each press builds a fresh ShareDialog. The clicked list position then selects Sina, Tencent,
    // SMS or favourites, and any other position does nothing.
    ImageView newsShare = (ImageView) findViewById(R.id.newsShare);
    newsShare.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		shdg = new ShareDialog(NewsShow.this, newsUrl, newsTitle);
		shdg.show();
		ImageView ivShareClose = (ImageView) shdg.findViewById(R.id.iwantclose);
		ivShareClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shdg.dismiss();
			}
		});
		ListView lvShare = (ListView) shdg.findViewById(R.id.shareListView);
		lvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		Bundle bundle = new Bundle();
		LayoutInflater inflater = getLayoutInflater();
		// The publish layout is inflated again on every item click and becomes the body of the
		// Sina or Tencent dialog; its weibo_content field carries the editable text.
		View layout = inflater.inflate(R.layout.publish, (ViewGroup) findViewById(R.id.public_dlg));

		EditText edt;
		switch (position) {
			// sina weibo
			case SHARE_SINA:
				// The positive button first copies the edited text into weibo_msg and then posts
				// it, so the post uses what the user typed rather than the default.
				adl = new AlertDialog.Builder(NewsShow.this).setTitle("新浪微博转发").setView(layout).setPositiveButton("转发", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (shdg != null) {
							shdg.dismiss();
						}
						EditText edt = (EditText) adl.findViewById(R.id.weibo_content);
						weibo_msg = edt.getEditableText().toString();
						if (weibo_enable) {			

							// When Sina is not yet authorised, SinaDialog opens at the request
							// token's authorisation URL. sinaPinListener later forwards the pin
							// together with weibo_msg to WebService.
							if (!WebService.getSinaLogin()) {
								if (shdg != null) {
									shdg.dismiss();
								}
		                		sinadlg=new SinaDialog(NewsShow.this,WebService.sina_requestToken.getAuthorizationURL(), sinaPinListener);
								sinadlg.show();
								
							} else {
								if (shdg != null) {
									shdg.dismiss();
								}
								// the post goes over the network, so it runs on WebService's thread
								WebService.getHandler().post(new Runnable() {
									@Override
									public void run() {
										try {
											WebService.sina_weibo.updateStatus(weibo_msg);
						    				Toast.makeText(NewsShow.this, "成功发布内容到新浪微博", Toast.LENGTH_LONG).show();
						    				// Success and failure both reach uiHandler, where
						    				// EHandler sets the status text and shows a result
						    				// dialog on the UI thread.
						    				Message m = uiHandler.obtainMessage(MSG_UPDATE_SINA_WEIBO_SUCCESS, 1, 1, 1);
											uiHandler.sendMessage(m);
										} catch (WeiboException e) {
											e.printStackTrace();
						    				Toast.makeText(NewsShow.this, "发布微博失败，请检查网络", Toast.LENGTH_LONG).show();
											Message m = uiHandler.obtainMessage(MSG_UPDATE_SINA_WEIBO_FAILED, 1, 1, 1);
											uiHandler.sendMessage(m);
										}
									}
								});
							}
						}
					}
				}).setNegativeButton("取消", null).show();
				// The dialog's content views exist only after show(), so the default text is
				// filled in after the builder chain returns.
				edt = (EditText) adl.findViewById(R.id.weibo_content);
				edt.setText(weibo_msg);
				break;

			// tencent weibo
			case SHARE_QQWEIBO:
				adl = new AlertDialog.Builder(NewsShow.this).setTitle("腾讯微博转发").setView(layout).setPositiveButton("转发", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (shdg != null) {
								shdg.dismiss();
							}
							EditText edt = (EditText) adl.findViewById(R.id.weibo_content);
							weibo_msg = edt.getEditableText().toString();
							Log.d(TAG, "QQWEIBO"); 
							if (weibo_enable) {		
				    			
								// When Tencent is not yet authorised, the request token is fetched
								// first and then WebViewActivity is opened with it.
								// onActivityResult continues the flow with request code 1.
								if (!WebService.getQQLogin()) {
									if (shdg != null) {
										shdg.dismiss();
									}
									// the request token comes over the network, so it is asked for on WebService's thread
									WebService.getHandler().post(new Runnable() {
										@Override
										public void run() {
											try {
												ws.qq_oauth = ws.qq_oAuthClient.requestToken(ws.qq_oauth);
												Log.d(TAG,"---------Step2: Get requestToken--------");
												final Intent intent = new Intent(NewsShow.this,WebViewActivity.class);
												intent.putExtra("accessToken", ws.qq_oauth.getOauth_token());
												intent.putExtra("accessTokenSecret",ws.qq_oauth.getOauth_token_secret());
												// startActivityForResult is handed to runOnUiThread
												// so that it runs on the main thread, whichever
												// looper WebService's handler uses.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														startActivityForResult(intent, 1);
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
												Message m = uiHandler.obtainMessage(MSG_UPDATE_QQ_WEIBO_FAILED, 1, 1, 1);
												uiHandler.sendMessage(m);
											}
										}
									});
								} else {
									if (shdg != null) {
										shdg.dismiss();
									}
									// When already authorised, the post goes through T_API with
									// the stored oauth and WebService.clientip. The JSON response
									// is only logged, so any exception, not the response content,
									// decides failure.
									WebService.getHandler().post(new Runnable() {
										@Override
										public void run() {
			    							try {
			    								T_API tAPI = new T_API();
				        	    				String response =tAPI.add(ws.qq_oauth,"json",weibo_msg,WebService.clientip);
						    			        Log.d(TAG, response); 
												Message m = uiHandler.obtainMessage(MSG_UPDATE_QQ_WEIBO_SUCCESS, 1, 1, 1);
												uiHandler.sendMessage(m);
				            	    			} catch (Exception e) {
				        	    					e.printStackTrace();
													Message m = uiHandler.obtainMessage(MSG_UPDATE_QQ_WEIBO_FAILED, 1, 1, 1);
													uiHandler.sendMessage(m);
				                					} 	    				
										}
									});
								}						
							}
						}
					}).setNegativeButton("取消", null).show();
				edt = (EditText) adl.findViewById(R.id.weibo_content);
				edt.setText(weibo_msg);
				break;	
			//sms
			case SHARE_MSG:
				// The SMS composer gets weibo_msg as the body and no recipient; the user picks one
				// in the messaging app.
				Uri uri = Uri.parse("smsto://");
    			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
    			it.putExtra("sms_body", weibo_msg);
    			startActivity(it); 	
				break;
			case SHARE_FAV:
				//收藏
				SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);		
				int fav_total = settings.getInt("SETTING_TOTAL", 0);
				// At or above SETTING_FAV_MAX, nothing is written, and this break leaves the
				// switch.
				if(fav_total >= SETTING_FAV_MAX) {
    				Toast.makeText(NewsShow.this, "您已经达到最大收藏数，请清理收藏夹后再操作!", Toast.LENGTH_SHORT).show();
					break;
				}
				settings.edit().putString("SETTING_FAV_URL" + String.valueOf(fav_total), shdg.mUrl).putString("SETTING_FAV_TITLE" + String.valueOf(fav_total), shdg.mHeadline).commit();
				fav_total++;
				// The count is committed separately and only after the entry pair is written, so
				// indices stay dense from 0 to total minus 1.
				settings.edit().putInt("SETTING_TOTAL", fav_total).commit();
    			Toast.makeText(NewsShow.this, "成功添加到收藏夹！", Toast.LENGTH_SHORT).show();
			break;
			default:
				break;
				}	
			}
        });
    }
});
    
    // The activity is passed as this detector's listener, so its onFling and the other callbacks
    // below receive gestures fed through the activity's onTouch.
    mGestureDetector = new GestureDetector(this);
    zoomControls = (ZoomControls) findViewById(R.id.zoomcontrols);
    zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			webview.zoomIn();
		}
    	
    });
    zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			webview.zoomOut();
		}
    	
    });
    // Both start hidden; webviewTouch toggles them together on each single tap on the page.
    zoomControls.setVisibility(View.INVISIBLE);
    llBar.setVisibility(View.INVISIBLE);
    webview.setOnTouchListener(new webviewTouch());


//Here is set the onclick function of all the bottom button
	LinearLayout login_layout = (LinearLayout) findViewById(R.id.login_layout);
	login_layout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The login tab toggles: if already logged in it logs out at once; otherwise it opens
			// the login dialog.
			if (WebService.isLogin()) {
				WebService.Logout();	
			} else {
				logindg = new loginDialog(NewsShow.this);
				logindg.show();
				ImageView ivClose = (ImageView) logindg.findViewById(R.id.iwantclose);
				ivClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logindg.dismiss();
					}
				});
				TextView btnFind = (TextView)logindg.findViewById(R.id.findmycode);
				btnFind.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Uri uri = Uri.parse("http://www.dailynews.example");
				    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
				    	startActivity(it); 	
					}	
				});
				Button btnLogin = (Button) logindg.findViewById(R.id.btnLogin);
				btnLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				   		EditText edUser = (EditText) logindg.findViewById(R.id.AccountEditText);
				   		// The user name is checked after trimming, but the password is checked
				   		// untrimmed, so a password of only spaces passes.
				   		if (edUser.getEditableText().toString().trim().length() == 0) {
				   			Toast.makeText(NewsShow.this, "用户名不能为空", Toast.LENGTH_LONG).show();	
					  	} else {
						 	 EditText edPass = (EditText) logindg.findViewById(R.id.PasswordEidtText);
						 	 if (edPass.getEditableText().toString().length() == 0) {
				   			 	Toast.makeText(NewsShow.this, "密码不能为空", Toast.LENGTH_LONG).show();	
				   			 } else {
				   			 	CheckBox chkPass = (CheckBox) logindg.findViewById(R.id.chkPass);
				   			 	// The remember box saves the trimmed user name and the password.
				   			 	// Unchecking it only writes the flag as false; any values saved
				   			 	// earlier are left in place.
				   			 	if (chkPass.isChecked()) {
				   							
				   					SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
				   					settings.edit().putBoolean("SETTING_AUTO_PASS", true).putString("SETTING_USER_NAME", edUser.getEditableText().toString().trim()).putString("SETTING_USER_PASS", edPass.getEditableText().toString()).commit();
				   				} else {
				   						
				   					SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
				   					settings.edit().putBoolean("SETTING_AUTO_PASS", false).commit();
				   				}
				   				CheckBox box = (CheckBox) logindg.findViewById(R.id.chkAuto);
				   				if (box.isChecked()) {
				   					SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
				   					settings.edit().putBoolean("SETTING_AUTOLOGIN", true).commit();
				   				} else {
				   					SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
				   					settings.edit().putBoolean("SETTING_AUTOLOGIN", false).commit();
				   				}
				   				
				   				// A new progress dialog replaces the shared field. When EHandler
				   				// receives MSG_USER_LOGIN, it dismisses whichever dialog the field
				   				// holds at that moment.
				   				progress = new ProgressDialog(NewsShow.this);
				   				progress.setTitle("请稍候");
				   				progress.setMessage("正在登陆到服务器...");
			
								WebLoginInfo wli = new WebLoginInfo(edUser.getEditableText().toString().trim(),edPass.getEditableText().toString(),"");
								
								// The credentials travel to WebService as the message object; the
								// third WebLoginInfo argument is always the empty string here.
								Message m = WebService.getHandler().obtainMessage(MSG_USER_LOGIN, 1, 1, wli);
								WebService.getHandler().sendMessage(m);
   								progress.show();
				   			}
					  	}
	
					}
				});
				Button btnReg = (Button) logindg.findViewById(R.id.btnReg);
				btnReg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Registration replaces the login dialog. User name, password and nickname
						// must all be non-empty before anything is sent.
						regdg = new regDialog(NewsShow.this);
						logindg.dismiss();
						regdg.show();
						ImageView ivRegClose = (ImageView) regdg.findViewById(R.id.iwantclose);
						ivRegClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								regdg.dismiss();
							}
						});
						Button btnRegSubmit = (Button) regdg.findViewById(R.id.btnReg);
						btnRegSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
		   						EditText edUser = (EditText) regdg.findViewById(R.id.AccountEditText);
	   							if (edUser.getEditableText().toString().trim().length() == 0) {
	   								Toast.makeText(NewsShow.this, "用户名不能为空", Toast.LENGTH_LONG).show();	
	   							} else {
		   							EditText edPass = (EditText) regdg.findViewById(R.id.PasswordEidtText);
    		   						if (edPass.getEditableText().toString().length() == 0) {
    		   							Toast.makeText(NewsShow.this, "密码不能为空", Toast.LENGTH_LONG).show();	
    					   			} else {

		   								EditText edNick = (EditText) regdg.findViewById(R.id.NikenameEidtText);
									 	if (edNick.getEditableText().toString().trim().length() == 0) {
									 		Toast.makeText(NewsShow.this, "昵称不能为空", Toast.LENGTH_LONG).show();
									 	} else {
									 		
									 		progress = new ProgressDialog(NewsShow.this);
									 		progress.setTitle("请稍候");
											progress.setMessage("注册新账户...");
		
											// The argument order differs from login: nickname
											// first, then password, the empty string, and the user
											// name last.
											WebLoginInfo wli = new WebLoginInfo(edNick.getEditableText().toString().trim(), edPass.getEditableText().toString(),"",edUser.getEditableText().toString().trim());
											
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
	LinearLayout home_layout = (LinearLayout) findViewById(R.id.home_layout);
	home_layout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	LinearLayout config_layout = (LinearLayout) findViewById(R.id.config_layout);
	config_layout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Highlights the configure tab before Configure opens; onResume resets the highlight
			// to home on return.
			setTabBackground(TAB_CONFIG);
			Intent intent = new Intent(NewsShow.this,Configure.class);
			startActivity(intent);
		}
	});	
	LinearLayout exit_layout = (LinearLayout) findViewById(R.id.exit_layout);
	exit_layout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
        	AlertDialog.Builder builder = new AlertDialog.Builder(NewsShow.this);
	        builder.setTitle("退出")
	               .setMessage("您确定要退出燕赵都市报吗？")
	               .setCancelable(false)
	               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                   @Override
	                   public void onClick(DialogInterface dialog, int id) {
	            	   // The flag must be set before finish so that onDestroy sees it and ends the
	            	   // process.
	            	   closeAll = true;
	            	   NewsShow.this.finish();
	               }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
	    }
	});
	LinearLayout web_layout = (LinearLayout) findViewById(R.id.web_layout);
	web_layout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTabBackground(TAB_WEB);
			openWebStation();
		}
	});
	LinearLayout refresh_layout = (LinearLayout) findViewById(R.id.refresh_layout);
	refresh_layout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTabBackground(TAB_REFRESH);
			// This reloads targetUrl as last built, not the page the user may have followed a link
			// to.
			webview.loadUrl(targetUrl);
		}
	});
	LinearLayout openYzdsb = (LinearLayout) findViewById(R.id.openYzdsb);
	openYzdsb.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openWebStation();
		}
	});
	
	TextView tvTitle = (TextView) findViewById(R.id.title);
	tvTitle.setText(channel);
	tvTitle.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openWebStation();
		}
	});

	// Periodically hides the weibo status bar
	TimerTask task = new TimerTask(){
		        @Override
		        public void run() {
		        	Message m = uiHandler.obtainMessage(MSG_TIMER_EVERY_SEC, 1, 1, 1);
					uiHandler.sendMessage(m);
		        } // End of run()    
	};  // End of TimerTask
	// The first tick comes after one second and then one every two seconds, so a status set after
	// a post stays visible for at most about two seconds.
	timer.schedule(task, 1000, 2000);
  }

  public String loadhtml(){
	return (null);  
  }
  
  public void openWebStation() {
	Uri uri = Uri.parse("http://www.dailynews.example/");
	Intent it = new Intent(Intent.ACTION_VIEW, uri);
	startActivity(it);
  }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      // Back walks the web view's history first, and only with no history left does the default
      // behaviour finish the activity.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
          webview.goBack();
          handled = true;
      } else {
          handled = super.onKeyDown(keyCode, event);
      }
      return handled;
  }



	@Override
	public boolean onDown(MotionEvent arg0) {
		Log.d(TAG,"onDown");
		return false;
	}
   
    /**
     * Receives the pin from SinaDialog and sends it to WebService as MSG_UPDATE_SINA_WEIBO, paired
     * with the current weibo_msg. The page callbacks below do nothing.
     */
    private SinaDialogListener sinaPinListener = new SinaDialogListener() {
        @Override
        public void refreshActivity(String pin) {
              
        Log.d(TAG,"pin received");
			try {
				Message m = WebService.getHandler().obtainMessage(MSG_UPDATE_SINA_WEIBO, 1, 1, new weibo_data(pin,weibo_msg));
				WebService.getHandler().sendMessage(m);
			}catch (Exception te) {  
					te.printStackTrace();   
        	}
      		} 

  		@Override
  		public void onPageFinished(String url) {
  			
  		}

  		@Override
  		public int onPageBegin(String url) {
  			return 0;
  		}

  		@Override
  		public void onReceivedError(int errorCode, String description,
  				String failingUrl) {
  		}

		@Override
		public boolean onPageStart(String url) {
			return false;
		}

    };

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG,"onSingleTapUp");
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
		// A fling counts only when horizontal travel exceeds FLING_MIN_DISTANCE and horizontal
		// speed exceeds FLING_MIN_VELOCITY. A right-to-left fling, where start x is greater than
		// end x, closes the article.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.d(TAG, "showPrevious");
			finish();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.d(TAG, "showNext");
		}
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG,"onTouch");
		// Returns the detector's verdict, so an event counts as consumed only when one of the
		// listener callbacks returned true.
		return mGestureDetector.onTouchEvent(event);
	}
	
    @Override
    protected void onDestroy() {
        // The timer is cancelled before teardown so that no tick sends to a finished screen.
        // System.exit runs only after the exit dialog has set closeAll.
        timer.cancel();
        super.onDestroy();
        if(closeAll) { 
	        System.exit(0);
		}
    }


	@Override
	public void onStart(){
		Log.d(TAG,"onStart");
		super.onStart();
		// Brightness is reapplied on every start, so a change made in Configure shows when the
		// user returns.
		updateScreenBrightness();
	}

	@Override
    public void onResume(){
		// This repeats onCreate's URL build so that changes to font, brightness or login apply. As
		// a result, the page reloads on every resume, including the first one right after
		// onCreate.
		Log.d(TAG,"onResume" + newsUrl);
		super.onResume();
		updateScreenBrightness();
		SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
		int font = settings.getInt("SETTING_FONT", webview.getSettings().getDefaultFontSize());
		webview.getSettings().setDefaultFontSize(font);
		float light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT);
		if (light < TEST_LIGHT) {
			targetUrl = newsUrl + "&night=1";	
		} else {
			targetUrl = newsUrl;	
		}
 		if (WebService.userLogin) {
			targetUrl = targetUrl + "&phone=" + "Android" + "&username=" + WebService.loginStatus.user;

		} else {
			targetUrl = targetUrl + "&phone=" + "Android" + "&username=" + "游客";
		}

		webview.loadUrl(targetUrl);
		setTabBackground(TAB_HOME);
    }

	/**
	 * Applies the saved value to this window only. The platform reads screenBrightness as 0 to 1,
	 * with a negative value meaning the system default.
	 */
	void updateScreenBrightness() {
    	SharedPreferences settings = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE);
        float light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = light;
        NewsShow.this.getWindow().setAttributes(lp);
	}

    /**
     * Runs on the main looper. Every case touches views or shows dialogs, which is why results
     * from other threads are routed through it.
     */
    class EHandler extends Handler {
	public String TAG = "NewsShow";
	public String MSG = "Get MSG ";
	int index = 0;  
	public EHandler(Looper looper) {
		super(looper);
	}
	@Override
	public void handleMessage(Message msg){
        switch (msg.what) {
        case MSG_TIMER_EVERY_SEC:
            weiboStatus.setVisibility(View.INVISIBLE);
            weiboStatusll.setVisibility(View.INVISIBLE);
            break;
        // Login and registration messages arriving here are both treated as failures: the current
        // progress dialog is dismissed and an error toast is shown.
        case MSG_USER_LOGIN:
//User login  
			progress.dismiss();
			Toast.makeText(NewsShow.this, "服务器没有响应，请检查网络设置", Toast.LENGTH_LONG).show();	
            break;
        case MSG_USER_REG:
//User reg  
			progress.dismiss();
    		Toast.makeText(NewsShow.this, "服务器忙，请稍候重试", Toast.LENGTH_LONG).show();
            break;    
        case MSG_UPDATE_SINA_WEIBO_SUCCESS: {
        	// Sina success also closes the PIN dialog if one was opened for authorisation; sinadlg
        	// stays null when posting went straight through.
        	if (sinadlg != null) {
				sinadlg.dismiss();
			}
			weiboStatus.setText("发布成功");
			new AlertDialog.Builder(NewsShow.this).setTitle("新浪微博")
				.setMessage("微博转发成功!")
				.setPositiveButton("确定", null).show();
	    }          
        break;
        case MSG_UPDATE_SINA_WEIBO_FAILED: {
   			weiboStatus.setText("发布失败");
			new AlertDialog.Builder(NewsShow.this).setTitle("新浪微博").setMessage("微博转发失败，请检查网络!请不要快速重复发文.")
				.setPositiveButton("确定", null).show();	
		}              
        break;
        case MSG_UPDATE_QQ_WEIBO_SUCCESS: {
        	// Tencent success also dismisses the share dialog if one exists.
        	if (shdg != null) {
				shdg.dismiss();
			}
    		Toast.makeText(NewsShow.this, "成功发布内容到腾讯微博", Toast.LENGTH_LONG).show();
			weiboStatus.setText("发布成功");
			new AlertDialog.Builder(NewsShow.this).setTitle("腾讯微博")
			.setMessage("微博转发成功!")
			.setPositiveButton("确定", null).show();
	    }          
        	break;
        case MSG_UPDATE_QQ_WEIBO_FAILED: {
			weiboStatus.setText("发布失败");
			new AlertDialog.Builder(NewsShow.this).setTitle("腾讯微博")
					.setMessage("微博转发失败，请检查网络!请不要快速重复发文.")
					.setPositiveButton("确定", null).show();
		}              
	        break;
        default:
            // Unknown message codes fall through to Handler's default, which ignores them.
            super.handleMessage(msg);
        }
    }	
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the Tencent authorisation started from the share dialog, and result
		// code 1 means a verifier came back. Any other result, such as the user backing out, sends
		// nothing.
		if (requestCode == 1 && resultCode == 1) {
			Bundle bundle = data.getExtras();
			Message m = WebService.getHandler().obtainMessage(MSG_UPDATE_QQ_WEIBO, 1, 1, new weibo_data(bundle.getString("verifier"),weibo_msg));
			WebService.getHandler().sendMessage(m);		
		}
	}

	/**
	 * Resets all five tab icons to their plain drawables and then masks the one matching i; a
	 * value matching none leaves all five plain.
	 */
	void setTabBackground(int i) {

    ImageView tab1 = (ImageView) findViewById(R.id.backHome);
   	ImageView tab2 = (ImageView) findViewById(R.id.userLogin);
   	ImageView tab3 = (ImageView) findViewById(R.id.gotoWeb);
   	ImageView tab4 = (ImageView) findViewById(R.id.userConfig);
   	ImageView tab5 = (ImageView) findViewById(R.id.userRefresh);
   	tab1.setBackgroundResource(R.drawable.home);
   	tab2.setBackgroundResource(R.drawable.login);
   	tab3.setBackgroundResource(R.drawable.web);
   	tab4.setBackgroundResource(R.drawable.configure);
   	tab5.setBackgroundResource(R.drawable.refresh);
   	switch (i) {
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
  

	public class MyWebViewClient extends WebViewClient {
		private final static String TAG = "MyWebViewClient";
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this web view load every clicked link itself instead of handing
			// it to another app.
			return false;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "Webview loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			// Each page start shows the shared progress dialog, and either onReceivedError or
			// onPageFinished dismisses it.
			progress.show();
		}
	
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
		   super.onReceivedError(view, errorCode, description, failingUrl);
          progress.dismiss();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished");
			
			progress.dismiss();
		}
		
	}

	//MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 3, 4 and 5 are the values onOptionsItemSelected switches on; the third argument sets
		// display order.
		menu.add(0, 3, 2, "设置").setIcon(R.drawable.ic_menu_setting);
		menu.add(0, 4, 3, "关于").setIcon(R.drawable.ic_menu_about);
		menu.add(0, 5, 4, "退出").setIcon(R.drawable.ic_menu_quit);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case 3:
			Intent intent = new Intent(this,Configure.class);
			startActivity(intent);
			break;
		case 4:
			// Each choice builds a new about dialog, whose close image must be wired after show()
			// because the view exists only then.
			aboutbg = new aboutDialog(NewsShow.this);
			aboutbg.show();
			ImageView ivClose = (ImageView) aboutbg.findViewById(R.id.iwantclose);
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
			}
		return false;
	}
	@Override
	public void onOptionsMenuClosed(Menu menu) {
    }

    // Single taps on the web view toggle the zoom controls and the button bar
    class webviewTouch implements View.OnTouchListener, GestureDetector.OnGestureListener {
		/**
		 * Built with the enclosing webviewTouch as listener, so only the callbacks of this class
		 * fire for touches on the web view.
		 */
		GestureDetector webGestureDetector = new GestureDetector(this);
		boolean showZoom = false;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return webGestureDetector.onTouchEvent(event);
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
			// showZoom mirrors the current visibility, so alternate taps show and hide both the
			// zoom controls and the button bar. Returning true consumes the tap.
			showZoom = !showZoom;
			if(showZoom) {
				zoomControls.setVisibility(View.VISIBLE);
				llBar.setVisibility(View.VISIBLE);
			} else {
				zoomControls.setVisibility(View.INVISIBLE);
				llBar.setVisibility(View.INVISIBLE);
			}
			
			return true;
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
			return false;
		}	
    	
    }
}
