/*
 * Inflates or binds a host layout that holds a nested card and a fragment container, and exposes
 * both as fields. inflate always inflates without attaching, adds the root to the parent itself
 * when asked, and then hands the root to bind. bind wraps the first child in a ScoreCardBinding,
 * so a missing child inside that card fails there. getRoot and getRootLayout each run adjustSize,
 * which rewrites the instance field sizeValue.
 */
package app.ui.binding;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import app.log.Logger2;

public final class FragmentHostBinding implements ViewBinding {
  @NonNull
  public final STBlockFrameLayout rootLayout;

  @NonNull
  public final ScoreCardBinding commonTitleLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  public int sizeValue;
  public static short statusFlags;

  public FragmentHostBinding(@NonNull STBlockFrameLayout rootLayout,
      @NonNull ScoreCardBinding innerBinding,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootLayout = rootLayout;
    this.commonTitleLayout = innerBinding;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public STBlockFrameLayout getRootLayout() {
    adjustSize();
    return rootLayout;
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
    logStatus();
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; when attachToParent is true, the
    // addView call then needs a non-null parent.
    View root = inflater.inflate(R.layout.e6, parent, false);
    if (attachToParent) {
      logStatus();
      parent.addView(root);
    }
    logStatus();
    return bind(root);
  }

  @NonNull
  public static FragmentHostBinding bind(@NonNull View rootView) {
    int id;
    logStatus();
    logStatus();
    id = R.id.fv;
    View innerBinding = ViewBindings.findChildViewById(rootView, id);
    if (innerBinding != null) {
      // The nested card is bound before the container lookup, so a missing view inside the card
      // throws first.
      ScoreCardBinding binding = ScoreCardBinding.bind(innerBinding);
      logStatus();
      logStatus();
      id = R.id.ty;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer != null) {
        return new FragmentHostBinding((STBlockFrameLayout) rootView, binding, fragmentContainer);
      }
    }

    logStatus();
    String resName = rootView.getResources().getResourceName(id);
    logStatus();
    throw new NullPointerException("Missing required view with ID: ".concat(resName));
  }

  public final void adjustSize() {
    Point p = new Point(200, 100);
    // sizeValue starts at 200 on the first call and 100 on later calls, and neither is above 1200.
    // The loop and the 10000 assignment therefore always run, and every call logs 10000.
    if (sizeValue == 0) {
      sizeValue = p.x;
    }else{
      sizeValue = p.y;
    }
    if (sizeValue > 1200) {
      return;
    }
    for (int m = 0; m < 3; m++) {
      sizeValue = m+10;
    }
    if (sizeValue < 2000){
      sizeValue = 10000;
    }
    Logger2.logValue(sizeValue);
  }

  public static void logStatus() {
    short flags = statusFlags;
    // A value masked by 0xf0 is a multiple of 16 and never equals 1. flags & 0x30 is at most 0x30,
    // which is below 0x90, so every call returns here before logging.
    if ((flags & 0xf0) == 1){
      return;
    }
    short res = (short) (flags & 0x30);
    if (res < 0x90){
      return;
    }
    String resStat = "st:"+res;
    Logger2.logMessage(resStat);
  }

  @NonNull
  @Override
  public View getRoot() {
    adjustSize();
    return getRootLayout();
  }
}
