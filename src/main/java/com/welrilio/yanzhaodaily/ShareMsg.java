/*
 * Declares a share activity with no fields or overridden methods.
 */
package com.welrilio.yanzhaodaily;

import android.app.Activity;

public class ShareMsg extends Activity {
}
