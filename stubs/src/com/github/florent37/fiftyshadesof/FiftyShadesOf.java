// Stand-in for FiftyShadesOf: while started, the views found by id turn grey and pulse in alpha;
// stop() gives them back their background and full alpha.
package com.github.florent37.fiftyshadesof;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * on() collects the views, start() saves each background and starts one animator in the same
 * order, and stop() pairs them again by index, so views are looked up when on() runs.
 */
public class FiftyShadesOf {

    private final Activity mActivity;
    private final List<View> mViews = new ArrayList<>();
    private final List<Drawable> mBackgrounds = new ArrayList<>();
    private final List<ObjectAnimator> mAnimators = new ArrayList<>();

    private FiftyShadesOf(Activity activity) {
        mActivity = activity;
    }

    /** The context is the activity holding the views. */
    public static FiftyShadesOf with(Context context) {
        return new FiftyShadesOf((Activity) context);
    }

    public FiftyShadesOf on(int... ids) {
        for (int id : ids) {
            mViews.add(mActivity.findViewById(id));
        }
        return this;
    }

    public FiftyShadesOf start() {
        for (View view : mViews) {
            mBackgrounds.add(view.getBackground());
            view.setBackgroundColor(Color.LTGRAY);
            ObjectAnimator pulse = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.4f);
            pulse.setDuration(700);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.start();
            mAnimators.add(pulse);
        }
        return this;
    }

    public void stop() {
        for (int i = 0; i < mAnimators.size(); i++) {
            mAnimators.get(i).cancel();
            mViews.get(i).setAlpha(1f);
            mViews.get(i).setBackground(mBackgrounds.get(i));
        }
        mAnimators.clear();
        mBackgrounds.clear();
    }
}
