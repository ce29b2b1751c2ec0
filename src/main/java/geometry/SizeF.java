package geometry;

/**
 * An immutable floating-point width and height dimension.
 *
 */
public class SizeF {
    public final float width;
    public final float height;

    /**
     * Create a new immutable SizeF instance.
     *
     * @param width  The width of the size
     * @param height The height of the size
     */
    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Get the height of this size.
     *
     * @return Height.
     */
    public float getHeight() {
        return height;
    }

    /**
     * Get the width of this size.
     *
     * @return Width.
     */
    public float getWidth() {
        return width;
    }

    public Size toSize() {
        // Casts truncate toward zero and NaN becomes 0, e.g. 2.9x-1.5 becomes 2x-1.
        return new Size((int) width, (int) height);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else if (other instanceof SizeF) {
            SizeF o = (SizeF) other;
            // With float ==, NaN never equals itself, so a size holding NaN equals only the same
            // instance via the check above.
            return (width == o.width && height == o.height);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Plain XOR is symmetric, so swapped dimensions such as 1x2 and 2x1 hash alike.
        return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
