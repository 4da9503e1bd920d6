// Stand-in for the MoPub SDK's init callback (no registry serves the SDK); the stand-in never calls it.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
