/*
 * Binds a ConstraintLayout root into one object holding a list view, wrapped by RadioGroupBinding,
 * and a ViewPager. inflate builds the tree and passes it to bind, which looks up the two children
 * in order and throws a NullPointerException naming the first missing id. getRoot and
 * getRootLayout log a date through logDate. inflate and bind log a value derived from the static
 * radius through logRadius.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import app.log.DebugLog;

import com.belrivex.scanner.R;

import java.util.Calendar;
import java.util.Date;

public final class PagerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Built from the view under R.id.zk through RadioGroupBinding.bind.
     */
    @NonNull
    public final RadioGroupBinding listBinding;

    @NonNull
    public final ViewPager pager;

    public PagerBinding(@NonNull ConstraintLayout rootLayout, @NonNull RadioGroupBinding listBinding,
            @NonNull ViewPager pager) {
        this.rootLayout = rootLayout;
        this.listBinding = listBinding;
        this.pager = pager;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        logDate();
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Logs here and again inside getRootLayout, so each getRoot call logs the date twice.
        logDate();
        return getRootLayout();
    }

    public static float radius;
    public int baseValue;

    public final void logDate() {
        int timeZone = baseValue;
        Calendar calendar = Calendar.getInstance();
        int strNewYoYo = calendar.get(Calendar.YEAR);
        int strNewMonth = calendar.get(Calendar.MONTH);
        int days = calendar.get(Calendar.DAY_OF_MONTH);

        String strRet = "";
        // baseValue * 4069 is multiplied in int arithmetic, which wraps on overflow, before being
        // widened to compare with the millisecond clock. The true branch logs year, month and day.
        // Here Calendar.MONTH is not adjusted, so the month runs 0 to 11. The other branch logs
        // the current epoch time in milliseconds.
        if (timeZone * 4069 < System.currentTimeMillis()) {
            strRet = String.format("%d-%d-%d", strNewYoYo, strNewMonth, days);
        } else {
            Date date = new Date();
            long currentTime = date.getTime();
            strRet = String.format("%d", currentTime);
        }
        DebugLog.logText(strRet);
    }

    public static void logRadius() {
        float currentValue = radius;
        float updateValue;
        // The float is widened to double for the comparison with 5.68. At the default radius of 0
        // the logged value is 80.0, and a radius of 6 logs 12.0.
        if (currentValue > 5.68) {
            updateValue = currentValue * 2.0f;
        } else {
            updateValue = currentValue + 80.0f;
        }
        DebugLog.logText("newRadius:" + updateValue);
    }

    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
        logRadius();
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is not attached during inflation. It is added only when attachToParent is true,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.dm, parent, false);
        logRadius();
        if (attachToParent) {
            logRadius();
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerBinding bind(@NonNull View rootView) {
        logRadius();
        int id;
        // Leaving this block means a required child view is missing.
        missing_id: {
            id = R.id.zk;
            // The list child is wrapped only after its null check. If it is missing, id still
            // names it for the exception message.
            View listView = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (listView == null) {
                break missing_id;
            }
            logRadius();
            RadioGroupBinding listBinding = RadioGroupBinding.bind(listView);
            logRadius();
            id = R.id.a0b;
            ViewPager pager = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (pager == null) {
                logRadius();
                break missing_id;
            }
            // The cast to ConstraintLayout happens only after both children are found. A root of
            // the wrong type therefore fails with ClassCastException only when no child is
            // missing.
            return new PagerBinding((ConstraintLayout) rootView, listBinding, pager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
