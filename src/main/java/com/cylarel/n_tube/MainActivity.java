/*
 * Home screen of the app: onCreate binds a grid of site buttons, a drawer and toolbar controls,
 * and the single onClick switch routes their taps to M_YoutubeActivity, N_FacebookActivity,
 * VideoActivity or M_MyDownloadActivity, or shares the app or opens a Play Store page. On first
 * launch it seeds the SharedPreferences file with default flags and, on API 23+, a download folder
 * path under external storage; that preferences object is kept in a public static field. The
 * action-bar search view sends a non-empty query to M_YoutubeActivity in the "YTExtra" extra.
 * Pause and resume are forwarded to the analytics and ad SDKs, and back press asks for
 * confirmation before closing.
 */
package com.cylarel.n_tube;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ironsource.mediationsdk.IronSource;
import com.mopub.common.MoPub;
import com.tube.free.download.ipmnb.R;
import com.cylarel.n_feedback.N_FeedbackActivity;
import com.cylarel.n_feedback.N_FeedbackDialogFragment;
import com.cylarel.n_feedback.N_GooglePlayerHelper;
import com.cylarel.n_feedback.RemoveAdDialogFragment;
import com.cylarel.n_othervideo.N_BaseActivity;
import com.cylarel.n_othervideo.N_FacebookActivity;
import com.cylarel.n_tube.n_util.Constants;
import com.cylarel.n_tube.n_util.N_ProbabilityGenerateUtil;
import com.cylarel.util.BarUtils;
import com.cylarel.util.N_allinone;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends N_BaseActivity implements View.OnClickListener {

    public static ArrayList<Long> downloadid = new ArrayList<Long>();
    public static int counter = 5;
    /**
     * Assigned in onCreate, so it is null until the first MainActivity has been created; being
     * static, it outlives the activity.
     */
    public static SharedPreferences sharedPref;
    private ImageButton search;
    private GridLayout gridLayout;
    private ImageButton youtube;
    private ImageButton fb;
    private ImageButton twitter;
    private ImageButton pinterest;
    private ImageButton vimeo;
    private ImageButton dalimotion;
    private ImageButton liveleak;
    private ImageButton buzzvideo;
    private ImageButton tubidy;
    private ImageButton wallpaper;
    private ImageButton more;
    private ImageButton menu;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageButton vip;
    private ImageButton share;
    private ImageButton mydownload;
    private Toolbar toolbar;
    private ImageButton btn_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_main);
        // The channel is created first so that it exists before the notification that may be
        // posted at the end of onCreate. Android allows this call to be repeated with an existing
        // channel id on every launch.
        creatNotificationChannel();

        search = findViewById(R.id.search);
        gridLayout = findViewById(R.id.icon_group);

        btn_url = findViewById(R.id.url);

        youtube = findViewById(R.id.youtube);
        fb = findViewById(R.id.facebook);
        twitter = findViewById(R.id.twitter);
        pinterest = findViewById(R.id.pinterest);
        vimeo = findViewById(R.id.vimeo);
        dalimotion = findViewById(R.id.dalimotion);
        liveleak = findViewById(R.id.liveleak);
        buzzvideo = findViewById(R.id.buzzvideo);
        tubidy = findViewById(R.id.tubidy);
        wallpaper = findViewById(R.id.wallpaper);
        more = findViewById(R.id.more);

        menu = findViewById(R.id.menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        vip = findViewById(R.id.feedback);
        share = findViewById(R.id.share);
        mydownload = findViewById(R.id.downloaded);

        toolbar = findViewById(R.id.toolbar);
        BarUtils.setStatusBarLightMode(this, true);

        // When Constants.isCNorIN returns true, the VIP button and the toolbar are hidden and the
        // YouTube button is taken out of the grid. The search button still leads to
        // M_YoutubeActivity.
        if (Constants.isCNorIN(this)) {
            vip.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            gridLayout.removeView(youtube);
        }

        showFeedbackDialog();
        showUpdateDialog();

        // initNav and initView attach listeners to views and fields bound above, so they must run
        // after the findViewById calls.
        initNav();

        initView();

        Constants.initAd(this);

        // The file name comes from a string resource. "isFistTime" defaults to true, so the block
        // below runs on every launch until it has written false once.
        sharedPref = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        if (sharedPref.getBoolean("isFistTime", true)) {
            String foldername = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The folder path is stored only on API 23+, so older devices get no pref_dir entry.
            // mkdir's result is not checked, so the path is stored even if the folder was not
            // created. An exception before putString skips storing it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String DirPath = Environment.getExternalStorageDirectory() + File.separator + foldername;
                    if (!new File(DirPath).exists()) {
                        new File(DirPath).mkdir();
                    }
                    editor.putString(getResources().getString(R.string.pref_dir), DirPath);
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
            // On first run this stores pref_notification as false, so the check after this block
            // skips the launcher notification until that key is set to true; its true default
            // there applies only when the key is missing.
            editor.putBoolean("isFistTime", false)
                    .putBoolean(getResources().getString(R.string.pref_notification), false)  //set disabled notification
                    .putBoolean(getResources().getString(R.string.pref_notificationdownloader), true)  //set enabled downloader notif
                    //Credentials section
                    .putString("user_id", "")
                    .putString("sessionID", "")
                    .putString("cookies", "")
                    .putString("csrf", "")
                    .putString("uname", "")
                    .putString("passwd", "")
                    .putBoolean("intro", false)
                    .putBoolean(getResources().getString(R.string.pref_usernamesaved), false);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the read just below already sees these values.
            editor.apply();
        }

        if (sharedPref.getBoolean(getResources().getString(R.string.pref_notification), true)) {
            try {
                // Posts a notification whose tap target is MainActivity. Any exception is
                // swallowed, so a failure here does not stop onCreate.
                N_allinone.notifications(getResources().getString(R.string.app_name),
                        "Click here to start download video!",
                        R.mipmap.m_ic_launcher, this, MainActivity.class);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }

    }

    /**
     * One listener serves every button registered in initView, and the view id picks the branch.
     * Search, toolbar and YouTube open M_YoutubeActivity with an empty "YTExtra" (the menu search
     * fills it with a query instead). Every other site button, the URL button and "more" open
     * VideoActivity with no extras.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
            case R.id.toolbar:
            case R.id.youtube: {
                Intent intent = new Intent(MainActivity.this, M_YoutubeActivity.class);
                intent.putExtra("YTExtra", "");
                startActivity(intent);
                break;
            }
            case R.id.facebook:
                startActivity(new Intent(MainActivity.this, N_FacebookActivity.class));
                break;
            case R.id.wallpaper:
            case R.id.twitter:
                startActivity(new Intent(MainActivity.this, VideoActivity.class));
                break;
            case R.id.pinterest:
            case R.id.url:
                startActivity(new Intent(MainActivity.this, VideoActivity.class));
                break;
            case R.id.vimeo:
            case R.id.tubidy:
            case R.id.buzzvideo:
            case R.id.liveleak:
            case R.id.dalimotion:
                startActivity(new Intent(MainActivity.this, VideoActivity.class));
                break;
            case R.id.more:
                startActivity(new Intent(MainActivity.this, VideoActivity.class));
                break;
            case R.id.menu:
                drawerLayout.openDrawer(navigationView);
                break;
            case R.id.share:
                shareApp();
                break;
            case R.id.feedback:
                // TextUtils.isEmpty is true for null as well as "", so a missing VIP id falls back
                // to the fixed package name also used in the share link.
                String vipID = N_App.getFreeMusic().getVipID();
                N_GooglePlayerHelper.goToGooglePlay(this, TextUtils.isEmpty(vipID) ? "com.tube.free.download.ipmnb" : vipID);
                break;
            case R.id.downloaded:
                startActivity(new Intent(MainActivity.this, M_MyDownloadActivity.class));
                break;
            // Reached only through nav_remove_ads, whose listener initView attaches whether or not
            // the button is visible.
            case R.id.nav_remove_ads:
                new RemoveAdDialogFragment().show(getSupportFragmentManager(), "Remove");
                break;
        }
    }

    /**
     * nav_remove_ads keeps the visibility it has in the layout and is made visible only when
     * getVersionJMD() returns 10004. The listeners below need the fields bound in onCreate.
     */
    private void initView() {
        ImageButton nav_remove = findViewById(R.id.nav_remove_ads);
        if (N_App.getFreeMusic().getVersionJMD() == 10004) {
            nav_remove.setVisibility(View.VISIBLE);
        }

        mydownload.setOnClickListener(this);
        share.setOnClickListener(this);
        vip.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        youtube.setOnClickListener(this);
        fb.setOnClickListener(this);
        twitter.setOnClickListener(this);
        pinterest.setOnClickListener(this);
        vimeo.setOnClickListener(this);
        dalimotion.setOnClickListener(this);
        liveleak.setOnClickListener(this);
        buzzvideo.setOnClickListener(this);
        tubidy.setOnClickListener(this);
        wallpaper.setOnClickListener(this);
        more.setOnClickListener(this);
        btn_url.setOnClickListener(this);

        nav_remove.setOnClickListener(this);

        menu.setOnClickListener(this);

        search.setOnClickListener(this);
    }

    /**
     * Drawer entries get their own anonymous listeners instead of going through onClick. Download,
     * feedback and share repeat what the matching main-screen buttons do.
     */
    private void initNav() {

        findViewById(R.id.nav_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, M_MyDownloadActivity.class));
            }
        });

        findViewById(R.id.nav_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, N_FeedbackActivity.class));
            }
        });

        findViewById(R.id.nav_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        // This local button shadows the vip field; the field, bound to R.id.feedback, is not
        // changed here. It is hidden under the same isCNorIN rule as that field.
        ImageButton vip = findViewById(R.id.nav_vip);
        if (Constants.isCNorIN(this)) {
            vip.setVisibility(View.GONE);
        }
        vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vipID = N_App.getFreeMusic().getVipID();
                // Same fallback as the feedback branch of onClick: a null or empty VIP id becomes
                // the fixed package name.
                vipID = TextUtils.isEmpty(vipID) ? "com.tube.free.download.ipmnb" : vipID;
                N_GooglePlayerHelper.goToGooglePlay(MainActivity.this, vipID);
            }
        });
    }

    /**
     * Sends a plain-text Play Store link. It is started without Intent.createChooser, so the
     * system's own picker or default handler applies.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share App");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tube.free.download.ipmnb");


        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar home button opens the same screen as the YouTube button, with an empty
            // query; returning true marks the item as handled.
            case android.R.id.home:
                Intent intent = new Intent(MainActivity.this, M_YoutubeActivity.class);
                intent.putExtra("YTExtra", "");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.n_menu_activity_main, menu);

        // The cast requires the menu_search item's action view to be the androidx SearchView.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setQueryHint("Search Video");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A null or empty query shows a toast and starts nothing. Any text, including
                // blanks, is passed unchanged as "YTExtra".
                if (!TextUtils.isEmpty(query)) {
                    try {
                        Intent intent = new Intent(MainActivity.this, M_YoutubeActivity.class);
                        intent.putExtra("YTExtra", query);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter some text to search.", Toast.LENGTH_SHORT).show();
                }

                // Runs in both branches. Clearing focus from the SearchView also hides the soft
                // keyboard.
                searchView.clearFocus();

                // Returning false tells SearchView that the listener did not fully handle the
                // submit, so its default behaviour stays in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });

        return super.onCreateOptionsMenu(menu);
    }

    private void creatNotificationChannel() {
        // Notification channels exist only from API 26. The channel id is "DOWNLOAD" and its
        // user-visible name is "downloadMusic". IMPORTANCE_LOW posts notifications without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelName = "DOWNLOAD";
            NotificationChannel channel = new NotificationChannel(channelName, "downloadMusic", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("download");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * super.onBackPressed is not called, so back never closes the screen directly; it only opens
     * this dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setMessage("Close App?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            // finishAndRemoveTask (API 21+) also removes the task from recents; older versions
            // only finish this activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void showUpdateDialog() {
        // The isFinishing check avoids showing a fragment on an activity that is already closing.
        if (N_App.getFreeMusic().isShowUpdate() && !isFinishing()) {
            new N_GooglePlayerHelper.updateDialogFragment().show(getSupportFragmentManager(), "updateAppDialogFromGoogle");
        }
    }

    public void showFeedbackDialog() {
        // && short-circuits, so isShowFeedbackDialog is consulted only when the random draw
        // against the configured probability succeeds.
        boolean isOK = N_ProbabilityGenerateUtil.generateProbability(N_App.getFreeMusic().getFeedbackProbability())
                && N_FeedbackDialogFragment.isShowFeedbackDialog(this);
        if (isOK) {
            new N_FeedbackDialogFragment().show(getSupportFragmentManager(), "FeedbackDialogFragment");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Kept in step with onResume so that each SDK sees matching pause and resume calls.
        MobclickAgent.onPause(this);
        IronSource.onPause(this);
        MoPub.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        IronSource.onResume(this);
        MoPub.onResume(this);
    }
}
