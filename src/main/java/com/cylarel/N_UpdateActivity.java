package com.cylarel;

import android.os.Bundle;

import com.cylarel.n_feedback.N_GooglePlayerHelper;
import com.cylarel.n_othervideo.N_BaseActivity;
import com.cylarel.n_tube.n_util.Constants;

/**
 * Shows the update prompt; with the extra isSHOWAD (true unless given) it also shows an ad.
 */
public class N_UpdateActivity extends N_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            new N_GooglePlayerHelper.updateDialogFragment().show(getSupportFragmentManager(), "updateAppDialogFromGoogle");
        }
        if (getIntent().getBooleanExtra("isSHOWAD", true)) {
            Constants.showAd(this);
        }
    }
}
