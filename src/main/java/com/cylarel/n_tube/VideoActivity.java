/*
 * Takes a link typed or pasted into the field, pulls the first http(s) URL out of it and opens the
 * matching screen. twitter.com links go to N_TwitterActivity, instagram.com links to
 * N_InstaActivity and links containing pinterest to N_Pinterest, each with the URL in "sharedurl".
 * Any other URL goes to N_DownloadActivity with isYoutubeDL set and the URL as both text and id.
 * The paste button first replaces the field with the clipboard text, then runs the same lookup.
 */
package com.cylarel.n_tube;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylarel.n_downloader.N_DownloadActivity;
import com.cylarel.n_othervideo.N_BaseActivity;
import com.cylarel.n_othervideo.N_Pinterest;
import com.cylarel.n_othervideo.N_TwitterActivity;
import com.cylarel.util.N_InstaActivity;
import com.cylarel.util.N_allinone;
import com.cylarel.util.N_webtools;
import com.tube.free.download.ipmnb.R;

/**
 * The link screen: the first http(s) link in the text goes to the screen of its site, any other
 * site's link to youtube-dl.
 */
public class VideoActivity extends N_BaseActivity {
    /**
     * Holds the link; open reads it again on each tap.
     */
    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_insta);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Video Downloader");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.example)).setText("Example: https://vimeo.com/XXXXXXX");
        textField = findViewById(R.id.webobo);
        findViewById(R.id.btndl).setOnClickListener(v -> {
            // The clipboard text, passed through N_webtools.builderURL, replaces whatever the
            // field held; pasteText gives "" when the clipboard has no text.
            textField.setText(N_webtools.builderURL(N_allinone.pasteText(this)));
            open();
        });
        findViewById(R.id.btnshow).setOnClickListener(v -> open());
    }

    private void open() {
        String link = N_allinone.getRegexBack(N_webtools.builderURL(textField.getText().toString()), "(http(s)?:\\/\\/[^\\s\"']+)");
        // An empty result means no link was found in the text.
        if (link.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
            return;
        }
        // Lower-cased only for matching; the link itself is passed on unchanged.
        String site = link.toLowerCase();
        // Checked in order, so a link that names more than one site goes to the first match;
        // "pinterest" matches any Pinterest domain, such as pinterest.co.uk.
        Class<?> screen = site.contains("twitter.com") ? N_TwitterActivity.class
                : site.contains("instagram.com") ? N_InstaActivity.class
                : site.contains("pinterest") ? N_Pinterest.class : null;
        if (screen != null) {
            startActivity(new Intent(this, screen).putExtra("sharedurl", link));
        } else {
            // The whole link is sent as the id, where M_YoutubeActivity sends an extracted video
            // id.
            startActivity(new Intent(this, N_DownloadActivity.class)
                    .putExtra("isYoutubeDL", true)
                    .putExtra(Intent.EXTRA_TEXT, link)
                    .putExtra(N_DownloadActivity.EXTRA_ID, link));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns to whatever opened it; returning true tells the system
        // the navigation was handled.
        finish();
        return true;
    }
}
