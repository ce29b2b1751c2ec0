/*
 * Lists areas as id/name items in a RecyclerView, one row per item, with an icon-font indicator
 * beside each name. onCreateViewHolder inflates a row and stores its title and indicator views.
 * onBindViewHolder sets the name and forwards a tap on the row, with its position, to an optional
 * listener. setAreas swaps the backing list and redraws all rows, so the same adapter can show
 * successive levels of areas.
 */
package adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.IdNameItem;

import app.util.ClickUtils;
import app.util.IconFont;

import com.welvinor.module_user.R;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<IdNameItem> areas;
    private AreaItemClickListener itemClickListener;

    public AreaAdapter(Context context, List<IdNameItem> areas) {
        inflater = LayoutInflater.from(context);
        this.areas = areas;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return areas != null ? areas.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AreaViewHolder areaViewHolder = (AreaViewHolder) holder;
        // getItem reads the list directly, so the position must come from within getItemCount's
        // range.
        IdNameItem area = getItem(position);
        areaViewHolder.title.setText(area.getName());

        areaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored. With no listener set, a tap does nothing at all.
                if (ClickUtils.isFastClick()) return;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.user_item_address_area, parent, false);
        AreaViewHolder holder = new AreaViewHolder(contentView);

        holder.title = contentView.findViewById(R.id.tv_title);
        holder.indicator = contentView.findViewById(R.id.icon_indicate);
        // The icon-font typeface is set once per holder here, so recycled rows keep it without
        // being reset on each bind.
        holder.indicator.setTypeface(IconFont.getTypeface());
        return holder;
    }

    public IdNameItem getItem(int position) {
        return areas.get(position);
    }

    private static class AreaViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView indicator;

        public AreaViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setAreas(List<IdNameItem> areas) {
        // A null argument keeps the old list. notifyDataSetChanged runs in both cases.
        if (areas != null) {
            this.areas = areas;
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(AreaItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface AreaItemClickListener {
        void onItemClick(View v, int position);
    }
}
