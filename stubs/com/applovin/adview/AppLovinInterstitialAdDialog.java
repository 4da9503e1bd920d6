// Stand-in for the AppLovin SDK's interstitial dialog (no registry serves the SDK): it keeps its listeners but
// calls none, is never ready and shows nothing.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinInterstitialAdDialog {
    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void showAndRender(AppLovinAd ad) {
    }
}
