package com.cylarel.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Hands a link to the system's DownloadManager.
 */
public class N_downloaderFile {

    /**
     * Downloads url into filePath, its folder made first; the notification shows while it runs
     * and when it is done only when showNotification is set. Returns the download's id.
     */
    public static long notificationDownloader(Activity activity, String url, String filePath, boolean showNotification) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(file.getName())
                .setDestinationUri(Uri.fromFile(file))
                .setNotificationVisibility(showNotification
                        ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
