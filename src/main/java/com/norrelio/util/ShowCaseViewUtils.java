/*
 * Builds TapTargetView tours from parallel lists of views, titles and messages. The two public
 * entry points pack their arguments into three arrays of equal length and pass them to one
 * builder, which makes a step for each non-null view in argument order. The sequence is returned
 * without being started, so the caller chooses when to start it and what listener to attach.
 */
package com.norrelio.util;

import android.app.Activity;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Guided tours: each step highlights its target view with the step's title and message; tapping
 * the target goes on to the next step.
 */
public class ShowCaseViewUtils {

    public static TapTargetSequence getTapSequence3(Activity activity,
                                                    View view1, String message1, String title1,
                                                    View view2, String message2, String title2,
                                                    View view3, String message3, String title3) {
        // The arguments arrive message before title, but the arrays are built titles first to
        // match the builder's parameter order; swapping them would show each message as a title.
        return getTapSequence(activity, new View[]{view1, view2, view3},
                new String[]{title1, title2, title3}, new String[]{message1, message2, message3});
    }

    public static TapTargetSequence getTapSequence5(Activity activity,
                                                    View view1, String message1, String title1,
                                                    View view2, String message2, String title2,
                                                    View view3, String message3, String title3,
                                                    View view4, String message4, String title4,
                                                    View view5, String message5, String title5) {
        return getTapSequence(activity, new View[]{view1, view2, view3, view4, view5},
                new String[]{title1, title2, title3, title4, title5},
                new String[]{message1, message2, message3, message4, message5});
    }

    /**
     * One step a target, in order; a target the screen does not have (null) is left out.
     */
    private static TapTargetSequence getTapSequence(Activity activity, View[] views, String[] titles, String[] messages) {
        List<TapTarget> targets = new ArrayList<>();
        // The three arrays share index i, so a skipped view also drops its own title and message.
        // For example, with view2 null in a three-step call the tour has two steps, using
        // titles[0] and titles[2]. When every view is null the sequence has no targets.
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                targets.add(TapTarget.forView(views[i], titles[i], messages[i]));
            }
        }
        return new TapTargetSequence(activity).targets(targets);
    }
}
