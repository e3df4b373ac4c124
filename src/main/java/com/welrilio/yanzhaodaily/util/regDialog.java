/*
 * Shows the registration layout with no window title. Its only behaviour is closing when the title
 * view is long-pressed.
 */
package com.welrilio.yanzhaodaily.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welrilio.yanzhaodaily.R;
import com.welrilio.yanzhaodaily.Util;

public class regDialog extends Dialog implements Util{
	private static final int RENREN_BLUE = 0xFF005EAC;
	private static final float[] DIMENSIONS_LANDSCAPE =
    {460, 260};
	private static final float[] DIMENSIONS_PORTRAIT =
	{280, 420};
	
	Context context;

	public regDialog(Context context) {
		super(context);
        this.context = context;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // This must come before setContentView, because window features cannot be requested once
		 // content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.regdialog);
        
        TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false after dismiss leaves the long click unconsumed, so the view may
				// still run its default long-press handling.
				regDialog.this.dismiss();
				return false;
			}
		});
	}
	
}
