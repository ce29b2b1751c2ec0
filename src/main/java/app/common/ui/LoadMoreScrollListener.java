package app.common.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import q3.d_2;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final boolean loadOnDrag;
    public final boolean loadOnSettle;
    public final RecyclerView.OnScrollListener delegate;
    public d_2 pageLoader;

    /**
     * savingOnDragging becomes loadOnDrag.
     */
    public LoadMoreScrollListener(boolean savingOnDragging, boolean loadOnSettle) {
        this(savingOnDragging, loadOnSettle, null);
    }

    public LoadMoreScrollListener(boolean savingOnDragging, boolean loadOnSettle, RecyclerView.OnScrollListener delegate) {
        this.loadOnDrag = savingOnDragging;
        this.loadOnSettle = loadOnSettle;
        this.delegate = delegate;
        // Obtained once here; every state change uses this same instance.
        pageLoader = d_2.m();
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        switch (newState) {
            // Idle always calls j(), whatever the two flags are.
            case RecyclerView.SCROLL_STATE_IDLE:
                pageLoader.j();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (loadOnDrag) {
                    pageLoader.i();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (loadOnSettle) {
                    pageLoader.i();
                }
                break;
            default:
                break;
        }

        // The delegate is notified after this listener's own handling.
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
