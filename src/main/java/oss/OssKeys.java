package oss;

/**
 * Object keys of uploaded files.
 */
public class OssKeys {

    /** String.format(avatarKeyFormat, uploadToken.getDir(), UUID.randomUUID()). */
    public static String avatarKeyFormat = "%s/avatar/%s.jpg";
}
