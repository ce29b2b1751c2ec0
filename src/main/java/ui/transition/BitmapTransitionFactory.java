/*
 * Adapts a Drawable transition factory to any resource type that a subclass can turn into a
 * Bitmap. build asks the wrapped factory which transition applies, then wraps the result. At
 * transition time the resource becomes a BitmapDrawable and is handed to the Drawable transition.
 */
package ui.transition;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;

/**
 * Factory class for creating {@link Transition} instances that show a resource as a
 * {@link BitmapDrawable} through a drawable transition.
 */
public abstract class BitmapTransitionFactory<R> implements ui.transition.TransitionFactory<R> {
  public final ui.transition.TransitionFactory<Drawable> drawableFactory;

  public BitmapTransitionFactory(ui.transition.TransitionFactory<Drawable> drawableFactory) {
    this.drawableFactory = drawableFactory;
  }

  @Override
  public ui.transition.Transition<R> build(DataSource dataSource, boolean isFirstResource) {
    // Leaves the choice of transition, including NoTransition, to the drawable factory, but always
    // returns a new wrapper.
    ui.transition.Transition<Drawable> transition = drawableFactory.build(dataSource, isFirstResource);
    return new BitmapDrawableTransition(transition);
  }

  /** Converts the given resource to a {@link Bitmap}. */
  public abstract Bitmap toBitmap(R resource);

  public final class BitmapDrawableTransition implements ui.transition.Transition<R> {
    public final ui.transition.Transition<Drawable> drawableTransition;

    public BitmapDrawableTransition(ui.transition.Transition<Drawable> drawableTransition) {
      this.drawableTransition = drawableTransition;
    }

    @Override
    public boolean transition(R data, ViewAdapter adapter) {
      View view = adapter.getView();
      Resources resources = view.getResources();
      // Builds the drawable with the view's Resources so the bitmap takes the display density.
      // toBitmap runs even when the inner transition is NoTransition.
      BitmapDrawable drawable = new BitmapDrawable(resources, toBitmap(data));
      // Passes back the inner result, so a NoTransition inside makes this return false.
      return drawableTransition.transition(drawable, adapter);
    }
  }
}
