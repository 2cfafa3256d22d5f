/*
 * Binds a RelativeLayout root to three text views found by id, throwing with the name of the first
 * missing id. The root is kept in both rootView and activityComment. No inflate is offered, so
 * callers pass an already inflated view to bind. getRoot and getRootView add to the instance's
 * value through accumulateValue, while bind calls the static logPoint, which reads the shared
 * pointOrigin, along each path.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CounterBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout activityComment;

    @NonNull
    public final TextView y2Text;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView y8Text;

    /**
     * Shared by all instances, and logPoint starts both coordinates from it.
     */
    public static int pointOrigin;
    public long value;

    public CounterBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout activityComment,
                           @NonNull TextView y2Text, @NonNull TextView y3Text, @NonNull TextView y8Text) {
        this.rootView = rootView;
        this.activityComment = activityComment;
        this.y2Text = y2Text;
        this.secondText = y3Text;
        this.y8Text = y8Text;
    }
    /**
     * Each outer pass runs cases 0, 1 and 2 once, adding 2 to x and 2 to y, so the two outer
     * passes add 4 to each. With pointOrigin 0 the log reads x 4 and y 4.
     */
    public static void logPoint() {
        int x = pointOrigin;
        int y = x;

        Point pt = new Point(x, y);

        x = pt.x;
        y = pt.y;

        for (int i=0; i<2; i++)  {
            for (int j=0; j<3; j++) {
                switch ( j ) {
                    case 0:
                        x+=1;
                        break;
                    case 1:
                        y+=1;
                        break;
                    case 2:
                        x+=1;
                        y+=1;
                        break;
                    default:
                        // Never go else;
                        break;
                }
            }
        }
        DebugLog.Logger2.log("Point x:"+x+", y:"+y);
    }

    /**
     * The list holds Color.RED exactly once, so each call adds 10 to value. Starting from 0,
     * successive calls give 10, 20, 30.
     */
    public final void accumulateValue() {
        long total = this.value;

        List<Integer> list = new Vector<Integer>();
        list.add(Color.RED);
        list.add(Color.YELLOW);
        list.add(Color.LTGRAY);
        list.add(Color.BLUE);

        Iterator<Integer> it =list.iterator();
        while (it.hasNext()){
            int color = it.next();
            if (Color.RED == color) {
                total += 10;
            } else if (Color.RED == color ){
                total += 20;
            } else
                continue;

        }
        this.value = total;
        DebugLog.Logger2.log("value:"+total);
    }


    @NonNull
    public RelativeLayout getRootView() {
        accumulateValue();
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootView calls accumulateValue again, so each getRoot call raises value by 20.
        accumulateValue();
        return getRootView();
    }

    @NonNull
    public static CounterBinding bind(@NonNull View rootView) {
        int id;
        // This is the same object as rootView. The cast throws ClassCastException before any
        // lookup if the root is not a RelativeLayout.
        RelativeLayout activityComment = (RelativeLayout) rootView;

        // Leaves the block with the id of the first missing child view.
        missingId: {
            id = R.id.y2;
            TextView y2Text = ViewBindings.findChildViewById(rootView, id);

            if (y2Text == null) {
                logPoint();
                break missingId;
            }

            id = R.id.y3;
            logPoint();
            TextView y3Text = ViewBindings.findChildViewById(rootView, id);
            logPoint();
            if (y3Text == null) {
                logPoint();
                break missingId;
            }

            id = R.id.y8;
            TextView y8Text = ViewBindings.findChildViewById(rootView, id);
            logPoint();
            if (y8Text == null) {
                break missingId;
            }

            logPoint();
            return new CounterBinding((RelativeLayout) rootView, activityComment, y2Text, y3Text, y8Text);
        }
        // id still holds the lookup that returned null, so the message names the first missing
        // view.
        logPoint();
        String missingId = rootView.getResources().getResourceName(id);
        logPoint();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
