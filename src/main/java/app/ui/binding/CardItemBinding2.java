/*
 * Binds a card item layout's children, an ImageView, a CardView and three TextViews, to final
 * fields, with the root RelativeLayout exposed twice, as rootLayout and as container. inflate
 * builds layout f2, optionally adds it to a parent and passes the root to bind. bind looks each
 * child up in a fixed order and stops at the first one missing, throwing with its resource name.
 * The static origin drives logPoint, called throughout bind and inflate, while the per-instance
 * enabled flag gates logMovement, which runs before getRoot or getRootLayout returns the root.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

/**
 * View binding for a card item with an icon, a title, a time and a detail text.
 */
public final class CardItemBinding2 implements ViewBinding {

  /**
   * Shared by all instances; logPoint starts both coordinates from it.
   */
  public static int origin = 0;

  /**
   * Left false by the constructor, so logMovement does nothing until a caller sets it.
   */
  public boolean enabled;


  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final CardView card;

  /**
   * Same object as rootLayout, since bind passes the root view for both.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  public CardItemBinding2(
      @NonNull RelativeLayout rootLayout,
      @NonNull ImageView icon,
      @NonNull CardView card,
      @NonNull RelativeLayout container,
      @NonNull TextView detailText,
      @NonNull TextView timeText,
      @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.icon = icon;
    this.card = card;
    this.container = container;
    this.detailText = detailText;
    this.timeText = timeText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    // With enabled true this logs once here and once more inside getRootLayout.
    logMovement();
    return getRootLayout();
  }

  @NonNull
  public static CardItemBinding2 bind(@NonNull View rootView) {
    // id holds the view looked up last, so it names the missing one on failure.
    int id;
    logPoint();
    missingId: {
      // Every one of these ids must be present in layout f2.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        logPoint();
        break missingId;
      }

      id = com.belrivex.scanner.R.id.l8;
      logPoint();
      CardView card = ViewBindings.findChildViewById(rootView, id);
      logPoint();
      if (card == null) {
        break missingId;
      }

      // No lookup is made for container: the root itself is reused, and the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      logPoint();
      id = com.belrivex.scanner.R.id.x3;
      logPoint();
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.time;
      logPoint();
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        logPoint();
        break missingId;
      }

      id = R.id.title;
      logPoint();
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      logPoint();
      if (titleText == null) {
        logPoint();
        break missingId;
      }
      logPoint();
      return new CardItemBinding2((RelativeLayout) rootView, icon, card, container, detailText,
          timeText, titleText);
    }
    // id still holds the id whose lookup returned null, for example R.id.time if the time view is
    // absent, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CardItemBinding2 inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and parent only supplies layout params. A
    // true attachToParent needs a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(com.belrivex.scanner.R.layout.f2, parent, false);
    logPoint();
    if (attachToParent) {
      parent.addView(root);
    }
    logPoint();
    return bind(root);
  }

  public static void logPoint(){
    // Per outer pass x gains 2 (case 0 adds j + 1 = 1, case 2 adds 1) and y gains 2, so two passes
    // log origin + 4 for both; origin 0 gives Point x:4, y:4.
    android.graphics.Point pt = new android.graphics.Point(origin, origin);
    int x = pt.x;
    int y = pt.y;
    for(int i =0; i < 2; i++){
      for(int j =0; j < 3; j++){
        switch(j){
        case 0:{x += j+1;break;}
        case 1:{y++;break;}
        case 2:{x++;y++;break;}
        }
      }
    }
    DebugLog.Logger2.log("Point x:" + x + ", y:" + y);
  }

  public final void logMovement(){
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
      // Neither test holds for these values (item % 1 is 0, item % 10 stays below 10), so pt ends
      // at 500, 500 and that is what is logged.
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
  public RelativeLayout getRootLayout() {
    logMovement();
    return rootLayout;
  }
}
