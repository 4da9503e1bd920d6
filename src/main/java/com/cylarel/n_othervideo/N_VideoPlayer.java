/*
 * Plays one video full screen in a VideoView with standard media controls, from the link in the
 * "vid" extra.
 */
package com.cylarel.n_othervideo;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "vid" link.
 */
public class N_VideoPlayer extends N_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController controller = new MediaController(this);
        // Anchoring places the control bar over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("vid")));
        // Playback starts only once the source is prepared, which for a remote link follows its
        // initial buffering.
        videoView.setOnPreparedListener(player -> videoView.start());
    }
}
