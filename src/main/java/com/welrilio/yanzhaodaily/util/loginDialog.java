/*
 * Shows a login form whose checkboxes and text fields are filled from the YANZHAODAILY
 * preferences. The SETTING_AUTO_PASS and SETTING_AUTOLOGIN checkboxes write their new state back
 * as soon as they change. When SETTING_AUTO_PASS is on, the account and password fields are filled
 * with the saved user name and password. A long press on the title closes the dialog.
 */
package com.welrilio.yanzhaodaily.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.welrilio.yanzhaodaily.R;
import com.welrilio.yanzhaodaily.Util;

public class loginDialog extends Dialog implements Util{
	private static final int RENREN_BLUE = 0xFF005EAC;
	private static final float[] DIMENSIONS_LANDSCAPE =
    {460, 260};
	private static final float[] DIMENSIONS_PORTRAIT =
	{280, 420};
	
	EditText edName,edPass;
	Context context;

	public loginDialog(Context context) {
		super(context);
        this.context = context;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logindialog);
        
        SharedPreferences settings = context.getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
        
        CheckBox chkPass = (CheckBox)findViewById(R.id.chkPass);
        // The saved state is restored before the listener is attached, so opening the dialog
        // writes nothing back.
        chkPass.setChecked(settings.getBoolean("SETTING_AUTO_PASS",false));
        chkPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = context.getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
	        	// commit writes synchronously, so the new state is on disk before the callback
	        	// returns.
	        	settings.edit().putBoolean("SETTING_AUTO_PASS",isChecked).commit();
			}
		});
        
		//setting default user and password
        if(settings.getBoolean("SETTING_AUTO_PASS", false) == true)
        {
        	// edName and edPass are assigned only on this branch and stay null otherwise.
        	edName = (EditText)findViewById(R.id.AccountEditText);
        	edName.setText(settings.getString("SETTING_USER_NAME", ""));
        	
        	edPass = (EditText)findViewById(R.id.PasswordEidtText);
        	// A missing key fills the field with an empty string.
        	edPass.setText(settings.getString("SETTING_USER_PASS", ""));
        }        
		
        CheckBox chkAuto = (CheckBox)findViewById(R.id.chkAuto);
        // This follows the same restore-then-listen order as the password checkbox.
        chkAuto.setChecked(settings.getBoolean("SETTING_AUTOLOGIN",false));
        chkAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = context.getSharedPreferences("YANZHAODAILY", Context.MODE_PRIVATE);
	        	settings.edit().putBoolean("SETTING_AUTOLOGIN",isChecked).commit();
			}
		});
        
        TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				loginDialog.this.dismiss();
				return false;
			}
		});
		
		//add line to findmycode
		TextView tvFindmycode= (TextView) findViewById(R.id.findmycode);
		// setFlags replaces the paint's whole flag set with the underline flag alone.
		tvFindmycode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
  
	
}
