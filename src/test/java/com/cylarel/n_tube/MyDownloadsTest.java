/*
 * Checks the downloads list screen against a fake media store. Each test writes files under
 * Constants.BasePath and registers them in MediaStoreOfTheDevice, then opens M_MyDownloadActivity.
 * It then reads the RecyclerView rows and the intents, toasts and confirmation requests the screen
 * produces. The provider's static lists are the state the test and the app share: a file's media
 * id is its position in scanned plus one, and a path in others makes deleting it throw. setUp has
 * to run before any file is added, because creating the provider empties both lists.
 */
package com.cylarel.n_tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylarel.Device;
import com.cylarel.n_tube.n_util.Constants;
import com.tube.free.download.ipmnb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {

    @Before
    public void setUp() {
        Device.newStorage();
        // Registered under MediaStore.AUTHORITY, this provider receives the app's resolver
        // queries, deletes and calls instead of a real media store.
        Robolectric.buildContentProvider(MediaStoreOfTheDevice.class).create(MediaStore.AUTHORITY);
    }

    /**
     * The device's media store, as far as the list uses it: the files it has scanned, by path, and
     * deleting one by its id deletes the file.
     */
    public static class MediaStoreOfTheDevice extends ContentProvider {
        /**
         * Static so that the test methods and the provider instance Robolectric creates see one
         * list; index i holds the path whose id is i + 1.
         */
        static final List<String> scanned = new ArrayList<>();
        /** Files of other apps: deleting one needs the user's confirmation. */
        static final List<String> others = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // The static lists outlive each test, so they are emptied here when setUp builds the
            // next provider.
            scanned.clear();
            others.clear();
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // Every method gets the same answer: a PendingIntent under "result". The delete tests
            // answer the request it leads to through callOnActivityResult.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("confirm"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            // The path must arrive as the first selection argument, and the projection and
            // selection text are ignored. An unknown path gives an empty cursor; for example, a
            // path blanked to "" in scanned is no longer found.
            if (scanned.contains(args[0])) {
                // Ids start at 1, so the second scanned file answers 2 and 0 is never an id.
                cursor.addRow(new Object[]{scanned.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int id = (int) ContentUris.parseId(uri);
            // A path in others throws before anything is removed; test 3 expects this to lead to a
            // confirmation request rather than a failure toast.
            if (id > 0 && others.contains(scanned.get(id - 1))) {
                throw new SecurityException("not this app's file");
            }
            // Answers 1 only when the file was really removed from disk; an id of 0 or below
            // deletes nothing.
            return id > 0 && new File(scanned.get(id - 1)).delete() ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File audio(String folder, String name, long modified) throws Exception {
        File file = new File(Constants.BasePath + folder, name);
        file.getParentFile().mkdirs();
        // createNewFile fails if the file already exists, so each name can be used once per test.
        assertTrue(file.createNewFile());
        file.setLastModified(modified);
        // The file's id is its place in scanned plus one; cover.jpg is registered too, so
        // non-audio entries also take ids.
        MediaStoreOfTheDevice.scanned.add(file.getPath());
        return file;
    }

    private static M_MyDownloadActivity open() {
        M_MyDownloadActivity activity = Robolectric.buildActivity(M_MyDownloadActivity.class).setup().get();
        // The list may not be inflated when setup() returns, so this waits until R.id.recycler can
        // be found.
        Device.waitUntil(() -> activity.findViewById(R.id.recycler) != null);
        return activity;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads only attached rows in screen order, so it reflects what is shown rather than the
        // adapter's count.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void withNoAudioTheEmptyImageShows() {
        M_MyDownloadActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void audioIsListedNewestFirstAndPlaysAndDeletes() throws Exception {
        audio("Music", "old song.mp3", 1_000_000L);
        File newest = audio("Music", "new song.mp3", 3_000_000L);
        audio("Music", "cover.jpg", 4_000_000L);
        audio("ADownload/Audios", "Sunny Day-audio.mp3", 2_000_000L);

        M_MyDownloadActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // The files in Music, at 3,000,000 and then 1,000,000, come before the one in
        // ADownload/Audios at 2,000,000. So the expected order is newest first within Music, with
        // the other folder's file after. cover.jpg is left out, and titles drop the .mp3
        // extension.
        assertEquals(Arrays.asList("new song", "old song", "Sunny Day-audio"), titles(list));

        list.getChildAt(2).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertTrue(play.getData().getPath().endsWith("Sunny Day-audio.mp3"));

        // Row 0 is new song, media id 2, so the provider deletes scanned.get(1) from disk.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        Device.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("old song", "Sunny Day-audio"), titles(list));
        assertFalse(newest.exists());

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching and re-attaching the fragment in android.R.id.content rebuilds its view, so
        // the reload must show two items and not bring back the deleted file.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        RecyclerView again = activity.findViewById(R.id.recycler);
        Device.waitUntil(() -> again.getChildCount() == 2);
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void aTrackStaysListedUntilItsFileIsDeleted() throws Exception {
        File unscanned = audio("Music", "unscanned.mp3", 1_000_000L);
        // Blanking the first entry hides unscanned.mp3 from the media store while it stays on
        // disk; theirs.mp3 then gets id 2.
        MediaStoreOfTheDevice.scanned.set(0, "");
        File theirs = audio("Music", "theirs.mp3", 2_000_000L);
        MediaStoreOfTheDevice.others.add(theirs.getPath());
        M_MyDownloadActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler);
        Device.waitUntil(() -> list.getChildCount() == 2);

        // Row 1 is the older unscanned file, which has no media id, so the screen must toast
        // "delete failed".
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        assertEquals("delete failed", ShadowToast.getTextOfLatestToast());
        // Row 0 is theirs, listed in others, so its delete throws and the screen must start a
        // confirmation request.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowActivity.IntentSenderRequest confirm = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(confirm.requestCode, Activity.RESULT_CANCELED, null);
        Device.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("theirs", "unscanned"), titles(list));
        assertTrue(unscanned.exists() && theirs.exists());

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        Device.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("unscanned"), titles(list));
    }
}
