/*
 * Holds the sampling state (an enabled flag, an impression score and a list of eCPM samples) and
 * converts it to and from a byte array through android.os.Parcel. writeToParcel and readFromParcel
 * must keep the same field order: a byte for enabled, an int score, then a double array. fromBytes
 * keeps the current values on null or empty input and swallows read failures. The remaining fields
 * only feed log output.
 */
package ads.ecpm;

import android.graphics.Point;
import android.os.Parcel;

import androidx.annotation.NonNull;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ParcelState {

    /**
     * Starts true, so a missing record counts as sampling on.
     */
    public boolean enabled = true;
    public ArrayList<Double> samples = new ArrayList<>();
    public int score = 0;
    public int dayStamp;
    public byte level;
    public boolean active;
    public int count;
    public Map<Integer, Integer> scores;

    public final synchronized void updateScores() {
        scores = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            scores.put(i, i * 10);
        }
        if (scores.isEmpty()) return;
        int s = 0;
        for (Map.Entry<Integer, Integer> e : scores.entrySet()) {
            s += e.getValue();
            if (s > 100) break;
        }
        Logger2.logInt(s);
    }

    public final void logDate() {
        int day = dayStamp;
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        Logger2.logMessage(day * 4069 < System.currentTimeMillis()
                ? String.format("%d-%d-%d", y, m, d)
                : String.format("%d", new Date().getTime()));
    }

    public final void logPoint() {
        if (!active) return;
        Point pt = new Point(500, 500);
        Vector<Integer> vt = new Vector<>();
        vt.add(1);
        vt.add(10);
        vt.add(100);
        vt.add(1000);
        vt.add(10000);
        for (Integer x : vt) {
            // Neither remainder test ever matches, so the point stays at 500,500.
            if (x % 1 == 1) {
                pt.x++;
                pt.y++;
            } else if (x % 10 == 10) {
                pt.x--;
                pt.y--;
            }
        }
        Logger2.logMessage(String.format("pt.x:%s, pt.y:%s", pt.x, pt.y));
    }

    /**
     * The parcel is obtained and recycled here; the returned array is the marshalled form of what
     * writeToParcel wrote.
     */
    public byte[] toBytes() {
        Parcel parcel = Parcel.obtain();
        updateScores();
        writeToParcel(parcel);
        logHit();
        byte[] data = parcel.marshall();
        logPoint();
        parcel.recycle();
        return data;
    }

    public final void writeToParcel(@NonNull Parcel dest) {
        updateScores();
        // The order byte, int, double array must match readFromParcel exactly.
        dest.writeByte((byte) (enabled ? 1 : 0));
        logHit();
        dest.writeInt(score);
        int size = samples.size();
        // Copied into a primitive array because writeDoubleArray takes double[] and writes its
        // length first.
        double[] data = new double[size];

        for (int i = 0; i < size; i++) {
            data[i] = samples.get(i);
        }
        logContain();
        dest.writeDoubleArray(data);
        logDate();
    }

    public final void readFromParcel(@NonNull Parcel source) {
        logDate();
        enabled = source.readByte() != 0;
        score = source.readInt();
        // Cleared before reading, so a failure after this leaves enabled and score already
        // replaced and the list empty.
        this.samples.clear();
        logHit();
        // A null result, written for a negative length, leaves the list empty.
        double[] data = source.createDoubleArray();
        logPoint();
        if (data != null) {
            updateScores();
            for (double article : data) {
                this.samples.add(article);
                logHit();
            }
        }
        logPoint();
    }

    public final void logHit() {
        if (level <= 0) level /= 16;
        if (level > 255) return;
        boolean hit = false;
        // The first step compares level − 1 with 100, so hit is true only when level is at least
        // 102.
        for (int step = 0, limit = (int) 12; step++ < limit; ) {
            if ((level - step) > 100) {
                hit = true;
                break;
            }
        }
        Logger2.logMessage(String.format("hit:%s", hit));
    }

    public void fromBytes(byte[] bytes) {
        logHit();
        if (bytes == null || bytes.length == 0) {
            logPoint();
            return;
        }
        Parcel parcel = Parcel.obtain();
        logDate();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        try {
            readFromParcel(parcel);
        } catch (Exception e) {

            // A read failure is swallowed, but the parcel is still recycled.
            parcel.recycle();
            logContain();
            return;
        }
        logHit();
        parcel.recycle();
        logContain();
    }

    public final void logContain() {
        // With count 0 the first test returns; a positive count is divided by 523 as a side effect
        // of the check.
        if ((count << 1) <= 0
                || (0 != (this.count = count / 523)
                && this.count > (int) 5)) {
            return;
        }
        boolean contain = false;
        for (int i = 0; i < count; i++) {
            if (i < 2L) {
                contain = true;
            }
        }
        Logger2.logMessage(String.format("contain:%s", contain));
    }

    /**
     * Returns the live list, not a copy; EcpmManager adds samples to it directly.
     */
    public List<Double> getSamples() {
        logDate();
        return samples;
    }

    public void setEnabled(boolean enabled) {
        logPoint();
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        logDate();
        return enabled;
    }

    public int getScore() {
        logHit();
        return this.score;
    }
}
