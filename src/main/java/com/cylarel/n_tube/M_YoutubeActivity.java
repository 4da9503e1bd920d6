/*
 * Browses YouTube's mobile site in a WebView, starting at the home page or at search results for
 * the "YTExtra" text. The download button reads the page's current URL and pulls a video id out of
 * it. It then opens N_DownloadActivity with both the URL and the id.
 */
package com.cylarel.n_tube;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cylarel.n_downloader.N_DownloadActivity;
import com.cylarel.n_othervideo.N_BaseActivity;
import com.cylarel.util.N_regex;
import com.tube.free.download.ipmnb.R;

/**
 * YouTube's mobile site, or its search results for the extra "YTExtra"; the download button lists
 * the streams of the video that is open.
 */
public class M_YoutubeActivity extends N_BaseActivity {
    static final String HOME = "https://m.youtube.com/";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_youtube);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());

        String query = getIntent().getStringExtra("YTExtra");
        // Uri.encode escapes the query, so "cat videos" becomes results?search_query=cat%20videos.
        webView.loadUrl(TextUtils.isEmpty(query) ? HOME : HOME + "results?search_query=" + Uri.encode(query));

        findViewById(R.id.download).setOnClickListener(v -> {
            // getUrl is null before any page has loaded; it becomes "" so the pattern still gets
            // text.
            String link = webView.getUrl() == null ? "" : webView.getUrl();
            // The pattern's group is the id after v=, /shorts/ or youtu.be/, up to the first
            // character that is not a letter, digit, _ or -; for watch?v=abc_12&t=5 it is abc_12.
            String id = N_regex.getBack(link, "(?:[?&]v=|/shorts/|youtu\\.be/)([A-Za-z0-9_-]+)");
            // An empty id means no video page is open, as on the home or search page, so nothing
            // is launched.
            if (id.isEmpty()) {
                Toast.makeText(this, "Open a video first, then tap download.", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, N_DownloadActivity.class)
                    .putExtra(Intent.EXTRA_TEXT, link)
                    .putExtra(N_DownloadActivity.EXTRA_ID, id));
        });
    }
}
