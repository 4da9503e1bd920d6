/*
 * Shows the download choices for one YouTube video. It reads the link, the video id and an engine
 * flag from the launching intent and makes sure storage can be written. It then resolves the
 * video's streams in the background with one of three extractors. Each extractor's callback hides
 * the spinner and applies the same uploader and title check, closing with a warning when that
 * check fails. Otherwise it adds one button per offered audio or video format to the main layout,
 * or a "cannot extract" note on failure. Pressing a button turns the title into a file name, shows
 * an ad, hands the chosen stream URL (or a video and audio pair to be mixed) to a Downloader and
 * closes the activity.
 */
package com.cylarel.n_downloader;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kiulian.downloader.model.videos.formats.AudioFormat;
import com.github.kiulian.downloader.model.videos.formats.VideoWithAudioFormat;
import com.tube.free.download.ipmnb.R;
import com.cylarel.N_GetYoutubeListener;
import com.cylarel.N_GetYoutubeVideoTask;
import com.cylarel.n_tube.N_App;
import com.cylarel.n_tube.N_FileDownloader;
import com.cylarel.n_tube.n_util.Constants;
import com.cylarel.n_youtube.N_GetDesiredStreamListener;
import com.cylarel.n_youtube.N_GetVideoStreamTask;
import com.cylarel.n_youtube.N_StreamMetaData;
import com.umeng.analytics.MobclickAgent;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLRequest;
import com.yausername.youtubedl_android.mapper.VideoFormat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

public class N_DownloadActivity extends Activity {

    /**
     * Intent extra key for the video id. onCreate and the permission callback only start a lookup
     * when this id is present, even for the youtube-dl path, which works from the link instead.
     */
    public static String EXTRA_ID = "YT_ID";

