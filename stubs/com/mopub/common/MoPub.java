// Stand-in for the MoPub SDK, which no registry serves: it serves no ad. Initialising does nothing and never
// calls the listener back.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
