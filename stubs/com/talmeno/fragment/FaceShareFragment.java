// Stands in for the whiteboard SDK's native drawing board (not served): a plain transparent view sized by the room screen.
package com.talmeno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talmeno.interfaces.FragmentUserVisibleHint;

public class FaceShareFragment extends Fragment {

    private FragmentUserVisibleHint visibleHint;
    private int boardWidth;
    private int boardHeight;

    public void setFragmentUserVisibleHint(FragmentUserVisibleHint hint) {
        visibleHint = hint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && visibleHint != null) {
            visibleHint.setUserVisibleHint();
        }
    }

    /** Sizes the drawing surface to the board's fitted size. */
    public void setBoardSize(int width, int height) {
        boardWidth = width;
        boardHeight = height;
        View view = getView();
        if (view != null && view.getLayoutParams() != null && width > 0 && height > 0) {
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }
}
