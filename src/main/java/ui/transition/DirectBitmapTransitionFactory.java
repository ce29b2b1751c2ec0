/*
 * Bitmap-to-bitmap case of BitmapTransitionFactory, whose conversion is the identity.
 */
package ui.transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class DirectBitmapTransitionFactory
    extends BitmapTransitionFactory<Bitmap> {
  public DirectBitmapTransitionFactory(@NonNull ui.transition.TransitionFactory<Drawable> drawableFactory) {
    super(drawableFactory);
  }

  @NonNull
  @Override
  public Bitmap toBitmap(@NonNull Bitmap resource) {
    // Returns the same Bitmap instance with no copy or conversion.
    return resource;
  }
}
