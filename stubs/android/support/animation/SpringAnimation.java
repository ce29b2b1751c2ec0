// Stand-in for android.support.animation (support-dynamic-animation 28): not served here.
package android.support.animation;

import android.view.View;

/**
 * Moves a view property to the spring's rest position, one step per animation frame, until it
 * is (nearly) at rest there.
 */
public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {

    private static final long FRAME_MS = 16;

    private final View view;
    private final ViewProperty property;
    private final SpringForce spring;
    private float velocity;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            float dt = FRAME_MS / 1000f;
            float x = property.getValue(view);
            // Advances by a fixed 16 ms Euler step each frame, whatever time really passed; the
            // library's SpringForce instead solves the damped spring exactly for each frame's
            // elapsed time.
            velocity += spring.acceleration(x, velocity) * dt;
            x += velocity * dt;
            if (Math.abs(x - spring.getFinalPosition()) < 0.5f && Math.abs(velocity) < 1f) {
                property.setValue(view, spring.getFinalPosition());
                running = false;
                return;
            }
            property.setValue(view, x);
            view.postOnAnimationDelayed(this, FRAME_MS);
        }
    };

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        this.view = view;
        this.property = property;
        this.spring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return spring;
    }

    public void start() {
        if (!running) {
            running = true;
            velocity = 0;
            view.postOnAnimation(frame);
        }
    }

    public void cancel() {
        running = false;
        view.removeCallbacks(frame);
    }

    public boolean isRunning() {
        return running;
    }
}
