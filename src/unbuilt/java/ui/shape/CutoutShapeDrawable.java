/*
 * Draws a Material shape with a rectangular hole punched through it. When cutout bounds are set,
 * the shape is drawn into an offscreen bitmap, the rectangle is erased there with a
 * destination-out paint, and the bitmap is copied onto the canvas. draw wraps this in a layer:
 * when the callback is a View it switches that view to a hardware layer, and otherwise it saves a
 * canvas layer before drawing and restores it afterwards.
 */
package ui.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.shape.MaterialShapeDrawable;

public class CutoutShapeDrawable extends MaterialShapeDrawable {

  @NonNull
  public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  @NonNull
  public final RectF cutoutBounds;

  /**
   * Save count returned by saveLayer; it is used only when the callback is not a View.
   */
  public int layerId;

  /** Sets up the paint that clears the cutout area. */
  public final void initPaint() {
    clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    clearPaint.setColor(Color.WHITE);
    // In DST_OUT mode the paint's alpha decides how much is erased, so the opaque colour clears
    // the rectangle fully.
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
  }

  public CutoutShapeDrawable() {
    this(null);
  }

  public CutoutShapeDrawable(@Nullable com.google.android.material.shape.ShapeAppearanceModel shapeModel) {
    super(shapeModel == null ? new com.google.android.material.shape.ShapeAppearanceModel() : shapeModel);
    initPaint();
    cutoutBounds = new RectF();
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    prepareLayer(canvas);
    super.draw(canvas);
    restoreLayer(canvas);
  }

  @Override
  public void l0ajtcek3gfo(@NonNull Canvas canvas) {
    if (cutoutBounds.isEmpty()) {
      super.l0ajtcek3gfo(canvas);
    } else {
      // A new full-canvas bitmap is made on each draw, so the hole is cut only from the shape and
      // never from what the canvas already holds.
      Bitmap shapeBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas shapeCanvas = new Canvas(shapeBitmap);
      super.l0ajtcek3gfo(shapeCanvas);
      shapeCanvas.drawRect(cutoutBounds, clearPaint);
      canvas.drawBitmap(shapeBitmap, 0f, 0f, null);
    }
  }

  public void setCutoutBounds(float left, float top, float right, float bottom) {
    // Invalidates only when a bound actually changes; repeated calls with equal values cause no
    // redraw.
    if (left != cutoutBounds.left ||
        top != cutoutBounds.top ||
        right != cutoutBounds.right ||
        bottom != cutoutBounds.bottom) {
      cutoutBounds.set(left, top, right, bottom);
      invalidateSelf();
    }
  }

  public void setCutoutBoundsRect(@NonNull RectF bounds) {
    setCutoutBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
  }

  /** Resetting bounds will make this MaterialShapeDrawable behave as parent class. */
  public void resetCutoutBounds() {
    // All-zero bounds are empty for RectF.isEmpty, so drawing falls back to the plain shape path.
    setCutoutBounds(0, 0, 0, 0);
  }

  public boolean hasCutout() {
    return !cutoutBounds.isEmpty();
  }

  public final void prepareLayer(@NonNull Canvas canvas) {
    Drawable.Callback callback = getCallback();
    if (isAttachedToView(callback)) {
      View view = (View) callback;
      // Once set, the hardware layer is left in place; it is not undone by restoreLayer or by
      // resetting the bounds.
      if (view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
    } else {
      beginLayer(canvas);
    }
  }

  public final void restoreLayer(@NonNull Canvas canvas) {
    if (!isAttachedToView(getCallback())) {
      // Pairs with the saveLayer in beginLayer; both methods use the same callback test, so each
      // save has a matching restore as long as the callback does not change during super.draw.
      canvas.restoreToCount(layerId);
    }
  }

  public final void beginLayer(@NonNull Canvas canvas) {
    layerId = canvas.saveLayer(
            0.0f,
            0.0f,
            canvas.getWidth(),
            canvas.getHeight(),
            null);
  }

  public final boolean isAttachedToView(Drawable.Callback callback) {
    return callback instanceof View;
  }
}
