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

import rb.h_2;

/**
 * Routes one image request through q3.d_2.m() and reports back to the callback: null on failure, a
 * BitmapDrawable on success, and the current count on progress.
 */
public class ImageLoader implements h_2 {

    /**
     * Only file, content and android.resource count as local. A null scheme, as Uri.parse gives
     * for a bare path, returns false.
     */
    public static boolean isLocalUri(String scheme) {
        return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    @Override
    public void a(String uri, final h_2.a_2 callback, final ImageView imageView, String tag) {
        try {
            // The view's tag holds the last uri requested for it, so asking again for the same uri
            // on the same view does nothing.
            if (!uri.equals(imageView.getTag())) {
                String uriWrapper = uri;
                if (!URLUtil.isNetworkUrl(uriWrapper)) {
                    uriWrapper = "file://" + uri;
                }
                q3.d_2.m().a(uriWrapper, imageView, DefaultDisplayOptions.noPlaceholderOptions(), new x3.a_2() {
                    @Override
                    public void a(String imageUri, View view, r3.b_2 reason) {
                        String toastMsg = "图片无法显示";
                        switch (reason.b()) {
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
                        // The callback gets null after the toast so the caller learns the load
                        // ended without an image.
                        callback.a(null);
                    }

                    @Override
                    public void a(String imageUri, View view) {

                    }

                    @Override
                    public void a(String imageUri, View view, Bitmap bitmap) {
                        callback.a(new BitmapDrawable(imageView.getResources(), bitmap));
                    }

                    @Override
                    public void b(String imageUri, View view) {

                    }
                }, new x3.b_2() {
                    @Override
                    public void a(String imageUri, View view, int current, int total) {
                        callback.a(current);
                    }
                });
                // The tag stores the unprefixed uri, matching the comparison above.
                imageView.setTag(uri);
            }
        } catch (Exception ex) {
            //  ignore
        }
    }

    @Override
    public boolean a(String uri) {
        Uri u = Uri.parse(uri);
        String schema = u.getScheme();
        // Local uris report as available without looking at either cache.
        if (isLocalUri(schema)) {
            return true;
        }

        //  查询图片加载器的两处缓存
        if (q3.d_2.m().g().get(uri) != null) {
            return true;
        }

        return q3.d_2.m().f().get(uri) != null;

    }

    @Override
    public void a(String uri, String tag) {

        q3.d_2.m().k();

    }
}
