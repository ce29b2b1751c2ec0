/*
 * Reports share outcomes: result, error and cancel each notify EventNotifier, and an error also
 * shows its message as a short toast. The start of a share does nothing.
 */
package app.common.ui;

import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welvinor.module_base.utils.MyApplication;

import app.events.EventNotifier;
import app.util.ToastUtil;

/*
 * @Description 分享结果监听
 */
public class ShareResultListener implements UMShareListener {

    @Override
    public void onResult(SHARE_MEDIA platform) {
        EventNotifier.getInstance().notifyChanged();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtil.makeText(MyApplication.getInstance().getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
        EventNotifier.getInstance().notifyChanged();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        EventNotifier.getInstance().notifyChanged();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }
}
