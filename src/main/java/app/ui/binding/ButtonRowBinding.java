/*
 * Binds the three children of a row layout (a Button, an ImageView and a TextView) to final
 * fields, so callers reach them without their own lookups. inflate builds the layout, optionally
 * adds it to a parent, and hands the root to bind. bind looks each child up by id and stops at the
 * first one absent, throwing with that view's resource name. The static origin field feeds
 * logOrigin, which bind and inflate call between their steps. The instance flag enabled gates
 * logPointMovement, which getRoot and getRootLayout both run before returning the root.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

/**
 * View binding for a row with a button, an icon and a label.
 */
public final class ButtonRowBinding implements ViewBinding {
  /**
   * Starting coordinate for logOrigin; being static, it is shared by every instance and every bind
   * call.
   */
  public static int origin = 0;

  /**
   * Defaults to false, in which case logPointMovement returns at once and getRoot logs nothing.
   */
  public boolean enabled;

  @NonNull
  public final STBlockFrameLayout rootLayout;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  public ButtonRowBinding(
          @NonNull STBlockFrameLayout rootLayout,
          @NonNull Button button,
          @NonNull ImageView icon,
          @NonNull TextView label) {
    this.rootLayout = rootLayout;
    this.button = button;
    this.icon = icon;
    this.label = label;
  }

  @Override
  @NonNull
  public View getRoot() {
    // getRootLayout runs logPointMovement again, so with enabled true one getRoot call logs twice.
    logPointMovement();
    return getRootLayout();
  }

  @NonNull
  public static ButtonRowBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so it names the missing one on failure.
    int id;
    missingId: {
      id = R.id.vc;
      Button button = ViewBindings.findChildViewById(rootView, id);
      logOrigin();
      if (button == null) {
        logOrigin();
        break missingId;
      }

      id = R.id.vd;
      logOrigin();
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      logOrigin();
      if (icon == null) {
        break missingId;
      }

      id = R.id.ve;
      logOrigin();
      TextView label = ViewBindings.findChildViewById(rootView, id);
      logOrigin();
      if (label == null) {
        logOrigin();
        break missingId;
      }

      // The cast assumes the root view is an STBlockFrameLayout; any other root type throws
      // ClassCastException here, after all three children were found.
      return new ButtonRowBinding((STBlockFrameLayout) rootView, button, icon, label);
    }
    // Reached only through a break, with id still set to the lookup that returned null;
    // getResourceName turns it into the full resource name used in the message.
    String missingId = (rootView.getResources().getResourceName(id));
    logOrigin();
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ButtonRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    logOrigin();
    // attachToRoot is false here, so the inflater only uses parent for layout params and the
    // explicit addView below does the attaching. When attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.gl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    logOrigin();
    return bind(root);
  }

  public static void logOrigin(){
    // Each outer pass adds 1 + 1 to x and 1 + 1 to y, so after two passes both are origin + 4;
    // with origin 0 the log reads Point x:4, y:4.
    android.graphics.Point pt = new android.graphics.Point(origin, origin);
    int x = pt.x;
    int y = pt.y;
    for(int i =0; i < 2; i++){
      for(int j =0; j < 3; j++){
        switch(j){
          case 0: {x += j+1;break;}
          case 1: {y++;break;}
          case 2: {x++;y++;break;}
          default:{break;}
        }
      }
    }
    DebugLog.Logger2.log("Point x:" + x + ", y:" + y);
  }

  public final void logPointMovement(){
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
      // item % 1 is 0 for every int, and item % 10 is at most 9 for these positive values, so
      // neither branch changes pt and the log reads pt.x:500, pt.y:500.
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
  public STBlockFrameLayout getRootLayout() {
    logPointMovement();
    return rootLayout;
  }
}
