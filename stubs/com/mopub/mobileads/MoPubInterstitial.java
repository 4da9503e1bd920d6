// Stand-in for the MoPub SDK's interstitial (no registry serves the SDK): never ready, shows nothing.
package com.mopub.mobileads;

public class MoPubInterstitial {
    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
