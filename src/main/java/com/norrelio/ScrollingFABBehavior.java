package com.norrelio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Custom behavior for the Floating Action button,
 * to allow the hide / show on scroll of the FAB
 *
 */
public class ScrollingFABBehavior extends FloatingActionButton.Behavior {

    /**
     * This constructor signature lets CoordinatorLayout create the behavior from a layout_behavior
     * attribute in XML.
     */
    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    /**
     * Accepts vertical nested scrolls so onNestedScroll is called. Any other axis is left to the
     * default behavior.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        //Ensure we react to vertical scrolling
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        Log.d("ScrollingFAB", "onNestedScroll: ");
        // Only consumed distance counts: positive means the content scrolled down, negative means
        // up. The visibility checks keep hide and show from repeating on every scroll event.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            //User scrolled down and the FAB is currently visible -> hide the FAB
            Log.d("ScrollingFAB", "onNestedScroll: Hide");
            // hide alone leaves the button GONE, and CoordinatorLayout passes no nested scroll to a
            // GONE child, so the button is made INVISIBLE to be shown again on scrolling up.
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE){
            //User scrolled up and the FAB is currently not visible -> show the FAB
            Log.d("ScrollingFAB", "onNestedScroll: Show");
            child.show();
        }
    }
}
