/*
 * Requests the install referrer from the Huawei HMS ads SDK without linking to it at compile time.
 * requestReferrer stores the callback, and connect builds the SDK client, wraps this object in a
 * proxy of the SDK's state listener and starts the connection. The SDK's setup-finished code
 * arrives through invoke, and handleSetupResponse routes it to reading the referrer, retrying or
 * ending the connection. Under lock, done stops further connects and retries once set, while
 * retryCount caps reconnects at three.
 */
package referrer;

import android.content.Context;

import reflection.ReflectionHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reads the Huawei install referrer through reflection; the SDK listener is implemented by a dynamic proxy
 * that forwards its callbacks to {@link #invoke}.
 */
public class HuaweiReferrerClient implements InvocationHandler {
    public final Context context;
    public final boolean disabled;

    /**
     * Monitor for done and for the whole connect sequence, so a reconnect started from retry
     * cannot interleave with another connect.
     */
    public final Object lock;
    /**
     * Set once the referrer has been read and delivered; after that connect returns false and
     * retry returns at once.
     */
    public boolean done;
    public int retryCount = 0;

    public ReferrerCallback listener;
    /**
     * The built SDK client, non-null only between a successful createClient and the next
     * disconnect.
     */
    public Object client;

    /**
     * The return value only says whether startConnection was reached without error; the referrer
     * itself arrives later through the callback.
     */
    public boolean requestReferrer(HuaweiReferrerClient.ReferrerCallback callback) {
        if (callback == null) return false;
        this.listener = callback;
        boolean ret = connect();
        return ret;
    }

    public HuaweiReferrerClient(Context context) {
        this.disabled = false;
        this.context = context;

        this.lock = new Object();
        this.done = false;
    }

    public boolean connect() {
        String fmt = "Attempting to retrieve Huawei referral info, attempt " + retryCount;

        synchronized (this.lock) {
            // Ends any previous connection first, so each attempt starts from a freshly built
            // client.
            this.disconnect();
            if (this.done) return false;

            if (this.context == null) return false;

            this.client = this.createClient(context);
            if (this.client == null) return false;

            Class listenerClazz = loadListenerClass();
            if (listenerClazz == null) return false;

            // The proxy routes the SDK listener callbacks to invoke on this instance.
            Object listener = createProxy(listenerClazz);
            if (listener == null) return false;

            boolean ret = startConnection(listenerClazz, listener);
            return ret;
        }
    }

    public final Object fetchClientReferrer() {
        if (this.client == null) return null;
        Object installReferrer = null;
        try {
            // Yields the SDK's referrer-details object, whose getters parseReferrer reads; null if
            // the call throws.
            installReferrer = ReflectionHelper.invokeMethod(this.client, "getInstallReferrer", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return installReferrer;
    }

    public final Class loadListenerClass() {
        Class clazz = null;
        try {
            clazz = Class.forName("com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public final Object createProxy(Class clazz) {
        Object proxy = null;
        try {
            // Uses the listener interface's own class loader, so the interface is resolved as the
            // SDK loaded it.
            proxy = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, this);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            proxy = null;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            proxy = null;
        }
        return proxy;
    }

    public final Object createClient(Context context) {
        Object client = null;
        try {
            // Builds the client as newBuilder(context), then setTest(false), then build(); any
            // failing step returns null and connect stops. setTest is found with
            // getDeclaredMethod, so it must be declared on the builder's own class.
            client = ReflectionHelper.invokeStaticMethod("com.huawei.hms.ads.installreferrer.api.InstallReferrerClient", "newBuilder", new Class[]{Context.class}, context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (client == null) return null;

        try {
            Method mSetTest = client.getClass().getDeclaredMethod("setTest", boolean.class);
            mSetTest.invoke(client, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            client = ReflectionHelper.invokeMethod(client, "build", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return client;
    }

    public final boolean startConnection(Class clazz, Object listener) {
        try {
            ReflectionHelper.invokeMethod(client, "startConnection", new Class[]{clazz}, listener);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * A null referrerInfo is reported to the callback as a failure.
     */
    public final void notifyListener(ReferrerInfo referrerInfo) {
        if (referrerInfo != null) {
            String fmt = "installReferrer: " + referrerInfo.installReferrer;
            fmt = "clickTime: " + referrerInfo.clickTime;
            fmt = "installBeginTime: " + referrerInfo.installBeginTime;
        }

        if (this.listener != null) {
            if (referrerInfo != null) {
                this.listener.onReferrerReceived(referrerInfo.installReferrer, referrerInfo.clickTime, referrerInfo.installBeginTime);
            } else {
                this.listener.onReferrerFailed();
            }
        }
    }

    /**
     * Runs when setup reports code 0. An exception while reading, parsing or delivering goes to
     * retry, and done is set only after delivery succeeds.
     */
    public final void onSetupSuccess() {
        try {

            Object installReferrer = this.fetchClientReferrer();
            ReferrerInfo referrerInfo = this.parseReferrer(installReferrer);
            this.notifyListener(referrerInfo);

            synchronized (this.lock) {
                this.done = true;
            }
            // Disconnects after done is set, so a later retry returns without reconnecting.
            this.disconnect();
        } catch (Exception e) {
            this.retry();
        }
    }

    public final void handleSetupResponse(int response) {
        String fmt = "installReferrer client response: " + response;

        // -1 retries, 0 reads the referrer, 1 to 3 report failure and end the connection, and any
        // other code just ends it.
        switch (response) {
            case -1:
                this.retry();
                break;
            case 0:
                this.onSetupSuccess();
                break;
            case 1:
            case 2:
            case 3:
                // Failure is reported before disconnecting; the default branch below disconnects
                // without notifying.
                if (this.listener != null) this.listener.onReferrerFailed();
                this.disconnect();
                break;
            default:
                this.disconnect();
                break;
        }
    }

    /**
     * Returns null for a null referrer object. The Long casts unbox, so a null or non-Long getter
     * result throws, and onSetupSuccess then retries.
     */
    public final ReferrerInfo parseReferrer(Object installReferrer) throws Exception {
        if (installReferrer == null) return null;
        String installReferrerStr = (String) ReflectionHelper.invokeMethod(installReferrer, "getInstallReferrer", null);
        long referrerClickTimestampSeconds = (Long) ReflectionHelper.invokeMethod(installReferrer, "getReferrerClickTimestampSeconds", null);
        long installBeginTimestampSeconds = (Long) ReflectionHelper.invokeMethod(installReferrer, "getInstallBeginTimestampSeconds", null);
        // Begin time is passed before click time, matching the ReferrerInfo constructor's order.
        return new ReferrerInfo(installReferrerStr, installBeginTimestampSeconds, referrerClickTimestampSeconds);
    }

    /**
     * Example: the first call raises retryCount to 1 and reconnects after sleeping one second on
     * the calling thread; the fourth raises it to 4 and returns, so at most three reconnects
     * happen.
     */
    public final void retry() {
        synchronized (this.lock) {
            if (this.done) return;
        }
        if (++this.retryCount > 3) return;
        
        try {
            Thread.sleep(1000);
            this.connect();
        } catch (InterruptedException ex) {
            // An interrupt skips this reconnect.
            ex.printStackTrace();
        }
    }

    public final void disconnect() {
        if (this.client == null) return;
        try {
            ReflectionHelper.invokeMethod(this.client, "endConnection", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared even if endConnection throws, so the next connect builds a new client.
        this.client = null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only onInstallReferrerSetupFinished with a single Integer argument has an effect; every
        // other method, including the service-disconnected notice, returns null.
        if (method == null) return null;
        String name = method.getName();
        if (name == null) return null;
        if (args == null) args = new Object[0];

        if (name.equals("onInstallReferrerSetupFinished")) {
            if (args.length != 1) return null;

            Object responseCode = args[0];
            if (!(responseCode instanceof Integer)) return null;

            int value = (Integer) responseCode;
            this.handleSetupResponse(value);

            return null;
        }

        if (name.equals("onInstallReferrerServiceDisconnected")) {
            return null;
        }

        return null;
    }

    /**
     * Timestamps are in seconds, as returned by the SDK's getters.
     */
    public interface ReferrerCallback {

        void onReferrerReceived(String installReferrer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds);

        void onReferrerFailed();

    }
}
