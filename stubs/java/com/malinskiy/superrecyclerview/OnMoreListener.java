/*
 * Stand-in for SuperRecyclerView's OnMoreListener (not served by any registry).
 */
package com.malinskiy.superrecyclerview;

public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
