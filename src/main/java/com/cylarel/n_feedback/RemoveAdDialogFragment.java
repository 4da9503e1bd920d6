/*
 * Shows a dialog that offers the VIP version. Get VIP opens the store listing named by vipID in
 * the settings from N_App.getFreeMusic().
 */
package com.cylarel.n_feedback;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cylarel.n_tube.N_App;

/**
 * Offers the ad-free VIP app on its store page; nothing is bought in this app.
 */
public class RemoveAdDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Remove ads")
                .setMessage("Get the VIP version without ads.")
                .setPositiveButton("Get VIP", (dialog, which) -> {
                    String vipID = N_App.getFreeMusic().getVipID();
                    // A null or empty vipID falls back to this app's own package, so the button
                    // still opens a listing; VideoDownload's default vipID is empty.
                    N_GooglePlayerHelper.goToGooglePlay(requireContext(), TextUtils.isEmpty(vipID) ? requireContext().getPackageName() : vipID);
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
