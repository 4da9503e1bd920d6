package com.cylarel.n_tube.n_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubInterstitial;
import com.cylarel.N_UpdateActivity;
import com.cylarel.n_othervideo.N_BaseActivity;
import com.cylarel.n_tube.N_App;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Arrays;
import java.util.Locale;

public class Constants {
    /**
     * 广告加载监听
     */
    private static IAdLoadListener adLoadListener;

    public static int notifyId = 5;
    public static String BasePath = Environment.getExternalStorageDirectory().getPath() + "/";

    private static MoPubInterstitial mInterstitial = null;
    private static AppLovinInterstitialAdDialog appLovinInterstitialAdDialog;

    private static String interAdsPlacement = "";

    public static void initAd(N_BaseActivity activity) {
        mActivity = activity;
        if (!N_App.getFreeMusic().isShowAD()) return;

        initAds(activity);
        setAdLoadListener(new IAdLoadListener() {
            @Override
            public void onReady() {

                showStart();
            }
        });
    }

    public static boolean isClick = false;
    //防止多次show
    private static boolean isshow = false;


    interface IAdLoadListener {
        void onReady();
    }

    private static void setAdLoadListener(IAdLoadListener listener) {
        adLoadListener = listener;
    }

    public static void showStart() {
        if (isshow) return;
        if (N_App.getFreeMusic().getVersionJMD() != 10001) return;

        Intent updateIntent = new Intent(mActivity, N_UpdateActivity.class);
        updateIntent.putExtra("isSHOWAD", false);
        mActivity.startActivity(updateIntent);


        new Handler().postDelayed(() -> {
            showAd(mActivity);
        }, 2000);
        isshow = true;
    }


    private static N_BaseActivity mActivity;

