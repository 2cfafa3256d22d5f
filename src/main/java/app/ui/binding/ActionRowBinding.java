/*
 * Binds an already inflated row view to its five required children, a button, two images and two
 * labels, and exposes them as public final fields. The static bind looks each child up in a fixed
 * order and throws as soon as one is missing. logWidth is called between lookups and reads the
 * shared static widthSeed. getRoot and getRootLayout both pass through the empty prepareLayout
 * before returning the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger2;

public final class ActionRowBinding implements ViewBinding {
  @NonNull
  public final STLinearLayout rootView;

  @NonNull
  public final Button activeView;

  @NonNull
  public final TextView descView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView inactiveView;

  public static long widthSeed;

  /**
   * The parameter order differs from the field names: firstIcon becomes iconView, secondIcon
   * becomes inactiveView, firstLabel becomes descView and secondLabel becomes titleView.
   */
  public ActionRowBinding(@NonNull STLinearLayout rootLayout, @NonNull Button actionButton,
      @NonNull ImageView firstIcon, @NonNull ImageView secondIcon,
      @NonNull TextView firstLabel,
      @NonNull TextView secondLabel) {
    this.rootView = rootLayout;
    this.activeView = actionButton;
    this.iconView = firstIcon;
    this.inactiveView = secondIcon;
    this.descView = firstLabel;
    this.titleView = secondLabel;
  }


  @NonNull
  public STLinearLayout getRootLayout() {
    prepareLayout();
    return rootView;
  }

  @NonNull
  public static ActionRowBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so when a branch fails the exception below names the
    // missing child.
    int id;
    logWidth();
    id = R.id.ez;
    Button actionButton = ViewBindings.findChildViewById(rootView, id);
    if (actionButton != null) {
      logWidth();
      id = R.id.m5;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      logWidth();
      if (firstIcon != null) {
        id = R.id.m6;
        ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
        if (secondIcon != null) {
          id = R.id.y1;
          logWidth();
          TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
          logWidth();
          if (firstLabel != null) {
            id = R.id.yx;
            logWidth();
            TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
            logWidth();
            if (secondLabel != null) {
              // The root itself is cast to STLinearLayout, so a root of another type throws
              // ClassCastException even when all five children exist.
              return new ActionRowBinding((STLinearLayout) rootView, actionButton, firstIcon,
                  secondIcon,  firstLabel, secondLabel);
            }
          }
        }
        else {
          logWidth();
        }
      }
      else {
        logWidth();
      }
    }
    else {
      logWidth();
    }

    logWidth();
    String resName = rootView.getResources().getResourceName(id);
    logWidth();
    throw new NullPointerException("Missing required view with ID: ".concat(resName));
  }

  public static void logWidth() {
    long seed = widthSeed;
    // Only a seed from -199 to 199 gets past this check; any larger magnitude returns without
    // logging.
    if ((seed/200) != 0){
      return;
    }
    List<Integer> maybe = new ArrayList<>();
    for(int l = 65; l<68; l++){
      maybe.add(l);
    }
    long w = 200;
    for(int xx = 0; xx < maybe.size();xx++) {
      // Counts down for each index whose quotient by seed + 1 is zero and up otherwise. With seed
      // 0, w goes 199, 200, 201 and logs width:201; with seed 5, all three quotients are zero and
      // w ends at 197.
      if (!(( xx /( seed + 1 )) != 0)) {
        w = w-1;
      }else{
          w+=1;
      }
    }
    String out = "width:"+w;
    Logger2.logMessage(out);
  }

  public final void prepareLayout(){

  }

  @NonNull
  @Override
  public View getRoot() {
    prepareLayout();
    return getRootLayout();
  }
}
