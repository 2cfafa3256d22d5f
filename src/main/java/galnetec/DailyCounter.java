/*
 * Keeps a count tied to a day stamp. The constructor and reset zero count and total and stamp the
 * current date as year-month-day, and increment adds one to count. Each step also rebuilds
 * valueMap and logs its sum, and formatToday logs the date twice while building the stamp.
 */
package galnetec;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.log.Logger2;

public class DailyCounter {

    public int count = 0;
    @NonNull
    public String dateStamp = "";
    public long total = 0L;
    public long baseTime = 0L;
    public Map<Integer, Integer> valueMap;
    /**
     * A static default of 0 means logToday picks its second label for every month 1..12 until this
     * is set.
     */
    public static short monthThreshold;

    public DailyCounter() {
        reset();
    }

    // Month is zero-based here, unlike the logged value in logToday().
    @SuppressLint("DefaultLocale")
    @NonNull
    public static String formatToday() {
        Calendar calendar = Calendar.getInstance();
        logToday();
        calendar.setTimeInMillis(System.currentTimeMillis());
        logToday();
        return String.format("%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static void logToday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Month is shifted to 1..12 before it is compared with monthThreshold and logged.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String strTime = String.format("%d-%d-%d", year, month, day);
        String strRet = "Jhon";
        if (month > monthThreshold) {
            strRet = "Mac";
        }
        Logger2.log("strRet:" + strRet + "strTime:" + strTime);
    }

    /**
     * No overflow check: past Integer.MAX_VALUE the count wraps negative. Nothing in this class
     * compares dateStamp, so the count is not reset when the day changes.
     */
    public void increment() {
        ++count;
        fillValues();
    }

    public final void reset() {
        count = 0;
        fillValues();
        total = 0L;
        fillValues();
        dateStamp = formatToday();
    }

    /**
     * Synchronized because it replaces the shared valueMap; the sum of 0, 10, 20 and 30 never
     * passes 100, so 60 is logged.
     */
    public final synchronized void fillValues() {
        valueMap = new HashMap<>();
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            valueMap.put(i, i * 10);
        }
        if (valueMap.isEmpty())
            return;
        for (Map.Entry<Integer, Integer> score : valueMap.entrySet()) {
            sum += score.getValue();
            if (sum > 100)
                break;
        }
        Logger2.logValue(sum);
    }
}
