/*
 * Builds a target path under Constants.BasePath from the title, resolution and extension set
 * beforehand. It downloads into that path with FileDownloader and reports start and end through
 * the two abstract callbacks. downloadSingleTask saves one stream directly. downloadMix fetches a
 * video stream, then an audio stream, into side files; it muxes them on a new thread into the
 * final MP4 and deletes the side files. Set the title, resolution and extension before a download,
 * as the path is built when it starts.
 */
package com.cylarel.n_tube;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.cylarel.n_tube.n_util.Constants;
import com.cylarel.util.N_allinone;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Downloads a stream with FileDownloader into ADownload/Videos (video) or ADownload/Audios (audio),
 * as "title-resolution" with the given extension; downloadMix downloads a video and an audio
 * stream and muxes them into one file.
 */
public abstract class N_FileDownloader {
    /**
     * Read by filePath only when a download starts, so later changes do not rename a running
     * download; if never set, string concatenation puts the text "null" in the name.
     */
    private String title;
    private String resolution;
    /**
     * Appended as is, so it carries its own dot: title "Clip", resolution "720p" and ext ".mp4"
     * give .../ADownload/Videos/Clip-720p.mp4.
     */
    private String ext;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public abstract void onFileDownloadStarted();

    public abstract void onFileDownloadCompleted(boolean success);

    public void downloadSingleTask(String url, boolean isVideo) {
        // Runs first, on the caller's thread, before the path is built or any download starts.
        onFileDownloadStarted();
        String path = filePath(isVideo);
        // FileDownloader calls back later; finished then scans the file if it succeeded and
        // reports the result.
        download(url, path, success -> finished(path, success));
    }

    public void downloadMix(String videoUrl, String audioUrl) {
        onFileDownloadStarted();
        String path = filePath(true);
        // Side files sit next to the target, such as Clip-720p.mp4.video and Clip-720p.mp4.audio,
        // so they are in the folder the muxer writes to.
        String videoPath = path + ".video";
        String audioPath = path + ".audio";
        // The audio download starts only after the video download has ended, whether or not it
        // succeeded; both results are checked together at the end.
        download(videoUrl, videoPath, videoDone -> download(audioUrl, audioPath, audioDone -> {
            if (!videoDone || !audioDone) {
                onFileDownloadCompleted(false);
                return;
            }
            // Created before the new thread starts, so the result is posted back to the main
            // looper, where finished and the callback run.
            Handler main = new Handler(Looper.getMainLooper());
            // Muxing reads and writes whole files, so it runs on its own thread instead of the one
            // that delivered the download callback.
            new Thread(() -> {
                boolean muxed = mux(videoPath, audioPath, path);
                // The side files are deleted whether or not muxing worked.
                new File(videoPath).delete();
                new File(audioPath).delete();
                main.post(() -> finished(path, muxed));
            }).start();
        }));
    }

    /**
     * Hands a saved file to the media scanner, as the m3u8 download does, so My downloads can
     * delete it by its media store id.
     */
    private void finished(String path, boolean success) {
        // Failed downloads are not scanned, so they do not show up in galleries.
        if (success) {
            N_allinone.addTogallery(new File(path), N_App.getContext());
        }
        onFileDownloadCompleted(success);
    }

    private String filePath(boolean isVideo) {
        // mkdirs creates any missing parent folders and does nothing if the folder exists; its
        // result is ignored.
        String folder = Constants.BasePath + (isVideo ? "ADownload/Videos" : "ADownload/Audios");
        new File(folder).mkdirs();
        return folder + File.separator + title + "-" + resolution + ext;
    }

    /**
     * Lets download report its one result to either flow.
     */
    private interface Done {
        void done(boolean success);
    }

    /**
     * completed maps to true and error to false; the listener's other events call nothing.
     */
    private static void download(String url, String path, Done done) {
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                done.done(true);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                done.done(false);
            }
        }).start();
    }

    /**
     * Writes the video track of videoPath and the audio track of audioPath into one MP4 file.
     */
    static boolean mux(String videoPath, String audioPath, String outPath) {
        try {
            // Each extractor has exactly one track selected: the first video track of the video
            // file and the first audio track of the audio file; a file without such a track makes
            // open throw, and mux returns false.
            MediaExtractor[] extractors = {open(videoPath, "video/"), open(audioPath, "audio/")};
            MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractors.length];
            for (int i = 0; i < extractors.length; i++) {
                // With one track selected, getSampleTrackIndex gives that track's index, so its
                // format is copied into the muxer.
                tracks[i] = muxer.addTrack(extractors[i].getTrackFormat(extractors[i].getSampleTrackIndex()));
            }
            // Every track must be added before start; the muxer takes no new track after it.
            muxer.start();
            // One 4 MiB buffer is reused for every sample, so each sample must fit in it.
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Tracks are written one after the other, all video samples and then all audio, each
            // sample keeping its own presentation time.
            for (int i = 0; i < extractors.length; i++) {
                MediaExtractor extractor = extractors[i];
                // readSampleData returns the sample's size, or -1 once the track has no more
                // samples, which ends the loop; clear resets the buffer before each read.
                while ((info.size = extractor.readSampleData(buffer.clear(), 0)) >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(tracks[i], buffer, info);
                    extractor.advance();
                }
                extractor.release();
            }
            muxer.stop();
            muxer.release();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Selects the first track whose MIME type starts with mimePrefix; for example, "video/avc"
     * matches "video/".
     */
    private static MediaExtractor open(String path, String mimePrefix) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int track = 0; track < extractor.getTrackCount(); track++) {
            if (extractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(track);
                return extractor;
            }
        }
        // Thrown only after every track was checked without a match.
        throw new IOException("no " + mimePrefix + " track in " + path);
    }
}
