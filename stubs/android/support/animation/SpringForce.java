// Stand-in for android.support.animation (support-dynamic-animation 28): not served here.
package android.support.animation;

/**
 * A spring's stiffness, damping and rest position; gives the acceleration at a point.
 */
public final class SpringForce {

    public static final float DAMPING_RATIO_NO_BOUNCY = 1f;
    public static final float STIFFNESS_MEDIUM = 1500f;

    private float stiffness = STIFFNESS_MEDIUM;
    private float dampingRatio = 0.5f;
    private float finalPosition;

    public SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        this.stiffness = stiffness;
        return this;
    }

    public float getStiffness() {
        return stiffness;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        this.dampingRatio = dampingRatio;
        return this;
    }

    public float getDampingRatio() {
        return dampingRatio;
    }

    public float getFinalPosition() {
        return finalPosition;
    }

    /** Acceleration at position x with velocity v (unit mass). */
    float acceleration(float x, float v) {
        return -stiffness * (x - finalPosition) - 2f * dampingRatio * (float) Math.sqrt(stiffness) * v;
    }
}
