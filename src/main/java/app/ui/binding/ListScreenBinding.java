/*
 * Binds a list screen: three STLinearLayouts (root, content, side), a LottieAnimationView, a
 * footer RelativeLayout, an empty-state TextView, a ListView, and two included layouts. The
 * included layouts are wrapped in their own bindings, ToggleListBinding for the header and
 * ScoreCardBinding for the title bar. inflate builds layout fc and passes its root to bind, which
 * finds each child in order and throws with the resource name of the first one absent. Each
 * included view is handed to its binding's bind as soon as it is found. The static baseHeight
 * drives logHeight, called throughout binding, and the instance counter total grows through
 * accumulateValue each time the root is read.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;

/**
 * View binding for a screen with a list, an animation and included header and title layouts.
 */
public final class ListScreenBinding implements ViewBinding {

  /**
   * Read by logHeight; only a value of -114 makes it log anything.
   */
  public static long baseHeight;

  /**
   * Running sum updated by accumulateValue; starts at 0 and rises by 10 per call.
   */
  public long total;

  @NonNull
  public final com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout rootLayout;

  @NonNull
  public final ToggleListBinding header;

  @NonNull
  public final com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout contentLayout;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout sideLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ScoreCardBinding titleBar;

  public ListScreenBinding(
      @NonNull com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout rootLayout,
      @NonNull ToggleListBinding header,
      @NonNull com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout contentLayout,
      @NonNull LottieAnimationView animation, @NonNull RelativeLayout footerLayout,
      @NonNull TextView emptyText,
      @NonNull com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout sideLayout, @NonNull ListView listView,
      @NonNull ScoreCardBinding titleBar) {
    this.rootLayout = rootLayout;
    this.header = header;
    this.contentLayout = contentLayout;
    this.animation = animation;
    this.footerLayout = footerLayout;
    this.emptyText = emptyText;
    this.sideLayout = sideLayout;
    this.listView = listView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    // getRootLayout calls accumulateValue too, so each getRoot raises total by 20.
    this.accumulateValue();
    return getRootLayout();
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so it names the missing one on failure.
    int id;
    missingId: {
      logHeight();
      logHeight();
      id = R.id.kt;
      View header = ViewBindings.findChildViewById(rootView, id);
      logHeight();
      // A missing header skips to the throw with id still R.id.kt. A present one is bound at once,
      // so ToggleListBinding.bind runs before any later lookup.
      if (header != null) {
        ToggleListBinding binding_header = ToggleListBinding.bind(header);
        id = R.id.ob;
        logHeight();
        com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout == null) {
          break missingId;
        }

        id = R.id.oe;
        logHeight();
        LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
        if (animation == null) {
          logHeight();
          break missingId;
        }

        logHeight();
        id = R.id.of;
        logHeight();
        RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
        if (footerLayout == null) {
          break missingId;
        }

        logHeight();
        id = R.id.og;
        logHeight();
        TextView emptyText = ViewBindings.findChildViewById(rootView, id);
        if (emptyText == null) {
          logHeight();
          break missingId;
        }

        id = R.id.r3;
        logHeight();
        com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout sideManagerLayout = ViewBindings.findChildViewById(rootView, id);
        if (sideManagerLayout == null) {
          logHeight();
          break missingId;
        }

        id = R.id.r4;
        ListView listView = ViewBindings.findChildViewById(rootView, id);
        if (listView == null) {
          logHeight();
          break missingId;
        }

        logHeight();
        id = com.belrivex.scanner.R.id.title;
        logHeight();
        View titleBar = ViewBindings.findChildViewById(rootView, id);
        logHeight();
        // Same pattern as the header: if the title view is absent, control drops to the throw with
        // id R.id.title; otherwise it is wrapped in a ScoreCardBinding.
        if (titleBar != null) {
          ScoreCardBinding binding_titleBar = ScoreCardBinding.bind(titleBar);

          // The root is cast to STLinearLayout; another root type throws ClassCastException only
          // after every child lookup succeeded.
          return new ListScreenBinding((com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout) rootView,
              binding_header, contentLayout, animation, footerLayout, emptyText, sideManagerLayout, listView,
              binding_titleBar);
        }
        logHeight();
      }
    }
    // id holds the lookup that failed, so getResourceName yields that view's full resource name.
    String missingId = (rootView.getResources().getResourceName(id));
    logHeight();
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    logHeight();
    // Without a parent, the view is built detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListScreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so addView below does the attaching; attachToParent true with a null
    // parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fc, parent, false);
    if (attachToParent) {
      logHeight();
      parent.addView(root);

    }
    logHeight();
    return bind(root);
  }

  public static void logHeight(){
    long height = 114;
    // Only baseHeight == -114 makes the sum zero and enters the logging branch.
    if(height + baseHeight != 0){

    }else{
      java.util.List<Integer> beta =  new java.util.ArrayList<Integer>();
      for(int i = 65; i < 68; i++){
        beta.add(i);
      }
      // Traced with baseHeight -114: ix 0 gives 0 + 1 > 0, so height becomes 0; ix 1 gives 0 - 114
      // + 2 = -112, so height drops to -1; ix 2 gives -1 - 114 + 3 = -112, so height drops to -2,
      // and height:-2 is logged.
      for(int ix = 0; ix < beta.size(); ix++){
        if((height + baseHeight + (ix + 1) > 0)){
          height = ix;
        }else{
          height = height -1;
        }
      }
      DebugLog.Logger2.log("height:" + height);
    }
  }

  public final void accumulateValue(){
    long val = this.total;
    java.util.Vector<Integer> vecKey = new java.util.Vector<>();
    vecKey.add(Color.RED);
    vecKey.add(Color.YELLOW);
    vecKey.add(Color.LTGRAY);
    vecKey.add(Color.BLUE);
    // The four colour constants are distinct, so only the RED entry matches and val rises by
    // exactly 10 per call; for example, total 0 becomes 10, then 20 on the next call.
    for(int i = 0; i < vecKey.size(); i++){
      int item = vecKey.get(i);
      if(item == Color.RED){
        val += 10;
      }else if(item == Color.RED){
        val += 20;
      }
    }
    this.total = val;
    DebugLog.Logger2.log("value:" + val);
  }

  @NonNull
  public com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout getRootLayout() {
    this.accumulateValue();
    return rootLayout;
  }
}
