/*
 * Shows a list dialog of share targets for one article, given its URL and headline. The adapter
 * draws one row per cnnList entry with its icon and title. The click listener matches the clicked
 * position against Util constants: it launches WeiboShow with a composed message, opens an SMS
 * composer, or appends the article to favorites kept in the YANZHAODAILY preferences. Favorites
 * are stored under indexed URL and title keys, next to a running total.
 */
package com.welrilio.yanzhaodaily.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilio.yanzhaodaily.Channel;
import com.welrilio.yanzhaodaily.R;
import com.welrilio.yanzhaodaily.Util;
import com.welrilio.yanzhaodaily.WeiboShow;

public class ShareDialog extends Dialog implements Util{
	private static final int RENREN_BLUE = 0xFF005EAC;
	private static final float[] DIMENSIONS_LANDSCAPE =
    {460, 260};
	private static final float[] DIMENSIONS_PORTRAIT =
	{280, 420};
	
	private LinearLayout content;
	private TextView title;
	private boolean showTitle = false;
	
	/**
	 * The order of the rows fixes each entry's position. The click handler matches that position
	 * against the Util share constants, and it also uses it as an index into the sharetovender
	 * string array.
	 */
	public Channel[] cnnList = { 
			new Channel( R.drawable.share_sina,"新浪微博","",0,null),
			new Channel( R.drawable.weiboicon32,"腾讯微博","",0,null),		
			new Channel( R.drawable.sms,"短信通知","",0,null),
			new Channel( R.drawable.fav,"收藏本地","",0,null),
	};
	
	/**
	 * The adapter's getItemId overwrites this with the last position it was asked about.
	 */
	public int selectIndex = 0;

	Context context;
	public String mUrl;
	public String mHeadline;
	public ShareDialog(Context context,String url,String headline) {
		super(context);
        this.context = context;
        mUrl = url;
        mHeadline = headline;
        
        showTitle = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // This must run before setContentView, because Android refuses window feature requests
		 // once content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shareto);
        	
		shareAdapter adapter = new shareAdapter(context);    		
		ListView lvShare =(ListView)findViewById(R.id.shareListView);
		lvShare.setAdapter(adapter);
		lvShare.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
            @Override  	      
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
            	Bundle bundle = new Bundle();
            	// The message is the headline, the URL and the app name joined by single spaces,
            	// so an empty headline leaves a leading space.
            	String msg = mHeadline + " " + mUrl + " "
					+ context.getResources().getString(R.string.app_name);
            	switch(position)
            	{
            		case SHARE_SINA:
        				Intent i=new Intent(context,WeiboShow.class);
        				bundle.putBoolean("SHARE_WEIBO_MODE", true);
        				bundle.putString("SHARE_WEIBO_TITLE", msg);
        				bundle.putInt("SHARE_TO_VENDER", position);
        				// The vendor name is read from sharetovender at the row's own index, so
        				// that array needs an entry at the clicked position.
        				bundle.putString("SHARE_WEIBO_USER",context.getResources().getStringArray(R.array.sharetovender)[position]);
        				i.putExtras(bundle);
        				context.startActivity(i);
            			break;
            			
            		case SHARE_MSG:
            			// ACTION_SENDTO with an smsto URI and no recipient opens a messaging app
            			// with the body prefilled from sms_body, and the user then picks the
            			// number.
            			Uri uri=Uri.parse("smsto://"); 
            			Intent it=new Intent(android.content.Intent.ACTION_SENDTO,uri); 
            			it.putExtra("sms_body", msg); 
            			context.startActivity(it);	
            			break;
            		case SHARE_FAV:
            			// Favorites are saved as SETTING_FAV_URL<n> and SETTING_FAV_TITLE<n>, with
            			// n running from 0 to SETTING_TOTAL minus one.
            			SharedPreferences settings = context.getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
            			int fav_total = settings.getInt("SETTING_TOTAL", 0);
            			// At the cap nothing is written, and break leaves the handler after the
            			// toast.
            			if(fav_total >= SETTING_FAV_MAX)
            			{
            				Toast.makeText(context, "您已经达到最大收藏数，请清理收藏夹后再操作!", Toast.LENGTH_SHORT).show();
            				break;
            			}
            			// The new entry takes index fav_total before the count is raised. With 3
            			// saved, it writes URL3 and TITLE3, and SETTING_TOTAL then becomes 4.
            			settings.edit().putString("SETTING_FAV_URL"+String.valueOf(fav_total), mUrl)
            					.putString("SETTING_FAV_TITLE"+String.valueOf(fav_total), mHeadline).commit();
            			fav_total++;
            			settings.edit().putInt("SETTING_TOTAL", fav_total).commit();
            			Toast.makeText(context, "成功添加到收藏夹！", Toast.LENGTH_SHORT).show();
            			break;
            	}
            } 
         
        });
	}

	private void setUpTitle() {
	    Drawable icon = getContext().getResources().getDrawable(
	            R.drawable.renren_android_title_logo);
	    title = new TextView(getContext());
	 
	    title.setText("分享到...");
	    title.setTextColor(Color.WHITE);
	    title.setGravity(Gravity.CENTER_VERTICAL);
	    title.setTypeface(Typeface.DEFAULT_BOLD);
	    title.setBackgroundColor(RENREN_BLUE);
	    title.setBackgroundResource(R.drawable.renren_android_title_bg);
	    title.setCompoundDrawablePadding(6);
	    title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

	  /**
	   * Keeps a row's icon and title views in the row's tag, so recycled rows skip findViewById.
	   */
	  public final class ViewHolder{
	        public ImageView cnnIcon;
	        public TextView  cnnTitle;
	        
	 }
	public class shareAdapter extends BaseAdapter {
		 
        private LayoutInflater mInflater;
		private static final String TAG = "ShareList";
		public final int CHECKBOX_INDEX = 100;
 
		public shareAdapter(Context context) {
	    	
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			Log.d(TAG, "getCount" + cnnList.length);
			return cnnList.length;
		}
		@Override
		public Object getItem(int position) {
			Log.d(TAG, "getItem" + position);
			return cnnList[position];
		}

		@Override
		public long getItemId(int position) {
			Log.d(TAG, "getItemId" + position);
            // Besides returning the position, this stores it in the dialog's selectIndex.
            selectIndex = position;
            return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "getView");
			ViewHolder holder = null;
             // A null convertView means no recycled row is free, so one is inflated and given a
             // holder. Otherwise the holder is read back from the tag.
             if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.shareto_item, null);
                holder.cnnTitle = (TextView)convertView.findViewById(R.id.sharename);
                holder.cnnIcon = (ImageView)convertView.findViewById(R.id.shareicon);
                convertView.setTag(holder);
             }else {
                holder = (ViewHolder)convertView.getTag();
             }
             
             holder.cnnTitle.setText(cnnList[position].title);
             holder.cnnIcon.setImageResource(cnnList[position].icon);

			return convertView;
		}

	}
}
