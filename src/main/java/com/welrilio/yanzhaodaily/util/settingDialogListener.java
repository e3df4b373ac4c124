package com.welrilio.yanzhaodaily.util;

/**
 * Receives a font size (4 to 36 from fontDialog) and a brightness (0.2 or 1.0 from lightDialog).
 */
public interface settingDialogListener {
	public void refreshFont(int font);
	public void refreshLight(float light);
}
