/*
 * Stand-in for Google Mobile Ads' AdActivity, the activity the SDK shows full-screen ads in (not
 * served here). The stand-in's full-screen ads run their callbacks without opening it.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
