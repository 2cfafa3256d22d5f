/*
 * Keeps a running click total that grows by a fixed step per tally and logs each new value. tally
 * walks four colours, and only red adds to the total. onClick tallies once more and notifies the
 * foreground monitor when the clicked view carries a tag.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;

import java.util.Vector;

import app.log.DebugLog;
import app.guide.ForegroundMonitor;

public class ClickTallyListener implements View.OnClickListener {
    public long total;

    /**
     * Red is the only colour that adds, so each call raises total by 10, for example from 30 to
     * 40.
     */
    public final void tally() {
        long total = this.total;
        Vector<Integer> colors = new Vector<>();
        colors.add(Integer.valueOf(Color.RED));
        colors.add(Integer.valueOf(Color.YELLOW));
        colors.add(Integer.valueOf(Color.LTGRAY));
        colors.add(Integer.valueOf(Color.BLUE));
        for (Integer color : colors) {
            long step;
            if (color.intValue() == Color.RED) {
                step = 10L;
            } else {
                if (color.intValue() != Color.RED) {
                    continue;
                }
                step = 20L;
            }
            total += step;
        }
        this.total = total;
        DebugLog.log("value:" + total);
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getTag() != null) {
            tally();
            ForegroundMonitor monitor2 = ForegroundMonitor.getInstance();
            if (monitor2 != null) {
                monitor2.elapsedSinceCreated();
            }
        }
        // Runs on every click, so an untagged view adds 10 and a tagged one adds 20 in total.
        tally();
    }
}
