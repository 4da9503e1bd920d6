package com.cylarel.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.cylarel.n_feedback.N_GooglePlayerHelper;
import com.cylarel.n_tube.n_util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: text, clipboard, notifications and the downloaded files.
 */
public class N_allinone {

    public static String getRegexBack(String text, String regex) {
        return N_regex.getBack(text, regex);
    }

    public static ArrayList<String> getRegexBackArray(String text, String regex) {
        return N_regex.getBackArray(text, regex);
    }

    /**
     * Decodes XML/HTML entities: &amp; &quot; &apos; &lt; &gt; and numeric ones such as &#39;.
     */
    public static String xmlCharacterConverter(String text) {
        Matcher matcher = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|quot|apos|lt|gt);").matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            String entity = matcher.group(1);
            String character;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                character = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            } else if (entity.startsWith("#")) {
                character = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            } else {
                character = entity.equals("amp") ? "&" : entity.equals("quot") ? "\"" : entity.equals("apos") ? "'" : entity.equals("lt") ? "<" : ">";
            }
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(character));
        }
        matcher.appendTail(decoded);
        return decoded.toString();
    }

    /**
     * The string value of key in a JSON object given as text, whose quotes may be written &quot;
     * as in an HTML attribute; "" when it is absent or the text is unreadable.
     */
    public static String jsonObject(String text, String key) {
        try {
            return new JSONObject(xmlCharacterConverter(text)).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The clipboard's text, or "" when it holds none.
     */
    public static String pasteText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void CopyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Opens the app when it is installed, else its store page.
     */
    public static void runApp(String packageName, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            N_GooglePlayerHelper.goToGooglePlay(context, packageName);
        } else {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Posts a notification on the DOWNLOAD channel that opens the given screen.
     */
    public static void notifications(String title, String text, int icon, Context context, Class<?> screen) {
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, screen),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DOWNLOAD")
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.notifyId, builder.build());
    }

    /**
     * A file name from the time and a random number.
     */
    public static String getRandomName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return time + new Random().nextInt(200000);
    }

    /**
     * Tells the media store of the file, so galleries and players list it.
     */
    public static void addTogallery(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /**
     * Plays the file in the player that the user picks.
     */
    public static void mPlayer(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri(path, context), mimeType(path))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void mediaShare(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType(path))
                .putExtra(Intent.EXTRA_STREAM, contentUri(path, context))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * A content Uri of the app's FileProvider, which other apps may open on Android 7 and later.
     */
    private static Uri contentUri(String path, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    private static String mimeType(String path) {
        return path.endsWith(".mp3") ? "audio/*" : path.endsWith(".mp4") ? "video/*" : "image/*";
    }
}
