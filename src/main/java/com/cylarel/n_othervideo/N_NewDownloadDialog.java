/*
 * Shows a dialog that lists image links, direct video links and M3U8 playlist links passed in
 * through the fragment arguments, and lets the user download, view or play each one. onCreateView
 * reads the argument lists, removes duplicates, reveals one row per entry up to each slot limit,
 * and wires every button. Each download or open action is wrapped in a Runnable and handed to a
 * fresh N_Permission for write-storage, and onRequestPermissionsResult later calls back into
 * whichever N_Permission was built last. Direct files go through downloader, which passes them to
 * N_downloaderFile and counts down item to close the dialog. Playlists go through M3u8Task, which
 * fetches the playlist, resolves its segment addresses and appends every segment to one .mp4 file
 * while driving that row's progress bar. Stop, cancel, open, share and delete all act on the
 * per-row fields asyncm3u8N and pathm3u8N.
 */
package com.cylarel.n_othervideo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.tube.free.download.ipmnb.R;
import com.cylarel.n_tube.MainActivity;
import com.cylarel.n_tube.n_util.Constants;
import com.cylarel.util.N_Permission;
import com.cylarel.util.N_allinone;
import com.cylarel.util.N_downloaderFile;
import com.cylarel.util.N_webtools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Dialog fragment that holds fixed slots: four image rows, three video rows and three playlist
 * rows. Slot N is always bound to element N of the matching list, so the lists must not be
 * reordered after onCreateView has run.
 */
public class N_NewDownloadDialog extends DialogFragment {
    /**
     * Row containers for the image and video slots. onCreateView makes a row visible only when its
     * slot has an entry, and downloader hides it again once its download has been handed off.
     */
    private LinearLayout linearimage1, linearimage2, linearimage3, linearimage4, linearvideo1, linearvideo2, linearvideo3;
    LinearLayout linearm3u81, linearm3u82, linearm3u83;
    /**
     * These empty lists are replaced in onCreateView by the lists read from the arguments.
     */
    private ArrayList<String> images = new ArrayList<>(), videos = new ArrayList<>(), m3u8 = new ArrayList<>();
    private EditText editimage1, editimage2, editimage3, editimage4, editvideo1, editvideo2, editvideo3;
    private TextView textview;
    ImageButton image1, image2, image3, image4, video1, video2,video3;
    ImageView vimage1, vimage2, vimage3, vimage4;
    Button watch1, watch2, watch3, view1, view2, view3, view4, m3u81, m3u82, m3u83, cancel, copytext, m3u8stop1, m3u8stop2, m3u8stop3
    ,openm3u81,openm3u82,openm3u83,sharem3u81,sharem3u82,sharem3u83,deletem3u81,deletem3u82,deletem3u83;
    LinearLayout btnleanerm3u81,progressleanerm3u81,finalleanerm3u81,btnleanerm3u82,progressleanerm3u82,finalleanerm3u82,btnleanerm3u83,progressleanerm3u83,finalleanerm3u83;
    ProgressBar progressbar1,progressbar2,progressbar3;
    TextView txtprogress1,txtprogress2,txtprogress3;
    /**
     * The running task for each playlist row. Keeping it here lets the stop buttons and the cancel
     * button reach it; a stop button resets it to null, so a second tap on that stop button does
     * nothing.
     */
    AsyncTask asyncm3u81 = null, asyncm3u82=null, asyncm3u83=null;
    /**
     * Output file of each playlist row. It is assigned only when that row's download starts, so it
     * is null before then; the open, share and delete handlers read it.
     */
    String pathm3u81,pathm3u82,pathm3u83;
    /**
     * True when at least one playlist link was passed in. While it is true, downloader never
     * dismisses the dialog, so the playlist rows stay on screen.
     */
    boolean isM3u8There = false;
    /**
     * Text from the "desc" argument. It is shown with a copy button, and getRandomName also uses
     * it as the default file name.
     */
    String texttocopy;
    /**
     * Permission helper from the most recent click. onRequestPermissionsResult calls back into
     * this single instance, so a newer click replaces the pending action of an older one.
     */
    N_Permission mPermission;
    /**
     * Direct downloads still open, counted as images plus videos after duplicates are removed.
     * Example: two images, one video and no playlists give 3, and the third handed-off download
     * brings it to 0, which dismisses the dialog.
     */
    int item;


