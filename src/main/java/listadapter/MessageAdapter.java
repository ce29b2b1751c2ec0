/*
 * Keeps its own copy of the notification list, filled by the constructor and setData, and binds
 * each row from it. A tap on an unread row posts the notification's id through
 * RequestHelper.postByKey. On success the notification gets a local read time, and its row is
 * found again by id and rebound on the main thread, since the list may have changed meanwhile. The
 * link opens at once, without waiting for that request.
 */
package listadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_message.R;

import java.util.ArrayList;
import java.util.List;

import api.client.RequestHelper;
import app.model.Notification;
import app.util.ClickUtils;
import callback.ResponseCallback;
import http.ApiResponse;

/**
 * Rows of the notification list: title, content, time and an unread mark. A tap marks the
 * notification read on the server and opens its link in the web page screen.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private final Context context;
    /**
     * An owned copy: changes to the caller's list after construction or setData are not seen here.
     */
    private final List<Notification> items = new ArrayList<>();

    public MessageAdapter(Context context, List<Notification> items) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Replaces the shown rows with a copy of the given list.
     */
    public void setData(List<Notification> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Redraws every row, since the whole content may differ.
        notifyDataSetChanged();
    }

    /**
     * Position of the notification with this id, or -1.
     */
    public int getPosition(String id) {
        // TextUtils.equals lets a null id match a notification whose id is null; when ids repeat,
        // the first match wins.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    public void updateItem(int position, Notification notification) {
        // An id that getPosition did not find gives -1 and is ignored here, for example when the
        // list was replaced while the request ran.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.set(position, notification);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.msg_item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Notification notification = items.get(position);
        Notification.NotificationBody body = notification.getData();
        // A notification without a body shows an empty title and content.
        holder.title.setText(body != null ? body.getTitle() : "");
        holder.content.setText(body != null ? body.getContent() : "");
        holder.time.setText(notification.getCreatedAt());
        // INVISIBLE rather than GONE keeps the mark's space, so read and unread rows lay out the
        // same.
        holder.unread.setVisibility(notification.getReadAt() == null ? View.VISIBLE : View.INVISIBLE);
        // Each bind sets a new listener holding this row's notification, so a recycled holder
        // opens the right one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                open(notification);
            }
        });
    }

    private void open(final Notification notification) {
        // Only unread notifications are reported; once a report succeeds, later taps send nothing.
        if (notification.getReadAt() == null) {
            RequestHelper.postByKey(context, notification.getId(), new ResponseCallback<Void>(context) {
                @Override
                public void onSuccess(int statusCode, ApiResponse<Void> response) {
                    // The local read time uses the device clock in this pattern; the shown code
                    // only checks it against null, for the unread mark and the report.
                    notification.setReadAt(app.util.DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss"));
                    ((android.app.Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row is looked up by id instead of reusing the position, because
                            // setData may have moved or removed it.
                            updateItem(getPosition(notification.getId()), notification);
                        }
                    });
                }
            });
        }
        Notification.NotificationBody body = notification.getData();
        // A body without a url only marks the notification read; nothing opens.
        if (body != null && !TextUtils.isEmpty(body.getUrl())) {
            ARouter.getInstance().build("/common/web/activity")
                    .withString("url", body.getUrl())
                    .withString("title", body.getTitle())
                    .withBoolean("isProgressBar", true)
                    .navigation(context);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View unread;
        final TextView title;
        final TextView content;
        final TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            unread = itemView.findViewById(R.id.v_unread_message);
            title = (TextView) itemView.findViewById(R.id.tv_title_message);
            content = (TextView) itemView.findViewById(R.id.tv_content_message);
            time = (TextView) itemView.findViewById(R.id.tv_time_message);
        }
    }
}
