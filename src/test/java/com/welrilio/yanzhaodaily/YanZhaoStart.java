/*
 * Drives one render of the main channel screen. The decor view is measured and laid out by hand at
 * 480x800 first, since ListView builds its rows during layout. The rows are then read back, and
 * the same tree is painted into a bitmap.
 */
package com.welrilio.yanzhaodaily;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the stand-in news server and YanZhaoChannel under Robolectric, pointed at
 * it. Prints the channel rows the screen shows and saves a screenshot to target/yanzhao.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YanZhaoStart extends AppTestBase {
	@Test
	public void start() throws Exception {
		YanZhaoChannel a = startMain();
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("User line: " + a.userInfo.getText());
		System.out.println("Headline:  " + a.headInfo.getText());
		ListView list = a.lvChannels;
		// Only rows that fit the 800-pixel height exist as children, so lower channels are not
		// printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.channel_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.headline)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.digest)).getText());
		}
		// NATIVE graphics mode is what makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/yanzhao.png");
		// The target folder must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
