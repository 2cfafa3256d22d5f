/*
 * Declares the measurement operations: setting default event parameters, logging events
 * synchronously or asynchronously, resetting user data, reading user and conditional properties
 * and event counts, and getting app identity and the current time.
 */
package app.eventbus;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementApi {

    void setDefaultEventParams(Bundle bundle);

    void logEventAsync(String origin, String name, Bundle bundle);

    void logEvent(String origin, String name, Bundle bundle);

    void resetUserData(String timestamp);

    Map getUserPropertyMap(String origin, String name, boolean includeInternal);

    String getAppName();

    String getAppVersion();

    int getEventCount(String origin);

    long getNowMillis();

    List getConditionalPropertyList(String origin, String name);

    String getAppPackageName();

    String getAppId();

    void setUserIdentifier(String id);

}
