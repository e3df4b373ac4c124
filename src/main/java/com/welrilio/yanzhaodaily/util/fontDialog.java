/*
 * Lets the user pick a font size on a seek bar, with a live preview on a text view, and hands the
 * final size to a settingDialogListener when the dialog closes. The bar starts at the size passed
 * in. Each move updates font, and dismiss hands that value to the listener.
 */
package com.welrilio.yanzhaodaily.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrilio.yanzhaodaily.R;
import com.welrilio.yanzhaodaily.Util;

public class fontDialog extends Dialog implements Util {
	private static final int RENREN_BLUE = 0xFF005EAC;
	private static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	private static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
	Context context;
	int font;
	settingDialogListener sdl;
	TextView tvSize;
	private static final int FONT_MIN = 4;
	private static final int FONT_MAX = 36;

	public fontDialog(Context context, int fontSize,settingDialogListener l) {
		super(context);
		this.context = context;
		sdl = l;
		font = fontSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fontdialog);

		tvSize = (TextView) findViewById(R.id.tvFontSize);
		SeekBar sbFont = (SeekBar) findViewById(R.id.seekBar);
		// The bar runs from 0 to FONT_MAX (36); a size below FONT_MIN is raised to FONT_MIN.
		sbFont.setMax(FONT_MAX);
		// setProgress runs before the listener is attached, so on opening, the preview shows only
		// the bare number.
		sbFont.setProgress(font);
		tvSize.setText(String.valueOf(font));
		sbFont
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress 2 gives font 4, and progress 20 gives 20. The value also
						// becomes the preview's text size in scaled pixels.
						font = Math.max(progress, FONT_MIN);
						tvSize.setText(" "+font +" 燕赵都市报");
						tvSize.setTextSize(font);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

				});

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				fontDialog.this.dismiss();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}
	
	/**
	 * Every way of closing the dialog goes through here and reports font, so sdl must be non-null.
	 */
	@Override
	public void dismiss()	
	{
		//report the chosen size to the listener
		sdl.refreshFont(font);
		super.dismiss();
	}
}
