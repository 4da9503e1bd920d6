/*
 * Shows a three-button rating prompt and keeps, in the "feedback" shared preferences, whether the
 * user has answered it. Rate and Feedback both set the answered flag before leaving for the store
 * page or N_FeedbackActivity. Later only closes the dialog and leaves the flag unset, so
 * isShowFeedbackDialog keeps returning true. The fragment does not check the flag itself; callers
 * ask isShowFeedbackDialog before showing it.
 */
package com.cylarel.n_feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks once for a rating: rate opens the app's store page, feedback the feedback form. Once either
 * is chosen it is not shown again.
 */
public class N_FeedbackDialogFragment extends DialogFragment {
    private static final String PREFS = "feedback";
    private static final String ANSWERED = "answered";

    public static boolean isShowFeedbackDialog(Context context) {
        // A fresh install has no key, so the default false applies and this returns true; only
        // after answered has run does it return false.
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ANSWERED, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once so the button handlers don't call requireContext, which throws once the
        // fragment is detached.
        Context context = requireContext();
        return new AlertDialog.Builder(context)
                .setTitle("Enjoying the app?")
                .setMessage("Please rate us or tell us what to improve.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    // The flag is written before navigating, so the prompt stays hidden even if
                    // opening the store then throws.
                    answered(context);
                    N_GooglePlayerHelper.goToGooglePlay(context, context.getPackageName());
                })
                .setNeutralButton("Feedback", (dialog, which) -> {
                    answered(context);
                    startActivity(new Intent(context, N_FeedbackActivity.class));
                })
                .setNegativeButton("Later", null)
                .create();
    }

    private static void answered(Context context) {
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // following isShowFeedbackDialog already sees true.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ANSWERED, true).apply();
    }
}
