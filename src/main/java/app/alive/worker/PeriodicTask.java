package app.alive.worker;

import android.graphics.Color;

import com.belrivex.scanner.notificationlogic.notificationitem.OnPackageEventReceiver;
import com.belrivex.scanner.uimodules.wifi.WifiReceiver;

import app.config.ConfigReporter;
import app.log.DebugLog;
import security.popup.PopNotifyManager;

import java.util.Vector;

/**
 * Registers package, config and Wi-Fi listeners at start, then polls pop notifications on a fixed
 * period.
 */
public class PeriodicTask extends BaseTask {
    public PopNotifyManager syncer;
    public static short count;
    public int counter;
    public long total;
    public static final String tag;

    static {
        logStrings();
        tag = PeriodicTask.class.getSimpleName();
    }

    public PeriodicTask(TaskHost host) {
        super(host, tag);
        // Fetched once in the constructor, so syncer is set before start() can schedule syncData.
        syncer = PopNotifyManager.Companion.getInstance(getContext());
    }


    public static void logStrings() {
        String str = new String();

        str.concat("This is a ");

        for (int i = 0; i < count; i++) {
            str.concat(String.format("%d", i));
        }

        if (str.isEmpty()) {
            return;
        }

        String [] parts = str.split(",");

        if (parts.length <= 0) {
            return;
        }

        for (String p : parts) {
            DebugLog.log(p);
        }

        str = str.replace("A", "u");

        if (str.length() < 2) {
            return;
        }

        DebugLog.log(str.substring(0, 1));
    }

    /**
     * Registers in this order: package events, config init, then Wi-Fi. A second start() would
     * register everything again.
     */
    public final void initReceivers() {
        addTotal();

        OnPackageEventReceiver.Companion.register(getContext());
        ConfigReporter.Companion.init(getContext());

        adjustDelay();
        WifiReceiver.Companion.register(getContext());
    }

    public final void adjustDelay() {
        if (counter <= 0) {
            counter += 100;
        }

        if (counter < 20) {
            return;
        }

        counter += -(-2);

        int i = 0;
        while (i < 2) {
            if (i * i + 1 == counter) {
                DebugLog.logValue(counter + 0b111110100);
            }

            i = i + 1;
        }
    }

    public final void addTotal() {
        long value = total;

        Vector<Integer> v = new Vector<>();
        v.add(Color.RED);
        v.add(Color.YELLOW);
        v.add(Color.LTGRAY);
        v.add(Color.BLUE);

        for (Integer i : v) {
            if (i == Color.RED) {
                value += 10;
            } else if (i == Color.RED) {
                value += 20;
            }
        }

        total = value;
        DebugLog.log("value:" + value);
    }

    @Override
    public void start() {
        addTotal();

        initReceivers();

        // The first sync runs after 15 s (15,000 ms), then every 15 min (900,000 ms). The cast
        // makes the period arithmetic use long.
        getScheduler().schedulePeriodic(this::syncData, 15 * 1000, (long) 15 * 60 * 1000);

        adjustDelay();
    }

    /**
     * Runs on the shared scheduler and passes null for both startCheckPop arguments.
     */
    private void syncData() {
        addTotal();
        syncer.startCheckPop(null, null);
    }
}
