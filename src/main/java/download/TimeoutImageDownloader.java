/*
 * Passes a context and the two timeouts straight to BaseImageDownloader; the constructor is its
 * only member and adds no behavior.
 */
package download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Universal Image Loader's downloader with the connect and read timeouts given in milliseconds.
 */
public class TimeoutImageDownloader extends BaseImageDownloader {

    public TimeoutImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }
}
