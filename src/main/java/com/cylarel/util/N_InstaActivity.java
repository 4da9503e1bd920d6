/*
 * Activity that takes a page URL from typed text, the clipboard, a button or a shared-intent
 * extra, reduces it to its first http(s) link and downloads that page's HTML on a background task.
 * When the download finishes, og:video and og:image meta values and a caption are pulled out with
 * regexes into lists and desc. If the activity is started, the lists are filtered and handed to
 * N_NewDownloadDialog; otherwise the mDialog flag defers that to onResume. A non-cancelable
 * progress dialog covers each fetch, and the paste and show buttons share one 2-second tap
 * debounce.
 */
package com.cylarel.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.tube.free.download.ipmnb.R;
import com.cylarel.n_othervideo.N_BaseActivity;
import com.cylarel.n_othervideo.N_NewDownloadDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class N_InstaActivity extends N_BaseActivity {

    /**
     * Raw HTML of the last fetch; it is an empty string whenever the fetch failed.
     */
    String html="";
    /**
     * Caption captured with descRegex; cut to 200 characters before it goes into the dialog
     * arguments.
     */
    String desc="";
    /**
     * Fetch target: set by each trigger, then narrowed by asynReadyToRun to the first http(s)
     * match in it.
     */
    String url="";
    /**
     * The description's pattern: Instagram's caption; N_FacebookActivity reads og:description.
     */
    protected String descRegex="\"caption\": \"([^\"]+)\"";
    /**
     * Result lists are cleared before each fetch and replaced by new, filtered list objects in
     * mDialogAdvance, so keep no outside references to them.
     */
    ArrayList<String> videolist =new ArrayList<String>();
    ArrayList<String> imagelist =new ArrayList<String>();
    ArrayList<String> m3u8list =new ArrayList<String>();
    EditText textField;
    Button paste;
    Button btnshow;
    ProgressDialog prgDialog;
    TextView example;
    /**
     * Shared by the paste and show buttons: a tap within 2000 ms of the last accepted tap on
     * either one is ignored. The keyboard action is not debounced.
     */
    private long mLastClickTime = 0L;

    /**
     * Static so the value outlives one instance; counter only moves up while below 5, and 5 is
     * also its start value, so it never changes here.
     */
    static int counter=5;
    /**
     * True between this instance's onStart and onStop; decides whether a result can be shown now
     * or must wait for onResume.
     */
    boolean active=false;
    /**
     * Set when a fetch finishes while the activity is stopped; onResume clears it and shows the
     * pending result once.
     */
    boolean mDialog=false;
    /**
     * Wires the keyboard action, both buttons and the shared-URL extra to one sequence: set url,
     * show the progress dialog, call asynReadyToRun.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_insta);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Instagram Downloader");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
        }

        example = findViewById(R.id.example);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.Instagram.com/p/XXXXXXXX", Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
        }else{
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.Instagram.com/p/XXXXXXXX")); // or for older api
        }


        textField = findViewById(R.id.webobo);
        paste = findViewById(R.id.btndl);
        btnshow = findViewById(R.id.btnshow);
        // Not cancelable, so it stays up until asynReadyToRun rejects the URL or mDialogAdvance
        // dismisses it.
        prgDialog  = new ProgressDialog(N_InstaActivity.this);
        prgDialog.setCancelable(false);


        // Starts a fetch for non-empty text without writing the normalized URL back into the
        // field; returning false leaves the action unconsumed, so default handling still runs.
        textField.setOnEditorActionListener((view, actionId, event) -> {
            if(!view.getText().toString().isEmpty()){
                url= N_webtools.builderURL(view.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
            return false;
        });

        paste.setOnClickListener(v -> {
            // Example: last accepted tap at 10,000 ms; a tap at 11,500 ms gives 1,500 < 2,000 and
            // is ignored, while one at 12,000 ms is accepted.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // Clipboard text is normalized and written into the field, and the field's text then
            // becomes url.
            textField.setText(N_webtools.builderURL(N_allinone.pasteText(N_InstaActivity.this)));
            url=textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
        });

        btnshow.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // Normalizes the field's current text into url without changing what the field shows.
            url=N_webtools.builderURL(textField.getText().toString());
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
        });
        // onResume runs the same check, so removing the extra after starting keeps one launch from
        // fetching twice.
        if(getIntent().hasExtra("sharedurl")){
            textField.setText(N_webtools.builderURL(getIntent().getStringExtra("sharedurl")));
            url=textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            getIntent().removeExtra("sharedurl");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Hides the soft keyboard from the focused view before finishing, so it does not stay
            // on screen over the previous screen.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Arguments are the URL, the HTTP method name ("get" or "post") and, for post, the request
     * body. Started with execute, so fetches run one at a time on AsyncTask's serial executor.
     */
    private class PageFetchTask extends AsyncTask<String,String,String>{


        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            html=string;
            // Each pattern captures the content value of meta tags whose property attribute comes
            // before content; tags written in the other attribute order are not matched.
            videolist = N_allinone.getRegexBackArray(html,"property=\"og:video\" content=\"([^\"]+)\"");
            imagelist = N_allinone.getRegexBackArray(html,"property=\"og:image\" content=\"([^\"]+)\"");
            desc = N_allinone.getRegexBack(html,descRegex);

            // Result is shown now only if the activity is started; otherwise it waits for onResume
            // through mDialog.
            if(active) {
                if(counter!=5) {
                    counter++;
                }
                mDialogAdvance();
            }
            else {
                mDialog = true;
            }
        }


        @Override
        protected String doInBackground(String... args) {
            StrictMode.ThreadPolicy policy = new  StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder sb = new StringBuilder();
            HttpURLConnection urlConnection;
            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // args[1] must not be null; it is upper-cased into the HTTP method.
                urlConnection.setRequestMethod(args[1].toUpperCase());
                urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);

                // This static setter changes the default for every HttpURLConnection created
                // afterwards in the process, not just this one.
                HttpURLConnection.setFollowRedirects(true);

                // getResponseCode sends the request. HttpURLConnection does not follow a redirect
                // that changes protocol, e.g. http to https, so a 301, 302 or 303 still left here
                // is followed by hand, one hop only.
                int status = urlConnection.getResponseCode();
                if(status != HttpURLConnection.HTTP_OK) {
                    boolean redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER);
                    if (redirect) {
                        // get redirect url from "location" header field
                        String location = urlConnection.getHeaderField("Location");
                        // A missing Location header makes new URL throw MalformedURLException, an
                        // IOException, so the task returns an empty string.
                        urlConnection = (HttpURLConnection) new URL(location).openConnection();
                        urlConnection.setRequestMethod(args[1].toUpperCase());
                        // Only this second connection gets 5,500 ms read and connect timeouts.
                        urlConnection.setReadTimeout(5500);
                        urlConnection.setConnectTimeout(5500);
                        urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        urlConnection.setUseCaches(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any connect or response failure yields an empty page, which onPostExecute parses
                // like a page with no matches.
                return sb.toString();
            }
            //dump all the content

            if(args[1].toLowerCase().equals("post")){
                try {
                    // writeBytes keeps only the low byte of each char, so the body must be plain
                    // ASCII to arrive intact.
                    String urlParameters = args[2];


                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.writeBytes(urlParameters);
                    wr.flush();
                    wr.close();
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        // POST output joins lines with no separator, while the GET branch keeps a
                        // newline after each line.
                        sb.append(inputLine);
                    }
                    in.close();
                }
                catch(Exception e){
                    // A read failure drops any partly read content; the finally block still
                    // disconnects.
                    return "";
                }
                finally {
                    urlConnection.disconnect();
                }
            }
            else {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine).append("\n");
                    }
                    in.close();
                }
                catch(Exception e){
                    // Same as the POST branch: any read failure returns an empty string,
                    // discarding partial content.
                    return "";
                }
                finally {
                    urlConnection.disconnect();
                }
            }

            return sb.toString();
        }



    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until onStart, finished fetches are deferred instead of shown.
        active=false;

    }

    @Override
    protected void onStart() {
        super.onStart();
        active=true;



    }

    @Override
    public void onResume(){
        super.onResume();
        try {
            // Same shared-URL handling as onCreate; any exception on this path is caught so
            // onResume continues to the pending-result check.
            if(getIntent().hasExtra("sharedurl")){
                textField.setText(N_webtools.builderURL(getIntent().getStringExtra("sharedurl")));
                url=textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
                getIntent().removeExtra("sharedurl");
            }
        }
        catch (Exception e){
            e.getStackTrace();
        }
        // Both operands are evaluated with the boolean &, with the same result as &&; the flag is
        // cleared before showing so the result appears only once.
        if(active&mDialog){
            mDialog = false;
            mDialogAdvance();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

    }


    void asynReadyToRun(){
        // Old results are cleared first so a rejected URL or a failed fetch cannot show the
        // previous page's items.
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc="";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        String strRegex = "(http(s)?:\\/\\/[^\\s\"']+)";

        // Without an http(s) link no fetch starts; the progress dialog is closed and a toast asks
        // the user to check the URL.
        if (N_allinone.getRegexBack(url,strRegex).isEmpty()) {
            if(prgDialog!=null) {
                if (prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        }
        else{
            url=N_allinone.getRegexBack(url,strRegex);
            // Always a GET with an empty body, so only the GET branch of the task is used from
            // here.
            new PageFetchTask().execute(url,"get","");
        }
    }

    void mDialogAdvance(){
        // Arrays.asList(null, "") makes removeAll drop every null and every empty-string entry in
        // one call.
        imagelist.removeAll(Arrays.asList(null,""));
        videolist.removeAll(Arrays.asList(null,""));
        m3u8list.removeAll(Arrays.asList(null,""));
        ArrayList<String> newtemp = new ArrayList<String>();

        if(imagelist.size()>0) {
            for (int loop = 0; loop < imagelist.size(); loop++) {
                // Keeps only absolute http or https links; image links are also unescaped from XML
                // entities, e.g. "&amp;" in query strings.
                if (imagelist.get(loop).toLowerCase().startsWith("http")) {
                    newtemp.add(N_allinone.xmlCharacterConverter(imagelist.get(loop)));
                }
            }
        }
        imagelist=newtemp;

        newtemp= new ArrayList<String>();
        for(int loop=0;loop<videolist.size();loop++){
            if(videolist.get(loop).toLowerCase().startsWith("http")){
                newtemp.add(videolist.get(loop));
            }
        }
        videolist=newtemp;

        newtemp = new ArrayList<String>();
        for(int loop=0;loop<m3u8list.size();loop++){
            if(m3u8list.get(loop).toLowerCase().startsWith("http")){
                newtemp.add(m3u8list.get(loop));
            }
        }
        m3u8list=newtemp;

        // Progress dialog is closed before either outcome, so the toast or the result dialog is
        // not covered by it.
        if(prgDialog!=null) {
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
        }
        // The boolean & evaluates all three size checks; the toast appears only when all three
        // lists are empty.
        if(videolist.size()<=0&imagelist.size()<=0&m3u8list.size()<=0) {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
        else {
            FragmentManager fm = getSupportFragmentManager();

            // Create and show the dialog.
            N_NewDownloadDialog newFragment = new N_NewDownloadDialog();
            Bundle bundle = new Bundle();
            // The dialog gets the three lists and the caption only through these bundle arguments.
            bundle.putStringArrayList("imageList", imagelist);
            bundle.putStringArrayList("videoList", videolist);
            bundle.putStringArrayList("m3u8list", m3u8list);
            // Example: a 350-character caption is cut to its first 200 characters; shorter
            // captions pass unchanged.
            if(desc.length()>200) {
                desc = desc.substring(0, 200);
            }
            bundle.putString("desc", desc);
            newFragment.setArguments(bundle);

            try {
                // Showing can throw, for instance an IllegalStateException once the activity state
                // has been saved; the retry first commits an empty transaction with state loss
                // allowed, and a second failure shows a toast.
                newFragment.show(fm, "fragment_info");
            }catch (Exception e){
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    newFragment.show(fm, "fragment_info");
                }catch (Exception ex){
                    Toast.makeText(this,"something going wrong. please try again!",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added displays an empty options menu.
        return true;
    }
}
