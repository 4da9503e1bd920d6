/*
 * Lets the user paste, type or share a tweet link, then gathers the images, MP4 addresses and HLS
 * playlist entries behind it and hands them to N_NewDownloadDialog. twitterapi clears the shared
 * result fields and starts ShowCheckTask, which asks N_TwitterApi for the tweet. If that yields no
 * video, a chain of AsyncTasks takes over: PageFetchTask, then VideoConfigTask, VideoSourceTask,
 * VmapTask and M3u8Task. Each task stores its response in the html field and, in onPostExecute on
 * the UI thread, decides the next fetch. The chain ends in mDialogAdvance, or, while the activity
 * is stopped, sets mDialog so onResume shows the result later. All tasks read and overwrite the
 * same fields, so a new lookup must go through twitterapi to reset them.
 */
package com.cylarel.n_othervideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.tube.free.download.ipmnb.R;
import com.cylarel.util.N_allinone;
import com.cylarel.util.N_regex;
import com.cylarel.util.N_webtools;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Keeps all per-lookup state in plain instance fields; the inner task classes are non-static, so
 * they read and replace these fields directly, and ShowCheckTask assigns some of them from its
 * background thread.
 */
public class N_TwitterActivity extends N_BaseActivity {


    TextView example;
    EditText textField;
    Button paste, btnshow;

    /**
     * Base address that M3u8Task resolves relative playlist entries against; VideoSourceTask or
     * VmapTask sets it just before starting M3u8Task.
     */
    String m3u8host;
    /**
     * Playlist address taken from a non-MP4 data-config video_url; twitterapi sets it to null, and
     * VideoSourceTask then fails to build a URL from it and goes straight to the dialog step.
     */
    String m3u8video;
    /**
     * Created not cancelable, so it stays up until mDialogAdvance dismisses it or twitterapi
     * rejects the link.
     */
    ProgressDialog prgDialog;
    /**
     * html holds the latest response body and is replaced in every task's onPostExecute; imagina
     * is one preview image that mDialogAdvance adds to imagelist; url is the tweet link; url2 is
     * the address of the next fetch.
     */
    private String html = "", desc = "", imagina = "", url = "", url2 = "";

    /**
     * active is true between onStart and onStop; mDialog records that a result finished while the
     * activity was stopped, so onResume can show it.
     */
    boolean active = false;
    boolean mDialog = false;
    /**
     * Remembered by VideoConfigTask so VideoSourceTask can fall back to VmapTask when its page
     * yields no MP4 links.
     */
    String vmap_url = "";
    ArrayList<String> videolist = new ArrayList<String>();
    ArrayList<String> imagelist = new ArrayList<String>();
    ArrayList<String> m3u8list = new ArrayList<String>();
    /**
     * Filled by N_TwitterApi.twitter in ShowCheckTask; only its last element's lists and text are
     * kept.
     */
    ArrayList<N_MediaObjects> obj = new ArrayList<N_MediaObjects>();
    /**
     * Static, so shared by every instance; it starts at 5 and each completion path increments it
     * only when it differs from 5.
     */
    static int counter = 5;
    /**
     * Scratch string reused by vine() and VmapTask for a single extracted address.
     */
    String videoTester = "";

