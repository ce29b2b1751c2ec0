/*
 * Encodes bitmaps with Bitmap.compress, either into a byte array or into a file whose extension
 * picks the format. The class holds only static helpers, and its constructor throws.
 */
package app.common.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {
    public BitmapUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /** The bitmap encoded in the given format and quality (0-100). */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is left as it is; for PNG the encoder ignores the quality value.
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * Writes bitmap to dir/fileName, creating dir if needed. The format follows the extension
     * (.png, .webp, anything else JPEG); quality is 0-100. With recycle the bitmap is recycled
     * afterwards. Returns false for a null or recycled bitmap or on any write failure.
     */
    public static boolean saveBitmap(String dir, String fileName, Bitmap bitmap, boolean recycle, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        // Lower-cased only for the format test, so "A.PNG" is written as PNG and "b.Webp" as WEBP,
        // while the file keeps the name it was given.
        String lower = fileName.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            // An existing file with this name is truncated and overwritten.
            out = new FileOutputStream(new File(folder, fileName));
            boolean saved = bitmap.compress(format, quality, out);
            out.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // Runs after success and after an IOException alike, but not on the early returns
            // above, where the bitmap is left unrecycled.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