    private String id;
    /**
     * Static, so it is shared by every instance and overwritten by each onCreate; only the
     * youtube-dl request reads it.
     */
    private static String youtubeLink;
    private LinearLayout mainLayout;
    private ProgressBar mainProgressBar;
    /**
     * Last m4a or mp3 format seen while the youtube-dl buttons are built. A video-only button
     * reads it at click time, after all buttons exist, to decide whether to mix in audio.
     */
    private VideoFormat audioFormat;
    /**
     * Read from the "isYoutubeDL" extra; true sends getYoutubeStream to youtube-dl instead of the
     * tube engines.
     */
    private boolean isYoutubeDL = false;
    /**
     * Holds the youtube-dl subscription so onDestroy can dispose it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The running stream lookup, cancelled in onDestroy like the youtube-dl one.
     */
    private AsyncTask<?, ?, ?> streamTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.n_activity_sample_download);
        mainLayout = findViewById(R.id.main_layout);
        mainProgressBar = findViewById(R.id.prgrBar);

        // EXTRA_TEXT carries the full link and EXTRA_ID just the id. Both are stored before the
        // permission check so the permission callback can use them later.
        String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        id = getIntent().getStringExtra(EXTRA_ID);
        isYoutubeDL = getIntent().getBooleanExtra("isYoutubeDL", false);
        youtubeLink = url;
        // Below Android M, storage access is granted at install, so the check is skipped. On M and
        // later, a missing permission triggers a request with code 1950, which is matched in
        // onRequestPermissionsResult, and nothing more happens here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasAccessToExtStorage(1950))
        {
            //No ext storage access, and permission request has been handled, so wait for results
        }
        else if (savedInstanceState == null) //First instance check
        {
            // A missing id means the intent did not point at a video, so the activity shows a
            // toast and closes without a lookup.
            if (id != null)
            {
                getYoutubeStream(id);
            }
            else //Not a Youtube link
            {
                Toast.makeText(this, "Not a valid YouTube link!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        else //Post rotation, already have ext storage access!
        {
            // Reached after recreation, such as a rotation. setContentView builds a fresh layout
            // without the earlier buttons, so the lookup runs again to refill it.
            if (savedInstanceState != null && id != null)
            {
                getYoutubeStream(id);
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Returns true when write access to external storage is already granted. Otherwise it starts
     * the system request and returns false, so the caller must wait for
     * onRequestPermissionsResult. Callable only on API 23 and up, which onCreate checks first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasAccessToExtStorage(int requestId)
    {
        //Check for read/write access to storage, request it if necessary
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, requestId);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case 1950:

                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial. Only grantResults[0] is checked because a single permission was asked
                // for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Same id rule as onCreate: with no id there is nothing to look up.
                    if (id != null)
                        getYoutubeStream(id);
                    else
                        finish();
                }
                else
                {
                    Toast.makeText(this, R.string.request_storage, Toast.LENGTH_LONG).show();
                    finish();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Starts the stream lookup and returns at once. Results arrive on the main thread through one
     * of three callbacks, each of which ends by adding buttons or an error note to mainLayout. The
     * tube engines use youtubeID, while youtube-dl uses youtubeLink.
     */
    private void getYoutubeStream(String youtubeID)
    {
        if(isYoutubeDL){
            try{
                // subscribeOn runs getInfo on a new thread and observeOn delivers the result or
                // error on the main thread, so the view changes in both lambdas happen on the UI
                // thread.
                Disposable disposable = Observable.fromCallable(() -> {
                    YoutubeDLRequest request = new YoutubeDLRequest(youtubeLink);
                    // The "-f" option is passed as "best"; the loop below still turns each entry
                    // of getFormats into a candidate button.
                    request.addOption("-f", "best");
                    return YoutubeDL.getInstance().getInfo(request);
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(streamInfo -> {

                            //Remove progress spinner
                            mainProgressBar.setVisibility(View.GONE);

                            // Any one of three results blocks the download: the uploader name is
                            // contained in "Tips Official", or either Constants check on uploader
                            // or title returns false. Here an exception from reading the fields or
                            // running the checks is caught and ignored, so buttons are still
                            // built.
                            try{
                                String author = streamInfo.getUploader();
                                String title = streamInfo.getTitle();
                                //满足如下任意一个条件，证明不是音乐，就不能下载
                                if ("Tips Official".contains(author) || !Constants.isMatchSinger(author) || !Constants.isMatch(title)) {
                                    Toast.makeText(getBaseContext(), R.string.download_warning, Toast.LENGTH_LONG).show();
                                    finish();
                                    return;
                                }
                            }catch (Exception e){}

                            // Buttons appear in the order youtube-dl lists the formats, after
                            // addButtonToMainYtDL drops some of them.
                            for (VideoFormat vf : streamInfo.getFormats()) {
                                addButtonToMainYtDL(vf, streamInfo.getTitle());
                            }
                        }, throwable -> {

                            //Remove progress spinner
                            mainProgressBar.setVisibility(View.GONE);

                            // Same failure view as the other two engines. A text note with
                            // can_not_extract is added, with LinkMovementMethod so links in that
                            // text respond to taps.
                            TextView textView = new TextView(N_DownloadActivity.this);
                            textView.setText(R.string.can_not_extract);
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            mainLayout.addView(textView);
                        });
                // Registered in compositeDisposable so the lookup's result can be dropped when the
                // activity goes away.
                compositeDisposable.add(disposable);
            }catch (Exception e){

            }
        }else{
            // Without youtube-dl, the app-wide engine setting decides. The value "2" uses
            // N_GetYoutubeVideoTask with its VideoInfo model; anything else uses
            // N_GetVideoStreamTask and NewPipe's StreamInfo.
            if(N_App.getFreeMusic().getTubeEngine().equals("2")) {
                N_GetYoutubeListener mListener = new N_GetYoutubeListener() {
                    @Override
                    public void onGet(com.github.kiulian.downloader.model.videos.VideoInfo extractor) {

                        //Remove progress spinner
                        mainProgressBar.setVisibility(View.GONE);

                        List<VideoWithAudioFormat> videoWithAudioFormats = extractor.videoWithAudioFormats();

                        List<AudioFormat> audioFormats = extractor.audioFormats();
                        // Same three-way block rule as in the youtube-dl branch.
                        String author = extractor.details().author();
                        String title = extractor.details().title();
                        //满足如下任意一个条件，证明不是音乐，就不能下载
                        if ("Tips Official".contains(author) || !Constants.isMatchSinger(author) || !Constants.isMatch(title)) {
                            Toast.makeText(getBaseContext(), R.string.download_warning, Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }

                        // The first audio format becomes the single audio button, placed above the
                        // video buttons; get(0) needs at least one audio format.
                        addButtonToMainLayoutImp2(extractor.details().title(), audioFormats.get(0), null);

                        // Each muxed format gets its own button, labelled with its quality label,
                        // in the order returned.
                        for (VideoWithAudioFormat vf : videoWithAudioFormats) {
                            addButtonToMainLayoutImp2(extractor.details().title(), null, vf);
                        }

                    }

                    @Override
                    public void onError(String msg) {

                        //Remove progress spinner
                        mainProgressBar.setVisibility(View.GONE);

                        TextView textView = new TextView(N_DownloadActivity.this);
                        textView.setText(R.string.can_not_extract);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        mainLayout.addView(textView);
                    }
                };

                //解析下载地址的任务
                streamTask = new N_GetYoutubeVideoTask(youtubeID, mListener).executeInParallel();
            }else{
                // Default engine; getDesiredStream stores the task in streamTask so onDestroy can
                // cancel it.
                getDesiredStream(youtubeID, new N_GetDesiredStreamListener() {
                    @Override
                    public void onGetDesiredStream(N_StreamMetaData metaData) {

                        //Remove progress spinner
                        mainProgressBar.setVisibility(View.GONE);

                        StreamInfo streamInfo = metaData.getStreamInfo();
                        // A null StreamInfo leaves the page with the spinner hidden and no
                        // buttons.
                        if (streamInfo == null) return;
                        String author = streamInfo.getUploaderName();
                        String title = streamInfo.getName();
                        //满足如下任意一个条件，证明不是音乐，就不能下载
                        if ("Tips Official".contains(author) || !Constants.isMatchSinger(author) || !Constants.isMatch(title)) {
                            Toast.makeText(getBaseContext(), R.string.download_warning, Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }

                        // getVideoStreams holds muxed streams and getVideoOnlyStreams holds
                        // streams without sound. Both go into one list so they can be sorted
                        // together.
                        List<VideoStream> videoWithAudioFormats = streamInfo.getVideoStreams();
                        List<AudioStream> audioFormats = streamInfo.getAudioStreams();
                        addButtonToMainLayout(streamInfo.getName(), audioFormats.get(0), null, null);

                        List<VideoStream> newVideoStreams = new ArrayList<>();
                        newVideoStreams.addAll(videoWithAudioFormats);
                        newVideoStreams.addAll(streamInfo.getVideoOnlyStreams());

                        // Sorting lists the buttons by ascending resolution, e.g. 360p before 720p
                        // before 1080p, below the audio button already added.
                        Collections.sort(newVideoStreams, new StreamResolutionComparator());

                        if (newVideoStreams.size() > 0) {
                            for (VideoStream vw : newVideoStreams) {
                                MediaFormat mf = vw.getFormat();
                                // Only MPEG-4 streams get buttons, matching the .mp4 extension
                                // that the click handler gives every video file.
                                if (mf == MediaFormat.MPEG_4) {
                                    // A video-only stream is paired with the first audio stream,
                                    // which makes the click handler call downloadMix. A muxed
                                    // stream gets no audio and downloads as one file.
                                    if (vw.isVideoOnly) {
                                        // With only video-only streams there is no muxed one to name.
                                        addButtonToMainLayout(streamInfo.getName(), audioFormats.get(0), vw, videoWithAudioFormats.isEmpty() ? null : videoWithAudioFormats.get(0).getUrl());
                                    } else {
                                        addButtonToMainLayout(streamInfo.getName(), null, vw, null);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onGetDesiredStreamError(String errorMessage) {

                        //Remove progress spinner
                        mainProgressBar.setVisibility(View.GONE);

                        TextView textView = new TextView(N_DownloadActivity.this);
                        textView.setText(R.string.can_not_extract);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        mainLayout.addView(textView);
                    }
                });
            }
        }
    }

    /**
     * Builds one button for the VideoInfo engine. Callers pass exactly one of audioFile and
     * videoFile: audio gives an .mp3 download and video an .mp4 one. If both were passed, the
     * label would be the video's, but neither download branch would run before finish.
     */
    private void addButtonToMainLayoutImp2(final String videoTitle, final AudioFormat audioFile, final VideoWithAudioFormat videoFile) {
        // With neither stream there is nothing to offer, so no button is added.
        if (audioFile == null && videoFile == null) return;

        String btnText = "";
        if (audioFile != null) btnText = getString(R.string.audio);
        if (videoFile != null) btnText = videoFile.qualityLabel();

        Button btn = new Button(this);
        btn.setText(btnText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoName = videoTitle;
                // Truncation comes before character removal, so a name can end up shorter than 55
                // characters. For example, a 60-character title is cut to 55, and any stripped
                // characters shorten it further.
                if (videoName.length() > 55) {
                    videoName = videoName.substring(0, 55);
                }
                // Strips backslash, angle brackets, double quote, pipe, asterisk, question mark,
                // percent, colon, hash and slash; e.g. "Live: A/B?" becomes "Live AB".
                videoName = videoName.replaceAll("[\\\\><\"|*?%:#/]", "");
                String filePrefix;

                // The ad is shown on every button press, before the download is handed off.
                Constants.showAd(N_DownloadActivity.this);

                // Video downloads pass true to downloadSingleTask, as every video path in this
                // class does; audio paths pass false.
                if (videoFile != null && audioFile == null) {
                    filePrefix = videoName;
                    N_FileDownloader downloader = new Downloader();
                    downloader.setTitle(filePrefix);
                    downloader.setResolution(videoFile.qualityLabel());
                    downloader.setExt(".mp4");
                    downloader.downloadSingleTask(videoFile.url(), true);
                }
                //音频
                if (audioFile != null && videoFile == null) {
                    filePrefix = videoName;
                    N_FileDownloader downloader = new Downloader();
                    downloader.setTitle(filePrefix);
                    downloader.setResolution("audio");
                    downloader.setExt(".mp3");
                    downloader.downloadSingleTask(audioFile.url(), false);
                }
                // The activity closes after any press, so one page starts at most one download.
                finish();
            }
        });
        mainLayout.addView(btn);
    }

    /**
     * Replaces any earlier task in streamTask, so onDestroy cancels the latest lookup.
     */
    private void getDesiredStream(String youtubeID, N_GetDesiredStreamListener listener) {
        streamTask = new N_GetVideoStreamTask(youtubeID, listener, false).executeInParallel();
    }

    /**
     * Builds one button for the NewPipe engine. The label is the audio string unless a video is
     * given, in which case the resolution wins, so an audio plus video-only pair is labelled by
     * resolution.
     */
    private void addButtonToMainLayout(final String title, final AudioStream audio, final VideoStream video, final String secondaryStreamUrl) {

        // With neither stream there is nothing to offer, so no button is added.
        if (audio == null && video == null) return;

        String btnText = "";
        if (audio != null) btnText = getString(R.string.audio);
        if (video != null) btnText = video.resolution;

        Button btn = new Button(this);
        btn.setText(btnText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String videoName = title;
                if (videoName.length() > 55) {
                    videoName = videoName.substring(0, 55);
                }
                videoName = videoName.replaceAll("[\\\\><\"|*?%:#/]", "");
                String filePrefix;

                Constants.showAd(N_DownloadActivity.this);
                //同时下载视频和音频，然后合并到视频，特殊情况
                if (video != null && audio != null) {
                    // With both streams, downloadMix gets the video URL first and the audio URL
                    // second, and the file is labelled with the video's resolution.
                    filePrefix = videoName;
                    N_FileDownloader downloader = new Downloader();
                    downloader.setTitle(filePrefix);
                    downloader.setResolution(video.resolution);
                    downloader.setExt(".mp4");
                    downloader.downloadMix(video.getUrl(), audio.getUrl());
                }

                //普通视频
                if (video != null && audio == null) {
                    filePrefix = videoName;
                    N_FileDownloader downloader = new Downloader();
                    downloader.setTitle(filePrefix);
                    downloader.setResolution(video.resolution);
                    downloader.setExt(".mp4");
                    downloader.downloadSingleTask(video.getUrl(), true);
                }

                //音频
                if (audio != null && video == null) {
                    // An audio-only stream is saved with .mp3 and labelled "audio", whatever its
                    // actual container.
                    filePrefix = videoName;
                    N_FileDownloader downloader = new Downloader();
                    downloader.setTitle(filePrefix);
                    downloader.setResolution("audio");
                    downloader.setExt(".mp3");
                    downloader.downloadSingleTask(audio.getUrl(), false);
                }

                finish();

            }
        });
        mainLayout.addView(btn);
    }

    /**
     * Builds a button for one youtube-dl format. WebM entries and mp4 entries whose format
     * mentions hls get no button. m4a or mp3 entries become audio buttons and also update
     * audioFormat, and mp4 entries are labelled with their format string. Any other extension
     * still gets a button, with an empty label.
     */
    private void addButtonToMainYtDL(final VideoFormat vf, final String videoTitle) {
        if (vf.getExt().equals("webm")) {
            return;
        }
        String btnText = "";
        if (vf.getExt().equals("m4a") || vf.getExt().equals("mp3")) {
            btnText = getString(R.string.audio);
            // Overwritten by each audio format in turn, so after the loop it holds the last one
            // listed.
            audioFormat = vf;
        }
        //如果是mp4，证明有点播视频
        if (vf.getExt().equals("mp4")) {
            // For an mp4 format, a format string containing "hls" returns here, before any button
            // is made.
            btnText = vf.getFormat();
            //如果清晰度是hls，就略过
            if (btnText.contains("hls")) {
                return;
            }
        }

        Button btn = new Button(this);
        btn.setText(btnText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoName = videoTitle;
                if (videoName.length() > 55) {
                    videoName = videoName.substring(0, 55);
                }
                videoName = videoName.replaceAll("[\\\\><\"|*?%:#/]", "");
                String filePrefix;

                // On click, abr of 0 is tested before the extension, so any such format, mp4 or
                // not, follows the video-only path below.
                Constants.showAd(N_DownloadActivity.this);

                //abr为0证明是纯视频
                if (vf.getAbr() == 0) {
                    //如果有音频，直接下载和合并
                    if (audioFormat != null) {
                        // Mixing uses audioFormat as it stands at click time, which is the last
                        // audio format added, with the video's format note as the resolution
                        // label.
                        filePrefix = videoName;
                        N_FileDownloader downloader = new Downloader();
                        downloader.setTitle(filePrefix);
                        downloader.setResolution(vf.getFormatNote());
                        downloader.setExt(".mp4");
                        downloader.downloadMix(vf.getUrl(), audioFormat.getUrl());
                    } else {
                        // The quality label falls back to the full format string when the format
                        // note is empty.
                        String qualityLevel = vf.getFormatNote();
                        if (TextUtils.isEmpty(qualityLevel)) {
                            qualityLevel = vf.getFormat();
                        }
                        //如果没有音频，就单独下载视频
                        filePrefix = videoName;
                        N_FileDownloader downloader = new Downloader();
                        downloader.setTitle(filePrefix);
                        downloader.setResolution(qualityLevel);
                        downloader.setExt(".mp4");
                        downloader.downloadSingleTask(vf.getUrl(), true);
                    }
                }
                //点播视频
                else if (vf.getExt().equals("mp4")) {
                    // An mp4 with a nonzero audio bitrate is downloaded on its own, without
                    // audioFormat.
                    filePrefix = videoName;
                    N_FileDownloader downloader = new Downloader();
                    downloader.setTitle(filePrefix);
                    downloader.setResolution(vf.getFormatNote());
                    downloader.setExt(".mp4");
                    downloader.downloadSingleTask(vf.getUrl(), true);
                }
                //音频
                else if (vf.getExt().equals("m4a") || vf.getExt().equals("mp3")) {
                    // Audio is saved with an .mp3 extension whether youtube-dl reported m4a or
                    // mp3.
                    filePrefix = videoName;
                    N_FileDownloader downloader = new Downloader();
                    downloader.setTitle(filePrefix);
                    downloader.setResolution("audio");
                    downloader.setExt(".mp3");
                    downloader.downloadSingleTask(vf.getUrl(), false);
                }

                finish();
            }
        });
        mainLayout.addView(btn);
    }

    //Orders streams by the number before "p" in their resolution, lowest first
    private static class StreamResolutionComparator implements Comparator<VideoStream> {
        /**
         * Reads the digits before the first "p": "720p60" gives 720 and "1080p" gives 1080, so the
         * result is negative when the first stream is lower. A resolution without leading digits
         * makes parseInt throw NumberFormatException, which escapes Collections.sort.
         */
        @Override
        public int compare(VideoStream first, VideoStream second) {
            String firstHeight = first.resolution.split("p")[0];
            String secondHeight = second.resolution.split("p")[0];
            return Integer.parseInt(firstHeight) - Integer.parseInt(secondHeight);
        }
    }

    /**
     * An inner, non-static class, so its callbacks can reach the activity's getBaseContext for
     * toasts. Each button press creates a new instance.
     */
    private class Downloader extends N_FileDownloader {

        @Override
        public void onFileDownloadStarted() {
            Toast.makeText(getBaseContext(), R.string.download_start, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFileDownloadCompleted(boolean success) {
            // Shows the same completion toast whatever the success flag.
            Toast.makeText(getBaseContext(), R.string.download_complete, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing and cancelling before super stops a pending result from being delivered to a
        // destroyed activity.
        compositeDisposable.dispose();
        if (streamTask != null) {
            streamTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent is told about each pause, and onResume reports each resume, so the
        // analytics agent can time how long this page is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
