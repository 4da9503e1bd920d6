/*
 * Robolectric tests for the main screen and the screens it opens: buttons and drawer entries,
 * search, first-run preferences, notifications, the remove-ads, feedback, update and exit dialogs,
 * ads, and hiding the YouTube and VIP entries. setUp calls Device.simCard() and hands a shared
 * RemoteSettings to N_App. Tests then change that object's fields and call start() again, or just
 * click again, to see the effect. Clicks are checked through the next started intent, and dialogs
 * are found by fragment tag and clicked through press, which also lets the main looper run.
 */
package com.cylarel.n_tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cylarel.Device;
import com.cylarel.N_UpdateActivity;
import com.cylarel.RemoteSettings;
import com.cylarel.n_feedback.N_FeedbackActivity;
import com.cylarel.n_feedback.N_FeedbackDialogFragment;
import com.cylarel.n_feedback.VideoDownload;
import com.cylarel.n_othervideo.N_FacebookActivity;
import com.cylarel.n_tube.n_util.Constants;
import com.tube.free.download.ipmnb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String STORE = "market://details?id=com.tube.free.download.ipmnb";
    /**
     * Its fields (vipID, versionJMD, feedbackProbability, showUpdate, popupProbability, adSelect2)
     * are read by the app, as the tests show. A change affects later clicks and later start()
     * calls in the same test.
     */
    private final RemoteSettings settings = new RemoteSettings();

    @Before
    public void setUp() {
        // youtubeAndVipAreHiddenWhereTheAppMustNotOfferThem calls this again to undo its SIM
        // changes between cases.
        Device.simCard();
        N_App.setFreeMusic(settings);
    }

    private MainActivity start() {
        // Each call builds and resumes a fresh MainActivity, so settings changed since the last
        // call apply to it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent clickAndNext(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing. Each call also removes the intent it
        // returns from the shadow.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle() {
        // One second of looper time lets posted tasks, such as dialog and drawer callbacks, run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling after the click lets the button's listener and any dismissal finish before the
        // test checks for a started activity.
        idle();
    }

    @Test
    public void startInitialisesTheAppAndStoresFirstRunSettings() {
        assertNotNull(N_App.getContext());
        MainActivity main = start();

        // Twelve icons is the full grid; assertHidden expects eleven when the YouTube icon is
        // removed.
        assertEquals(12, ((GridLayout) main.findViewById(R.id.icon_group)).getChildCount());
        SharedPreferences prefs = MainActivity.sharedPref;
        // The first start sets "isFistTime" to false, so the defaults checked below are written
        // only once.
        assertFalse(prefs.getBoolean("isFistTime", true));
        assertTrue(new File(prefs.getString(main.getString(R.string.pref_dir), "")).isDirectory());
        assertFalse(prefs.getBoolean(main.getString(R.string.pref_notification), true));
        assertTrue(prefs.getBoolean(main.getString(R.string.pref_notificationdownloader), false));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The "DOWNLOAD" channel is created on start, though no notification is posted while the
        // notification setting is off.
        assertNotNull(notifications.getNotificationChannel("DOWNLOAD"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void withNotificationsOnTheStartPostsOneThatOpensTheMainScreen() throws Exception {
        Context app = Device.app();
        // commit() writes at once, so the values are in place before start() reads them. Setting
        // "isFistTime" to false keeps the first-run defaults from turning notifications back off.
        app.getSharedPreferences(app.getString(R.string.pref_appname), Context.MODE_PRIVATE).edit()
                .putBoolean("isFistTime", false).putBoolean(app.getString(R.string.pref_notification), true).commit();
        start();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // The notification's content PendingIntent stores the intent it would send; that intent
        // must target MainActivity.
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = start();
        for (int id : new int[]{R.id.search, R.id.toolbar, R.id.youtube}) {
            Intent next = clickAndNext(main, id);
            assertEquals(M_YoutubeActivity.class.getName(), next.getComponent().getClassName());
            // Buttons that open YouTube without a search pass an empty query, not a missing extra.
            assertEquals("", next.getStringExtra("YTExtra"));
        }
        assertEquals(N_FacebookActivity.class.getName(), clickAndNext(main, R.id.facebook).getComponent().getClassName());
        for (int id : new int[]{R.id.twitter, R.id.pinterest, R.id.url, R.id.vimeo, R.id.dalimotion, R.id.liveleak,
                R.id.buzzvideo, R.id.tubidy, R.id.wallpaper, R.id.more}) {
            assertEquals(VideoActivity.class.getName(), clickAndNext(main, id).getComponent().getClassName());
        }
        assertEquals(M_MyDownloadActivity.class.getName(), clickAndNext(main, R.id.downloaded).getComponent().getClassName());
        assertEquals(M_MyDownloadActivity.class.getName(), clickAndNext(main, R.id.nav_download).getComponent().getClassName());
        assertEquals(N_FeedbackActivity.class.getName(), clickAndNext(main, R.id.nav_feedback).getComponent().getClassName());
        for (int id : new int[]{R.id.share, R.id.nav_share}) {
            Intent share = clickAndNext(main, id);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.tube.free.download.ipmnb", share.getStringExtra(Intent.EXTRA_TEXT));
        }
        for (int id : new int[]{R.id.feedback, R.id.nav_vip}) {
            // With vipID unset, both entries open this app's own store page.
            assertEquals(STORE, clickAndNext(main, id).getDataString());
        }
        // Changing vipID without restarting the screen changes the target of the next click.
        settings.vipID = "com.tube.vip";
        assertEquals("market://details?id=com.tube.vip", clickAndNext(main, R.id.feedback).getDataString());
        assertEquals("market://details?id=com.tube.vip", clickAndNext(main, R.id.nav_vip).getDataString());
    }

    @Test
    public void menuOpensTheDrawer() {
        MainActivity main = start();
        main.findViewById(R.id.menu).performClick();
        idle();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Drawer animation advances only while this is called, so the two idles around it let the
        // open finish.
        drawer.computeScroll(); // what the next frame's drawing does; Robolectric draws no frames
        idle();
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.navigation_view)));
    }

    @Test
    public void removeAdsShowsForTheFullAppAndOffersTheVipApp() {
        MainActivity main = start();
        View removeAds = main.findViewById(R.id.nav_remove_ads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        idle();
        press(shownDialog(main, "Remove"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());

        // A newly started screen with versionJMD set to 10001 must hide the remove-ads entry.
        settings.versionJMD = 10001;
        assertEquals(View.GONE, start().findViewById(R.id.nav_remove_ads).getVisibility());
    }

    private static Dialog shownDialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, naming which dialog was not shown.
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    @Test
    public void searchOpensYoutubeWithTheQueryAndAsksForText() {
        MainActivity main = start();
        // The SearchView has no id used here, so it is found by type in the window's view tree.
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        search.setQuery("funny cats", true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(M_YoutubeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("funny cats", next.getStringExtra("YTExtra"));

        // Reads the listener the screen set from SearchView's private field, so an empty query can
        // be sent to it directly.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(search, "mOnQueryChangeListener");
        listener.onQueryTextSubmit("");
        assertEquals("Please enter some text to search.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null if there is
     * none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity main = start();
        main.onBackPressed();
        // The negative button keeps the screen open; the positive button, pressed at 461, finishes
        // it.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackPromptShowsUntilAnswered() {
        // A probability of 1 makes the feedback prompt show on this start.
        settings.feedbackProbability = 1;
        MainActivity main = start();
        press(shownDialog(main, "FeedbackDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(N_FeedbackDialogFragment.isShowFeedbackDialog(main));
        assertNull(start().getSupportFragmentManager().findFragmentByTag("FeedbackDialogFragment"));
    }

    @Test
    public void updatePromptGoesToTheStore() {
        MainActivity quiet = start();
        // With showUpdate false, no update dialog is added on start.
        assertNull(quiet.getSupportFragmentManager().findFragmentByTag("updateAppDialogFromGoogle"));
        settings.showUpdate = true;
        MainActivity main = start();
        press(shownDialog(main, "updateAppDialogFromGoogle"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateScreenShowsThePrompt() {
        // The screen shows the update dialog after its posted work runs, hence the idle before the
        // lookup.
        N_UpdateActivity update = Robolectric.buildActivity(N_UpdateActivity.class, new Intent().putExtra("isSHOWAD", false)).setup().get();
        idle();
        assertNotNull(update.getSupportFragmentManager().findFragmentByTag("updateAppDialogFromGoogle"));
    }

    @Test
    public void adsRunAgainstTheStandInsWithoutShowingAnything() {
        settings.popupProbability = 1;
        MainActivity main = start();
        // Each selection string is tried in turn, with the ad calls made and the looper idled
        // after each.
        for (String select : new String[]{"4", "1256", "256", "265", "2", "3", "321", "312", "123", "132", "213", "231", "12", "23", "32", "5"}) {
            settings.adSelect2 = select;
            Constants.initAd(main);
            Constants.showAd(main);
            idle();
        }
        // No ad path may start an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void youtubeAndVipAreHiddenWhereTheAppMustNotOfferThem() {
        TelephonyManager telephony = (TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(12, ((GridLayout) start().findViewById(R.id.icon_group)).getChildCount());
        // The "in" SIM country hides the entries; each start() below reads the SIM state again.
        shadowOf(telephony).setSimCountryIso("in");
        assertHidden(start());
        Device.simCard();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertHidden(start());
        Device.simCard();
        // versionJMD set to 1 also hides the entries, with a default SIM.
        settings.versionJMD = 1;
        assertHidden(start());
    }

    private static void assertHidden(MainActivity main) {
        GridLayout grid = main.findViewById(R.id.icon_group);
        // One icon fewer than the full twelve, and that icon must be YouTube.
        assertEquals(11, grid.getChildCount());
        assertNull(grid.findViewById(R.id.youtube));
        assertEquals(View.GONE, main.findViewById(R.id.feedback).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nav_vip).getVisibility());
    }

    @Test
    public void feedbackFormSendsItsText() {
        N_FeedbackActivity form = Robolectric.buildActivity(N_FeedbackActivity.class).setup().get();
        form.findViewById(R.id.send).performClick();
        // An empty form must warn and start nothing.
        assertEquals("Please write your feedback first.", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) form.findViewById(R.id.feedback_text)).setText("Works well");
        form.findViewById(R.id.send).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // The form starts a chooser; the text is on the send intent the chooser wraps, not on the
        // chooser itself.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Works well", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
