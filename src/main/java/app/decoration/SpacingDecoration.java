/*
 * Adds the same pixel gap below and to the right of every RecyclerView item, using the value given
 * at construction.
 */
package app.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only bottom and right are set, so two neighbouring items are separated by one spacing
        // value rather than two.
        outRect.bottom = spacing;
        outRect.right = spacing;
    }
}
