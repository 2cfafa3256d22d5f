/*
 * Sets a TextInputLayout's end icon to the given drawable with no click or long-click handling.
 * Passing null removes any listeners that an earlier delegate installed.
 */
package ui.shape;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

public class ClearEndIconDelegate extends EndIconDelegate {

  public ClearEndIconDelegate(
    @NonNull TextInputLayout textInputLayout,
    @DrawableRes int endIconDrawableRes
  ) { super(textInputLayout, endIconDrawableRes); }

  @Override
  public void apply() {
    textInputLayout.setEndIconDrawable(endIconDrawableRes);
    textInputLayout.setEndIconOnClickListener(null);
    textInputLayout.setEndIconOnLongClickListener(null);
  }
}
