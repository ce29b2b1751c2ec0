/*
 * Shows the rows of an operation menu and turns a tap into a call on the
 * OperationDialog.OperationListener passed to the constructor. Rows are built from OperationItem
 * values given through setItems, and the click handler identifies each row by its title text.
 * After every tap it sends message 1 to the OperationDialog handler.
 */
package app.status;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.module_status.R;

import java.util.List;

import app.status.dialog.OperationDialog;

public class StatusOperationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<OperationItem> items;
    public LayoutInflater inflater;
    public OperationDialog.OperationListener listener;


    /**
     * items stays null until setItems is called, so the list shows no rows before then because
     * getItemCount returns 0.
     */
    public StatusOperationAdapter(Context context, OperationDialog.OperationListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public OperationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OperationViewHolder
        // instances.
        OperationViewHolder viewHolder = (OperationViewHolder) holder;
        OperationItem item = getItem(position);
        // set the title
        viewHolder.getTitle().setText(item.getTitle());
        // set the icon
        viewHolder.getIcon().setImageDrawable(
                ContextCompat.getDrawable(inflater.getContext(), item.getIconRes()));
        // The click handler reads the title back from this tag, so an item's title must equal one
        // of the two string resources below for a listener call to happen.
        viewHolder.itemView.setTag(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = v.getTag().toString();
                // The delete title calls onSecondaryAction and the report title calls
                // onPrimaryAction; any other title calls neither, and a null listener is skipped.
                if (title.equals(inflater.getContext().getString(R.string.status_dialog_status_operation_item_title_delete))) {
                    if (listener != null) {
                        listener.onSecondaryAction();
                    }
                } else if (title.equals(inflater.getContext().getString(R.string.status_dialog_status_operation_item_title_report))) {
                    if (listener != null) {
                        listener.onPrimaryAction();
                    }
                }
                // Sent after every click, matched or not; exceptions, such as when no
                // OperationDialog or handler exists, are caught and ignored.
                try {
                    OperationDialog.getInstance().handler.sendEmptyMessage(1);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.status_item_status_operation, parent, false);
        OperationViewHolder viewHolder = new OperationViewHolder(view);
        viewHolder.setIcon((ImageView) view.findViewById(R.id.iv_icon));
        viewHolder.setTitle((TextView) view.findViewById(R.id.tv_title));
        return viewHolder;
    }

    /**
     * A null list keeps the current items, which may still be null, but the adapter is still told
     * to redraw.
     */
    public void setItems(List<OperationItem> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public static class OperationViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public OperationViewHolder(View itemView) {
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

    public static class OperationItem {
        public int iconRes;
        public String title;

        public OperationItem() {
        }

        public OperationItem(int iconRes, String title) {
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
