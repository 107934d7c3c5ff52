/*
 * Decides on each app start whether to ask the user to rate the app, and shows that prompt.
 * app_launched keeps its counters in the private "apprater" preferences and counts at most one
 * launch per day. It calls showRateDialog once both the launch count and the days since the first
 * counted launch reach the NorreLioApplication thresholds. Each of the dialog's three buttons logs
 * a Firebase Analytics event with the user id and writes back through the same preferences editor:
 * yes and no set the stop flag, and remind later restarts the count.
 */
package com.norrelio.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;

public class AppRater {

    /**
     * Set by app_launched before any early return, so showRateDialog and its button callbacks can
     * log events; none of them may run before app_launched has.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = NorreLioApplication.getContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(NorreLioApplication.getContext());
        // Once yes or no has been chosen, nothing is counted or shown again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        long date_lastlaunch = prefs.getLong("date_lastlaunch", 0);
        Log.d("APPRATER", "app_launched: date__lastLaunch=" + date_lastlaunch);
        // Counts whole days since the last counted launch, truncated: 20 hours gives 72,000,000 /
        // 86,400,000 = 0, so this launch is skipped and neither the counter nor the dates change.
        // A stored zero means no launch has been counted yet, so the check is bypassed.
        if((date_lastlaunch >0) && ((System.currentTimeMillis()- date_lastlaunch)/24/60/60/1000) < 1){
            return;

        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Only counted launches move this date, so the once-per-day window is measured from the
        // last counted launch.
        editor.putLong("date_lastlaunch", System.currentTimeMillis());
        // Zero means unset, either on the very first counted launch or after remind later cleared
        // it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= NorreLioApplication.RATE_LAUNCHES_UNTIL) {

            // With a threshold of 3 days, for example, the dialog appears only when now is at
            // least the first launch plus 259,200,000 ms.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (NorreLioApplication.RATE_DAYS_UNTIL * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Runs right after the dialog is shown, before any button is pressed, so the new counter
        // and dates are saved whatever the user picks.
        editor.apply();
    }

    private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {

        // Read once so that all three callbacks log the same user id.
        final int id_user = PrefUtil.get().getIdUser();
        Bundle bundle = new Bundle();
        bundle.putInt("id_user", id_user);
        mFirebaseAnalytics.logEvent("show_rate_dialog", bundle);

        String title = mContext.getString(R.string.rate_title, mContext.getString(R.string.app_name));

        MaterialDialog.Builder b = new MaterialDialog.Builder(mContext)
                .title(title)
                .autoDismiss(true)
                .titleColorRes(R.color.darkPrimaryColor)
                .positiveText(R.string.rate_yes)
                .negativeText(R.string.rate_no)
                .neutralText(R.string.rate_remind)
                .backgroundColorRes(R.color.txtColorLight)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + NorreLioApplication.PACKAGE_NAME)));
                        } catch (ActivityNotFoundException e) {
                            // No app store to open the link; the choice below is still kept.
                        }
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_user", id_user);
                        mFirebaseAnalytics.logEvent("confirm_positive_rate", bundle);
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);//Stop the dialog from showing again
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //Stop the dialog from showing again
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_user", id_user);
                        mFirebaseAnalytics.logEvent("confirm_negative_rate", bundle);
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_user", id_user);
                        mFirebaseAnalytics.logEvent("confirm_neutral_rate", bundle);
                        if (editor != null) {
                            // Zeroing both restarts the cycle: the next counted launch stores a
                            // new first-launch date, and both thresholds must be reached again.
                            // date_lastlaunch is kept, so counting still happens at most once per
                            // day.
                            editor.putLong("launch_count", 0);
                            editor.putLong("date_firstlaunch", 0);
                            editor.commit();
                        }

                    }
                });
        MaterialDialog dialog = b.build();
        dialog.show();

    }

}
