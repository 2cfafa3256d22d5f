/*
 * Inflates or binds a card whose root frame layout holds one nested title bar, bound through
 * TitleBarBinding. The root is stored in both rootLayout and contentLayout, so the two fields
 * refer to the same view. logGreeting runs around each step of inflate and bind and writes the
 * same fixed message every time. getRoot and getRootLayout each run computeTotal, which grows the
 * instance field total.
 */
package app.ui.binding;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import java.util.List;
import java.util.Vector;

import app.log.Logger2;

public final class NameCardBinding implements ViewBinding {
  @NonNull
  public final STBlockFrameLayout rootLayout;

  @NonNull
  public final TitleBarBinding innerBinding;

  @NonNull
  public final STBlockFrameLayout contentLayout;

  public static int repeatCount;
  public long total;

  public NameCardBinding(@NonNull STBlockFrameLayout rootLayout,
      @NonNull TitleBarBinding innerBinding,
      @NonNull STBlockFrameLayout contentLayout) {
    this.rootLayout = rootLayout;
    this.innerBinding = innerBinding;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public STBlockFrameLayout getRootLayout() {
    computeTotal();
    return rootLayout;
  }

  @NonNull
  public static NameCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    logGreeting();
    // Inflates detached and adds the root by hand when attachToParent is set, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.ef, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    logGreeting();
    return bind(root);
  }

  public static void logGreeting() {
    int v = repeatCount;
    // Caps the loop at three passes, and a negative count skips it. The message is logged once per
    // call whatever the count.
    if (v > 3){
      v = 3;
    }
    for(int i = 0; i < v; i++){
      String stripped = "name is good".replace('a', 'X');
    }
    Logger2.logMessage("name is good");
  }

  @NonNull
  public static NameCardBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets the failing branch record the ID and break out to the shared
    // exception path below.
    missingId: {
      logGreeting();
      View innerBinding = ViewBindings.findChildViewById(rootView, R.id.k6);
      logGreeting();
      if (innerBinding != null) {
        TitleBarBinding binding = TitleBarBinding.bind(innerBinding);
        // The root view itself doubles as the content layout.
        STBlockFrameLayout contentLayout = (STBlockFrameLayout) rootView;
        logGreeting();
        return new NameCardBinding(contentLayout, binding, contentLayout);
      }
      else {
        logGreeting();
        id = R.id.k6;
        break missingId;
      }
    }

    String resName = rootView.getResources().getResourceName(id);
    logGreeting();
    throw new NullPointerException("Missing required view with ID: ".concat(resName));
  }

  public final void computeTotal(){
    long valueOf = total;
    List<Integer> allColors = new Vector<Integer>();
    allColors.add(Color.RED);
    allColors.add(Color.YELLOW);
    allColors.add(Color.LTGRAY);
    allColors.add(Color.BLUE);
    for(Integer cur : allColors) {
      // Only the single RED entry matches, so total rises by 10 per call. getRoot runs this twice,
      // once directly and once through getRootLayout, which takes total from 0 to 20.
      if (cur == Color.RED){
        valueOf += 10;
      }else if (cur == Color.RED) {
        valueOf += 20;
      }
    }
    total = valueOf;
    String text = "value:"+valueOf;
    Logger2.logMessage(text);
  }

  @NonNull
  @Override
  public View getRoot() {
    computeTotal();
    return getRootLayout();
  }
}
