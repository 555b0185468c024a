/*
 * Stand-in for SuperRecyclerView (not served by any registry): a FrameLayout around a
 * RecyclerView. When scrolling leaves the set number of items or fewer after the last visible
 * one, it asks its OnMoreListener once and shows a progress bar, until the adapter's data changes
 * or hideMoreProgress is called.
 */
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Its children are the RecyclerView and then the progress bar, an order TestSupport relies on. The
 * library's view inflates its own layout, with empty, progress and swipe-refresh views.
 */
public class SuperRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;
    private final ProgressBar moreProgress;
    private OnMoreListener onMoreListener;
    private int itemsLeftToLoadMore;
    private boolean isLoadingMore;

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int count = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (onMoreListener != null && !isLoadingMore && count > 0
                        && count - 1 - lastVisible <= itemsLeftToLoadMore) {
                    isLoadingMore = true;
                    moreProgress.setVisibility(VISIBLE);
                    onMoreListener.onMoreAsked(count, itemsLeftToLoadMore, lastVisible);
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hideMoreProgress();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setupMoreListener(OnMoreListener onMoreListener, int max) {
        this.onMoreListener = onMoreListener;
        itemsLeftToLoadMore = max;
    }

    public void removeMoreListener() {
        onMoreListener = null;
    }

    public void hideMoreProgress() {
        isLoadingMore = false;
        moreProgress.setVisibility(GONE);
    }
}
