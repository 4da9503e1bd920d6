/*
 * Application subclass that keeps itself and its application context in static fields at startup,
 * initialises the screen helper, FileDownloader and YoutubeDL, and serves lazily created
 * process-wide singletons. These are the VideoDownload object whose getters (VIP id, feedback
 * probability, update flag, version value) MainActivity reads, plus a Facebook and a Google
 * interstitial ad. The ad getters build their objects from mContext, so they work only after
 * onCreate has run. The Google interstitial reloads itself after it is closed or the user leaves
 * the app, and it calls Constants.showStart each time one finishes loading.
 */
package com.cylarel.n_tube;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.liulishuo.filedownloader.FileDownloader;
import com.cylarel.n_feedback.VideoDownload;
import com.cylarel.n_tube.n_util.Constants;
import com.cylarel.util.N_ScreenUtils;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLException;

public class N_App extends Application {
    private static N_App app;
    public static volatile VideoDownload freeMusic;
    private static InterstitialAd fbInterstitialAd;
    private static volatile com.google.android.gms.ads.InterstitialAd interstitialAd;
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        mContext = getApplicationContext();
        N_ScreenUtils.init(this);

        // init downloader
        FileDownloader.init(this);

        // init youtube-dl
        try {
            // A YoutubeDL init failure is only logged, so the app still starts.
            YoutubeDL.getInstance().init(this);
        } catch (YoutubeDLException e) {
            e.printStackTrace();
        }
    }

    /**
     * app is null until onCreate runs, so a call before that throws NullPointerException.
     */
    public static Context getContext() {
        return app.getBaseContext();
    }


    /**
     * Double-checked locking: volatile on freeMusic makes the object fully built before other
     * threads see it, and the lock on VideoDownload.class lets only one thread create it.
     */
    public static VideoDownload getFreeMusic() {
        if (freeMusic == null) {
            synchronized (VideoDownload.class) {
                if (freeMusic == null)
                    freeMusic = new VideoDownload();
            }
        }
        return freeMusic;
    }

    /**
     * Replaces the shared instance. Passing null makes the next getFreeMusic build a fresh default
     * VideoDownload.
     */
    public static void setFreeMusic(VideoDownload freeMusic) {
        N_App.freeMusic = freeMusic;
    }

    /**
     * Created on the first call from the stored application context and reused afterwards, without
     * locking.
     */
    public static InterstitialAd getFbInterstitialAd() {
        if (fbInterstitialAd == null)
            fbInterstitialAd = new InterstitialAd(mContext, "");

        return fbInterstitialAd;
    }

    /**
     * Same double-checked pattern as getFreeMusic, locked on the Google InterstitialAd class. The
     * listener is attached once, when the ad object is created.
     */
    public static com.google.android.gms.ads.InterstitialAd getInterstitialAd() {
        if (interstitialAd == null) {
            synchronized (com.google.android.gms.ads.InterstitialAd.class) {
                if (interstitialAd == null) {
                    interstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);
                    interstitialAd.setAdUnitId("");
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Load the next interstitial.
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            // Load the next interstitial.
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Each successful load, including the reloads after close or leave,
                            // calls Constants.showStart.
                            Constants.showStart();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }
                    });
                }
            }
        }
        return interstitialAd;
    }
}
