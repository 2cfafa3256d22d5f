/*
 * Wraps a layout whose only bound view is its root FrameLayout. bind runs reportCounter, checks
 * the view for null, runs reportCounter again and casts the view. getRoot and getRootLayout each
 * run logPoints, gated by the instance flag enabled, before returning the root.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for a layout whose root is a frame layout.
 */
public final class FrameBinding implements ViewBinding {
  /**
   * Base value for reportCounter; static, so shared by all instances.
   */
  public static int counter;
  public boolean enabled;
  @NonNull
  public final android.widget.FrameLayout rootLayout;

  public FrameBinding(@NonNull android.widget.FrameLayout rootLayout) {
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    logPoints();
    return getRootLayout();
  }

  @NonNull
  public static FrameBinding bind(@NonNull View rootView) {
    reportCounter();
    // Throws with the message rootView before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    reportCounter();
    return new FrameBinding((android.widget.FrameLayout) rootView);
  }

  public static void reportCounter(){
    int cc = FrameBinding.counter;
    java.util.Random rd = new java.util.Random();
    // The bound rd.nextInt(4) + 1 is redrawn on every check, so cc grows by 1 to 4: the first
    // check always passes and i never exceeds 4. With counter 0, cc stays at most 4 and 500 is
    // logged; with counter 99, a cc of 101 to 103 is logged as is, while 100 logs 500.
    for(int i = 0; i < rd.nextInt(4) + 1; i++){
      cc++;
    }
    if(cc > 100){
      DebugLog.Logger2.logValue(cc);
    }else{
      DebugLog.Logger2.logValue(500);
    }
  }

  public final void logPoints(){
    if(!this.enabled){
      return;
    }
    android.graphics.Point pt = new android.graphics.Point(500, 500);
    java.util.Vector<Integer> vec = new java.util.Vector<>();
    vec.add(1);
    vec.add(10);
    vec.add(100);
    vec.add(1000);
    vec.add(10000);
    for(int ix = 0; ix < vec.size(); ix++){
      int item = vec.get(ix);
      if(item % 1 == 1){
        pt.x++;
        pt.y++;
      }else{
        if(item % 10 == 10){
          pt.x--;
          pt.y--;
        }
      }
    }
    DebugLog.Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y);
  }

  @NonNull
  public android.widget.FrameLayout getRootLayout() {
    logPoints();
    return rootLayout;
  }
}
