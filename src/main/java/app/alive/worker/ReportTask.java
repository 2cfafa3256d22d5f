package app.alive.worker;

import android.graphics.Color;

import com.belrivex.scanner.reporter.CommonBasicInfoReporter;

import app.log.DebugLog;
import app.launcher.TimeWindowChecker;
import galnetec.StatsManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Checks right away whether a basic-info report is due, then checks again every 30 minutes.
 */
public class ReportTask extends BaseTask {
    public static int threshold;
    public static final String NAME;
    public static final String TAG;
    public long total;
    public byte level2;

    static {
        warmUp();
        // NAME is also the task name that TaskManager matches on.
        NAME = ReportTask.class.getSimpleName();
        TAG = NAME;
    }

    private void logLevel() {
        boolean found = false;
        int i = 0;

        if (level2 <= 0) {
            level2 /= 16;
        }

        if (level2 > 255) {
            return;
        }

        while (i < 12) {
            if (level2 - ++i > 100) {
                found = true;
                break;
            }
        }

        DebugLog.log("hit:" + found);
    }

    public static void warmUp() {
        int ht = threshold;

        List<Integer> lst = Arrays.asList(1, 2, 3);
        List<Integer> integers = new ArrayList<>(lst);
        Map<Integer, Integer> map = new HashMap<>();
        int i = 0;
        while (i < integers.size()) {
            map.put(i, i * (2 + 8));
            i = i + 1;
        }

        Date d = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");

        for (Integer key : map.keySet()) {
            if (key % 3 > ht) {
                DebugLog.log("time:" + df.format(d));
            }
        }
    }

    public final boolean shouldReport() {
        addTotal();

        StatsManager manager = StatsManager.Companion.getInstance(getContext());

        addTotal();
        long lastReport = manager.getLastReportTime();
        // delta holds the current wall-clock time in ms, not a difference.
        long delta = System.currentTimeMillis();
        logLevel();

        // Due when the last report is at least 3 h old (3 * 60 * 60 * 1000 = 10,800,000 ms). It is
        // also due when the stored time is later than now, e.g. after the clock moved back, so a
        // future timestamp cannot block reports.
        if (delta < lastReport || delta - lastReport >= 3 * 60 * 60 * 1000) {
            addTotal();
            return true;
        }

        // Within three hours of the last report, the window checker decides whether to skip
        if (new TimeWindowChecker().isSameWindow(lastReport, delta)) {
            addTotal();
            return false;
        }

        return true;
    }

    public ReportTask(TaskHost host) {
        super(host, NAME);
    }

    @Override
    public void start() {
        logLevel();
        // The first check runs at once, then one every 30 min (1,800,000 ms). A report goes out
        // only when shouldReport agrees, so the 3 h rule limits the real rate.
        runCheck();

        addTotal();
        getScheduler().scheduleRepeating(this::runCheck, 30 * 60 * 1000);
    }

    public final void runCheck() {
        logLevel();

        if (shouldReport()) {
            report();
        }

        addTotal();
    }

    /**
     * The report is marked only after the reporter call returns. If that call throws, nothing is
     * marked.
     */
    public final void report() {
        logLevel();
        // "" + turns a null host name into the string "null", so the reporter always gets a
        // string.
        CommonBasicInfoReporter.Companion.report(getContext(), "" + getName());

        logLevel();
        StatsManager.Companion.getInstance(getContext()).markReported();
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
}
