package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Small app-wide helpers: intents, locale, network, threads and files.
 */
public class CommonUtil {

    /** Hands a bitmap from one screen to the next (makeup → face points). */
    public static Bitmap sharedBitmap;

    public enum TYPE { GALLERY }

    /** An explicit intent for the app's own screen of the given type. */
    public static Intent buildIntent(TYPE type) {
        return new Intent().setClassName("com.solmevia.photo", "com.melnetor.gallery.GalleryActivity");
    }

    public static void init(Context context) {
    }

    /** One-time set-up after the first start: makes the photo save directory. */
    public static void setup() {
        MediaStoreSaver.prepare();
    }

    /** True for a 16:9-or-longer ratio, either way round. */
    public static boolean isHdRatio(float ratio) {
        return ratio >= 1.7f || ratio <= 1f / 1.7f;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Waits for the thread to end; an interruption just stops the wait. */
    public static void joinThread(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    public static void openInstagram(Activity activity, String instagramId) {
        openUrl(activity, "https://instagram.com/" + instagramId);
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** An asset folder's entries, sorted; an entry "name/file" (some asset managers list files inside) counts as name. */
    public static Set<String> listAssets(Context context, String path) {
        Set<String> names = new TreeSet<String>();
        try {
            for (String entry : context.getAssets().list(path)) {
                names.add(entry.split("/")[0]);
            }
        } catch (IOException e) {
        }
        return names;
    }

    /** Writes data to path, making its parent directories; a failure is logged. */
    public static void saveBytes(byte[] data, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.e("CommonUtil", "saveBytes " + path, e);
        }
    }
}
