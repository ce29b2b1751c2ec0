/*
 * Adapts the image viewer's load interface to the shared Universal Image Loader instance.
 * loadImage turns a bare path into a file uri, starts a display task into the given view, and
 * passes failure, completion and progress on to the callback. isCached answers from the uri scheme
 * or from the loader's memory and disk caches. cancel uses the uri-to-view map that loadImage
 * fills to stop that view's task. The view's tag holds the last uri it was given, so a repeated
 * call for the same uri does not restart the load.
 */
package app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import app.common.ui.DefaultDisplayOptions;

import app.util.ToastUtil;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import it.liuting.imagetrans.listener.ImageLoad;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes one image request through Universal Image Loader and reports back to the callback: null
 * on failure, a BitmapDrawable on success, and the current count on progress.
 */
public class ImageLoader implements ImageLoad {

    /** The view each uri was last asked for, so that cancel stops that view's request alone. */
    private final Map<String, ImageView> views = new HashMap<>();

    /**
     * True for file, content and android.resource schemes. A null scheme, as a bare path parses
     * to, gives false because each equals is called on the literal.
     */
    public static boolean isLocalUri(String scheme) {
        return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    @Override
    public void loadImage(String uri, final ImageLoad.LoadCallback callback, final ImageView imageView, String tag) {
        // Any exception while the request starts is swallowed, for example a NullPointerException
        // from a null uri; the callback then gets no call at all.
        try {
            // The whole request is skipped when the view already carries this uri as its tag; a
            // null tag differs from any uri, so a fresh view loads.
            if (!uri.equals(imageView.getTag())) {
                String uriWrapper = uri;
                if (!URLUtil.isNetworkUrl(uriWrapper) && !isLocalUri(Uri.parse(uriWrapper).getScheme())) {
                    uriWrapper = "file://" + uri;
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uriWrapper, imageView, DefaultDisplayOptions.noPlaceholderOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        String toastMsg = "图片无法显示";
                        // Any failure type not listed here, such as a decoding error, keeps the
                        // default message set above.
                        switch (reason.getType()) {
                            case IO_ERROR:
                                toastMsg = "下载错误";
                                break;
                            case NETWORK_DENIED:
                                toastMsg = "网络有问题，无法下载";
                                break;
                            case OUT_OF_MEMORY:
                                toastMsg = "图片太大无法显示";
                                break;
                            case UNKNOWN:
                                toastMsg = "未知的错误";
                                break;
                        }
                        ToastUtil.makeText(imageView.getContext(), toastMsg, Toast.LENGTH_SHORT).show();
                        // Null tells the viewer that the load ended without an image.
                        callback.loadFinish(null);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        callback.loadFinish(new BitmapDrawable(imageView.getResources(), bitmap));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        callback.progress(current);
                    }
                });
                // Tag and map entry use the raw uri, not the file-wrapped one, so cancel and later
                // loadImage calls must pass the same string that was given here.
                imageView.setTag(uri);
                views.put(uri, imageView);
            }
        } catch (Exception ex) {
            //  ignore
        }
    }

    @Override
    public boolean isCached(String uri) {
        Uri u = Uri.parse(uri);
        String schema = u.getScheme();
        // Local schemes count as cached without a lookup because they need no download.
        if (isLocalUri(schema)) {
            return true;
        }

        //  查询图片加载器的两处缓存
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().get(uri) != null) {
            return true;
        }

        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(uri) != null;

    }

    @Override
    public void cancel(String uri, String tag) {
        // Removing the entry means a second cancel for the same uri finds nothing and does
        // nothing.
        ImageView imageView = views.remove(uri);
        if (imageView != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
        }
    }
}
