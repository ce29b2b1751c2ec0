/*
 * Shows a grid of share targets and sends a link, an image thumbnail or a text message to the
 * platform a user taps, through the Umeng ShareAction API. The constructor builds the target list
 * once from shareType and whether the WEIXIN app is installed. onCreateViewHolder and
 * onBindViewHolder turn each ShareItem into a row whose click handler picks the platform by
 * matching the row's title text. A progress dialog shown for network shares stays up until
 * EventNotifier calls update(). After a share, triggerRefresh pings the ShareDialog and
 * OperationDialog handlers.
 */
package app.status;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.welvinor.module_common.utils.ModuleApplication;
import com.welvinor.module_status.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.common.ui.ShareResultListener;
import app.events.EventNotifier;
import constants.ShareConstants;
import app.status.dialog.OperationDialog;
import app.status.dialog.ShareDialog;
import app.util.NetworkUtils;
import toast.ToastUtils;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    public List<ShareItem> items;
    public LayoutInflater inflater;
    /**
     * Only the value 1 fills the list in the constructor and enables sharing on click; any other
     * value leaves the list empty, so a click (on items given through setItems) only runs
     * triggerRefresh.
     */
    public int shareType = 0;
    /**
     * May be null when constructed; the first WEIXIN-family or web share replaces null with
     * ShareConstants.DEFAULT_SHARE_URL and keeps that value for later clicks.
     */
    public String shareUrl;
    public String imageUrl;
    /**
     * Holds the most recently shown progress dialog so update() can dismiss it; stays null until a
     * network-checked target is clicked.
     */
    public ProgressDialog progressDialog;

    public ShareAdapter(Context context, int shareType, String shareUrl, String imageUrl) {
        this.inflater = LayoutInflater.from(context);
        this.shareType = shareType;
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;
        // Registers as an observer before any share starts; update() unregisters on its first
        // call, so only one EventNotifier notification ever dismisses the dialog.
        EventNotifier.getInstance().addObserver(this);
        items = new ArrayList<>();
        if (shareType == 1) {
            IWXAPI api = WXAPIFactory.createWXAPI(inflater.getContext(), ModuleApplication.wxAppID);
            // The two WEIXIN targets are added only when that app is installed, so shareType 1
            // gives four items with it (WEIXIN, WEIXIN circle, email, SMS) and two without it
            // (email, SMS).
            if (api.isWXAppInstalled()) {
                items.add(new ShareItem(R.drawable.status_icon_share_item_weixin, context.getResources().getString(R.string.status_share_item_weixin)));
                items.add(new ShareItem(R.drawable.status_icon_share_item_weixin_circle, context.getResources().getString(R.string.status_share_item_weixin_circle)));
            }
            items.add(new ShareItem(R.drawable.status_icon_share_item_email, context.getResources().getString(R.string.status_share_item_email)));
            items.add(new ShareItem(R.drawable.status_icon_share_item_sms, context.getResources().getString(R.string.status_share_item_sms)));
        }
    }

    public ShareItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // items is never null in this class, but the check keeps the count at 0 rather than
        // throwing if a subclass or caller clears the public field.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ShareViewHolder instances.
        ShareViewHolder viewHolder = (ShareViewHolder) holder;
        ShareItem item = getItem(position);
        // set the icon
        viewHolder.getIcon().setImageDrawable(
                ContextCompat.getDrawable(inflater.getContext(), item.getIconRes()));
        // set the title
        viewHolder.getTitle().setText(item.getTitle());
        // The click handler reads this tag back to choose a platform, so an item's title must
        // equal the matching string resource exactly or no platform branch is taken.
        viewHolder.itemView.setTag(item.getTitle());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareAction needs an Activity, so the adapter must be built with an Activity
                // context; any other Context fails here with a ClassCastException on click.
                ShareAction share = new ShareAction((Activity) inflater.getContext());
                share.setCallback(new ShareResultListener());
                String title = v.getTag().toString();
                if (shareType == 1) {
                    String AppName = inflater.getContext().getString(R.string.app_name);
                    // Writes the default into the field itself, so the fallback persists for every
                    // later click on this adapter.
                    if (shareUrl == null) {
                        shareUrl = ShareConstants.DEFAULT_SHARE_URL;
                    }
                    UMWeb web = new UMWeb(shareUrl);
                    web.setTitle(inflater.getContext().getString(R.string.status_share_text_title));
                    web.setDescription(inflater.getContext().getString(R.string.status_share_text_desc));
                    if (title.equals(inflater.getContext().getString(R.string.status_share_item_weixin_circle))) {
                        // Without a network the user gets a toast and the method returns before
                        // any dialog, share or triggerRefresh happens.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.make(inflater.getContext(), inflater.getContext().getString(R.string.common_response_code_not_network_available_0)).show();
                            return;
                        }
                        // Not indeterminate and cancelable by the back key; the empty cancel
                        // listener means cancelling only closes the dialog, while the next line
                        // blocks closing by an outside touch.
                        progressDialog = ProgressDialog.show(inflater.getContext(), null, inflater.getContext().getString(R.string.status_share_skip_wechat), false, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        progressDialog.setCanceledOnTouchOutside(false);
                        share.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                        // Overwrites the title set above with the description text, so a circle
                        // post shows the description string as its title.
                        web.setTitle(inflater.getContext().getString(R.string.status_share_text_desc));
                    } else if (title.equals(inflater.getContext().getString(R.string.status_share_item_weixin))) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.make(inflater.getContext(), inflater.getContext().getString(R.string.common_response_code_not_network_available_0)).show();
                            return;
                        }
                        progressDialog = ProgressDialog.show(inflater.getContext(), null, inflater.getContext().getString(R.string.status_share_skip_wechat), false, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        progressDialog.setCanceledOnTouchOutside(false);
                        share.setPlatform(SHARE_MEDIA.WEIXIN);
                    } else if (title.equals(inflater.getContext().getString(R.string.status_share_item_weibo))) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.make(inflater.getContext(), inflater.getContext().getString(R.string.common_response_code_not_network_available_0)).show();
                            return;
                        }
                        progressDialog = ProgressDialog.show(inflater.getContext(), null, inflater.getContext().getString(R.string.status_share_skip_weibo), false, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        progressDialog.setCanceledOnTouchOutside(false);
                        share.setPlatform(SHARE_MEDIA.SINA);

                    } else if (title.equals(inflater.getContext().getString(R.string.status_share_item_qq))) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.make(inflater.getContext(), inflater.getContext().getString(R.string.common_response_code_not_network_available_0)).show();
                            return;
                        }
                        progressDialog = ProgressDialog.show(inflater.getContext(), null, inflater.getContext().getString(R.string.status_share_skip_qq), false, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        progressDialog.setCanceledOnTouchOutside(false);
                        share.setPlatform(SHARE_MEDIA.QQ);
                    } else if (title.equals(inflater.getContext().getString(R.string.status_share_item_qzone))) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.make(inflater.getContext(), inflater.getContext().getString(R.string.common_response_code_not_network_available_0)).show();
                            return;
                        }
                        // QZONE reuses the QQ waiting message, as both go through the same client.
                        progressDialog = ProgressDialog.show(inflater.getContext(), null, inflater.getContext().getString(R.string.status_share_skip_qq), false, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        progressDialog.setCanceledOnTouchOutside(false);
                        share.setPlatform(SHARE_MEDIA.QZONE);
                    } else if (title.equals(inflater.getContext().getString(R.string.status_share_item_email))) {
                        // Email builds a plain text from the app name in 【】 brackets and
                        // DEFAULT_SHARE_URL, not shareUrl, and skips the network check and
                        // progress dialog.
                        String shareAppSecondTitle = inflater.getContext().getString(R.string.status_share_app_content_params, "【" + AppName + "】", ShareConstants.DEFAULT_SHARE_URL);
                        share.setPlatform(SHARE_MEDIA.EMAIL).withText(shareAppSecondTitle).share();
                        triggerRefresh();
                        // Returning here skips the web-media block below, and the refresh above
                        // replaces the one at the end of the handler.
                        return;
                    } else if (title.equals(inflater.getContext().getString(R.string.status_share_item_sms))) {
                        String shareAppSecondTitle = inflater.getContext().getString(R.string.status_share_app_content_params, "【" + AppName + "】", ShareConstants.DEFAULT_SHARE_URL);
                        share.setPlatform(SHARE_MEDIA.SMS).withText(shareAppSecondTitle).share();
                        triggerRefresh();
                        return;
                    }
                    // The thumbnail is the remote imageUrl when one was given, otherwise the
                    // bundled logo drawable.
                    UMImage localImage = new UMImage(inflater.getContext(), R.drawable.status_img_share_logo);
                    if (imageUrl != null) {
                        web.setThumb(new UMImage(inflater.getContext(), imageUrl));
                    } else {
                        web.setThumb(localImage);
                    }
                    share.withMedia(web);
                    share.share();
                }
                // Runs after a web share and also when shareType is not 1, so the dialogs are
                // pinged even when nothing was shared.
                triggerRefresh();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.status_item_share, parent, false);
        ShareViewHolder viewHolder = new ShareViewHolder(view);
        viewHolder.setIcon((ImageView) view.findViewById(R.id.iv_icon));
        viewHolder.setTitle((TextView) view.findViewById(R.id.tv_title));
        return viewHolder;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Unregisters before dismissing, making this a one-shot handler; the null check covers
        // notifications that arrive before any dialog was shown.
        EventNotifier.getInstance().deleteObserver(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A null list keeps the current items, but the adapter is still told to redraw.
     */
    public void setItems(List<ShareItem> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    // Either dialog may not exist; failures are ignored.
    private void triggerRefresh() {
        // Each dialog receives message 1 independently, so a failure for ShareDialog does not stop
        // the OperationDialog message.
        try {
            ShareDialog.getInstance().handler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
        try {
            OperationDialog.getInstance().handler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
    }

    /**
     * Caches the icon and title views found in onCreateViewHolder so binding needs no view
     * lookups.
     */
    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ShareViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView getIcon() {
            return icon;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public TextView getTitle() {
            return title;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }
    }

    /**
     * Pairs a drawable resource id with the display title; the title doubles as the key the click
     * handler matches against.
     */
    public static class ShareItem {
        public int iconRes;
        public String title;

        public ShareItem() {
        }

        public ShareItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