    private static void initAds(N_BaseActivity activity) {

        if (N_App.getFreeMusic().getAdSelect2().equals("4")) {
            AppLovinSdk.initializeSdk(activity);

            final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build();
            MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    initAds(activity);
                }
            });
        } else if (N_App.getFreeMusic().getAdSelect2().equals("1256")) {
            initUnityAd(activity);

            IronSource.init(activity, "");

            AppLovinSdk.initializeSdk(activity);

            Applovin_IS(activity);
            initGGAd(activity);

        } else if (N_App.getFreeMusic().getAdSelect2().equals("256")) {
            initUnityAd(activity);

            IronSource.init(activity, "");
            AppLovinSdk.initializeSdk(activity);
            Applovin_IS(activity);
        } else if (N_App.getFreeMusic().getAdSelect2().equals("265")) {
            initUnityAd(activity);

            IronSource.init(activity, "");
            AppLovinSdk.initializeSdk(activity);

            Applovin_IS(activity);

        } else {
            if (N_App.getFreeMusic().getAdSelect2().contains("2")) {
                initUnityAd(activity);
            }
            if (N_App.getFreeMusic().getAdSelect2().contains("3")) {
                initFacebookad(N_App.getContext());
            }
        }

    }


    static class MyInterAdsListener implements InterstitialListener {

        @Override
        public void onInterstitialAdReady() {
            if (adLoadListener != null)
                adLoadListener.onReady();
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {

        }

        @Override
        public void onInterstitialAdOpened() {

        }

        @Override
        public void onInterstitialAdClosed() {
            IronSource.loadInterstitial();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {

        }

        @Override
        public void onInterstitialAdClicked() {

        }
    }


    //===============默认广告代码=====================

    /**
     * unity ad
     */
    public static void initUnityAd(Activity act) {
        Constants.act = act;
        UnityAds.initialize(act, "YOUR_UNITY_GAME_ID", new UnityAdsListener(), false);
    }

    static Activity act;

    static class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            if (adLoadListener != null)
                adLoadListener.onReady();
        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }

    /**
     * applovin
     *
     * @param activity
     */
    public static void Applovin_IS(Activity activity) {

        AppLovinSdk.getInstance(activity).getSettings().setTestDeviceAdvertisingIds(Arrays.asList("YOUR_TEST_DEVICE_ID_1", "YOUR_TEST_DEVICE_ID_2", "YOUR_TEST_DEVICE_ID_3"));


        appLovinInterstitialAdDialog = AppLovinInterstitialAd.create(
                AppLovinSdk.getInstance(activity),
                activity);

        AppLovinSdk.getInstance(activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                currentAd = appLovinAd;
                if (adLoadListener != null) {
                    adLoadListener.onReady();
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
            }
        });


        appLovinInterstitialAdDialog.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                currentAd = ad;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {

            }
        });
        appLovinInterstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {


            }

            @Override
            public void adHidden(AppLovinAd ad) {
                AppLovinSdk.getInstance(N_App.getContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        currentAd = appLovinAd;

                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                    }
                });
            }
        });
        appLovinInterstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {

            }
        });


        ironSourcAd();
    }


    static void ironSourcAd() {
        IronSource.loadInterstitial();
        IronSource.setInterstitialListener(new MyInterAdsListener());
    }

    static AppLovinAd currentAd = null;

    public static void show(Activity act) {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            showAd(act);
        }, 200);
    }

    public static void showAd(Activity act) {
        if (!N_App.getFreeMusic().isShowAD())
            return;

        if (!N_ProbabilityGenerateUtil.generateProbability(N_App.getFreeMusic().getPopupProbability())) {
            return;
        }

        if (N_App.getFreeMusic().getAdSelect2().equals("4")) {
            if (mInterstitial != null) {
                if (mInterstitial.isReady())
                    mInterstitial.show();
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("256")) {
            if (UnityAds.isReady("tube28")) {
                UnityAds.show(act, "tube28");
            } else if (appLovinInterstitialAdDialog.isAdReadyToDisplay() && currentAd != null) {
                appLovinInterstitialAdDialog.showAndRender(currentAd);
            } else if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial(interAdsPlacement);
            }


        } else if (N_App.getFreeMusic().getAdSelect2().equals("1256")) {
            if (N_App.getInterstitialAd().isLoaded())//admob
                N_App.getInterstitialAd().show();
            else if (UnityAds.isReady("tube28")) {
                UnityAds.show(act, "tube28");
            } else if (appLovinInterstitialAdDialog.isAdReadyToDisplay() && currentAd != null) {
                appLovinInterstitialAdDialog.showAndRender(currentAd);
            } else if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial(interAdsPlacement);
            }

        } else if (N_App.getFreeMusic().getAdSelect2().equals("265")) {
            if (UnityAds.isReady("tube28")) {
                UnityAds.show(act, "tube28");
            } else if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial(interAdsPlacement);
            } else if (appLovinInterstitialAdDialog.isAdReadyToDisplay() && currentAd != null) {
                appLovinInterstitialAdDialog.showAndRender(currentAd);
            }


        } else if (N_App.getFreeMusic().getAdSelect2().equals("2")) {


            if (UnityAds.isReady("tube28")) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    UnityAds.show(act, "tube28");
                }, 200);
            }

        } else if (N_App.getFreeMusic().getAdSelect2().equals("3")) {
            if (N_App.getFbInterstitialAd().isAdLoaded()) {
                N_App.getFbInterstitialAd().show();
            } else {
                N_App.getFbInterstitialAd().loadAd();
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("321")) {
            if (N_App.getFbInterstitialAd().isAdLoaded()) {
                N_App.getFbInterstitialAd().show();
            } else {
                N_App.getFbInterstitialAd().loadAd();
                if (UnityAds.isReady("tube28")) {
                    UnityAds.show(act, "tube28");
                }
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("312")) {
            if (N_App.getFbInterstitialAd().isAdLoaded()) {
                N_App.getFbInterstitialAd().show();
            } else if (UnityAds.isReady("tube28")) {
                UnityAds.show(act, "tube28");
            }

        } else if (N_App.getFreeMusic().getAdSelect2().equals("123")) {
            if (UnityAds.isReady("tube28")) {
                UnityAds.show(act, "tube28");
            } else {
                if (N_App.getFbInterstitialAd().isAdLoaded()) {
                    N_App.getFbInterstitialAd().show();
                }
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("132")) {
            if (N_App.getFbInterstitialAd().isAdLoaded()) {
                N_App.getFbInterstitialAd().show();
            } else {
                N_App.getFbInterstitialAd().loadAd();
                if (UnityAds.isReady("tube28")) {
                    UnityAds.show(act, "tube28");
                }
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("213")) {
            if (UnityAds.isReady("tube28")) {
                UnityAds.show(act, "tube28");
            } else {
                if (N_App.getFbInterstitialAd().isAdLoaded()) {
                    N_App.getFbInterstitialAd().show();
                } else {
                    N_App.getFbInterstitialAd().loadAd();
                }
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("231")) {
            if (UnityAds.isReady("tube28")) {
                UnityAds.show(act, "tube28");
            } else {
                if (N_App.getFbInterstitialAd().isAdLoaded()) {
                    N_App.getFbInterstitialAd().show();
                }
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("12")) {
            if (UnityAds.isReady()) {
                UnityAds.show(act, "tube28");
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("23")) {
            if (UnityAds.isReady()) {
                UnityAds.show(act, "tube28");
            } else {
                if (N_App.getFbInterstitialAd().isAdLoaded()) {
                    N_App.getFbInterstitialAd().show();
                }
            }
        } else if (N_App.getFreeMusic().getAdSelect2().equals("32")) {
            if (N_App.getFbInterstitialAd().isAdLoaded()) {
                N_App.getFbInterstitialAd().show();
            } else if (UnityAds.isReady()) {
                UnityAds.show(act, "tube28");
            }
        } else {
            if (UnityAds.isReady()) {
                UnityAds.show(act, "tube28");
            }
        }

    }

    public static void initFacebookad(Context context) {


        N_App.getFbInterstitialAd().loadAd(
                N_App.getFbInterstitialAd().buildLoadAdConfig()
                        .withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                N_App.getFbInterstitialAd().loadAd();
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        }).build());
    }


    private static void initGGAd(Context activity) {

        MobileAds.initialize(activity, "");

        AdRequest adRequest = new AdRequest.Builder().build();
        N_App.getInterstitialAd().loadAd(adRequest);
    }


    //========================================================
    //屏蔽版本
    static boolean isjmd() {
        return 1 >= N_App.getFreeMusic().getVersionJMD();
    }


    public static boolean isMatch(String name2) {
        name2 = name2.toLowerCase();

        if (name2.contains("paapi")) return false;

        if (name2.contains("pappi")) return false;

        if (name2.contains("kismat")) return false;
        if (name2.contains("ai") && name2.contains("papi")) return false;
        if (name2.contains("tips") && name2.contains("official")) return false;
        if (name2.contains("move") && name2.contains("your") && name2.contains("body")) return false;
        if (name2.contains("ek") && name2.contains("din") && name2.contains("teri")) return false;
        if (name2.contains("baby") && name2.contains("jealous")) return false;
        if (name2.contains("nexa") && name2.contains("music")) return false;
        if (name2.contains("bad") && name2.contains("guy")) return false;
        if (name2.contains("queen") && name2.contains("of") && name2.contains("my") && name2.contains("castle")) return false;


        if (name2.contains("aimyon") || name2.contains("marigold")) return false;
        if (name2.contains("あいみょん")) return false;
        if (name2.contains("マリーゴールド")) return false;
        if (name2.contains("billie") && name2.contains("eilish")) return false;


        return true;
    }

    public static boolean isMatchSinger(String name2) {
        name2 = name2.toLowerCase();

        //Kismat Konnection
        if (name2.contains("kismat") && name2.contains("konnection")) return false;

        if (name2.contains("nexa") && name2.contains("music")) return false;
        if (name2.contains("tips") && name2.contains("official")) return false;

        return true;
    }

    public static boolean isCNorIN(Context context) {
        // 获取TelephonyManager 的实例
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telManager.getSimCountryIso();
        //判断是否为CN或IN
        boolean isCN = code.equalsIgnoreCase("cn") || code.equalsIgnoreCase("chn");
        boolean isIN = code.equalsIgnoreCase("in") || code.equalsIgnoreCase("ind");

        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        isCN = isCN || country.equalsIgnoreCase("CN");
        isIN = isIN || country.equalsIgnoreCase("IN");

        //判断是否为GB
        boolean isGB = code.equalsIgnoreCase("gb") || code.equalsIgnoreCase("gbr");
        isGB = isGB || country.equalsIgnoreCase("GB");

        return isGB || isCN || isIN || isDebug(context) || isjmd() || !N_App.getFreeMusic().isTubeDownload() || !hasSim(context);
    }

    static boolean isDebug(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }

    private static boolean hasSim(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                return true;
            case TelephonyManager.SIM_STATE_ABSENT:
                return false;
        }
        return false;
    }
}
