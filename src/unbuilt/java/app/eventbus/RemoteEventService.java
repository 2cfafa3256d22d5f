/*
 * Declares the calls accepted by a remote event service behind Android's IInterface: sending
 * batches, storing, clearing and querying conditional and user properties, logging timed events,
 * resetting data and sessions, and fetching instance ids and payload bytes. Most calls take a
 * CallerContext. The clear, timed-event, payload, trigger and ByOrigin calls take a property, an
 * AppRecord or an app id string instead. Each method can throw RemoteException when the remote
 * call fails.
 */
package app.eventbus;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import java.util.List;

public interface RemoteEventService extends IInterface {
    void sendBundleBatch(AppRecord appRecord, CallerContext callerContext) throws RemoteException;

    void storeConditionalProperty(ConditionalProperty conditionalProperty, CallerContext callerContext) throws RemoteException;

    /**
     * Callers must handle a null id.
     */
    @Nullable
    String getAppInstanceId(CallerContext callerContext) throws RemoteException;

    void resetAnalyticsData(CallerContext callerContext) throws RemoteException;

    void setDefaultEventParameters(Bundle bundle, CallerContext callerContext) throws RemoteException;

    void clearConditionalProperty(ConditionalProperty conditionalProperty) throws RemoteException;

    List getConditionalProperties(@Nullable String origin, @Nullable String name, CallerContext callerContext) throws RemoteException;

    void startSession(CallerContext callerContext) throws RemoteException;

    List getUserProperties(@Nullable String origin, @Nullable String name, boolean includeInternal, CallerContext callerContext) throws RemoteException;

    /**
     * The name comes before the origin, the reverse of the origin-then-name order in the other
     * methods, so check argument order at each call site.
     */
    void logTimedEvent(long timestamp, @Nullable String name, @Nullable String origin, String appId) throws RemoteException;

    void refreshConfig(CallerContext callerContext) throws RemoteException;

    void setUserAttribute(UserProperty userProperty, CallerContext callerContext) throws RemoteException;

    List getUserPropertiesByOrigin(String appId, @Nullable String origin, @Nullable String name, boolean includeInternal) throws RemoteException;

    /**
     * Callers must handle a null byte array.
     */
    @Nullable
    byte[] getPayloadBytes(AppRecord appRecord, String name) throws RemoteException;

    void updateEventTrigger(AppRecord appRecord, String name, @Nullable String origin) throws RemoteException;

    List getConditionalPropertiesByOrigin(String appId, @Nullable String origin, @Nullable String name) throws RemoteException;

    @Nullable
    List getEventsForApp(CallerContext callerContext, boolean includeInternal) throws RemoteException;

    void resetSessionData(CallerContext callerContext) throws RemoteException;
}
