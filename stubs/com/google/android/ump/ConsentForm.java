/* Stand-in for Google UMP's ConsentForm (not served here): only its dismissed-listener type. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
