/*
 * Builds a round placeholder avatar: a circle filled with a color hashed from the name, a faint
 * outline, and the name's first letter in a dark or light color chosen by how bright the fill is.
 * createAvatar sizes a square bitmap from the large or small dimension resource, gets the fill
 * from getBackgroundColor, passes that fill to getTextColor for the letter color, and wraps the
 * bitmap in a BitmapDrawable. A null name returns the stock placeholder drawable instead.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sydato.android.R;

public class AvatarPlaceholderDrawer {

    /**
     * The letter size scales with the avatar. For example, a 100 px diameter gives a 45 px text
     * size.
     */
    private static final float TEXT_SIZE_TO_DIAMETER_RATIO = 0.45f;

    public static Drawable createAvatar(Context context, String firstName, boolean large) {
        Drawable avatarDrawable;
        if(firstName == null) {
            avatarDrawable = context.getResources().getDrawable(R.drawable.img_placeholder);
        } else {
            int diameterResource = large ? R.dimen.avatar_large : R.dimen.avatar_small;
            int diameter = context.getResources().getDimensionPixelSize(diameterResource);
            Bitmap avatarBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(avatarBitmap);

            float x = diameter / 2f;
            float y = diameter / 2f;

            int backgroundColor = getBackgroundColor(firstName);
            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(backgroundColor);
            c.drawCircle(x, y, diameter/2f, circlePaint);

            // Translucent black outline drawn over the fill. The stroke is centered on the bitmap
            // edge, so its outer half is clipped.
            circlePaint.setColor(0x1A000000);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.base_keyline_width));

            c.drawCircle(x, y, diameter/2f, circlePaint);

            // An empty name still gets the fill and outline but no letter. Its hash is 0, so the
            // fill is #000000.
            if (!TextUtils.isEmpty(firstName)) {

                float textSize = diameter * TEXT_SIZE_TO_DIAMETER_RATIO;

                // The circle paint is reused for the text, so the style must be reset to FILL.
                // Otherwise the letter would be drawn as a stroked outline.
                Paint textPaint = circlePaint;
                textPaint.setColor(getTextColor(context, backgroundColor));
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(textSize);
                textPaint.setStyle(Paint.Style.FILL);

                int textWidth = diameter / 2;
                // Puts the text baseline so the glyph is vertically centered. ascent is negative,
                // so subtracting the average of descent and ascent moves the baseline below the
                // center. The x value is the center because alignment is CENTER.
                int textHeight = (int) (diameter / 2 - (textPaint.descent() + textPaint.ascent()) / 2);

                if (!TextUtils.isEmpty(firstName)) {
                    c.drawText(getFirstCharacter(firstName), textWidth, textHeight, textPaint);
                }
            }

            avatarDrawable = new BitmapDrawable(context.getResources(), avatarBitmap);
        }
        return avatarDrawable;
    }

    /**
     * Takes the first UTF-16 char only and upper-cases it with the default locale. The caller
     * guarantees a non-empty string.
     */
    private static String getFirstCharacter(String text) {
        return text.substring(0,1).toUpperCase();
    }

    /**
     *
     * @param name A user's name. This can be the first name + last initial, etc.
     * @return a color derived from a hash of the name, or white if the name is null.
     */
    public static int getBackgroundColor(String name) {

        if (name == null) {
            return 0xFFFFFFFF;
        }

        int hash = 0;
        for (int i=0, len=name.length(); i<len; i++) {
            // (hash << 5) - hash is 31 * hash, so this is the usual 31-based string hash, wrapping
            // silently on int overflow. For "A" (65) the hash is 65, which is 0x41.
            hash = name.charAt(i) + ((hash << 5) - hash);
        }

        //turn the computed value into a color and convert it to hexadecimal
        String hexColor = "#";

        for (int i=0; i<3; i++) {
            // Takes the lowest byte first, so the low byte becomes red. The "00" padding keeps two
            // digits. For hash 0x41 the color becomes "#410000". Masking with 0xFF keeps negative
            // hashes in range.
            String hex = "00" + Integer.toHexString((hash >> i * 8) & 0xFF);
            hexColor += hex.substring(hex.length() - 2, hex.length());
        }

        // A six-digit hex string parses as a fully opaque color.
        return Color.parseColor(hexColor);
    }

    private static int getTextColor(Context context, int backgroundColor) {

        int cR = Color.red(backgroundColor);
        int cG = Color.green(backgroundColor);
        int cB = Color.blue(backgroundColor);

        // Weighted brightness on a 0–255 scale, compared against 160. For #410000, 65 × 299 / 1000
        // ≈ 19.4, so the fill counts as dark and the light text color is used.
        boolean isBrightBackground = (cR * 299f + cG * 587f + cB * 114f) / 1000f > 160f;

        int textColor = context.getResources().getColor(
                isBrightBackground ? R.color.avatar_color_dark : R.color.avatar_color_light);

        return textColor;
    }
}
