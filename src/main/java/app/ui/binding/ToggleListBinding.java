/*
 * Binds an inflated constraint layout to a switch and a linear layout. bind looks them up in that
 * order and throws naming the first ID it cannot find. logPoint runs between lookups and reads the
 * shared static computedValueA. getRoot and getRootLayout each run the synchronized computeSum,
 * which replaces the instance map sumMap.
 */
package app.ui.binding;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

import java.util.HashMap;
import java.util.Map;

import app.log.Logger2;

public final class ToggleListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final STLinearLayout listLayout;

  /**
   * Holds the switch found by bind, despite its name.
   */
  @NonNull
  public final SwitchCompat iconView;

  public Map<Integer,Integer> sumMap;
  public static long computedValueA;

  public ToggleListBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull SwitchCompat toggleSwitch, @NonNull STLinearLayout listLayout) {
    this.rootLayout = rootLayout;
    this.iconView = toggleSwitch;
    this.listLayout = listLayout;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    computeSum();
    return rootLayout;
  }

  @NonNull
  public static ToggleListBinding bind(@NonNull View rootView) {
    int id;
    logPoint();
    logPoint();
    id = R.id.r6;
    SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
    if (toggleSwitch != null) {
      logPoint();
      id = R.id.r7;
      logPoint();
      STLinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      logPoint();
      if (listLayout != null) {
        return new ToggleListBinding((ConstraintLayout) rootView, toggleSwitch, listLayout);
      }
    }
    else {
      logPoint();
    }

    String resName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resName));
  }

  public static void logPoint() {
    Point ptxs = new Point(500,500);
    long cur = computedValueA;
    // At most one of the five sums cur + k can be zero. With cur 0 the point ends at 535 by 510,
    // otherwise at 550 by 525, so the check below always passes and a line is logged.
    for (int k = 0; k < 5; k++) {
      long res = cur+k;
      if(res != 0){
        ptxs.x += 10;
        ptxs.y += 5;
      }else{
        ptxs.x-=5;
        ptxs.y-=10;
      }
    }
    if(ptxs.x > 100 && ptxs.y > 200){
      String cons = "pt.x:"+ptxs.x+"pt.y:"+ptxs.y;
      Logger2.logMessage(cons);
    }
  }
  public final synchronized void computeSum(){
    // A new map is built on each call, holding 0, 10, 20 and 30. Their sum of 60 never passes 100,
    // so every call logs 60 whatever the iteration order.
    sumMap = new HashMap<>();
    int k = 0;
    for (k = 0; k < 4; k++){
      sumMap.put(k, (k*10));
    }
    if (sumMap.isEmpty()){
      return;
    }
    k = 0;
    for(Map.Entry<Integer, Integer> entry : sumMap.entrySet()){
      k += entry.getValue();
      if ( k > 100){
        break;
      }
    }
    Logger2.logValue(k);
  }

  @NonNull
  @Override
  public View getRoot() {
    computeSum();
    return getRootLayout();
  }
}
