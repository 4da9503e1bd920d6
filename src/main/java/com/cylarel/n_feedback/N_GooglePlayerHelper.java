/*
 * Sends the user to an app's Play Store listing and holds the update prompt that opens this app's
 * own listing. goToGooglePlay tries a market: link first and uses the https listing only when no
 * installed app handles market links.
 */
package com.cylarel.n_feedback;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Used through its static method and nested dialog, without an instance.
 */
public class N_GooglePlayerHelper {

    /**
     * Opens the store page of packageId: the store app's market link, else the web page.
     */
    public static void goToGooglePlay(Context context, String packageId) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application context.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Reached when nothing handles market: links, such as a device without the store app;
            // if no browser handles https either, this second start throws to the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Asks the user to update the app and goes to its store page.
     */
    public static class updateDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Update opens this app's listing by its own package name; Later and dismissal only
            // close the dialog.
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Update")
                    .setMessage("A new version is available. Update now?")
                    .setPositiveButton("Update", (dialog, which) -> goToGooglePlay(requireContext(), requireContext().getPackageName()))
                    .setNegativeButton("Later", null)
                    .create();
        }
    }
}
