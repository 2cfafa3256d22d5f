/*
 * Stand-in for AppLovin's AppLovinFullscreenActivity, the activity the SDK shows full-screen ads in
 * (not served here). The stand-in's full-screen ads run their callbacks without opening it.
 */
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
