/*
 * Stand-in for androidx.viewbinding (the Android Gradle plugin's view-binding runtime, not served
 * by any registry here): the interface every generated binding class implements.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
