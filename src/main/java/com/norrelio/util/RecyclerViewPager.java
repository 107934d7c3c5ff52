package com.norrelio.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal RecyclerView that stops on one item per page, a page being the width less the
 * paddings, so page i starts at scroll offset i × page width. When a drag or fling ends it moves
 * on to the next or previous page once the drag, plus the fling velocity × flingFactor, passes
 * triggerOffset × page width; otherwise it goes back to the page it started from.
 */
public class RecyclerViewPager extends RecyclerView {

    private float mTriggerOffset = 0.25f;
    private float mFlingFactor = 0.15f;
    private boolean mDragging;
    private int mStartOffset;

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Part of a page width a drag must pass to move to the next page.
     */
    public void setTriggerOffset(float triggerOffset) {
        mTriggerOffset = triggerOffset;
    }

    /**
     * Seconds of fling velocity added to the drag distance.
     */
    public void setFlingFactor(float flingFactor) {
        mFlingFactor = flingFactor;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        mDragging = false;
        snap(computeHorizontalScrollOffset() - mStartOffset + velocityX * mFlingFactor);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            mStartOffset = computeHorizontalScrollOffset();
        } else if (state == SCROLL_STATE_IDLE && mDragging) {
            // a drag ended without a fling
            snap(computeHorizontalScrollOffset() - mStartOffset);
        }
        mDragging = state == SCROLL_STATE_DRAGGING;
    }

    /**
     * Scrolls to the page reached from the drag start after moving by moved pixels.
     */
    private void snap(float moved) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float pages = moved / width;
        int step = (int) Math.signum(pages) * (int) Math.floor(Math.abs(pages) + 1 - mTriggerOffset);
        int target = Math.round((float) mStartOffset / width) + step;
        target = Math.max(0, Math.min(target, getLayoutManager().getItemCount() - 1));
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(target);
        getLayoutManager().startSmoothScroll(scroller);
    }
}
