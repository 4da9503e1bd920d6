// Stand-in for the Unity Ads SDK, which no registry serves: it serves no ad. Nothing is ever ready, show does
// nothing and the listener is never called.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState {
    }

    public enum UnityAdsError {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
    }

    public static boolean isReady() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
