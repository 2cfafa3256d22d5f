/*
 * Binds a row of three TextViews, found by ids yf, yg and yh, under an STLinearLayout root. bind
 * runs logTimeStamps before and between lookups and throws with the resource name of the first
 * child missing. getRoot and getRootLayout each call updateState, which moves the instance field
 * state through fixed values before the root is returned.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View binding for a layout with three text views.
 */
public final class TextRowBinding implements ViewBinding {

  /**
   * Threshold for logTimeStamps; static and shared, default 0.
   */
  public static int limit;

  /**
   * Overwritten by updateState: 0 becomes 1006, and any other value becomes 16777216.
   */
  public long state;

  @NonNull
  public final com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout rootLayout;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView messageView;

  public TextRowBinding(
      @NonNull com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout rootLayout,
      @NonNull TextView label,
      @NonNull TextView valueText,
      @NonNull TextView footerText) {
    this.rootLayout = rootLayout;
    this.label = label;
    this.valueText = valueText;
    // Stored under the name messageView though passed in as footerText; it is the view found by
    // R.id.yh.
    this.messageView = footerText;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Two updateState calls per getRoot: from 0, state becomes 1006 here and 16777216 inside
    // getRootLayout.
    updateState();
    return getRootLayout();
  }

  @NonNull
  public static TextRowBinding bind(@NonNull View rootView) {
    logTimeStamps();
    // id holds the view looked up last, so it names the missing one on failure.
    int id;
    missingId: {
      id = R.id.yf;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      logTimeStamps();
      if (label == null) {
        break missingId;
      }

      logTimeStamps();
      id = R.id.yg;
      logTimeStamps();
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      logTimeStamps();
      if (valueText == null) {
        logTimeStamps();
        break missingId;
      }

      id = R.id.yh;
      logTimeStamps();
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        logTimeStamps();
        break missingId;
      }

      // The cast throws ClassCastException if the root is not an STLinearLayout.
      return new TextRowBinding((com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout) rootView, label, valueText,
          footerText);
    }
    // id is still the id of the lookup that returned null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static void logTimeStamps(){
    int l = TextRowBinding.limit;
    String s = ":";
    Integer[] arr = new Integer[3];
    arr[0] = 1;
    arr[1] = 2;
    arr[2] = 3;
    List<Integer> lst0 = Arrays.asList(arr);
    List<Integer> list = new ArrayList<>(lst0);
    Map<Integer,Integer> buffer = new HashMap<>();

    for(int i = 0; i < list.size(); i++){
      // Keys are 0, 1 and 2, so k % 3 equals k in the loop below.
      buffer.put(i, i * 10);
    }
    Date time = new Date();

    // hh gives the hour on a 12-hour clock.
    SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd " + s + "hh:mm:ss");

    Set<Integer> keys = buffer.keySet();
    for(Integer k : keys){
      // One log line per key whose remainder exceeds limit: limit 0 logs twice (keys 1 and 2),
      // limit 1 logs once, limit 2 or more never logs, and a negative limit logs three times.
      if(k % 3 > l){
        DebugLog.Logger2.log("time:" + df.format(time));
      }
    }
  }

  public final void updateState(){
    // 610 + 396 = 1006, set only when state is 0; every other value resets to 16777216.
    if(state == 0L){
      state = 610L;
      state += 396L;
    }else{
      state = 16777216L;
    }

    LinkedList<String> strList = new LinkedList<>();
    strList.add("apple");
    strList.add("orange");
    strList.add("banana");
    strList.add("pear");
    if(strList.isEmpty()){
      return;
    }else{
      for(int i = 0; i < strList.size(); i++){
        // The list holds four fruit names but not the word fruit, so the doubling steps do not run
        // and state keeps the value set above.
        if(strList.contains("fruit")){
          state = (long) (state * 2548);
          state = (long) (state * 2);
          break;
        }
      }
      strList.clear();
    }
  }

  @NonNull
  public com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout getRootLayout() {
    updateState();
    return rootLayout;
  }
}
