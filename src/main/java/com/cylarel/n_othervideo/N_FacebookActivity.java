/*
 * Reuses N_InstaActivity's link screen for Facebook video pages. It sets its own description
 * pattern, toolbar title and colour, and example link.
 */
package com.cylarel.n_othervideo;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylarel.util.N_InstaActivity;
import com.tube.free.download.ipmnb.R;

/**
 * N_InstaActivity's flow for a Facebook video page: og:video, og:image and og:description.
 */
public class N_FacebookActivity extends N_InstaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Captures the content of the og:description meta tag up to the next double quote; for
        // content="Nice clip" the group is Nice clip. It is assigned before super.onCreate, so it
        // is in place for anything the parent does there.
        descRegex = "property=\"og:description\" content=\"([^\"]+)\"";
        super.onCreate(savedInstanceState);
        // The action bar is null under a theme without one, so it is styled only if present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Facebook Downloader");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.facebook)));
        }
        ((TextView) findViewById(R.id.example)).setText(Html.fromHtml("<b><font>Example:</font></b> https://www.facebook.com/XXX/videos/XXXXXXX", Html.FROM_HTML_MODE_LEGACY));
    }
}
