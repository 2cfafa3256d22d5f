/*
 * Wraps an analytics delegate behind a public API. A static factory builds the delegate from
 * context, app version, package, installer and a parameter bundle, and each instance method makes
 * one call on that delegate, returning its result unchanged. The delegate is the only state and is
 * fixed at construction. Size annotations on names, prefixes and screen values document length
 * limits, but nothing in this class checks them at run time.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.internal.measurement.zh1smqZpbr3v_2;

import java.util.List;
import java.util.Map;

/**
 * Provides an API wrapper for analytics.
 */
@KeepForSdk
@ShowFirstParty
public class AnalyticsWrapper {

    /**
     * Public and final, so callers can reach the delegate directly. The constructor assigns it
     * once without a null check, so a null only fails when a method is first called.
     */
    public final zh1smqZpbr3v_2 delegate;

    @NonNull
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK"})
    @KeepForSdk
    public static AnalyticsWrapper create(@NonNull Context context, @NonNull String appVer, @NonNull String packageName, @Nullable String installerPackageName, @NonNull Bundle params) {
        // The wrapper comes from calling Zutq() on the object the delegate's factory returns, not
        // from the constructor below.
        return zh1smqZpbr3v_2.uh9xz4r3160(context, appVer, packageName, installerPackageName, params).Zutq();
    }

    public AnalyticsWrapper(zh1smqZpbr3v_2 delegate) {
        this.delegate = delegate;
    }

    @KeepForSdk
    public void setDefaultParameters(@NonNull Bundle bundle) {
        delegate.dc(bundle);
    }

    @NonNull
    @WorkerThread
    @KeepForSdk
    public List<Bundle> getConditionalUserProperties(@Nullable String origin, @Nullable @Size(min = 1, max = 23) String prefix) {
        return delegate.wps9fZoei(origin, prefix);
    }

    @Nullable
    @KeepForSdk
    public String getAppId() {
        return delegate.rnf1iw28d0o();
    }

    @Nullable
    @KeepForSdk
    public String getScreenClass() {
        return delegate.lwq204();
    }

    @WorkerThread
    @KeepForSdk
    public int getMaxUserProperties(@NonNull @Size(min = 1) String origin) {
        return delegate.j8rb(origin);
    }

    @KeepForSdk
    public void logEvent(@NonNull @Size(min = 1, max = 24) String name, @Nullable String origin, @Nullable Bundle params) {
        delegate.sg0k1otZ9q8j(name, origin, params);
    }

    @NonNull
    @WorkerThread
    @KeepForSdk
    public Map<String, Object> getUserProperties(@Nullable String origin, @Nullable @Size(min = 1, max = 24) String prefix, boolean includeInternal) {
        return delegate.jhyxa(origin, prefix, includeInternal);
    }

    @Nullable
    @KeepForSdk
    public String getScreenName() {
        return delegate.ftlr1doe57();
    }

    @KeepForSdk
    public void endSession(@NonNull @Size(min = 1) String origin) {
        delegate.eyo6417pqw0(origin);
    }

    @KeepForSdk
    public void logEventWithOrigin(@NonNull String origin, @NonNull String name, @Nullable Bundle params) {
        delegate.r8kmc(origin, name, params);
    }

    @KeepForSdk
    public long generateEventId() {
        return delegate.zr();
    }

    @Nullable
    @KeepForSdk
    public Bundle getEventParameters(@NonNull Bundle params) {
        // Shares delegate.jh with recordEvent. This method passes true and returns the resulting
        // bundle, while recordEvent passes false.
        return delegate.jh(params, true);
    }

    @KeepForSdk
    public void setConditionalUserProperty(@NonNull Bundle bundle) {
        delegate.xo0k593(bundle);
    }

    public final void setDataCollectionEnabled(boolean enabled) {
        delegate.xvn0ap18(enabled);
    }

    @KeepForSdk
    public void setUserProperty(@NonNull String origin, @NonNull String name, @NonNull Object value) {
        // A fixed true is passed as the fourth argument, so callers cannot choose that value.
        delegate.v5ntx(origin, name, value, true);
    }

    @Nullable
    @KeepForSdk
    public String getAppInstanceId() {
        return delegate.j7c8vr();
    }

    @KeepForSdk
    public void setCurrentScreen(@NonNull Activity activity, @Size(min = 1, max = 36) @Nullable String screenName, @Size(min = 1, max = 36) @Nullable String screenClass) {
        delegate.jdxwgZt2z(activity, screenName, screenClass);
    }

    @KeepForSdk
    public void clearUserProperty(@NonNull @Size(min = 1) String name) {
        delegate.pjlZtbr(name);
    }

    @Nullable
    @KeepForSdk
    public String getGmpAppId() {
        return delegate.p5c();
    }

    @Nullable
    @KeepForSdk
    public void recordEvent(@NonNull Bundle params) {
        // The call matches getEventParameters except that it passes false, and any value jh
        // returns is discarded.
        delegate.jh(params, false);
    }

}