    /**
     * Builds the whole dialog: it binds views, loads and deduplicates the argument lists, shows
     * rows for the available entries, and attaches every click handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.n_newdownloaddialog, container, false);

        editimage1 = rootView.findViewById(R.id.editimage1);
        editimage2 = rootView.findViewById(R.id.editimage2);
        editimage3 = rootView.findViewById(R.id.editimage3);
        editimage4 = rootView.findViewById(R.id.editimage4);
        image1 = rootView.findViewById(R.id.image1);
        image2 = rootView.findViewById(R.id.image2);
        image3 = rootView.findViewById(R.id.image3);
        image4 = rootView.findViewById(R.id.image4);
        vimage1 = rootView.findViewById(R.id.vimage1);
        vimage2 = rootView.findViewById(R.id.vimage2);
        vimage3 = rootView.findViewById(R.id.vimage3);
        vimage4 = rootView.findViewById(R.id.vimage4);
        view1 = rootView.findViewById(R.id.view1);
        view2 = rootView.findViewById(R.id.view2);
        view3 = rootView.findViewById(R.id.view3);
        view4 = rootView.findViewById(R.id.view4);
        linearimage1 = rootView.findViewById(R.id.linearimage1);
        linearimage2 = rootView.findViewById(R.id.linearimage2);
        linearimage3 = rootView.findViewById(R.id.linearimage3);
        linearimage4 = rootView.findViewById(R.id.linearimage4);

        editvideo1 = rootView.findViewById(R.id.editvideo1);
        editvideo2 = rootView.findViewById(R.id.editvideo2);
        editvideo3 = rootView.findViewById(R.id.editvideo3);

        video1 = rootView.findViewById(R.id.video1);
        video2 = rootView.findViewById(R.id.video2);
        video3 = rootView.findViewById(R.id.video3);

        watch1 = rootView.findViewById(R.id.watch1);
        watch2 = rootView.findViewById(R.id.watch2);
        watch3 = rootView.findViewById(R.id.watch3);

        linearvideo1 = rootView.findViewById(R.id.linearvideo1);
        linearvideo2 = rootView.findViewById(R.id.linearvideo2);
        linearvideo3 = rootView.findViewById(R.id.linearvideo3);

        m3u81 = rootView.findViewById(R.id.m3u81);
        m3u82 = rootView.findViewById(R.id.m3u82);
        m3u83 = rootView.findViewById(R.id.m3u83);
        linearm3u81 = rootView.findViewById(R.id.linearm3u81);
        linearm3u82 = rootView.findViewById(R.id.linearm3u82);
        linearm3u83 = rootView.findViewById(R.id.linearm3u83);
        btnleanerm3u81 = rootView.findViewById(R.id.btnleanerm3u81);
        btnleanerm3u82 = rootView.findViewById(R.id.btnleanerm3u82);
        btnleanerm3u83 = rootView.findViewById(R.id.btnleanerm3u83);
        progressleanerm3u81 = rootView.findViewById(R.id.progressleanerm3u81);
        progressleanerm3u82 = rootView.findViewById(R.id.progressleanerm3u82);
        progressleanerm3u83 = rootView.findViewById(R.id.progressleanerm3u83);
        finalleanerm3u81 = rootView.findViewById(R.id.finalleanerm3u81);
        finalleanerm3u82 = rootView.findViewById(R.id.finalleanerm3u82);
        finalleanerm3u83 = rootView.findViewById(R.id.finalleanerm3u83);
        openm3u81 = rootView.findViewById(R.id.openm3u81);
        openm3u82 = rootView.findViewById(R.id.openm3u82);
        openm3u83 = rootView.findViewById(R.id.openm3u83);
        sharem3u81 = rootView.findViewById(R.id.sharem3u81);
        sharem3u82 = rootView.findViewById(R.id.sharem3u82);
        sharem3u83 = rootView.findViewById(R.id.sharem3u83);
        deletem3u81 = rootView.findViewById(R.id.deletem3u81);
        deletem3u82 = rootView.findViewById(R.id.deletem3u82);
        deletem3u83 = rootView.findViewById(R.id.deletem3u83);

        progressbar1 = rootView.findViewById(R.id.progressbar1);
        progressbar2 = rootView.findViewById(R.id.progressbar2);
        progressbar3 = rootView.findViewById(R.id.progressbar3);
        txtprogress1 = rootView.findViewById(R.id.txtprogress1);
        txtprogress2 = rootView.findViewById(R.id.txtprogress2);
        txtprogress3 = rootView.findViewById(R.id.txtprogress3);
        m3u8stop1 = rootView.findViewById(R.id.m3u8stop1);
        m3u8stop2 = rootView.findViewById(R.id.m3u8stop2);
        m3u8stop3 = rootView.findViewById(R.id.m3u8stop3);

        textview = rootView.findViewById(R.id.copytext);
        copytext = rootView.findViewById(R.id.btncopytext);
        cancel = rootView.findViewById(R.id.cancel);

        // All four argument keys must be present. The size check and the isEmpty check below
        // dereference the values without a null test.
        images = getArguments().getStringArrayList("imageList");
        videos = getArguments().getStringArrayList("videoList");
        m3u8 = getArguments().getStringArrayList("m3u8list");
        texttocopy = getArguments().getString("desc");

        // This is computed before duplicates are removed, but removing duplicates never empties a
        // non-empty list, so the result is the same.
        if (m3u8.size() > 0){
            isM3u8There = true;
        }

        /*
        Remove duplicate values from images, videos and m3u8
        */
        Set tempvalList = new HashSet<>();
        // A HashSet keeps no order. After this copy, the entry shown in slot 1 may not be the
        // first one passed in, but every handler reads the same reordered list, so each slot stays
        // tied to its entry.
        tempvalList.addAll(images);
        images.clear();
        images.addAll(tempvalList);

