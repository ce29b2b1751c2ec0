// Stand-in for com.umeng.socialize.ShareAction (Umeng share SDK): not served on Maven Central.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * One share: platform, text or web page, listener. E-mail and SMS are handed to Android's own
 * mail and messaging apps (ACTION_SENDTO with mailto: / smsto:); the listener hears onStart, then
 * onResult when an app took it or onError when none can. The other platforms' apps are not
 * linked in: the listener hears onError.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        String body = text != null ? text : web != null ? web.getTitle() + " " + web.toUrl() : "";
        Intent intent;
        if (platform == SHARE_MEDIA.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            if (web != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            }
            intent.putExtra(Intent.EXTRA_TEXT, body);
        } else if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", body);
        } else {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException(platform + " is not installed"));
            }
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
