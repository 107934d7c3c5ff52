/*
 * Helpers for RecyclerView centre detection, a floating action button pulse, and hiding the soft
 * keyboard. The four centre lookups scan the attached children and pass each one to
 * isChildInCenterX or isChildInCenterY. Those two compare the child's on-screen span with the
 * RecyclerView's midpoint. No state is kept between calls.
 */
package com.norrelio.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/***
 * Common functions touching on view
 */
public class ViewUtils {

    /***
     * Knowing which view is in the center of the RecyclerView horizontally
     * @param recyclerView
     * @return adapter position of the centered child, or the child count if none is centered
     */
    public static int getCenterXChildPosition( RecyclerView recyclerView ) {
        // Only children currently attached to the RecyclerView are scanned. The first one that
        // spans the midpoint wins, so when two adjacent children both touch it, the one with the
        // lower child index is returned.
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i=0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (isChildInCenterX( recyclerView, child )) return recyclerView.getChildAdapterPosition(child);
            }
        }
        // With no centred child, the result is the number of attached children. For example, 3
        // children with none centred returns 3, which is a count rather than an adapter position.
        return childCount;
    }
    /***
     * Knowing which view is in the center of the RecyclerView horizontally
     * @param recyclerView
     * @return the centered child view, or null if none is centered
     */
    public static View getCenterXChild( RecyclerView recyclerView ) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i=0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (isChildInCenterX( recyclerView, child )) return child;
            }
        }
        return null;
    }

    public static boolean isChildInCenterX( RecyclerView recyclerView, View view ) {
        int childCount = recyclerView.getChildCount();
        int[] recyclerCenter = new int[2];
        int[] childLocation = new int[2];
        recyclerView.getLocationOnScreen( recyclerCenter );
        // Both screen coordinates come from getLocationOnScreen. For example, a RecyclerView at
        // x=100 with width 600 has its centre at 400, and a child at x=350 with width 120 spans
        // 350..470, so it counts as centred.
        int xCenterOfRecycler = recyclerCenter[0] + recyclerView.getWidth() / 2;

        // If the RecyclerView has no children, the child's location is never read and the result
        // is false.
        if (childCount > 0) {
            view.getLocationOnScreen( childLocation );
            // Both bounds are inclusive, so a child whose edge lies exactly on the midpoint also
            // counts as centred.
            if (childLocation[0] <= xCenterOfRecycler &&
                    childLocation[0] + view.getWidth() >= xCenterOfRecycler) {
                return true;
            }
        }

        return false;
    }

    /**
     * Vertical counterpart of getCenterXChildPosition. It also returns the child count when
     * nothing is centred.
     */
    public static int getCenterYChildPosition( RecyclerView recyclerView ) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i=0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (isChildInCenterY( recyclerView, child )) return recyclerView.getChildAdapterPosition(child);
            }
        }
        return childCount;
    }

    public static View getCenterYChild( RecyclerView recyclerView ) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            for (int i=0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (isChildInCenterY( recyclerView, child )) return child;
            }
        }
        return null;
    }

    public static boolean isChildInCenterY( RecyclerView recyclerView, View view ) {
        int childCount = recyclerView.getChildCount();
        int[] recyclerCenter = new int[2];
        int[] childLocation = new int[2];
        recyclerView.getLocationOnScreen( recyclerCenter );
        // Same test as the horizontal version, using the y coordinate and the height.
        int yCenterOfRecycler = recyclerCenter[1] + recyclerView.getHeight() / 2;

        if (childCount > 0) {
            view.getLocationOnScreen( childLocation );
            if (childLocation[1] <= yCenterOfRecycler &&
                    childLocation[1] + view.getHeight() >= yCenterOfRecycler) {
                return true;
            }
        }

        return false;
    }
    /***
     * Animate FAB settins value
     * @param setting
     * @param fab
     */
    public static void setFavIcon( String setting, FloatingActionButton fab) {
        // Both animator sets start at once. The 250 ms start delay on the second set makes it
        // begin as the first ends, so the button grows to 1.2 and then returns to 1 over about 500
        // ms.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(fab, "scaleX", 1.2f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(fab, "scaleY", 1.2f);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.play(scaleUpX).with(scaleUpY);
        scaleSet.setDuration(250);
        scaleSet.start();
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(fab, "scaleX", 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(fab, "scaleY", 1f);
        AnimatorSet scaleSetDown = new AnimatorSet();
        scaleSetDown.play(scaleDownX).with(scaleDownY);
        scaleSetDown.setDuration(250).setStartDelay(250);
        scaleSetDown.start();
        // Only the exact string "true" selects the button; any other value clears the selection,
        // and a null setting throws.
        if (setting.equals("true")) {
            fab.setSelected(true);
        } else {
            fab.setSelected(false);
        }
    }
    // HIDE KEYBOARD
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new View built from the activity stands in so the hide call
        // still receives a view's window token.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