        Set tempvalList1 = new HashSet<>();
        tempvalList1.addAll(videos);
        videos.clear();
        videos.addAll(tempvalList1);

        Set tempvalList2 = new HashSet<>();
        tempvalList2.addAll(m3u8);
        m3u8.clear();
        m3u8.addAll(tempvalList2);

        // Counts every deduplicated image and video, including entries beyond the four image or
        // three video slots.
        item = images.size() + videos.size();

        // create image stack if the size of image is not zero
        for (int index = 0; index < images.size(); index++){
            // Only indices 0 to 3 have rows. A fifth image stays in the list but gets no row and
            // no button.
            if (index == 0){
                linearimage1.setVisibility(View.VISIBLE);
                try{
                    // The test is a case-insensitive substring match anywhere in the URL, so a
                    // link with ".GIF" inside its query string also gets the GIF icon.
                    if (images.get(index).toLowerCase().contains(".gif")){
                        vimage1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.n_icon_gif));
                    }
                }catch (Exception e){e.getStackTrace();}

                // The default name is getRandomName plus the slot index. For example, a
                // description of "My clip" gives "My clip0" in slot 1 and "My clip1" in slot 2,
                // which keeps names apart when they share a description.
                editimage1.setText(getRandomName() + index);
            }else if (index == 1){
                linearimage2.setVisibility(View.VISIBLE);
                try{
                    if (images.get(index).toLowerCase().contains(".gif")){
                        vimage2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.n_icon_gif));
                    }
                }catch (Exception e){e.getStackTrace();}
                editimage2.setText(getRandomName() + index);
            }else if (index == 2){
                linearimage3.setVisibility(View.VISIBLE);
                try{
                    if (images.get(index).toLowerCase().contains(".gif")){
                        vimage3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.n_icon_gif));
                    }
                }catch (Exception e){e.getStackTrace();}
                editimage3.setText(getRandomName() + index);
            }else if (index == 3){
                linearimage4.setVisibility(View.VISIBLE);
                try{
                    if (images.get(index).toLowerCase().contains(".gif")){
                        vimage4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.n_icon_gif));
                    }
                }catch (Exception e){e.getStackTrace();}
                editimage4.setText(getRandomName() + index);
            }
        }

        // create video stack if the size of video is not zero
        for (int index = 0; index < videos.size(); index++){
            // Only three video slots exist; later entries are left without a row.
            if (index == 0){
                linearvideo1.setVisibility(View.VISIBLE);
                editvideo1.setText(getRandomName() + index);
            }else if (index == 1){
                linearvideo2.setVisibility(View.VISIBLE);
                editvideo2.setText(getRandomName() + index);
            }else if (index == 2){
                linearvideo3.setVisibility(View.VISIBLE);
                editvideo3.setText(getRandomName() + index);
            }
        }
        // Playlist rows only become visible here; they get no name field, because M3u8Task names
        // its own output file.
        for (int i = 0; i < m3u8.size(); i++){
            if (i == 0){
                linearm3u81.setVisibility(View.VISIBLE);
            }else if (i == 1){
                linearm3u82.setVisibility(View.VISIBLE);
            }else if (i == 2){
                linearm3u83.setVisibility(View.VISIBLE);
            }
        }
        // The description row and the copy button appear only when there is a description.
        if (!texttocopy.isEmpty()){
            textview.setVisibility(View.VISIBLE);
            copytext.setVisibility(View.VISIBLE);
            textview.setText(texttocopy);
        }

        // get image event
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download is deferred into a Runnable passed to N_Permission with request
                // code 123, the code that onRequestPermissionsResult answers.
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        // The text field is read when the Runnable runs, not when the click
                        // happens, so a name typed before the permission prompt finishes is still
                        // used.
                        downloader(images.get(0),editimage1,linearimage1);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });

        // Same flow as the first image slot, bound to list index 1 and the second row.
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(1),editimage2,linearimage2);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });

        // Same flow, bound to list index 2 and the third row.
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(2),editimage3,linearimage3);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });

        // Same flow, bound to list index 3 and the fourth row.
        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(3),editimage4,linearimage4);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });


        // Opens the image URL itself with ACTION_VIEW and puts the same URL in the "src" extra.
        // Any exception, such as no activity being able to handle the URL, is caught inside the
        // Runnable.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(images.get(0)));
                            intent.putExtra("src",images.get(0));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });
        // Same viewer launch for list index 1.
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(images.get(1)));
                            intent.putExtra("src",images.get(1));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });
        // Same viewer launch for list index 2.
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(images.get(2)));
                            intent.putExtra("src",images.get(2));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });
        // Same viewer launch for list index 3.
        view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(images.get(3)));
                            intent.putExtra("src",images.get(3));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });

        // get video.
        video1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(0),editvideo1,linearvideo1);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });
        video2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(1),editvideo2,linearvideo2);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });
        video3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(2),editvideo3,linearvideo3);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });

        // watch video
        watch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        Intent iPlay = new Intent(getActivity(), N_VideoPlayer.class);
                        iPlay.putExtra("vid",videos.get(0));
                        getActivity().startActivity(iPlay);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());

            }
        });
        // Same player launch for list index 1.
        watch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        Intent iPlay = new Intent(getActivity(), N_VideoPlayer.class);
                        iPlay.putExtra("vid",videos.get(1));
                        getActivity().startActivity(iPlay);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());

            }
        });
        // Same player launch for list index 2.
        watch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        Intent iPlay = new Intent(getActivity(), N_VideoPlayer.class);
                        iPlay.putExtra("vid",videos.get(2));
                        getActivity().startActivity(iPlay);
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());

            }
        });

        // download m3u8 video

        m3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u81.setVisibility(View.GONE);
                        progressleanerm3u81.setVisibility(View.VISIBLE);
                        // The name comes from N_allinone.getRandomName, not from this class's
                        // getRandomName, so the description is not used for playlist output files.
                        pathm3u81 = mBaseFolderPath() + File.separator + N_allinone.getRandomName() + ".mp4";
                        progressbar1.setMax(100);
                        progressbar1.setProgress(0);
                        // The arguments become strings[0] (the playlist URL) and strings[1] (the
                        // request method). doInBackground never reads the third, empty argument.
                        // execute returns the task, which is stored for the stop and cancel
                        // buttons.
                        asyncm3u81 = new M3u8Task(progressleanerm3u81,finalleanerm3u81,pathm3u81,progressbar1,txtprogress1).execute(m3u8.get(0),"get","");
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });

        // Same start sequence for the second playlist row, with its own path, bar and task field.
        m3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u82.setVisibility(View.GONE);
                        progressleanerm3u82.setVisibility(View.VISIBLE);
                        pathm3u82 = mBaseFolderPath() + File.separator + N_allinone.getRandomName() + ".mp4";
                        progressbar2.setMax(100);
                        progressbar2.setProgress(0);
                        asyncm3u82 = new M3u8Task(progressleanerm3u82,finalleanerm3u82,pathm3u82,progressbar2,txtprogress2).execute(m3u8.get(1),"get","");
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });

        // Same start sequence for the third playlist row.
        m3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u83.setVisibility(View.GONE);
                        progressleanerm3u83.setVisibility(View.VISIBLE);
                        pathm3u83 = mBaseFolderPath() + File.separator + N_allinone.getRandomName() + ".mp4";
                        progressbar3.setMax(100);
                        progressbar3.setProgress(0);
                        asyncm3u83 = new M3u8Task(progressleanerm3u83,finalleanerm3u83,pathm3u83,progressbar3,txtprogress3).execute(m3u8.get(2),"get","");
                    }
                };
                mPermission = new N_Permission(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, runnable1, 123);
                mPermission.check(getActivity());
            }
        });
        // cancel request

        m3u8stop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check skips rows that were never started or were already stopped.
                // Deleting the file removes any segments already appended.
                if (asyncm3u81 != null){
                    asyncm3u81.cancel(true);
                    asyncm3u81 = null;
                    linearm3u81.setVisibility(View.GONE);
                    File delFile = new File(pathm3u81);
                    if (delFile.exists()){
                        delFile.delete();
                    }
                }
            }
        });

        // Same stop behaviour for the second playlist row.
        m3u8stop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (asyncm3u82 != null){
                    asyncm3u82.cancel(true);
                    asyncm3u82 = null;
                    linearm3u82.setVisibility(View.GONE);
                    File delFile = new File(pathm3u82);
                    if (delFile.exists()){
                        delFile.delete();
                    }
                }
            }
        });

        // Same stop behaviour for the third playlist row.
        m3u8stop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (asyncm3u83 != null){
                    asyncm3u83.cancel(true);
                    asyncm3u83 = null;
                    linearm3u83.setVisibility(View.GONE);
                    File delFile = new File(pathm3u83);
                    if (delFile.exists()){
                        delFile.delete();
                    }
                }
            }
        });

        // The open, share and delete buttons sit in the final row, which onPostExecute shows only
        // after a successful download, so pathm3u8N is set by then.
        openm3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                N_allinone.mPlayer(pathm3u81,getActivity());
            }
        });
        openm3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                N_allinone.mPlayer(pathm3u82,getActivity());
            }
        });
        openm3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                N_allinone.mPlayer(pathm3u83,getActivity());
            }
        });
        sharem3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                N_allinone.mediaShare(pathm3u81,getActivity());
            }
        });
        sharem3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                N_allinone.mediaShare(pathm3u82,getActivity());
            }
        });
        sharem3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                N_allinone.mediaShare(pathm3u83,getActivity());
            }
        });
        // The row is hidden only if the file existed. The toast appears only when the delete
        // succeeded and the dialog is still visible.
        deletem3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(pathm3u81);
                if (file.exists()){
                    boolean isdeletd = file.delete();
                    linearm3u81.setVisibility(View.GONE);
                    if (isVisible()){
                        if(isdeletd){
                            Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        deletem3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(pathm3u82);
                if (file.exists()){
                    boolean isdeletd = file.delete();
                    linearm3u82.setVisibility(View.GONE);
                    if (isVisible()){
                        if(isdeletd){
                            Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        deletem3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(pathm3u83);
                if (file.exists()){
                    boolean isdeletd = file.delete();
                    linearm3u83.setVisibility(View.GONE);
                    if (isVisible()){
                        if(isdeletd){
                            Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // copy text to clipboard
        copytext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                N_allinone.CopyText(getActivity(),textview.getText().toString());
                if (isVisible()){
                    Toast.makeText(getActivity(),"Text Copied!",Toast.LENGTH_LONG).show();
                }
            }
        });

        // cancel request and dismiss dialog
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tasks are cancelled but their fields are not cleared and their partial files are
                // not deleted, unlike the stop buttons. Because the dialog is dismissed right
                // after, neither field is read again.
                if (asyncm3u81 != null) {
                    asyncm3u81.cancel(true);
                }
                if (asyncm3u82 != null) {
                    asyncm3u82.cancel(true);
                }
                if (asyncm3u83 != null) {
                    asyncm3u83.cancel(true);
                }
               getDialog().dismiss();
            }
        });
        return rootView;
    }

    /**
     * Builds a file name from the first 55 characters of the description, or, when there is none,
     * from a "yyyyMMdd_HHmmss" timestamp followed by a random number from 0 to 199999. Characters
     * that the regex matches are then removed. The cut happens before stripping, so a 55-character
     * description that contains two slashes ends up 53 characters long.
     */
    public String getRandomName(){
        String noSpecial = "";
        // The character class matches backslash, >, <, double quote, |, *, ?, %, :, # and /. For
        // example, "a/b:c" becomes "abc".
        String specialRegex = "[\\\\><\"|*?%:#/]";
        if (!texttocopy.isEmpty()){
            if (texttocopy.length() > 55){
                noSpecial = texttocopy.substring(0,55);
            }else{
                noSpecial = texttocopy;
            }
        }else {
            Random random = new Random();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
            String currentTimeStamp = simpleDateFormat.format(new Date());
            noSpecial = currentTimeStamp+String.valueOf(random.nextInt(200000));
        }
        return noSpecial.replaceAll(specialRegex, "");
    }

    /**
     * Hands one direct URL to N_downloaderFile.notificationDownloader and stores the returned id
     * in MainActivity.downloadid. On success it hides the row and may dismiss the dialog. If
     * anything throws, it retries once with a random name; if the retry also throws, it shows a
     * failure toast and leaves the row visible.
     */
    void downloader(String furl, EditText edittext, LinearLayout linearLayout){
        // Constants.showAd is called on every download tap, before the keyboard is hidden and
        // before the path is built.
        Constants.showAd(getActivity());
        // This will hide keyboard frm view.
        View openedkeyboard = getActivity().getCurrentFocus();
        if (openedkeyboard != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(openedkeyboard.getWindowToken(), 0);
        }
        try{
            String file = "";
            // The extension from N_webtools.getExtensionFromUrl is appended straight to the typed
            // name. For example, the name "clip" becomes "clip" followed by that extension. An
            // emptied field falls back to N_allinone.getRandomName.
            if (!edittext.getText().toString().isEmpty()){
                file = mBaseFolderPath() + File.separator + edittext.getText().toString()+N_webtools.getExtensionFromUrl(furl);
            }else {
                file = mBaseFolderPath() + File.separator + N_allinone.getRandomName()+N_webtools.getExtensionFromUrl(furl);
            }
            // The notification setting defaults to true when the preference has never been saved.
            boolean isShowNotification = MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_notificationdownloader),true);
            MainActivity.downloadid.add(N_downloaderFile.notificationDownloader(getActivity(),furl,file,isShowNotification));
            if (isVisible()){
                Toast.makeText(getActivity(),"Download started ...",Toast.LENGTH_LONG).show();
            }
            linearLayout.setVisibility(View.GONE);
            // The countdown only matters when there are no playlists. With playlists present, the
            // dialog stays open until the user dismisses it.
            if (!isM3u8There) {
                if (--item == 0) {
                    this.getDialog().dismiss();
                }
            }
        }catch (Exception e){
            // The retry drops the typed name and uses N_allinone.getRandomName, so a name that
            // made the first attempt throw does not block the download.
            try {
                String file = mBaseFolderPath() + File.separator + N_allinone.getRandomName()+N_webtools.getExtensionFromUrl(furl);
                boolean isShowNotification = MainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_notificationdownloader),true);
                MainActivity.downloadid.add(N_downloaderFile.notificationDownloader(getActivity(),furl,file,isShowNotification));
                if (isVisible()){
                    Toast.makeText(getActivity(),"Download started ...",Toast.LENGTH_LONG).show();
                }
                linearLayout.setVisibility(View.GONE);
                if (!isM3u8There){
                    if(--item == 0){
                        this.getDialog().dismiss();
                    }
                }
            }catch (Exception f){
                if (isVisible()){
                    Toast.makeText(getActivity(),"Failed. Please try again or try Other link.",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Every file goes under ADownload/Videos on external storage, images included. Only M3u8Task
     * creates this folder; downloader relies on N_downloaderFile for that.
     */
    String mBaseFolderPath(){
        String dd = Environment.getExternalStorageDirectory() + File.separator+ "ADownload/Videos";
        return dd;
    }

    /**
     * Downloads one M3U8 playlist into a single file. The parameters are the URL and the HTTP
     * method. Progress is published as a percentage string, and the result is "done" on completion
     * or "" on failure.
     */
    private class M3u8Task extends AsyncTask<String, String, String> {
        LinearLayout linearTwo, linearThree;
        String pathtosave;
        ProgressBar progress;
        TextView textProgress;

        /**
         * Takes the row views of one playlist slot: linearTwo is the progress row, linearThree is
         * the final row with the open, share and delete buttons, plus the output path, the bar and
         * the label.
         */
        M3u8Task(LinearLayout linearTwo,LinearLayout linearThree,String path,ProgressBar progress,TextView textProgress) {
            this.linearTwo = linearTwo;
            this.linearThree = linearThree;
            this.pathtosave = path;
            this.progress = progress;
            this.textProgress = textProgress;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s.equals("done")) {
                linearTwo.setVisibility(View.GONE);
                linearThree.setVisibility(View.VISIBLE);
                N_allinone.addTogallery(new File(pathtosave),getActivity());
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();
                }
            } else {
                if (isVisible()) {
                    Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The value is an integer percentage from 1 to 100, parsed back from the string
            // published in doInBackground.
            progress.setProgress(Integer.valueOf(values[0]));
            textProgress.setText("Downloading ... " + values[0] + "%");
        }

        @Override
        protected String doInBackground(String... strings) {
            StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(threadPolicy);
            StringBuilder stringBuilder = new StringBuilder("");

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Uppercasing turns the "get" passed in by the click handlers into "GET". Both
                // timeouts are 15000 ms, that is 15 seconds each.
                connection.setRequestMethod(strings[1].toUpperCase());
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                connection.setUseCaches(false);
                boolean redirect = false;
                // normally, 3xx is redirect
                int status = connection.getResponseCode();
                // Only 301, 302 and 303 are followed, and only for one hop. Any other non-200
                // status falls through to reading the body, which makes getInputStream throw, so
                // the task returns "".
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    // new URL needs an absolute Location. A relative or missing one throws
                    // MalformedURLException, which is an IOException and leads to "". The
                    // follow-up request is always GET.
                    String newUrl = connection.getHeaderField("Location");
                    connection = (HttpURLConnection) new URL(newUrl).openConnection();
                    connection.setRequestMethod("get".toUpperCase());
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                    connection.setUseCaches(false);
                }
                try {
                    // The body is rebuilt line by line with "\n" separators, so the playlist
                    // parser sees one entry per line. Any read failure returns "", which shows the
                    // failure toast.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                return "";
            }
            // If the parser finds no URLs, the task returns "" without creating the folder or the
            // file.
            ArrayList<String> urlList = N_webtools.getUrlFromM3U8(stringBuilder.toString());
            if (urlList.size() > 0) {
                // Creates ADownload/Videos if it is missing, so the append stream below can create
                // the file.
                new File(pathtosave).getParentFile().mkdirs();
                try {
                    for (int i = 0; i < urlList.size(); i++) {
                        if (isCancelled()) {
                            break;
                        }
                        try {
                            // Progress is computed before the segment is fetched. With 4 segments
                            // it reads 25, 50, 75 and 100, so 100 appears while the last segment
                            // is still downloading.
                            int prog = (urlList.size() > 0) ? (int) (((double) (i + 1) / urlList.size()) * 100) : 0;
                            publishProgress(String.valueOf(prog));

                            // relative segment paths are resolved against this playlist's address
                            if (!urlList.get(i).startsWith("http")) {
                                try {
                                    // Entries starting with "http" (which includes "https") are
                                    // kept as they are. Other entries are resolved against the
                                    // playlist URL: for a playlist at .../a/list.m3u8, the entry
                                    // seg1.ts becomes .../a/seg1.ts, and /x/seg1.ts keeps the host
                                    // but replaces the path.
                                    URL murl = new URL(strings[0]);
                                    urlList.set(i, new URL(murl, urlList.get(i)).toString());
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Segments are fetched with openStream, so the User-Agent and the
                            // timeouts set for the playlist request do not apply to them.
                            URL urlTos = new URL(urlList.get(i));
                            InputStream reader = new BufferedInputStream(urlTos.openStream());
                            // Each segment is fully buffered in memory and written in one call, so
                            // a failed read leaves nothing half-written for that segment.
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            byte[] data = new byte[1024];
                            int count = 0;
                            // On cancel the inner loop stops early, and the partial segment is
                            // not appended, so a stopped download's deleted file stays deleted.
                            while ((-1 != (count = reader.read(data)))) {
                                if (isCancelled()) {
                                    break;
                                }
                                buffer.write(data, 0, count);
                            }
                            buffer.close();
                            reader.close();
                            if (isCancelled()) {
                                break;
                            }
                            byte[] outputStreams = buffer.toByteArray();
                            // Append mode puts the segments together in playlist order. The file
                            // is reopened and closed once per segment.
                            FileOutputStream fos = new FileOutputStream(new File(Uri.parse(pathtosave).getPath()), true);
                            fos.write(outputStreams);
                            fos.close();
                        } catch (IOException e) {
                            // A segment that can't be fetched or written fails the download.
                            e.printStackTrace();
                            return "";
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // "done" is returned once every segment is appended, or when the loop ended
                // through cancellation. A cancelled AsyncTask calls onCancelled instead
                // of onPostExecute, so no success toast follows a stop.
                return "done";
            }
            return "";
        }
    } // END of Download ASYNCTASK

    /**
     * Receives results for permission requests made through this fragment and forwards them to the
     * last N_Permission after a 500 ms delay on the main thread.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handle permission requests
        switch (requestCode) {
            case 123:
                // Request code 123 is the one every N_Permission here is built with. Every
                // permission asked for must be granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // The 500 ms delay defers the callback past the permission dialog's return
                    // instead of running it inside this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.grantedPermission(getActivity());
                        }
                    },500);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.notgrantedPermission(getActivity());
                        }
                    },500);

                }
                break;
            // Other request codes are left to the call to super.
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try{
            // requestFeature must run before the window gets content. A failure here only leaves
            // the title in place.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }catch (Exception e){
            e.getMessage();
        }
        dialog.setCanceledOnTouchOutside(false); // Disabled Outside touch
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            try{
                dialog.getWindow().setLayout(width, height);
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

}
