/*
 * Lists downloaded .mp3 files and lets the user delete them through MediaStore. onCreateView scans
 * two folders under Constants.BasePath, each sorted by N_FileUtils.sortByDownloadRecentDate, into
 * one shared list that backs N_DownloadAdapter, and shows the empty image if neither folder
 * yielded an item. A delete from the adapter looks up the file's MediaStore audio id and deletes
 * that row. On Android 11+ a SecurityException becomes a system confirmation request, and the item
 * is held in pendingDelete until onActivityResult removes it from the list.
 */
package com.cylarel.n_tube;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tube.free.download.ipmnb.R;
import com.cylarel.N_DownloadAdapter;
import com.cylarel.n_tube.n_util.Constants;
import com.cylarel.n_tube.n_util.N_FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class N_DownloadAudioFragment extends Fragment {
    private RecyclerView recyclerView;

    private N_DownloadAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so changes here and in the adapter share
     * one list.
     */
    private List<N_MediaItem> list = new ArrayList<>();

    private ImageView empty;
    /**
     * Set only while a system delete confirmation is open; onActivityResult consumes it and resets
     * it.
     */
    private N_MediaItem pendingDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.n_fragment_download_video, container, false);
        this.adapter = new N_DownloadAdapter(list, getActivity());
        this.adapter.setDelete(new N_DownloadAdapter.Delete() {
            @Override
            public void delete(N_MediaItem item) {
                deleteByMedia(item);
            }
        });
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        empty = view.findViewById(R.id.empty);

        // onCreateView runs again whenever the view is recreated while this fragment and its list
        // survive, so the list is cleared to avoid duplicate rows.
        list.clear();
        // "Music" is scanned before "ADownload/Audios", and each folder is sorted on its own. The
        // combined list is therefore not sorted across folders.
        getDownloadAudioList(Constants.BasePath + "Music");
        getDownloadAudioList(Constants.BasePath + "ADownload/Audios");

        if (list.size() <= 0) {
            empty.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void getDownloadAudioList(String path) {
        File mapFile = new File(path);
        if (!mapFile.exists()) {
            return;
        }
        File[] files = mapFile.listFiles();
        if (files == null) {
            return;
        }

        List<File> fileList = new ArrayList<File>(Arrays.asList(files));
        // Removes directories and other non-files. i-- is needed because remove shifts later items
        // down: after removing index 2, the old index 3 is now at 2 and must be checked next.
        for (int i = 0; i < fileList.size(); i++) {
            if (!fileList.get(i).isFile()) {
                fileList.remove(i);
                i--;
            }
        }
        files = N_FileUtils.sortByDownloadRecentDate(fileList.toArray(new File[0]));
        for (File file : files) {
            N_MediaItem item = new N_MediaItem();
            String name = file.getName();
            // The suffix check is case-sensitive, so "song.MP3" is skipped. replaceAll strips
            // every ".mp3", so "a.mp3.mp3" is titled "a".
            if (name.endsWith(".mp3")) {
                name = name.replaceAll("\\.mp3", "");
                item.path = file.getPath();
                item.title = name;
                list.add(item);
            }
        }
        // Runs once per scanned folder and passes the same shared list each time.
        adapter.setList(list);
    }

    private void deleteByMedia(N_MediaItem item) {
        try {
            // getId returns 0 when the path is not in MediaStore. Deleting id 0 then matches no
            // row, leaves deleted at 0, and ends at the failure toast below.
            long id = getId(item.path);
            int deleted = 0;

            try {
                deleted = getContext().getContentResolver()
                        .delete(
                                ContentUris.withAppendedId(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        id),
                                MediaStore.MediaColumns._ID + " = ?", new String[]{String.valueOf(id)});

            } catch (SecurityException securityException) {
                // On Android 11+ ask the user to confirm the deletion
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    List<Uri> uriList = new ArrayList<>();
                    uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));

                    PendingIntent pi = MediaStore.createDeleteRequest(getContext().getContentResolver(), uriList);
                    // The item goes in onActivityResult, once the user has confirmed.
                    pendingDelete = item;
                    // Request code 257 must match the check in onActivityResult. Starting it from
                    // the fragment delivers the result to this fragment.
                    startIntentSenderForResult(pi.getIntentSender(), 257, null, 0, 0, 0, null);
                    return;
                }
            }
            // Nothing was deleted, as for a file that the media store does not know (id 0).
            if (deleted == 0) {
                Toast.makeText(getContext(), "delete failed", Toast.LENGTH_LONG).show();
                return;
            }

            // Notifies observers of the audio collection before the item is dropped from the list
            // and the adapter is refreshed.
            getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
            this.list.remove(item);
            adapter.setList(this.list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(getContext(), "delete failed", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires a confirmed result and a held item; a second, unrelated result with code 257
        // finds pendingDelete null and changes nothing.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK && pendingDelete != null) {
            this.list.remove(pendingDelete);
            adapter.setList(this.list);
        }
        // Cleared on every result, so a cancelled confirmation also forgets the item and it stays
        // in the list.
        pendingDelete = null;
    }

    /**
     * Looks up the row whose DATA column equals the exact file path and returns the _ID of the
     * first match. It returns 0 when the query gives no cursor or no match.
     */
    private long getId(String path) {
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);

        Cursor cursor = getContext().getContentResolver()
                .query(contentUri,
                        null,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{path},
                        null);
        if (cursor == null) {
            // query failed, no id
            return 0;
        }

        long id = 0;

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            id = cursor.getLong(idIndex);
        }

        cursor.close();

        return id;
    }
}
