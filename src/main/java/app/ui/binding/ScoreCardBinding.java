/*
 * Binds an inflated relative layout to four required children: an icon, two frame layouts and a
 * title label. bind looks them up in the order icon, content, title, footer, and keeps the current
 * ID so the thrown exception names the missing child. logCircle logs only while the static
 * loggingEnabled flag is set. getRoot and getRootLayout both run updateScore, which rewrites the
 * instance field score.
 */
package app.ui.binding;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import app.log.Logger2;

public final class ScoreCardBinding implements ViewBinding {
  /**
   * Shared by all instances; logCircle returns at once while this is false.
   */
  public static boolean loggingEnabled;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final STBlockFrameLayout contentLayout;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final STBlockFrameLayout footerLayout;

  @NonNull
  public final TextView titleView;

  public long score;

  public ScoreCardBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView iconView, @NonNull STBlockFrameLayout contentLayout,
      @NonNull TextView titleView, @NonNull STBlockFrameLayout footerLayout) {
    this.rootLayout = rootLayout;
    this.iconView = iconView;
    this.contentLayout = contentLayout;
    this.titleView = titleView;
    this.footerLayout = footerLayout;
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    updateScore();
    return rootLayout;
  }

  @NonNull
  public static ScoreCardBinding bind(@NonNull View rootView) {
    int id;
    id = R.id.eo;
    final ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.eo);
    logCircle();
    if (iconView != null) {
      id = R.id.fz;
      logCircle();
      // The frame layouts are cast to STBlockFrameLayout here and the root to RelativeLayout on
      // return, so a view of another type throws ClassCastException.
      final STBlockFrameLayout contentLayout = (STBlockFrameLayout) ViewBindings.findChildViewById(rootView, R.id.fz);
      if (contentLayout != null) {
        id = com.belrivex.scanner.R.id.title;
        logCircle();
        final TextView titleView = ViewBindings.findChildViewById(rootView, id);
        if (titleView != null) {
          logCircle();
          id = R.id.za;
          final STBlockFrameLayout footerLayout = (STBlockFrameLayout) ViewBindings.findChildViewById(rootView, R.id.za);
          if (footerLayout != null) {
            logCircle();
            return new ScoreCardBinding((RelativeLayout) rootView, iconView, contentLayout, titleView, footerLayout);
          }
          logCircle();
        }
      }
      else {
        logCircle();
      }
    } else {
      logCircle();
    }

    logCircle();
    String resName = rootView.getResources().getResourceName(id);
    logCircle();
    throw new NullPointerException("Missing required view with ID: ".concat(resName));
  }

  public static void logCircle() {
    if (!loggingEnabled){
      return;
    }
    int dec = 200;
    int nec = 200;
    // Index 1 adds to nec and the other three indexes add to dec, giving 230 times 210, so the
    // message is always circle:48300.
    for (int j =0; j <4;j++){
      if ((j & 0xff) == 1){
        nec+=10;
      }else{
        dec+=10;
      }
    }
    String result = ("circle:"+(dec*nec));
    Logger2.logMessage(result);
  }

  public final void updateScore(){
    long j = score;
    int[] multipleddd = {Color.RED,Color.WHITE,Color.CYAN,Color.LTGRAY};
    // Applies the four steps in array order, which works out to (score - 10) * 30 + 40. Score 0
    // becomes -260, and because getRoot runs this twice, a score of 0 ends at -8060.
    for (int i = 0; i<4; i++){
      int k = multipleddd[i];
      switch(k){
        case Color.RED:
          j+=10;
          break;
        case Color.WHITE:
          j-=20;
          break;
        case Color.CYAN:
          j*=30;
          break;
        case Color.LTGRAY:
          j+=40;
          break;
      }
    }
    score = j;
  }

  @NonNull
  @Override
  public View getRoot() {
    updateScore();
    return getRootLayout();
  }
}
