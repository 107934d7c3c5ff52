package com.norrelio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Guided tours: each step dims the screen except a circle around its target view and shows the
 * step's title and message; a tap goes on to the next step.
 */
public class ShowCaseViewUtils {

    public static Sequence getTapSequence3(Activity activity,
                                           View view1, String message1, String title1,
                                           View view2, String message2, String title2,
                                           View view3, String message3, String title3) {
        return new Sequence(activity, new View[]{view1, view2, view3},
                new String[]{title1, title2, title3}, new String[]{message1, message2, message3});
    }

    public static Sequence getTapSequence5(Activity activity,
                                           View view1, String message1, String title1,
                                           View view2, String message2, String title2,
                                           View view3, String message3, String title3,
                                           View view4, String message4, String title4,
                                           View view5, String message5, String title5) {
        return new Sequence(activity, new View[]{view1, view2, view3, view4, view5},
                new String[]{title1, title2, title3, title4, title5},
                new String[]{message1, message2, message3, message4, message5});
    }

    /**
     * The steps of one tour, shown in turn on an overlay in the activity's decor view. A target
     * that is null, not shown or not laid out when its turn comes is skipped; after the last step
     * the overlay is removed.
     */
    public static class Sequence {
        private final Activity mActivity;
        private final View[] mTargets;
        private final String[] mTitles;
        private final String[] mMessages;
        private int mStep = -1;
        private Overlay mOverlay;

        Sequence(Activity activity, View[] targets, String[] titles, String[] messages) {
            mActivity = activity;
            mTargets = targets;
            mTitles = titles;
            mMessages = messages;
        }

        /**
         * Posted, so targets of a screen still being built are laid out first.
         */
        public void start() {
            mActivity.getWindow().getDecorView().post(this::next);
        }

        private void next() {
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            do {
                mStep++;
            } while (mStep < mTargets.length && !isShowable(mTargets[mStep]));
            if (mStep >= mTargets.length) {
                if (mOverlay != null) decor.removeView(mOverlay);
                return;
            }
            if (mOverlay == null) {
                mOverlay = new Overlay(mActivity);
                mOverlay.setOnClickListener(v -> next());
                decor.addView(mOverlay, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mOverlay.show(mTargets[mStep], mTitles[mStep], mMessages[mStep]);
        }

        private static boolean isShowable(View target) {
            return target != null && target.isShown() && target.getWidth() > 0 && target.getHeight() > 0;
        }
    }

    /**
     * Dims everything but a circle around the target, outlines it, and places the texts in the
     * half of the screen the target is not in.
     */
    private static class Overlay extends FrameLayout {
        private final Paint mDim = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final LinearLayout mTexts;
        private final TextView mTitle;
        private final TextView mMessage;
        private View mTarget;

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            float dp = getResources().getDisplayMetrics().density;
            mDim.setColor(0xCC000000);
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mOutline.setColor(Color.WHITE);
            mOutline.setStyle(Paint.Style.STROKE);
            mOutline.setStrokeWidth(3 * dp);
            mTitle = new TextView(context);
            mTitle.setTextColor(Color.WHITE);
            mTitle.setTextSize(22);
            mTitle.setTypeface(Typeface.DEFAULT_BOLD);
            mMessage = new TextView(context);
            mMessage.setTextColor(Color.WHITE);
            mMessage.setTextSize(16);
            mTexts = new LinearLayout(context);
            mTexts.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (32 * dp);
            mTexts.setPadding(pad, 2 * pad, pad, 2 * pad);
            mTexts.addView(mTitle);
            mTexts.addView(mMessage);
            addView(mTexts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void show(View target, String title, String message) {
            mTarget = target;
            mTitle.setText(title);
            mMessage.setText(message);
            int[] at = targetRect();
            boolean targetBelow = (at[1] + at[3]) / 2 > getRootView().getHeight() / 2;
            ((LayoutParams) mTexts.getLayoutParams()).gravity = targetBelow ? Gravity.TOP : Gravity.BOTTOM;
            mTexts.requestLayout();
            invalidate();
        }

        /**
         * The target's left, top, right and bottom in this overlay's coordinates.
         */
        private int[] targetRect() {
            int[] target = new int[2];
            int[] self = new int[2];
            mTarget.getLocationInWindow(target);
            getLocationInWindow(self);
            int left = target[0] - self[0];
            int top = target[1] - self[1];
            return new int[]{left, top, left + mTarget.getWidth(), top + mTarget.getHeight()};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] r = targetRect();
            float cx = (r[0] + r[2]) / 2f;
            float cy = (r[1] + r[3]) / 2f;
            float radius = (float) Math.hypot(r[2] - r[0], r[3] - r[1]) / 2f + mOutline.getStrokeWidth() * 2;
            mPath.reset();
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.drawPath(mPath, mDim);
            canvas.drawCircle(cx, cy, radius, mOutline);
        }
    }
}
