/*
 * An item decoration that gives the first row of each group top space and draws a header there.
 * The groups come from the callback once, in the constructor. One header view is shared by all
 * groups: before each use it is bound to a group, then measured and laid out to the list's width.
 * When sticky, the topmost row's header is pinned at the top. If that row does not start a group,
 * its own group's header is drawn at the top instead.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a group header view above the first row of each group; the groups and the header's
 * content come from the callback. Sticky: the current group's header stays at the top.
 */
public class GroupDecoration extends RecyclerView.ItemDecoration {

    /** Builds the groups and fills the header view of one. */
    public interface GroupHeaderCallback {
        /**
         * Called once with an empty list. For groupOf to work, the groups must be added in
         * ascending start order.
         */
        void buildGroups(List<GroupItem> groupItemList);

        void bindGroupView(View groupView, GroupItem groupItem);
    }

    /**
     * A single view shared by every group, so its content is always that of the group measured
     * last.
     */
    private final View groupView;
    private final GroupHeaderCallback callback;
    private final List<GroupItem> groups = new ArrayList<>();
    private boolean sticky = true;
    /**
     * The height from the latest measure call, used to size both the offsets and the drawing.
     */
    private int headerHeight;

    public GroupDecoration(Context context, View groupView, GroupHeaderCallback callback) {
        this.groupView = groupView;
        this.callback = callback;
        // Changes to the groups after construction are never seen, because this is the only place
        // the list is filled.
        callback.buildGroups(groups);
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /** The group starting at this adapter position, or null. */
    public GroupItem groupAt(int position) {
        // This is a linear scan, and it matches only a row whose position is exactly a group's
        // start.
        for (GroupItem group : groups) {
            if (group.getStartPosition() == position) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns the last group in the list whose start is at or before the position. With starts 0,
     * 5 and 12, position 7 gives the group starting at 5. A position before the first start gives
     * null.
     */
    private GroupItem groupOf(int position) {
        GroupItem found = null;
        for (GroupItem group : groups) {
            if (group.getStartPosition() <= position) {
                found = group;
            }
        }
        return found;
    }

    private void measure(RecyclerView parent, GroupItem group) {
        callback.bindGroupView(groupView, group);
        // The width is exactly the list's width, and the height is left free so the header takes
        // its natural height.
        int width = View.MeasureSpec.makeMeasureSpec(Math.max(parent.getWidth(), 0), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        groupView.measure(width, height);
        // The view needs a layout as well as a measure, or draw would paint it with zero size.
        groupView.layout(0, 0, groupView.getMeasuredWidth(), groupView.getMeasuredHeight());
        headerHeight = groupView.getMeasuredHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A row without an adapter position reports -1, which matches no group, so it gets no
        // offset.
        GroupItem group = groupAt(parent.getChildAdapterPosition(view));
        if (group != null) {
            measure(parent, group);
            // Only group start rows get room above them, and the room equals the bound header's
            // height.
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean stickyDrawn = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            GroupItem group = groupAt(position);
            if (group != null) {
                measure(parent, group);
                // The header is drawn in the space getItemOffsets reserved just above the row.
                int top = child.getTop() - headerHeight;
                // For the first visible child with sticky on, the header is clamped to 0, so it
                // stops at the top instead of scrolling out of view.
                draw(c, sticky && i == 0 ? Math.max(top, 0) : top);
            } else if (sticky && !stickyDrawn && i == 0 && groupOf(position) != null) {
                measure(parent, groupOf(position));
                draw(c, 0);
                stickyDrawn = true;
            }
        }
    }

    private void draw(Canvas c, int top) {
        c.save();
        // Shifting the canvas lets the view, laid out at (0, 0), be drawn at any height.
        c.translate(0, top);
        groupView.draw(c);
        c.restore();
    }
}