    /**
     * Minimum gap in milliseconds between accepted button clicks; mLastClickTime is shared by both
     * buttons, so a paste click also blocks a show click.
     */
    private static final long CLICK_THRESHOLD = 2000;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_tweet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Twitter Downloader");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.tweet)));
        }

        // Html.fromHtml with a flags argument exists from API 24 (N); older releases only have the
        // one-argument form.
        example = findViewById(R.id.example);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://twitter.com/XXX/status/XXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://twitter.com/XXX/status/XXXXXXX"));
        }
        textField = findViewById(R.id.webeditor);
        paste = findViewById(R.id.paste);
        btnshow = findViewById(R.id.btnshow);

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        // A link shared into the app arrives as the sharedurl extra and starts a lookup right
        // away.
        try {
            if (getIntent().hasExtra("sharedurl")) {
                // url is read back from the field after setText so the field and url hold the same
                // processed string.
                textField.setText(N_webtools.builderURL(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                twitterapi();
                // onResume checks the same extra right after onCreate; removing it here keeps a
                // second lookup from starting for the same share.
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Runs for any editor action id and does no click debouncing; an empty field is ignored.
        textField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!v.getText().toString().isEmpty()) {
                    url = N_webtools.builderURL(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    twitterapi();
                }
                // Returning false lets the keyboard's default handling for the action continue.
                return false;
            }
        });
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a click at 10000 ms after one at 8500 ms gives 1500, under the 2000 ms
                // threshold, so it is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < CLICK_THRESHOLD) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The clipboard text fills the field and is then used as url, so a paste both
                // shows and looks up the link.
                textField.setText(N_webtools.builderURL(N_allinone.pasteText(N_TwitterActivity.this)));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                twitterapi();

            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < CLICK_THRESHOLD) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Unlike paste, this reads whatever the user typed, processed through builderURL.
                url = N_webtools.builderURL(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                twitterapi();
            }
        });
    }


    /**
     * Adds no items; returning true only allows the menu to be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // hide keyboard
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause for analytics session tracking.
        MobclickAgent.onResume(this);
        try {
            // Same share handling as onCreate, for an extra still on the intent when the activity
            // resumes.
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(N_webtools.builderURL(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                twitterapi();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // A task that finished while the activity was stopped only set mDialog; the result is
        // shown now that the UI is visible again.
        if (active && mDialog) {
            mDialog = false;
            mDialogAdvance();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until onStart, completing tasks set mDialog instead of opening the dialog.
        active = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }


    /**
     * Final step of every lookup: cleans the three lists, closes the progress dialog, and either
     * shows N_NewDownloadDialog with the lists and description or a toast when nothing usable
     * remains.
     */
    void mDialogAdvance() {
        // imagina is added once; when it is empty it is added and then stripped by the removeAll
        // below.
        if (!imagelist.contains(imagina)) {
            imagelist.add(imagina);
        }
        // removeAll with Arrays.asList(null, "") drops every null and every empty entry.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));
        ArrayList<String> newimage = new ArrayList<String>();
        if (imagelist.size() > 0) {
            for (int i = 0; i < imagelist.size(); i++) {
                if (imagelist.get(i).toLowerCase().startsWith("http")) {
                    newimage.add(N_allinone.xmlCharacterConverter((imagelist.get(i))));
                }
            }
        }
        imagelist = newimage;

        ArrayList<String> newvideo = new ArrayList<String>();
        for (int i = 0; i < videolist.size(); i++) {
            if (videolist.get(i).toLowerCase().startsWith("http")) {
                newvideo.add(videolist.get(i));
            }
        }
        videolist = newvideo;

        ArrayList<String> newm3u8 = new ArrayList<String>();
        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                newm3u8.add(m3u8list.get(i));
            }
        }
        m3u8list = newm3u8;

        // Dismissed before the result check, so the spinner closes whether or not anything was
        // found.
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            N_NewDownloadDialog downloadDialog = new N_NewDownloadDialog();
            Bundle infoBundle = new Bundle();

            // Edits imagelist in place, so the bundle below receives the corrected addresses; the
            // return value is not needed.
            re_correctImages(imagelist);

            infoBundle.putStringArrayList("imageList", imagelist);
            infoBundle.putStringArrayList("videoList", videolist);
            infoBundle.putStringArrayList("m3u8list", m3u8list);
            // The description is cut to its first 200 characters before being passed to the
            // dialog.
            if (desc.length() > 200) {
                desc = desc.substring(0, 200);
            }
            infoBundle.putString("desc", desc);
            downloadDialog.setArguments(infoBundle);
            try {
                downloadDialog.show(fm, "fragment_info");
            } catch (Exception ex) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    downloadDialog.show(fm, "fragment_info");
                } catch (Exception e) {
                    Toast.makeText(N_TwitterActivity.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a size suffix after ".jpg" back into a plain ".jpg" address: "a.jpg:large" splits on
     * "jpg:" into "a." and "large", giving "a." + "jpg" = "a.jpg". Only the text before the first
     * "jpg:" is kept.
     */
    private ArrayList<String> re_correctImages(ArrayList<String> urlsList) {
        for (int i = 0; i < urlsList.size(); i++) {
            if (urlsList.get(i).contains("jpg:")) {
                urlsList.set(i, urlsList.get(i).split("jpg:")[0] + "jpg");
            }
        }
        return urlsList;
    }

    /**
     * Entry point of every lookup: clears all results from the previous one, then either rejects
     * url or starts ShowCheckTask.
     */
    public void twitterapi() {
        imagina = "";
        desc = "";
        vmap_url = "";
        // Null, not empty, so VideoSourceTask's URL construction fails and skips the playlist step
        // unless VideoConfigTask sets a new value.
        m3u8video = null;
        imagelist.clear();
        videolist.clear();
        m3u8list.clear();


        // Hides the keyboard so the progress dialog and later result are not covered.
        View view = N_TwitterActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // An empty match for the http(s) pattern is taken as "no link in the text": a toast is
        // shown and the progress dialog is closed, and no task starts.
        if (N_allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct ?.", Toast.LENGTH_LONG).show();
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
        } else {
            try {
                // Mobile hosts are rewritten to the main host before the link is used.
                if (url.contains("mobile.twitter.com") || url.contains("m.twitter.com")) {
                    url = url.replace("mobile.twitter.com", "twitter.com").replace("m.twitter.com", "twitter.com");
                }
                // url is narrowed to the matched http(s) link, so text shared around the link is
                // dropped.
                url = N_allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
                new N_TwitterActivity.ShowCheckTask().execute();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Starts the page scrape with a GET and an empty body; only ShowCheckTask calls it, when the
     * API path found no video.
     */
    void readyToAsync() {
        new N_TwitterActivity.PageFetchTask().execute(url, "get", "");
    }


    /**
     * Fetches the tweet page as text, then reads its Open Graph tags to decide between the
     * video-config path, the Vine path and a direct image/GIF fallback.
     */
    private class PageFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // Installs a permit-all StrictMode policy on the worker thread before its network
            // calls.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder builder = new StringBuilder("");
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestMethod(arg0[1].toUpperCase());
                // Sends a desktop browser User-Agent so the server returns its desktop page, which
                // the regexes in onPostExecute parse.
                httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpCon.setUseCaches(false);
                httpCon.setInstanceFollowRedirects(true);// redirect Handler
                // setFollowRedirects is static and applies to every HttpURLConnection created
                // afterwards in the process.
                HttpURLConnection.setFollowRedirects(true);

                boolean redirect = false;

                // Automatic following does not cross between http and https, so a 301, 302 or 303
                // still returned here is followed by hand, once.
                int status = httpCon.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK)
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;

                if (redirect) {

                    // get redirect url from "location" header field
                    String newUrl = httpCon.getHeaderField("Location");

                    // open the new connection again
                    httpCon = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpCon.setRequestMethod(arg0[1].toUpperCase());
                    // Only the redirected connection gets 5.5 second read and connect timeouts;
                    // the first connection keeps the defaults.
                    httpCon.setReadTimeout(5500);
                    httpCon.setConnectTimeout(5500);
                    httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpCon.setUseCaches(false);
                    httpCon.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                // For POST, arg0[2] is written with writeBytes, which sends the low byte of each
                // char, and response lines are joined with no separator.
                if (arg0[1].toLowerCase().equals("post")) {
                    try {
                        httpCon.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(
                                httpCon.getOutputStream());
                        wr.writeBytes(arg0[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader in;
                        String line;
                        in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            builder.append(line);
                        }
                        in.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpCon.disconnect();
                    }
                } else {
                    // For GET, each line keeps a trailing "\n"; VmapTask's pattern relies on that
                    // newline to end its match.
                    try {

                        String line;
                        BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        in.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpCon.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return builder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            html = result;
            // type, the Vine id and the description come from meta tags; an absent tag yields an
            // empty string from getRegexBack, which the checks below rely on.
            String type = N_allinone.getRegexBack(html, "property=\"og:type\" content=\"([^\"]+)\"");
            String vineurl = N_allinone.getRegexBack(html, "data-expanded-url=\".+?://Vine.co/v/([^\"\\?]+)\"");
            desc = N_allinone.getRegexBack(html, "property=\"og:description\" content=\"([^\"]+)\"");

            imagelist = N_regex.getBackArray(html, "property=\"og:image\" content=\"([^\"]+)\"");
            // An og:type of "video" sends the og:video:url page to VideoConfigTask, unless
            // videolist already holds entries.
            if (type.equals("video") && videolist.size() == 0) {
                url2 = N_allinone.getRegexBack(html, "property=\"og:video:url\" content=\"([^\"]+)\"");
                if (active) {
                    // The message is only changed while the activity is started, since the dialog
                    // may not be on screen otherwise.
                    prgDialog.setMessage("in Progress ...");
                }
                new N_TwitterActivity.VideoConfigTask().execute(url2, "get", "");
                // The first og:image becomes the preview image that mDialogAdvance adds to the
                // list.
                imagina = N_allinone.xmlCharacterConverter(N_allinone.getRegexBack(html, "property=\"og:image\" content=\"([^\"]+)\""));
            } else {
                // The Vine path needs both a captured Vine id and a preview containing
                // "profile_images".
                if (!vineurl.isEmpty() && imagina.contains("profile_images")) {
                    if (active) {
                        prgDialog.setMessage("in Progress ...");
                    }
                    ArrayList<String> decstr = new ArrayList<String>();
                    decstr.add("htt");
                    decstr.add("ps:");
                    decstr.add("//");
                    decstr.add("vin");
                    decstr.add("e");
                    decstr.add(".co");
                    decstr.add("/v/");
                    decstr.add("/");
                    decstr.add("em");
                    decstr.add("bed");
                    decstr.add("/");
                    decstr.add("sim");
                    decstr.add("ple");
                    // url2 is fragments 0 to 6, then the captured id, then fragments 7 to 12,
                    // joined in that order.
                    url2 = decstr.get(0) + decstr.get(1) + decstr.get(2) + decstr.get(3) + decstr.get(4) + decstr.get(5) + decstr.get(6) + vineurl + decstr.get(7) + decstr.get(8) + decstr.get(9) + decstr.get(10) + decstr.get(11) + decstr.get(12);
                    new N_TwitterActivity.VideoConfigTask().execute(url2, "get", "");
                } else {
                    // Fallback when the page is neither a video nor a Vine link: a GIF thumbnail,
                    // if any, takes priority over a plain media image.
                    String img = N_allinone.getRegexBack(html, "(https://pbs.twimg.com/media/[^\"]+)");
                    String vThumb = N_allinone.getRegexBack(html, "(https://pbs.twimg.com/tweet_video_thumb/[^\"']+)");
                    if (!vThumb.isEmpty()) {
                        // The MP4 address reuses the thumbnail's name up to its first dot: a
                        // thumbnail named "AbC.jpg" gives "AbC" and the tweet_video path
                        // "…/AbC.mp4".
                        videolist.add("https://pbs.twimg.com/tweet_video/" + N_allinone.getRegexBack(vThumb, "tweet_video_thumb/(.+?)\\.") + ".mp4");
                        imagina = vThumb;
                    } else if (!img.isEmpty()) {
                        imagina = img;
                    }
                    // Same completion step used across the file: show the dialog now when started,
                    // otherwise leave it for onResume via mDialog.
                    if (active) {
                        if (counter != 5) {
                            counter++;
                        }
                        mDialogAdvance();
                    } else {
                        mDialog = true;
                    }
                }
            }
        }
    }

    /**
     * Fetches the video page named by url2 and reads the JSON in its data-config attribute to pick
     * a direct MP4, a playlist, or a VMAP document.
     */
    private class VideoConfigTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder builder = new StringBuilder("");

            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestMethod(arg0[1].toUpperCase());
                httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpCon.setUseCaches(false);
                httpCon.setInstanceFollowRedirects(true);// redirect Handler
                HttpURLConnection.setFollowRedirects(true);

                boolean redirect = false;

                int status = httpCon.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK)
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;

                if (redirect) {

                    // get redirect url from "location" header field
                    String newUrl = httpCon.getHeaderField("Location");

                    // open the new connection again
                    httpCon = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpCon.setRequestMethod(arg0[1].toUpperCase());
                    httpCon.setReadTimeout(5500);
                    httpCon.setConnectTimeout(5500);
                    httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpCon.setUseCaches(false);
                    httpCon.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                if (arg0[1].toLowerCase().equals("post")) {
                    try {
                        httpCon.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(
                                httpCon.getOutputStream());
                        wr.writeBytes(arg0[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader in;
                        String line;
                        in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            builder.append(line);
                        }
                        in.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpCon.disconnect();
                    }
                } else {
                    try {

                        String line;
                        BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        in.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpCon.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return builder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Replaces html with this response, so vine() below reads this page rather than the
            // tweet page.
            html = result;
            String data_config = N_allinone.getRegexBack(html, "data-config=\"(.+?)\"");
            // A url2 containing "Vine.co" is handed to vine(), which parses the current html.
            if (url2.contains("Vine.co")) {
                vine();
            } else if (!N_allinone.jsonObject(data_config, "video_url").isEmpty()) {
                // A video_url containing ".mp4" is added directly and the lookup finishes without
                // further fetches.
                if (N_allinone.jsonObject(data_config, "video_url").contains(".mp4")) {
                    videolist.add(N_allinone.jsonObject(data_config, "video_url"));
                    if (active) {
                        if (counter != 5) {
                            counter++;
                        }
                        mDialogAdvance();
                    } else {
                        mDialog = true;
                    }
                } else {
                    // Any other video_url is kept as the playlist address, and the tweet link url
                    // (not url2) goes to N_ThirdPartSupportTwitter.savedeo; VideoSourceTask tries
                    // that first and uses the playlist only when it finds no MP4.
                    m3u8video = N_allinone.jsonObject(data_config, "video_url");
                    url2 = N_ThirdPartSupportTwitter.savedeo(url);
                    new N_TwitterActivity.VideoSourceTask().execute(url2, "get", "");
                }
            } else if (!N_allinone.jsonObject(data_config, "vmap_url").isEmpty()) {
                try {
                    url2 = N_allinone.jsonObject(data_config, "vmap_url");
                    if (!url2.isEmpty()) {
                        vmap_url = url2;
                        url2 = N_ThirdPartSupportTwitter.savedeo(url);
                        new VideoSourceTask().execute(url2, "get", "");
                    } else {
                        if (active) {
                            if (counter != 5) {
                                counter++;
                            }
                            mDialogAdvance();
                        } else {
                            mDialog = true;
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                // No usable data-config fields: only the savedeo(url) page is tried.
                url2 = N_ThirdPartSupportTwitter.savedeo(url);
                new N_TwitterActivity.VideoSourceTask().execute(url2, "get", "");
            }
        }
    }

    /**
     * Reads thumbnailUrl, videoUrl and description from the html fetched last, then runs the
     * completion step whether or not parsing worked.
     */
    public void vine() {
        JSONObject json = null;
        try {
            // The two captured values are pasted into a JSON text and parsed; a value that breaks
            // the JSON syntax throws JSONException, which is logged, and nothing is added.
            json = new JSONObject("{\"thumbnailUrl\":\"" + N_allinone.getRegexBack(html, "\"thumbnailUrl\":\"([^\"]+)\"") + "\",\"videoUrl\":\"" + N_allinone.getRegexBack(html, "\"videoUrl\":\"([^\"]+)\"") + "\"}");
            videoTester = json.getString("videoUrl");
            // An empty videoUrl match adds no entry; videoTester is cleared after use.
            if (!videoTester.isEmpty()) {
                videolist.add(videoTester);
                videoTester = "";
            }
            imagina = json.getString("thumbnailUrl");
            desc = N_allinone.getRegexBack(html, "\"description\":\"([^\"]+)\"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a JSONException, so the lookup always closes from here.
        if (active) {
            if (counter != 5) {
                counter++;
            }
            mDialogAdvance();
        } else {
            mDialog = true;
        }
    }

    /**
     * Fetches the page from savedeo(url) and collects every quoted MP4 address in it; with none,
     * it moves on to the VMAP or playlist fallback.
     */
    private class VideoSourceTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder builder = new StringBuilder("");
            // Addresses containing this host are loaded with Jsoup and a 10 second timeout, and
            // its parsed HTML is used as the body; an IOException returns "".
            if (arg0[0].contains("savedeo.com")) {
                //saveDeo.com
                try {
                    Connection connection = Jsoup.connect(arg0[0]);
                    connection.timeout(10000);
                    builder.append(connection.get().html());
                } catch (IOException e) {
                    return "";
                }
            } else {
                // Any other address uses the same manual HttpURLConnection fetch as the other
                // tasks.
                try {
                    URL url = new URL(arg0[0]);
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    httpCon.setRequestMethod(arg0[1].toUpperCase());
                    httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpCon.setUseCaches(false);
                    httpCon.setInstanceFollowRedirects(true);// redirect Handler
                    HttpURLConnection.setFollowRedirects(true);

                    boolean redirect = false;

                    int status = httpCon.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK)
                        if (status == HttpURLConnection.HTTP_MOVED_TEMP
                                || status == HttpURLConnection.HTTP_MOVED_PERM
                                || status == HttpURLConnection.HTTP_SEE_OTHER)
                            redirect = true;

                    if (redirect) {

                        // get redirect url from "location" header field
                        String newUrl = httpCon.getHeaderField("Location");

                        // open the new connection again
                        httpCon = (HttpURLConnection) new URL(newUrl).openConnection();
                        httpCon.setRequestMethod(arg0[1].toUpperCase());
                        httpCon.setReadTimeout(5500);
                        httpCon.setConnectTimeout(5500);
                        httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        httpCon.setUseCaches(false);
                        httpCon.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }

                    if (arg0[1].toLowerCase().equals("post")) {
                        try {
                            httpCon.setDoOutput(true);
                            DataOutputStream wr = new DataOutputStream(
                                    httpCon.getOutputStream());
                            wr.writeBytes(arg0[2]);
                            wr.flush();
                            wr.close();

                            BufferedReader in;
                            String line;
                            in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                            while ((line = in.readLine()) != null) {
                                builder.append(line);
                            }
                            in.close();
                        } catch (Exception ex) {
                            return "";
                        } finally {
                            httpCon.disconnect();
                        }
                    } else {
                        try {

                            String line;
                            BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                            while ((line = in.readLine()) != null) {
                                builder.append(line + "\n");
                            }
                            in.close();
                        } catch (Exception ex) {
                            return "";
                        } finally {
                            httpCon.disconnect();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            html = result;
            // The whole videolist is replaced by the matches, so earlier entries are dropped. The
            // pattern takes quoted values starting with http, ending in .mp4 and an optional
            // query: "http…/a.mp4?x=1" gives http…/a.mp4?x=1.
            videolist = N_regex.getBackArray(html, "\"(http.+?\\.mp4(\\?[^\"]+)?)\"");

            if (videolist.size() > 0) {
                if (active) {
                    if (counter != 5) {
                        counter++;
                    }
                    mDialogAdvance();
                } else {
                    mDialog = true;
                }
            } else {
                // vmap_url takes priority over the saved playlist address.
                if (!vmap_url.isEmpty()) {
                    new VmapTask().execute(vmap_url, "get", "");
                } else {
                    try {
                        // Building the URL checks m3u8video; the playlist address itself becomes
                        // the base for relative entries.
                        m3u8host = new URL(m3u8video).toString();
                        new M3u8Task().execute(m3u8video, "get", "");
                    } catch (MalformedURLException e) {
                        if (active) {
                            if (counter != 5) {
                                counter++;
                            }
                            mDialogAdvance();
                        } else {
                            mDialog = true;
                        }
                    }
                }

            }
        }
    }

    /**
     * Downloads the VMAP document and uses its first https address as a playlist for M3u8Task.
     */
    private class VmapTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder builder = new StringBuilder("");
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestMethod(arg0[1].toUpperCase());
                httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpCon.setUseCaches(false);
                httpCon.setInstanceFollowRedirects(true);// redirect Handler
                HttpURLConnection.setFollowRedirects(true);

                boolean redirect = false;

                int status = httpCon.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK)
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;

                if (redirect) {

                    // get redirect url from "location" header field
                    String newUrl = httpCon.getHeaderField("Location");

                    // open the new connection again
                    httpCon = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpCon.setRequestMethod(arg0[1].toUpperCase());
                    httpCon.setReadTimeout(5500);
                    httpCon.setConnectTimeout(5500);
                    httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpCon.setUseCaches(false);
                    httpCon.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                if (arg0[1].toLowerCase().equals("post")) {
                    try {
                        httpCon.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(
                                httpCon.getOutputStream());
                        wr.writeBytes(arg0[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader in;
                        String line;
                        in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            builder.append(line);
                        }
                        in.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpCon.disconnect();
                    }
                } else {
                    try {

                        String line;
                        BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        in.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpCon.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return builder.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            html = result;
            // The lazy match runs from the first "https" to the next newline, which exists because
            // the GET read appends "\n" to each line; the newline is trimmed off before use as the
            // base.
            videoTester = N_allinone.getRegexBack(html, "(https.+?\\n)");
            if (!videoTester.isEmpty()) {
                m3u8host = videoTester.trim();
                new M3u8Task().execute(videoTester, "get", "");
            } else {
                // No https address in the document: the lookup finishes with the lists as they
                // are.
                if (active) {
                    if (counter != 5) {
                        counter++;
                    }
                    mDialogAdvance();
                } else {
                    mDialog = true;
                }
            }

        }
    }

    /**
     * Downloads a playlist and adds each entry from N_webtools.getUrlFromM3U8 to m3u8list,
     * resolving relative entries against m3u8host.
     */
    private class M3u8Task extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder builder = new StringBuilder("");
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestMethod(arg0[1].toUpperCase());
                httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpCon.setUseCaches(false);
                httpCon.setInstanceFollowRedirects(true);// redirect Handler
                HttpURLConnection.setFollowRedirects(true);

                boolean redirect = false;

                int status = httpCon.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK)
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;

                if (redirect) {

                    // get redirect url from "location" header field
                    String newUrl = httpCon.getHeaderField("Location");

                    // open the new connection again
                    httpCon = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpCon.setRequestMethod(arg0[1].toUpperCase());
                    httpCon.setReadTimeout(5500);
                    httpCon.setConnectTimeout(5500);
                    httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpCon.setUseCaches(false);
                    httpCon.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                if (arg0[1].toLowerCase().equals("post")) {
                    try {
                        httpCon.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(
                                httpCon.getOutputStream());
                        wr.writeBytes(arg0[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader in;
                        String line;
                        in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            builder.append(line);
                        }
                        in.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpCon.disconnect();
                    }
                } else {
                    try {

                        String line;
                        BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        in.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpCon.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return builder.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            html = result;
            ArrayList<String> m3 = N_webtools.getUrlFromM3U8(html);
            for (String value : m3) {
                // Entries that are already absolute are kept. Relative ones are resolved against
                // m3u8host, the playlist's address, which the task that started this one set.
                if (value.startsWith("http")) {
                    m3u8list.add(value);
                } else {
                    try {
                        // Relative entries follow standard URL resolution: base "…/pl/master.m3u8"
                        // with "v/1.m3u8" gives "…/pl/v/1.m3u8". An entry that can't be resolved
                        // is logged and skipped.
                        m3u8list.add(new URL(new URL(m3u8host), value).toString());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs even when the playlist was empty or failed to download, so the dialog step
            // always follows this task.
            if (active) {
                if (counter != 5) {
                    counter++;
                }
                mDialogAdvance();
            } else {
                mDialog = true;
            }
        }
    }

    /**
     * First step of every lookup: tries the tweet through N_TwitterApi and only falls back to
     * scraping when that yields no video.
     */
    private class ShowCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String status = "";
            // An empty tweet id skips the API call and leaves status empty, which sends
            // onPostExecute to the scraping path.
            String urlTwitter = N_TwitterApi.getTweetId(url);

            if (!urlTwitter.isEmpty()) {
                try {

                    N_TwitterApi tw = new N_TwitterApi();

                    obj = tw.twitter(urlTwitter);
                    // Each pass replaces the lists and text, so with two results only the second
                    // one's data remains.
                    for (int i = 0; i < obj.size(); i++) {
                        imagelist = obj.get(i).getImagelist();
                        videolist = obj.get(i).getVideolist();
                        desc = obj.get(i).getText();
                    }
                    // Images alone don't count; only at least one video returns "show".
                    if (videolist.size() > 0) {
                        status = "show";
                    } else {
                        status = "";
                    }
                } catch (Exception ignored) {
                }
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "show" finishes with the API's lists; anything else starts PageFetchTask on the
            // current url.
            if (result.toLowerCase().equals("show")) {

                if (active) {
                    if (counter != 5) {
                        counter++;
                    }
                    mDialogAdvance();
                } else {
                    mDialog = true;
                }
            } else {
                readyToAsync();
            }
        }
    }
}
