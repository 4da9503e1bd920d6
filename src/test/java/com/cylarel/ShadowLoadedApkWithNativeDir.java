package com.cylarel;

import android.app.LoadedApk;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLoadedApk;
import org.robolectric.util.ReflectionHelpers;

/**
 * A device always has ApplicationInfo.nativeLibraryDir; Robolectric leaves it null. This gives it
 * an empty folder, as a device without the app's native libraries would have, before the
 * Application's onCreate reads it.
 */
@Implements(value = LoadedApk.class, isInAndroidSdk = false)
public class ShadowLoadedApkWithNativeDir extends ShadowLoadedApk {
    @RealObject
    private LoadedApk realLoadedApk;

    @Implementation
    protected ApplicationInfo getApplicationInfo() {
        ApplicationInfo info = ReflectionHelpers.getField(realLoadedApk, "mApplicationInfo");
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("native-libs").toString();
        }
        return info;
    }
}
