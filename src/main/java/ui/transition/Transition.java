package ui.transition;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Represents an animation to transition from one {@link android.graphics.drawable.Drawable} to
 * another when loading a new resource.
 */
public interface Transition<R> {
  /**
   * An adapter that allows {@link Transition} implementations to manipulate the {@link
   * android.view.View} they are to be applied to.
   */
  interface ViewAdapter {
    /** Returns the view that the object wishes to manipulate. */
    View getView();

    /**
     * Should return the <b>current</b> {@link android.graphics.drawable.Drawable} in the {@link
     * android.widget.ImageView} or null if there isn't one.
     */
    @Nullable
    Drawable getCurrentDrawable();

    /**
     * Should replace any current {@link android.graphics.drawable.Drawable} in the underlying
     * {@link android.widget.ImageView} with the given {@link android.graphics.drawable.Drawable}.
     */
    void setDrawable(Drawable drawable);
  }

  /**
   * Returns true if this object updated the view (including the current image), returns false if
   * the view is still showing the current image. Note - returning true does not mean that there
   * was a *visual* transition, just that the image was *actually* transitioned.
   */
  boolean transition(R current, ViewAdapter adapter);
}
