package com.malinskiy.superrecyclerview;

/**
 * Stand-in for SuperRecyclerView's OnMoreListener (not served by any registry).
 */
public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
