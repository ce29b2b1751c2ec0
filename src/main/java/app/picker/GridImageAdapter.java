/*
 * Shows a caller-owned list of LocalMedia as RecyclerView cells, followed by one "add" cell
 * whenever the list is shorter than maxSelectNum. Cells are built in code, and binding picks by
 * position whether a cell adds media, shows an image or leaves a video blank. The remove mark
 * edits the shared list in place and refreshes everything, and clicks report the holder's current
 * position.
 */
package app.picker;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of picked images (or the one video) of a post or a feedback, with an "add" cell at the
 * end while fewer than the maximum are picked and a remove mark on each picked cell. Each cell is
 * a FrameLayout whose first child is the ImageView.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    /** Tapping the "add" cell. */
    public interface OnAddClickListener {
        void onAddClick();
    }

    /** Tapping a picked item. */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Two view types keep add cells and media cells in separate recycle pools, so the mark gravity
     * set when a cell is created always fits its type.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;

    private final Context context;
    private final OnAddClickListener addListener;
    private final boolean video;
    private final DisplayImageOptions options;
    private List<LocalMedia> medias = new ArrayList<>();
    /**
     * Defaults to 9; neither this setter nor setMedias notifies, so the caller must refresh the
     * adapter after changing either one.
     */
    private int maxSelectNum = 9;
    private OnItemClickListener itemClickListener;

    public GridImageAdapter(Context context, OnAddClickListener addListener, DisplayImageOptions options) {
        this(context, addListener, false, options);
    }

    /** @param video cells are wide (one video) instead of square */
    public GridImageAdapter(Context context, OnAddClickListener addListener, boolean video, DisplayImageOptions options) {
        this.context = context;
        this.addListener = addListener;
        this.video = video;
        this.options = options;
    }

    /** The list is shared with the caller: removing a cell removes it from that list. */
    public void setMedias(List<LocalMedia> medias) {
        this.medias = medias != null ? medias : new ArrayList<LocalMedia>();
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The add cell appears only below the maximum: with 9 allowed, 4 picked give 5 cells and 9
        // picked give 9.
        return medias.size() < maxSelectNum ? medias.size() + 1 : medias.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is always last, at index medias.size(), and exists only when getItemCount
        // counted it.
        return position == medias.size() ? TYPE_ADD : TYPE_MEDIA;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        // Before layout the parent can report a width of 0, so the screen width is used instead.
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int span = video ? 1 : 3;
        // Integer math: a video cell 1080 px wide is 1080/5*3 = 648 px tall; a picture cell is a
        // third of the width, which is square when the grid has three columns.
        int height = video ? width / 5 * 3 : width / span;
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.LTGRAY);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView mark = new TextView(context);
        mark.setTextColor(Color.WHITE);
        mark.setTextSize(18);
        mark.setGravity(Gravity.CENTER);
        cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, viewType == TYPE_ADD ? Gravity.CENTER : Gravity.TOP | Gravity.END));
        return new ViewHolder(cell, image, mark);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageDrawable(null);
            holder.mark.setText("+");
            holder.mark.setTextColor(Color.DKGRAY);
            holder.mark.setOnClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        addListener.onAddClick();
                    }
                }
            });
            return;
        }
        LocalMedia media = medias.get(position);
        // A cropped copy, when there is one, is shown instead of the original file.
        String path = media.isCut() && media.getCutPath() != null ? media.getCutPath() : media.getPath();
        // Only a picture type containing "video" skips the loader; a null type is treated as an
        // image.
        if (media.getPictureType() == null || !media.getPictureType().contains("video")) {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), holder.image, options);
            } else {
                // Without an initialised ImageLoader, the ImageView decodes the file directly,
                // with no caching or options.
                holder.image.setImageURI(Uri.fromFile(new File(path)));
            }
        } else {
            // Videos get no thumbnail; clearing the drawable also drops any image left over from
            // the holder's earlier binding.
            holder.image.setImageDrawable(null);
        }
        holder.mark.setText("\u00d7");
        holder.mark.setTextColor(Color.WHITE);
        holder.mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because earlier removals shift items after
                // this holder was bound; NO_POSITION (-1) during a pending update fails the bounds
                // check.
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < medias.size()) {
                    medias.remove(index);
                    // A full refresh also brings the add cell back once the count drops below the
                    // maximum.
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (itemClickListener != null && index >= 0 && index < medias.size()) {
                    itemClickListener.onItemClick(index, v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView mark;

        ViewHolder(View itemView, ImageView image, TextView mark) {
            super(itemView);
            this.image = image;
            this.mark = mark;
        }
    }
}
