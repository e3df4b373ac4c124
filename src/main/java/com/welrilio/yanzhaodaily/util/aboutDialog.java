/*
 * Only the long press on the title is wired here. The iwantclose image gets its click handler from
 * whoever creates the dialog, and ChannelListTest's about check relies on that.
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

/**
 * About dialog with no title bar; a long press on the title closes it. The layout itself shows the
 * app name, version and brief, and callers wire its iwantclose image to dismiss it.
 */
public class aboutDialog extends Dialog implements Util{
	
	Context context;

	public aboutDialog(Context context) {
		super(context);
		this.context = context;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				aboutDialog.this.dismiss();
				// Returning false leaves the long press unconsumed, so other handlers on the title
				// still see it.
				return false;
			}
		});
	}
	
}
