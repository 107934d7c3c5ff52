package com.norrelio.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Behaviors for the views along the bottom of MainActivity's CoordinatorLayout: they slide down
 * out of view while the content scrolls down and come back when it scrolls up.
 */
public class BottomNavigation {

    /**
     * Hides the bottom navigation view by its own height.
     */
    public static class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<View> {
        private boolean mHidden;

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                           @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                      @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
            // dy > 0: the content scrolls down
            if (dy > 0 && !mHidden) {
                mHidden = true;
                child.animate().translationY(hiddenOffset(child));
            } else if (dy < 0 && mHidden) {
                mHidden = false;
                child.animate().translationY(0);
            }
        }

        /**
         * How far down the child moves to leave the screen.
         */
        int hiddenOffset(View child) {
            return child.getHeight();
        }
    }

    /**
     * Hides the floating action menu by its height plus its bottom margin.
     */
    public static class FabBehavior extends BottomNavigationViewBehavior {
        @Override
        int hiddenOffset(View child) {
            return child.getHeight() + ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin;
        }
    }
}
