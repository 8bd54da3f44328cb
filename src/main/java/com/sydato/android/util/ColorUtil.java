/*
 * Static helpers that unpack a colour's channels with android.graphics.Color, change its alpha,
 * its brightness or each RGB channel, and repack it; every channel result passes through clamp so
 * it stays in 0..255.
 */
package com.sydato.android.util;

import android.graphics.Color;

/**
 * Colour arithmetic on packed ARGB ints.
 */
public class ColorUtil {

    /** Replaces the alpha with factor (0..1) of the colour's own alpha. */
    public static int adjustAlpha(int color, float factor) {
        // For alpha 200 and factor 0.5 this gives 100; factors above 1 are capped at 255 by clamp.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(clamp(alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Sets the alpha to a value on the 0..255 scale. */
    public static int applyAlpha(int color, int alpha) {
        return Color.argb(clamp(alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int percentTo255Scale(int percent) {
        // 50 percent gives round(127.5) = 128.
        return clamp(Math.round(percent * 255 / 100f));
    }

    /** Scales the brightness (HSV value) down by factor, e.g. 0.25 gives 75% of the value. */
    public static int darken(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, hsv[2] * (1f - factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Moves each channel toward black by amount (0..1); relative scales by the channel value,
     * otherwise amount is a share of the full 255 range.
     */
    public static int darkenColorByAmount(int color, float amount, boolean relative) {
        return shift(color, -amount, relative);
    }

    /** Moves each channel toward white by amount (0..1), relative to the distance left. */
    public static int lightenColorByAmount(int color, float amount, boolean relative) {
        return shift(color, amount, relative);
    }

    /** Perceived brightness (ITU-R BT.601 weights) in the upper half. */
    public static boolean isBright(int color) {
        // White gives 255 and counts as bright; pure red gives about 76 and does not.
        double luma = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luma >= 128;
    }

    private static int shift(int color, float amount, boolean relative) {
        return Color.argb(Color.alpha(color), shiftChannel(Color.red(color), amount, relative),
                shiftChannel(Color.green(color), amount, relative), shiftChannel(Color.blue(color), amount, relative));
    }

    private static int shiftChannel(int value, float amount, boolean relative) {
        // Relative darkening moves by a share of the channel itself, and relative lightening by a
        // share of the headroom to 255. For value 100, amount -0.5 gives 50 and amount 0.5 gives
        // 178; without relative, -0.5 gives -27, which is clamped to 0.
        float base = !relative ? 255f : amount < 0 ? value : 255 - value;
        return clamp(Math.round(value + base * amount));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
