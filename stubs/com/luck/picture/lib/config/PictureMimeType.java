// Stand-in for com.luck.picture.lib (PictureSelector 2.x): not served on Maven Central (JitPack only).
package com.luck.picture.lib.config;

/**
 * The kinds of media the selector opens (PictureSelector.openGallery/openCamera).
 */
public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /**
     * 2 for a video MIME type or file name (mp4, 3gp, avi, mkv, mov, webm, ts), 3 for an audio MIME
     * type, else 1 (a picture).
     */
    public static int pictureToVideo(String path) {
        String lower = path == null ? "" : path.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("video/")) {
            return ofVideo();
        } else if (lower.startsWith("audio/")) {
            return 3;
        }
        return lower.matches(".*\\.(mp4|3gp|avi|mkv|mov|webm|ts)$") ? ofVideo() : ofImage();
    }

    /** "image/jpeg", "video/mp4" and so on, from the file name's extension. */
    public static String fileToType(String path) {
        String lower = path == null ? "" : path.toLowerCase(java.util.Locale.ROOT);
        if (pictureToVideo(lower) == ofVideo()) {
            return "video/mp4";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private PictureMimeType() {
    }
}
