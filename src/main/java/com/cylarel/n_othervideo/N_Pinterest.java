/*
 * Lets the user fetch a Pinterest pin page and pick media from it, where the link comes from the
 * text field's keyboard action, the paste button, the show button or a "sharedurl" intent extra.
 * Each of these sets url, shows the progress dialog and calls asynReadyToRun. asynReadyToRun pulls
 * the first http(s) link out of url and starts PageFetchTask, which downloads the page in the
 * background. onPostExecute then scrapes image or gif links and the og:description with regexes,
 * and mDialogAdvance filters them and opens N_NewDownloadDialog. If the fetch finishes while the
 * activity is stopped, mDialog defers the dialog until onResume.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.tube.free.download.ipmnb.R;
import com.cylarel.util.N_allinone;
import com.cylarel.util.N_webtools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class N_Pinterest extends N_BaseActivity {
	TextView example;
	EditText textField;
	Button paste, btnshow;
	ProgressDialog prgDialog;
	String html = "", desc = "";
	String url = "";
	ArrayList<String> videolist = new ArrayList<>();
	/**
	 * asynReadyToRun clears this before each fetch, and onPostExecute adds four regex results to
	 * it, one of which may be an empty miss.
	 */
	ArrayList<String> imagelist = new ArrayList<>();
	ArrayList<String> m3u8list = new ArrayList<>();
	/**
	 * Shared by the paste and show buttons, so a click on either within 2000 ms of the last
	 * accepted click on either is ignored; the keyboard action does not check it.
	 */
	private long mLastClickTime = 0;
	/**
	 * This instance's onStart sets it and its onStop clears it, and it tells onPostExecute whether
	 * the dialog can be shown now.
	 */
	boolean active = false;
	/**
	 * Set when a fetch finishes while the activity is stopped; onResume clears it and shows the
	 * results then.
	 */
	boolean mDialog = false;
	static int counter = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_pinterest);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Pinterest Downloader");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.pin)));
		}
		example = findViewById(R.id.example);
		// The two-argument Html.fromHtml exists from API 24 (N) on; older devices use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.Pinterest.com/pin/XXXXXXX", Html.FROM_HTML_MODE_LEGACY));
		} else {
			example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.Pinterest.com/pin/XXXXXXX"));
		}
		textField = findViewById(R.id.webobo);
		paste = findViewById(R.id.btndl);
		btnshow = findViewById(R.id.btnshow);
		prgDialog = new ProgressDialog(this);
		prgDialog.setCancelable(false);
		textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty field starts nothing. Returning false leaves the default handling of
				// the keyboard action in place.
				if (!v.getText().toString().isEmpty()) {
					url = N_webtools.builderURL(v.getText().toString());
					prgDialog.setMessage("Loading...");
					prgDialog.show();
					asynReadyToRun();
				}
				return false;
			}
		});
		paste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// elapsedRealtime is monotonic, so changing the wall clock does not affect this
				// check. For example, an accepted click at 10000 ms followed by one at 11500 ms
				// gives 1500 < 2000, and the second click is dropped.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// url is read back from the field, so the fetched link is the same normalized text
				// the user now sees.
				textField.setText(N_webtools.builderURL(N_allinone.pasteText(N_Pinterest.this)));
				url = textField.getText().toString();
				prgDialog.setMessage("Loading...");
				prgDialog.show();
				asynReadyToRun();
			}
		});
		btnshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				url = N_webtools.builderURL(textField.getText().toString());
				prgDialog.setMessage("Loading...");
				prgDialog.show();
				asynReadyToRun();
			}
		});

		if (getIntent().hasExtra("sharedurl")) {
			String stringUrl = getIntent().getStringExtra("sharedurl");
			textField.setText(N_webtools.builderURL(stringUrl));
			url = textField.getText().toString();
			prgDialog.setMessage("Loading...");
			prgDialog.show();
			asynReadyToRun();
			// Removing the extra stops the same check in onResume, which runs after onCreate, from
			// starting a second fetch for this link.
			getIntent().removeExtra("sharedurl");
		}
	}

	/**
	 * Expects url to be set and the progress dialog to be showing; it dismisses the dialog itself
	 * when no link is found. Clearing imagelist and desc first keeps results from an earlier fetch
	 * out of this one.
	 */
	void asynReadyToRun() {
		imagelist.clear();
		desc = "";
		// Hide keyboard
		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
		url = url.replaceAll(" ", "");
		String p = N_allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
		if (p.isEmpty()) {
			if (prgDialog != null && prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
		} else {
			url = N_allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
			connect(url, "get");
		}
	}

	public void connect(String link, String method) {
		// Passes only a URL and a method name, so the task's GET branch is the one used from here.
		new PageFetchTask().execute(link, method);
	}

	/**
	 * The work is split across two threads: doInBackground does the network I/O off the UI thread,
	 * and onPostExecute runs on the UI thread and writes the activity's fields.
	 */
	private class PageFetchTask extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}

		/**
		 * args[0] is the URL and args[1] the method name, compared case-insensitively; args[2] is
		 * the body, read only for "post". A GET result joins lines with "\n", while a POST result
		 * joins them with no separator.
		 */
		protected String doInBackground(String... args) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			StringBuilder sb = new StringBuilder("");
			try {
				// http part
				String url = args[0];
				URL url2 = new URL(url);
				HttpURLConnection urlConn = (HttpURLConnection) url2.openConnection();
				urlConn.setRequestMethod(args[1].toUpperCase());
				urlConn.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				HttpURLConnection.setFollowRedirects(true);

				// getResponseCode sends the request. If a 301, 302 or 303 still reaches this
				// check, the connection did not follow it, and it is followed once by hand below.
				int status = urlConn.getResponseCode();
				boolean redirect = false;
				// normally should be 200 in OK case
				if (status != HttpURLConnection.HTTP_OK) {
					if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
						redirect = true;
					}
					if (redirect) {
						// follow the redirect manually
						String location = urlConn.getHeaderField("Location");

						// Only one extra hop is made, and the 5500 ms timeouts are set only on
						// this second connection.
						url2 = new URL(location);
						urlConn = (HttpURLConnection) url2.openConnection();
						urlConn.setRequestMethod(args[1].toUpperCase());
						urlConn.setReadTimeout(5500);
						urlConn.setConnectTimeout(5500);
						urlConn.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
						urlConn.setUseCaches(false);
						urlConn.setInstanceFollowRedirects(true);
						HttpURLConnection.setFollowRedirects(true);

					}
				}

				if (args[1].toLowerCase().equals("post")) {
					try {

						urlConn.setDoOutput(true);
						// The body must be written and the stream closed before getInputStream is
						// called, because reading the response ends the request.
						DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
						dos.writeBytes(args[2]);
						dos.flush();
						dos.close();
						BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
						String line = null;
						while ((line = reader.readLine()) != null)
							sb.append(line);
						reader.close();
					} catch (Exception e) {
						return "";
					} finally {
						urlConn.disconnect();
					}
				} else {
					try {
						// Any failure while reading returns "" rather than a partial page. Either
						// way, the finally block disconnects.
						BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
						String line = "";
						while ((line = rd.readLine()) != null) {
							sb.append(line + "\n");
						}
						rd.close();
					} catch (Exception e) {

						return "";
					} finally {
						urlConn.disconnect();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return sb.toString();
		}

		protected void onPostExecute(String args) {
			super.onPostExecute(args);
			html = args;

			// The four patterns look for the twitter:image:src meta tag, a src attribute ending in
			// .gif, any quoted https .gif link, and a JSON "image" key holding a .gif. Two or more
			// of them can match the same gif, so the list may hold duplicates.
			imagelist.add(N_allinone.getRegexBack(html, "name=\"twitter:image:src\" content=\"([^\"]+)\""));
			imagelist.add(N_allinone.getRegexBack(html, "src=\"(https:\\/\\/[^\"]+\\.gif)\""));
			imagelist.add(N_allinone.getRegexBack(html, "\"(https:\\/\\/[^\"]+\\.gif)\""));
			imagelist.add(N_allinone.getRegexBack(html, "\"image\":\"(https:\\/\\/[^\"]+\\.gif)\""));

			desc = N_allinone.getRegexBack(html, "name=\"og:description\" content=\"([^\"]+)\"");

			// Showing a DialogFragment after onStop would come after the activity state is saved.
			// In that case the result is only flagged here and shown from onResume.
			if (!active) {
				mDialog = true;
			} else {
				if (counter != 5) {
					counter++;
				}
				mDialogAdvance();
			}
		}
	}

	/**
	 * Called from onPostExecute when the activity is started, or from onResume for a deferred
	 * result. Null and empty entries are stripped first, and then only entries starting with
	 * "http" in any letter case are kept. Image links also pass through
	 * N_allinone.xmlCharacterConverter, while video and m3u8 links are copied unchanged.
	 */
	void mDialogAdvance() {
		// remove null and empty values from the lists
		imagelist.removeAll(Arrays.asList(null, ""));
		videolist.removeAll(Arrays.asList(null, ""));
		m3u8list.removeAll(Arrays.asList(null, ""));

		ArrayList<String> imagelistold = new ArrayList<>();
		// Keep only http links, with XML entities decoded
		if (imagelist.size() > 0) {
			for (int ilo = 0; ilo < imagelist.size(); ilo++) {
				if (imagelist.get(ilo).toLowerCase().startsWith("http")) {
					imagelistold.add(N_allinone.xmlCharacterConverter(imagelist.get(ilo)));
				}
			}
		}
		imagelist = imagelistold;
		ArrayList<String> videolistold = new ArrayList<>();
		for (int vl = 0; vl < videolist.size(); vl++) {
			if (videolist.get(vl).toLowerCase().startsWith("http")) {
				videolistold.add(videolist.get(vl));
			}
		}
		videolist = videolistold;

		ArrayList<String> m3u8Old = new ArrayList<>();
		for (int i = 0; i < m3u8list.size(); i++) {
			if (m3u8list.get(i).toLowerCase().startsWith("http")) {
				m3u8Old.add(m3u8list.get(i));
			}
		}
		m3u8list = m3u8Old;

		// The progress dialog is closed on both outcomes, before either the result dialog or the
		// toast appears.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
		}
		// The single | evaluates all three tests; any list with an entry is enough to open the
		// dialog.
		if (videolist.size() > 0 | imagelist.size() > 0 | m3u8list.size() > 0) {
			FragmentManager fm = getSupportFragmentManager();
			N_NewDownloadDialog mNewDailog = new N_NewDownloadDialog();
			Bundle args = new Bundle();
			args.putStringArrayList("imageList", imagelist);
			args.putStringArrayList("videoList", videolist);
			args.putStringArrayList("m3u8list", m3u8list);
			// The description is capped at 200 characters; a 250-character og:description passes
			// on its first 200.
			if (desc.length() > 200) {
				desc = desc.substring(0, 200);
			}
			args.putString("desc", desc);
			mNewDailog.setArguments(args);
			// If show throws, an empty transaction is committed allowing state loss and show is
			// tried once more. A second failure only shows a toast.
			try {
				mNewDailog.show(fm, "fragment_info");
			} catch (Exception ex) {
				try {
					fm.beginTransaction().commitAllowingStateLoss();
					mNewDailog.show(fm, "fragment_info");
				} catch (Exception ex2) {
					Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Read by onPostExecute to decide between showing results now and deferring them.
		active = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		active = true;
	}

	/**
	 * Covers a "sharedurl" extra that is present when the activity resumes, then shows any result
	 * that arrived while it was stopped. Here active is true, since onStart runs before onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (getIntent().hasExtra("sharedurl")) {
				String stringUrl = getIntent().getStringExtra("sharedurl");
				textField.setText(N_webtools.builderURL(stringUrl));
				url = textField.getText().toString();
				prgDialog.setMessage("Loading...");
				prgDialog.show();
				asynReadyToRun();
				getIntent().removeExtra("sharedurl");
			}
		} catch (Exception ex) {
			ex.getStackTrace();
		}
		if (active & mDialog) {
			mDialog = false;
			mDialogAdvance();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.n_pinterest_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.go:
				N_allinone.runApp("com.Pinterest", getApplicationContext());

				return true;
			case android.R.id.home:
				// The keyboard is hidden before finish so it does not stay up over the previous
				// screen.
				View focusedView = this.getCurrentFocus();
				if (focusedView != null) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
