/*
 * Stateless static helpers whose only shared data are the two constant arrays. The pref writers go
 * to the default SharedPreferences and commit, and the package helpers ask PackageManager and fall
 * back rather than throw. getAppIcon always returns a BitmapDrawable, so its bitmap can be passed
 * on to dominantColor or to FastBlur.
 */
package applock.code.mf.mfapplock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

/**
 * Small shared helpers: preferences by key, the recommended packages, installed apps' labels and
 * icons, and the lock face's background colours.
 */
public class AppPrefs {

    /**
     * Recommended for locking: common messaging, mail, gallery, contacts and social apps.
     */
    public static final String[] recommendedPackages = {
            "com.whatsapp",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.instagram.android",
            "com.twitter.android",
            "com.snapchat.android",
            "org.telegram.messenger",
            "com.viber.voip",
            "com.skype.raider",
            "jp.naver.line.android",
            "com.tencent.mm",
            "com.android.mms",
            "com.google.android.apps.messaging",
            "com.google.android.gm",
            "com.android.email",
            "com.android.gallery3d",
            "com.google.android.apps.photos",
            "com.android.contacts",
            "com.google.android.contacts"
    };

    /**
     * The lock face's background colours; entry 8 is this app's own, for its self lock.
     */
    public static final int[] palette = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA,
            0xFF00897B, 0xFF6D4C41, 0xFF546E7A, 0xFF3949AB, 0xFFFDD835
    };

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        // commit() blocks the calling thread until the value is written; the other put helpers
        // work the same way.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void putLongPref(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putStringPref(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * The installed app's label, or null where no such app is installed.
     */
    public static String getInstalledAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any exception, including the one for a package that is not installed, becomes null,
            // so callers must check the result.
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 4 dp at density
        // 2.625 is 10.5, plus 0.5 gives 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The installed app's icon (the default icon where it is not installed) as a bitmap; an icon
     * that isn't a bitmap is drawn into one.
     */
    public static BitmapDrawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable icon;
        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (Exception e) {
            icon = pm.getDefaultActivityIcon();
        }
        // A BitmapDrawable without a bitmap falls through to the drawing path, like any other
        // drawable type.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return (BitmapDrawable) icon;
        }
        // Drawables with no intrinsic size report -1, so each side is raised to at least one pixel
        // to give createBitmap a valid size.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The palette colour nearest to the average of the bitmap's opaque pixels.
     */
    public static int dominantColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        for (int pixel : pixels) {
            // Only fully opaque pixels count, so an icon's transparent margins do not pull the
            // average toward black.
            if (Color.alpha(pixel) == 255) {
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        // A bitmap with no opaque pixel, including an empty one, gets the first palette colour.
        if (count == 0) {
            return palette[0];
        }
        int nearest = palette[0];
        long nearestDistance = Long.MAX_VALUE;
        for (int color : palette) {
            // Each channel's average comes from integer division, and the distance is squared RGB
            // distance; strict less-than keeps the earlier colour on a tie. Example: red sums to
            // 400 over 4 opaque pixels, so the red average is 100.
            long dr = Color.red(color) - red / count;
            long dg = Color.green(color) - green / count;
            long db = Color.blue(color) - blue / count;
            long distance = dr * dr + dg * dg + db * db;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = color;
            }
        }
        return nearest;
    }
}
