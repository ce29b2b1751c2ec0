// Stand-in for com.umeng.socialize.media.UMImage (Umeng share SDK): not served on Maven Central.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * A share thumbnail: an image URL or a drawable resource.
 */
public class UMImage {

    private final String url;
    private final int resource;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resource = 0;
    }

    public UMImage(Context context, int resource) {
        this.url = null;
        this.resource = resource;
    }

    public String asUrl() {
        return url;
    }

    public int getResource() {
        return resource;
    }
}
