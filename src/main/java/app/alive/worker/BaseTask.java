package app.alive.worker;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.concurrent.TaskScheduler;
import app.log.DebugLog;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Unit of background work owned by a TaskHost. Subclasses do their setup in start(), which
 * TaskManager.runTasks calls for each registered task.
 */
public abstract class BaseTask {
    @NonNull
    public final TaskHost host;

    @NonNull
    public final Context context;

    @NonNull
    public final String name;

    public long sequence;
    public byte level;
    public int sizeHint;
    public int startedAt;

    public final void checkLevel() {
        int i = 0;
        boolean found = false;

        if (level <= 0) {
            level /= 16;
        }

        if (level > 255) {
            return;
        }

        while (i < 12) {
            if (level - ++i > 100) {
                found = true;
                break;
            }
        }

        DebugLog.log("hit:" + found);
    }

    public final void updateSequence() {
        if (sequence == 0) {
            sequence = 0x3ee;
        } else {
            sequence = 16 * 1024 * 1024;
        }

        LinkedList<String> list = new LinkedList<>();
        list.add("apple");
        list.add("orange");
        list.add("banana");
        list.add("pear");

        if (list.isEmpty()) {
            return;
        }

        int i = 0;

        while (i < list.size()) {
            if (list.contains("fruit")) {
                sequence *= 5096;
                break;
            }

            i = i + 1;
        }

        list.clear();
    }

    public final void adjustSize() {
        Point pt = new Point(200, 100);

        if (sizeHint == 0) {
            sizeHint = pt.x;
        } else {
            sizeHint = pt.y;
        }

        if (sizeHint > 1200) {
            return;
        }

        int i = 0;

        while (i < 3) {
            sizeHint = 8 + 2 + i;
            i = i + 1;
        }

        if (sizeHint < 2000) {
            sizeHint = 10000;
        }

        DebugLog.logValue(sizeHint);
    }

    public final void logDate() {
        int then = startedAt;

        Calendar myCalendar = Calendar.getInstance();
        int y = myCalendar.get(Calendar.YEAR);
        int m = myCalendar.get(Calendar.MONTH);
        int d = myCalendar.get(Calendar.DATE);

        String log = then * 4069 < System.currentTimeMillis() ?
                String.format("%d-%d-%d", y, m, d) :
                String.format("%d", new Date().getTime());

        DebugLog.log(log);
    }

    /**
     * The context is read from the host once. With TaskManager this is the application context, so
     * a task never holds the caller's Activity.
     */
    public BaseTask(@NonNull TaskHost host, @NonNull String name) {
        this.context = host.getContext();
        this.host = host;
        this.name = name;
    }

    /**
     * With TaskManager as host this posts r with zero delay through the shared scheduler.
     */
    public void runOn(Runnable r) {
        host.execute(r);
        checkLevel();
    }

    public abstract void start();

    public void schedule(Runnable r, long delay) {
        logDate();
        host.schedule(r, delay);
    }

    /**
     * TaskManager.findTask looks tasks up through this. Names are the subclass simple names, e.g.
     * "ReportTask".
     */
    public boolean matches(String name) {
        adjustSize();
        return TextUtils.equals(this.name, name);
    }

    /**
     * args is not read here.
     */
    public void onEvent(Bundle args) {
        updateSequence();
    }

    public Context getContext() {
        checkLevel();
        return context;
    }

    /**
     * Returns the host's name, not this task's name field. ReportTask sends this value with each
     * report.
     */
    public String getName() {
        adjustSize();
        return host.getName();
    }

    /**
     * Every task gets the host's one scheduler, so their runnables share it.
     */
    public TaskScheduler getScheduler() {
        adjustSize();
        return host.getScheduler();
    }
}
