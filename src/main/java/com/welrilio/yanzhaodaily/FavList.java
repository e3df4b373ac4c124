/*
 * Shows the user's saved favourite articles, read from the "YANZHAODAILY" preferences as a
 * SETTING_TOTAL count plus title and URL entries numbered from 0, and opens a tapped entry in
 * NewsShow. Rows can be deleted from the in-memory cnnList while fav_total is kept equal to its
 * size, and the shortened list is written back only when the finishBook button is pressed. The
 * bottom bar opens login and registration dialogs whose submit buttons post messages to this
 * activity's own EHandler, which answers with an error toast. A right-to-left fling on the list
 * closes the screen, and the saved brightness is applied on every start and resume.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import java.util.ArrayList;

public class FavList extends Activity implements Util, View.OnTouchListener,
		GestureDetector.OnGestureListener {
    protected static final String MAP_FAV_TITLE = "MAP_FAV_TITLE";
    protected static final String MAP_FAV_URL = "MAP_FAV_URL";
	private static final String TAG = "FavList";

	aboutDialog aboutbg;
	fontDialog fontdg;
	lightDialog lightdg;
	loginDialog logindg;
	regDialog regdg;

	WebService ws;
	/**
	 * Bound to the looper of the thread that runs onCreate, so login and registration messages are
	 * handled there after the click callback returns.
	 */
	public Handler uiHandler;
	/**
	 * Set only by the exit dialog's confirm button, and read in onDestroy to end the whole
	 * process.
	 */
	boolean closeAll = false;
	/**
	 * Shared by the login and registration submit handlers; EHandler dismisses whichever dialog
	 * was created last.
	 */
	ProgressDialog progress;
	
	/**
	 * Count of favourites: first loaded from SETTING_TOTAL, then decremented on each delete, so it
	 * stays equal to cnnList.size().
	 */
	int fav_total = 0;

    bookedAdapter adapter;
    
    public ArrayList<Channel> cnnList = new ArrayList<Channel>();
    
    /**
     * Overwritten with the last position passed to the adapter's getItemId.
     */
    public int selectIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOrientation();
        setContentView(R.layout.favlist);
        uiHandler = new EHandler(Looper.myLooper());
		// With no saved favourites the activity closes at once, and no adapter or listeners are
		// set up.
		if (initFavList() == false) {
			finish();
		} else {
	        adapter = new bookedAdapter(this);
	        
	    	ListView lvFav=(ListView)findViewById(R.id.ChannelListView);
	        lvFav.setAdapter(adapter);
	        
			// 自定义相应事件
		    lvFav.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view,
		          int position, long id)
		      {
		          Log.d(TAG,"setOnItemClickListener" + view.getId());
		          // getView sets each row's id to its current position, so the id indexes cnnList
		          // directly.
		          int pos = view.getId();
		          
				  Bundle bundle = new Bundle();
				  bundle.putString("NEWS_URL", cnnList.get(pos).url);
				  //选择的区达到新闻浏览画面
				  Intent intent= new Intent(FavList.this,NewsShow.class);
				  intent.putExtras(bundle);
				  startActivity(intent);
		      }
		    }
		    );
		    
		    lvFav.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

		    ImageView imgHome = (ImageView) findViewById(R.id.offerHome);
		    imgHome.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					openWebStation();
				}
			});
			
	        ImageView finishBook=(ImageView)findViewById(R.id.finishBook);
	        finishBook.setOnClickListener(new View.OnClickListener() {
	        	
			@Override
			public void onClick(View v) {
	            SharedPreferences settings = getSharedPreferences("YANZHAODAILY",
						MODE_PRIVATE);
	            // The new count is written before the entries. Entries whose index is at or above
	            // the new count stay in the file but are never read, because initFavList stops at
	            // SETTING_TOTAL. For example, if there were 5 entries and 2 are deleted, indexes 0
	            // to 2 are rewritten and 3 to 4 are ignored.
	            settings.edit().putInt("SETTING_TOTAL", fav_total).commit();
	            if (fav_total > 0) {
		            for (int i=0; i<fav_total; i++) {
                        // Entries are renumbered from 0 in list order, so deleted rows leave no
                        // gaps.
                        settings.edit()
                                .putString("SETTING_FAV_TITLE" + String.valueOf(i), cnnList.get(i).title)
                                .putString("SETTING_FAV_URL" + String.valueOf(i), cnnList.get(i).url)
                                .commit();
				  	}
	            }
	            finish();
			}
	        });
	        
	        
	        // The activity is its own gesture listener, and only onFling acts.
	        mGestureDetector = new GestureDetector(this);
	        // All touches on the list are forwarded to the gesture detector through onTouch below.
	        lvFav.setOnTouchListener(this);
	
	        LinearLayout login_layout = (LinearLayout)findViewById(R.id.login_layout);
	        login_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						logindg = new loginDialog(FavList.this);
				        logindg.show();
				        // 关闭
				        ImageView ivClose = (ImageView)logindg.findViewById(R.id.iwantclose);
				        ivClose.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								logindg.dismiss();
								
							}
						});
				        // 查询账号
				        TextView btnFind = (TextView) logindg.findViewById(R.id.findmycode);
				        btnFind.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse("http://www.daily-news.example");
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it); 
								
							}
						});
				        Button btnLogin = (Button) logindg.findViewById(R.id.btnLogin);
				        btnLogin.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								EditText edUser = (EditText)logindg.findViewById(R.id.AccountEditText);
								if (edUser.getEditableText().toString().trim().length() == 0) {
									Toast toast = Toast.makeText(FavList.this, "用户名不能为空", Toast.LENGTH_LONG); 
									toast.show(); 
								} else {
									EditText edPass = (EditText)logindg.findViewById(R.id.PasswordEidtText);
									if (edPass.getEditableText().toString().trim().length() == 0) {
										Toast toast = Toast.makeText(FavList.this, "密码不能为空", Toast.LENGTH_LONG); 
										toast.show(); 
									} else {
										progress = new ProgressDialog(FavList.this);
										progress.setTitle("请稍候");
										progress.setMessage("正在登陆到服务器...");
										// No request is sent here; the message only reaches
										// EHandler, which dismisses the progress dialog and shows
										// a no-response toast. show() runs first, because the
										// message is handled only after this callback returns.
										Message m = uiHandler
												.obtainMessage(MSG_USER_LOGIN, 1, 1, 1);
										uiHandler.sendMessage(m);
										progress.show();
									}
								}
							}
						});
						
						Button btnReg = (Button) logindg.findViewById(R.id.btnReg);
						btnReg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								regdg = new regDialog(FavList.this);
						        // The login dialog is dismissed before the registration dialog
						        // appears, so only one of them is on screen.
						        logindg.dismiss();
						        regdg.show();
						        // 关闭
						        ImageView ivRegClose = (ImageView)regdg.findViewById(R.id.iwantclose);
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
										EditText edUser = (EditText)regdg.findViewById(R.id.AccountEditText);
										if (edUser.getEditableText().toString().trim().length() == 0) {
											Toast toast = Toast.makeText(FavList.this, "用户名不能为空", Toast.LENGTH_LONG); 
											toast.show(); 
										} else {
											EditText edPass = (EditText)regdg.findViewById(R.id.PasswordEidtText);
											if (edPass.getEditableText().toString().trim().length() == 0) {
												Toast toast = Toast.makeText(FavList.this, "密码不能为空", Toast.LENGTH_LONG); 
												toast.show(); 
											} else {
												EditText edNick = (EditText)regdg.findViewById(R.id.NikenameEidtText);
												if (edNick.getEditableText().toString().trim().length() == 0) {
													Toast toast = Toast.makeText(FavList.this, "昵称不能为空", Toast.LENGTH_LONG); 
													toast.show(); 
												} else {
														progress = new ProgressDialog(FavList.this);
														progress.setTitle("请稍候");
														progress.setMessage("正在登陆到服务器...");
														// As with login, this only posts MSG_USER_REG to
														// EHandler, which closes the progress dialog with a
														// server-busy toast.
														Message m = uiHandler
																.obtainMessage(MSG_USER_REG, 1, 1, 1);
														uiHandler.sendMessage(m);
														progress.show();
												}
											}
										}
									}
								});
								
							}
						});
				}
			});
	
	
	        LinearLayout home_layout = (LinearLayout)findViewById(R.id.home_layout);
	        home_layout.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
						// Returns to the previous activity without saving deletions, which only
						// the finishBook button persists.
						finish();
				}
			});
	
	        LinearLayout config_layout = (LinearLayout)findViewById(R.id.config_layout);
	        config_layout.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
						finish();
				}
			});
	
	
	        LinearLayout exit_layout = (LinearLayout)findViewById(R.id.exit_layout);
	        exit_layout.setOnClickListener(new View.OnClickListener() { 
						
						@Override
						public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(FavList.this);
								builder.setTitle("退出")
					          	   .setMessage("您确定要退出晨光日报吗？")
					          	   .setCancelable(false)
					          	   .setPositiveButton("确定",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Must be set before finish() so that onDestroy sees
											// it and calls System.exit.
											closeAll = true;
						                	//退出
						                	finish();
										}
						           })
						           .setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
						                    dialog.cancel();
										}
						           });
					final AlertDialog alert = builder.create();
					alert.show();
				}
			});
        }

    }	
    
    /**
     * Opens the site's home page in whatever app handles ACTION_VIEW for an http URI.
     */
    public void openWebStation(){
        Uri uri = Uri.parse("http://www.daily-news.example/");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }        

    /**
     * Caches a row's title and delete button so recycled rows skip findViewById.
     */
    public final class ViewHolder{
        public TextView cnnTitle;
        public Button cnnBook;
    }
	
	/**
	 * 自定义适配器
	 * 
	 */
    public class bookedAdapter extends BaseAdapter {
        /**
         * Adapter over the enclosing activity's cnnList; deletions change that list directly and
         * then refresh the list view.
         */
        private LayoutInflater mInflater;

        public bookedAdapter(Context context) {
            mInflater=LayoutInflater.from(context);
        }
        final public int CHECKBOX_INDEX = 100;

        @Override
        public int getCount() {
            Log.d(TAG,"getCount" + cnnList.size());
            // Returns 0 if cnnList is null; otherwise the row count equals the number of loaded
            // favourites.
            return cnnList != null?cnnList.size():0;
        }

        @Override
        public Object getItem(int position) {
        	Log.d(TAG,"getItem" + position);
            return cnnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d(TAG,"getItemId" + position);
            // Has a side effect: it records the position in the activity's selectIndex.
            selectIndex = position;
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            
            Log.d(TAG,"getView");
            
            // New rows get their delete listener only once. The listener reads the position from
            // the button id at click time, so it stays correct when a row is recycled for another
            // position.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fav_item, null);
                holder.cnnTitle = (TextView)convertView.findViewById(R.id.childname);
                holder.cnnBook = (Button)convertView.findViewById(R.id.bookbutton);
                holder.cnnBook.setText("删除");
                holder.cnnBook.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
	                Log.d(TAG,"Del Click" + v.getId());
	                // This local shadows getView's position. It is the id that the most recent
	                // getView set on the button, which is this row's current position.
	                int position = v.getId();
	                cnnList.remove(position);
	                // Keeps fav_total equal to the list size, so that finishBook saves exactly the
	                // remaining entries.
	                fav_total--;
	
	                // Rebinding runs getView again, which gives the rows after the removed one
	                // their new, shifted ids.
	                adapter.notifyDataSetChanged();
	            }
                
                });

                convertView.setTag(holder);
                 
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.cnnTitle.setText(cnnList.get(position).title);
            // Ids are reset on every bind, and both click handlers depend on this to find the
            // row's index.
            holder.cnnBook.setId(position);
            convertView.setId(position);
            
            return convertView;
         }
    }
                
    /**
     * Loads fav_total entries from preferences into cnnList and returns false, after a toast, when
     * the saved count is 0. A missing title or URL key comes back as an empty string.
     */
    private boolean initFavList(){
		SharedPreferences settings = getSharedPreferences("YANZHAODAILY",
	    			MODE_PRIVATE);
		fav_total = settings.getInt("SETTING_TOTAL", 0);
        Log.d(TAG, ""+fav_total );
        if(fav_total == 0){
	    	  Toast toast = Toast.makeText(FavList.this, "您没有可以选择的收藏！",
	    			  Toast.LENGTH_SHORT);
	          toast.show();
	          return false;
		 } else {
            for (int i = 0; i < fav_total; i++) {
              // Keys are built as prefix plus index, for example "SETTING_FAV_TITLE0" and
              // "SETTING_FAV_URL0" for the first entry.
              cnnList.add(new Channel(0, settings.getString("SETTING_FAV_TITLE" + String.valueOf(i), ""), 
            		  settings.getString("SETTING_FAV_URL" + String.valueOf(i), ""), 0, null));
            }
		 }
	     return true;
    }
    
    /**
     * 设置为竖屏
     */
    public void setOrientation() {
        // Locks this activity to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    /**
     * Receives the messages posted by the login and registration buttons. Both known cases close
     * the shared progress dialog and report a failure.
     */
    class EHandler extends Handler {

		public String TAG = "FavList";
		public String MSG = "Get MSG ";
		int index = 0;

		public EHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case MSG_USER_LOGIN:
                // progress was created just before the message was sent, so it is set when this
                // runs.
                progress.dismiss();
	            Toast toast = Toast.makeText(FavList.this, "服务器没有响应，请检查网络设置", Toast.LENGTH_LONG); 
	             toast.show(); 
			    break;
			case MSG_USER_REG:
                progress.dismiss();
	            Toast toastReg = Toast.makeText(FavList.this, "服务器忙，请稍候重试", Toast.LENGTH_LONG); 
	            toastReg.show();
			    break;
			default:			    
			    super.handleMessage(msg);
			    break;
			}
		}
	}        
    
	public boolean onDown(MotionEvent e) {

		return false;
	}

	GestureDetector mGestureDetector;

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		Log.d(TAG, "onFling");
		// A right-to-left swipe: the start x minus the end x must exceed FLING_MIN_DISTANCE. For
		// example, going from x=400 to x=100 gives 300, which closes the screen if that is larger
		// than FLING_MIN_DISTANCE and the horizontal speed passes FLING_MIN_VELOCITY.
		if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			Log.d(TAG, "showPrevious");
			finish();

		} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			// The left-to-right swipe is only logged.
			Log.d(TAG, "showNext");

		}

		// Returning false leaves the touch handling to the list.
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {

		Log.d(TAG, "onTouch");
		// The detector's result is returned, which is false for most events, so the list still
		// scrolls and handles its clicks.
		return mGestureDetector.onTouchEvent(event);
	}	
	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		// Applied on both start and resume, so a brightness change saved on another screen takes
		// effect when the user returns here.
		updateScreenBrightness();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		updateScreenBrightness();
	}

	/**
	 * Changes only this window's brightness; the system setting is left as it is.
	 */
	void updateScreenBrightness() {
		// Read saved brightness (float between 0.0 and 1.0).
		// Note that Settings.System.SCREEN_BRIGHTNESS is a [0..255] integer
		// whereas Window.screenBrigthness is a [0..1.0] float.
		float brightness = getSharedPreferences("YANZHAODAILY", MODE_PRIVATE)
				.getFloat("SETTING_LIGHT", DAY_LIGHT);

		// Now set the screen brightness level.
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Falls back to DAY_LIGHT when no SETTING_LIGHT value has been saved.
		lp.screenBrightness = brightness;

		// Apply attribute changes to this window.
		getWindow().setAttributes(lp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process only after the exit dialog was confirmed; other ways of closing
		// just finish this activity.
		if (closeAll) {
			System.exit(0);
		}
	}

}
