package geometry;

/**
 * An immutable integer-based width and height dimension.
 */
public class Size {
    public final int width;
    public final int height;

    /**
     * Create a new immutable Size instance.
     *
     * @param width  The width of the size
     * @param height The height of the size
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Get the height of this size.
     *
     * @return Height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the width of this size.
     *
     * @return Width.
     */
    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        // instanceof also accepts subclasses of Size.
        if (other instanceof Size) {
            Size o = (Size) other;
            return (this.width == o.width) && (this.height == o.height);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Width is rotated 16 bits before the XOR so swapped sizes differ: 1x2 gives 0x00010002,
        // and 2x1 gives 0x00020001.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
