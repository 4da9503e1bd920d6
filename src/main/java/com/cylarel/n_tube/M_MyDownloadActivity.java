/*
 * Hosts N_DownloadAudioFragment as the whole content of a screen titled My Downloads.
 */
package com.cylarel.n_tube;

import android.os.Bundle;

import com.cylarel.n_othervideo.N_BaseActivity;

/**
 * My downloads: the downloaded audio list.
 */
public class M_MyDownloadActivity extends N_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("My Downloads");
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new N_DownloadAudioFragment())
                    .commit();
        }
    }
}
