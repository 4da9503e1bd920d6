/*
 * Boots the app under Robolectric on a 400 by 720 dp screen and finds the launcher activity
 * through the package manager. It runs that activity through setup, prints the visible view tree
 * as text and draws the decor view to a PNG file. It then clicks the menu button and repeats the
 * print and the PNG for the drawer.
 */
package com.cylarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): Robolectric starts the Application that the manifest names, then
 * this opens the manifest's launcher activity, prints the texts that the screen shows and writes
 * PNGs of it, with its drawer closed and open, under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Same SIM set-up as Device.simCard, written out here: a ready SIM with country code "us".
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimCountryIso("us");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // get(0) throws when the manifest declares no launcher activity, and takes the first match
        // when it declares several.
        String name = found.get(0).activityInfo.name;
        // The launcher intent becomes the activity's intent; setup takes it through create, start
        // and resume and makes it visible, so the decor view has a size by the time snapshot draws
        // it.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Started " + app.getClass().getName() + ", then " + name);

        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen:");
        print(root);
        snapshot(root, "target/start.png");

        activity.findViewById(app.getResources().getIdentifier("menu", "id", app.getPackageName())).performClick();
        // Advances the main looper by one second so the work the click posts, such as the drawer
        // opening, runs before the drawer is printed and drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("== Drawer:");
        print(activity.findViewById(app.getResources().getIdentifier("navigation_view", "id", app.getPackageName())));
        snapshot(root, "target/start-drawer.png");
    }

    /**
     * Prints the view's text, or an image's description, then those of its visible children.
     */
    private static void print(View view) {
        // A TextView is printed only when its text is non-empty; a view that is neither prints
        // nothing itself but is still descended into below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Children that are INVISIBLE or GONE are skipped together with their whole
                // subtree, while the view passed in is printed whatever its own visibility.
                if (child.getVisibility() == View.VISIBLE) {
                    print(child);
                }
            }
        }
    }

    private static void snapshot(View root, String path) throws Exception {
        // createBitmap rejects a zero width or height, so this needs a root that has already been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails
        // when target/ does not exist there.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
