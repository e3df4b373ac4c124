/*
 * Lets the user switch the screen brightness between day and night with two radio buttons. The
 * chosen level is saved as SETTING_LIGHT in the YANZHAODAILY preferences, applied to this dialog's
 * window, and passed to an optional settingDialogListener. The stored level decides the starting
 * selection, not the constructor argument: a value above TEST_LIGHT selects day, and anything else
 * selects night.
 */
package com.welrilio.yanzhaodaily.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welrilio.yanzhaodaily.R;
import com.welrilio.yanzhaodaily.Util;

public class lightDialog extends Dialog implements Util {
	private static final int RENREN_BLUE = 0xFF005EAC;
	private static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	private static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
	Context context;
	float light;
	settingDialogListener sdl;
	WindowManager.LayoutParams lp;
	SharedPreferences settings;
	TextView tvSize;

	public lightDialog(Context context, float lightLevel,settingDialogListener l) {
		super(context);
		this.context = context;
		light = lightLevel;
		sdl = l;
		settings  = this.context.getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
		// The stored value replaces lightLevel straight away, and DAY_LIGHT is used when nothing
		// has been saved.
		light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lightdialog);
		
		lp = getWindow().getAttributes();  
		// This only edits the attributes object. The window picks up the new value when a radio
		// handler calls setAttributes.
		lp.screenBrightness = light;

		
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				lightDialog.this.dismiss();
				return false;
			}
		});
		
		RadioButton rbDay = (RadioButton) findViewById(R.id.rbDay);
		rbDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked == true)
				{
					light = DAY_LIGHT;
					settings.edit().putFloat("SETTING_LIGHT", light).commit();
					lp.screenBrightness = light;  
					getWindow().setAttributes(lp);
					// The listener is optional here, unlike in fontDialog, which calls it without
					// a check.
					if(sdl!= null)
						sdl.refreshLight(light);
				}
			}
		});
		
		RadioButton rbNight = (RadioButton) findViewById(R.id.rbNight);
		rbNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked == true)
				{
					light = NIGHT_LIGHT;
					settings.edit().putFloat("SETTING_LIGHT", light).commit();
					lp.screenBrightness = light;  
					getWindow().setAttributes(lp);
				
					if(sdl!= null)
						sdl.refreshLight(light);
				}
			}
		});
		
		
		settings  = context.getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
		light = settings.getFloat("SETTING_LIGHT", DAY_LIGHT);
		// The listeners are registered before this check. So if setChecked changes a button's
		// state, its handler saves the level, sets the brightness and notifies sdl while the
		// dialog is still being created.
		if(light > TEST_LIGHT)
		{
			rbDay.setChecked(true);
		}
		else
		{
			rbNight.setChecked(true);
		}
		
	}

}
