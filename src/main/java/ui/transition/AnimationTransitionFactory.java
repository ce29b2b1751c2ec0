/*
 * Chooses between no transition and one view animation for each loaded resource. An animation
 * plays only when the resource did not come from the memory cache and is the first resource. The
 * three constructors all reduce to an AnimationFactory, which a single AnimationTransition built
 * on first use then holds and reuses for later builds.
 */
package ui.transition;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.load.DataSource;

/**
 * A factory class that produces a single animation instance that will apply the same
 * transition from each view to the freshly loaded content in the view, if it wasn't in the
 * memory cache and is the first resource.
 */
public class AnimationTransitionFactory<R> implements TransitionFactory<R> {

  /**
   * Loads the animation from its resource id through AnimationUtils on each createAnimation call,
   * using the Context it is given.
   */
  public static class ResourceAnimationFactory implements AnimationTransition.AnimationFactory {
    public final int animationId;

    public ResourceAnimationFactory(int animationId) {
      this.animationId = animationId;
    }

    @Override
    public Animation createAnimation(Context context) {
      return AnimationUtils.loadAnimation(context, animationId);
    }
  }

  /**
   * Returns the one Animation instance it was built with on every call and ignores the Context.
   */
  public static class WrappedAnimationFactory implements AnimationTransition.AnimationFactory {
    public final Animation animation;

    public WrappedAnimationFactory(Animation animation) {
      this.animation = animation;
    }

    @Override
    public Animation createAnimation(Context context) {
      return animation;
    }
  }

  public final AnimationTransition.AnimationFactory animationFactory;
  /**
   * Null until the first build that needs an animation, then reused.
   */
  public Transition<R> transition;

  public AnimationTransitionFactory(int animationId) {
    this(new ResourceAnimationFactory(animationId));
  }

  public AnimationTransitionFactory(Animation animation) {
    this(new WrappedAnimationFactory(animation));
  }

  public AnimationTransitionFactory(AnimationTransition.AnimationFactory animationFactory) {
    this.animationFactory = animationFactory;
  }

  @Override
  public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
    // A memory-cache hit, or any load where isFirstResource is false, gives the shared
    // NoTransition. For example, a disk-cache hit with isFirstResource true animates.
    if (dataSource == DataSource.MEMORY_CACHE || !isFirstResource) {
      return NoTransition.get();
    } else {
      return getResourceAnimation();
    }
  }

  /**
   * Lazy creation means every animated build returns the same AnimationTransition object.
   */
  private Transition<R> getResourceAnimation() {
    if (transition == null) {
      transition = new AnimationTransition<>(animationFactory);
    }
    return transition;
  }
}
