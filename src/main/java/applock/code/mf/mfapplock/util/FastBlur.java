/*
 * Both public methods share one pipeline: prepare picks the bitmap to write into, readPixels
 * copies it into an int array, boxBlur runs blurLine over each row and then each column of that
 * array in place, and writePixels stores the array back. The returned bitmap is the input itself
 * only when reuse is allowed and the input is mutable. Otherwise it is a new mutable copy and the
 * input is left unchanged.
 */
package applock.code.mf.mfapplock.util;

import android.graphics.Bitmap;

/**
 * Separable box blur on ARGB pixels: a horizontal then a vertical pass, each averaging every
 * channel (alpha included) over 2 * radius + 1 pixels, with positions past an edge clamped to the
 * edge pixel.
 */
public class FastBlur {

    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap result = prepare(bitmap, canReuseInBitmap);
        int[] pixels = readPixels(result);
        boxBlur(pixels, result.getWidth(), result.getHeight(), radius);
        writePixels(result, pixels);
        return result;
    }

    /**
     * Like blur, but first makes the white and near-white pixels (each of r, g, b at least 0xF0)
     * transparent, so an icon's white background does not wash out the blur.
     */
    public static Bitmap blurReplacingWhite(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap result = prepare(bitmap, canReuseInBitmap);
        int[] pixels = readPixels(result);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Alpha is not tested, so a white pixel of any opacity becomes 0, fully transparent
            // black; the blur then averages that zero alpha in, fading the pixels next to it.
            if (((p >> 16) & 0xFF) >= 0xF0 && ((p >> 8) & 0xFF) >= 0xF0 && (p & 0xFF) >= 0xF0) {
                pixels[i] = 0;
            }
        }
        boxBlur(pixels, result.getWidth(), result.getHeight(), radius);
        writePixels(result, pixels);
        return result;
    }

    private static Bitmap prepare(Bitmap bitmap, boolean canReuseInBitmap) {
        if (canReuseInBitmap && bitmap.isMutable()) {
            return bitmap;
        }
        Bitmap.Config config = bitmap.getConfig();
        // A null config falls back to ARGB_8888, and if a copy in the bitmap's own config returns
        // null, a second copy is tried in ARGB_8888.
        Bitmap copy = bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
        if (copy == null) {
            copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return copy;
    }

    private static int[] readPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    private static void writePixels(Bitmap bitmap, int[] pixels) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void boxBlur(int[] pixels, int w, int h, int radius) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // A radius below 1 is raised to 1, so every call averages over at least three pixels.
        if (radius < 1) {
            radius = 1;
        }
        // Both buffers fit the longer side, so the same pair serves the row pass and the column
        // pass; the column pass reads rows already blurred, which makes the two passes together a
        // two-dimensional box.
        int[] line = new int[Math.max(w, h)];
        int[] out = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                line[x] = pixels[y * w + x];
            }
            blurLine(line, out, w, radius);
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = out[x];
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                line[y] = pixels[y * w + x];
            }
            blurLine(line, out, h, radius);
            for (int y = 0; y < h; y++) {
                pixels[y * w + x] = out[y];
            }
        }
    }

    /**
     * Averages line[0..n) into out[0..n) over a sliding window of 2 * radius + 1, keeping one
     * running sum a channel.
     */
    private static void blurLine(int[] line, int[] out, int n, int radius) {
        int div = 2 * radius + 1;
        // half equals radius and is added before each division, so averages round to nearest
        // instead of down.
        int half = div / 2;
        long sumA = 0;
        long sumR = 0;
        long sumG = 0;
        long sumB = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = line[clamp(i, n)];
            sumA += (p >>> 24) & 0xFF;
            sumR += (p >> 16) & 0xFF;
            sumG += (p >> 8) & 0xFF;
            sumB += p & 0xFF;
        }
        for (int i = 0; i < n; i++) {
            int a = (int) ((sumA + half) / div);
            int r = (int) ((sumR + half) / div);
            int g = (int) ((sumG + half) / div);
            int b = (int) ((sumB + half) / div);
            out[i] = (a << 24) | (r << 16) | (g << 8) | b;

            // Slides the window one step: the pixel at i + radius + 1 enters and the one at i -
            // radius leaves; in the example the sum becomes 40 + 30 - 10 = 60, and out[1] = 20.
            int add = line[clamp(i + radius + 1, n)];
            int remove = line[clamp(i - radius, n)];
            sumA += ((add >>> 24) & 0xFF) - ((remove >>> 24) & 0xFF);
            sumR += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
            sumG += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
            sumB += (add & 0xFF) - (remove & 0xFF);
        }
    }

    private static int clamp(int i, int n) {
        if (i < 0) {
            return 0;
        }
        if (i >= n) {
            return n - 1;
        }
        return i;
    }
}
