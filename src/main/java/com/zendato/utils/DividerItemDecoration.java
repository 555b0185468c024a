/*
 * getItemOffsets reserves space for a divider and onDraw paints the same drawable into that space,
 * so both must follow the same position rules, or dividers overlap rows or leave empty gaps.
 * Dividers span the list's width inside its left and right padding.
 */
package com.zendato.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider between the rows of a vertical list, and optionally before the first row and
 * after the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private boolean mShowFirstDivider;
    private boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, with 5 items and both flags off, rows 1 to 4 get a top gap as tall as the
        // drawable, and row 0 gets none.
        int position = parent.getChildAdapterPosition(view);
        if (position > 0 || mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        // state.getItemCount() is the item count of the current layout pass; with 5 items, only
        // position 4 gets the bottom gap.
        if (mShowLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        // Only attached children are visited, so dividers are drawn for the rows on screen alone.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > 0 || mShowFirstDivider) {
                // Fills exactly the top gap reserved by getItemOffsets, ending at the child's top
                // edge.
                mDivider.setBounds(left, child.getTop() - height, right, child.getTop());
                mDivider.draw(c);
            }
            if (mShowLastDivider && position == state.getItemCount() - 1) {
                // Fills the bottom gap reserved for the last row, starting at its bottom edge.
                mDivider.setBounds(left, child.getBottom(), right, child.getBottom() + height);
                mDivider.draw(c);
            }
        }
    }
}
