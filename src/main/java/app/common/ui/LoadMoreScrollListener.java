/*
 * Pauses and resumes the shared ImageLoader as a RecyclerView's scroll state changes, so image
 * loading can be held back while the list moves. Each flag chooses whether to pause during finger
 * drags or during fling settling. An optional delegate listener still receives every scroll event
 * after this listener has acted.
 */
package app.common.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    /**
     * True means pause on drag; the constructor fills it from the savingOnDragging argument.
     */
    public final boolean loadOnDrag;
    public final boolean loadOnSettle;
    public final RecyclerView.OnScrollListener delegate;
    /**
     * The process-wide ImageLoader singleton, so a pause here affects every user of it until an
     * idle state resumes it.
     */
    public ImageLoader pageLoader;

    public LoadMoreScrollListener(boolean savingOnDragging, boolean loadOnSettle) {
        this(savingOnDragging, loadOnSettle, null);
    }

    public LoadMoreScrollListener(boolean savingOnDragging, boolean loadOnSettle, RecyclerView.OnScrollListener delegate) {
        this.loadOnDrag = savingOnDragging;
        this.loadOnSettle = loadOnSettle;
        this.delegate = delegate;
        pageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        switch (newState) {
            // Idle always resumes, whatever the two flags are.
            case RecyclerView.SCROLL_STATE_IDLE:
                pageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (loadOnDrag) {
                    pageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (loadOnSettle) {
                    pageLoader.pause();
                }
                break;
            default:
                break;
        }

        if (delegate != null) {
            delegate.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView,dx,dy);
        if (delegate != null) {
            delegate.onScrolled(recyclerView, dx,dy);
        }
    }
}
