package ui.shape;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

/** Sets up the end icon of a text field: its drawable and what tapping it does. */
public abstract class EndIconDelegate {
  @NonNull
  protected final TextInputLayout textInputLayout;

  @DrawableRes
  protected final int endIconDrawableRes;

  protected EndIconDelegate(@NonNull TextInputLayout textInputLayout, @DrawableRes int endIconDrawableRes) {
    this.textInputLayout = textInputLayout;
    this.endIconDrawableRes = endIconDrawableRes;
  }

  /** Applies the icon and its actions to the text field. */
  public abstract void apply();
}
