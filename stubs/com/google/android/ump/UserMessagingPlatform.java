/*
 * Stand-in for Google UMP's UserMessagingPlatform (not served here): one ConsentInformation per
 * process; no form is needed where consent is not required, so the listener hears "dismissed"
 * without an error on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Info info;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (info == null) {
            info = new Info();
        }
        return info;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        MAIN.post(() -> {
            Info current = (Info) getConsentInformation(activity);
            // No form is shown: a REQUIRED status simply becomes OBTAINED, whereas the real UMP
            // SDK shows a form and waits for the user.
            if (current.status == ConsentInformation.ConsentStatus.REQUIRED) {
                current.status = ConsentInformation.ConsentStatus.OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }

    static final class Info implements ConsentInformation {
        int status = ConsentStatus.UNKNOWN;

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            MAIN.post(() -> {
                // Never contacts a server or calls onFailure; unknown status becomes NOT_REQUIRED.
                if (status == ConsentStatus.UNKNOWN) {
                    status = ConsentStatus.NOT_REQUIRED;
                }
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }
    }
}
