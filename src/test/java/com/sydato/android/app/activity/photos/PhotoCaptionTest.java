/*
 * Builds PhotoCaptionActivity directly with a picked-image intent, fills the caption with 150
 * characters, and checks that the field is cut to MAX_CAPTION and the counter shows it full.
 */
package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.sydato.android.R;
import com.rey.material.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The caption box takes at most MAX_CAPTION (140) characters. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCaptionTest {

    @Test
    public void captionOver140CharactersIsRefused() throws Exception {
        File image = File.createTempFile("pick", ".png");
        // A real 16x16 PNG in a temp file gives the "uri" extra an image that can be opened.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        Intent intent = new Intent(RuntimeEnvironment.application, PhotoCaptionActivity.class)
                .putExtra("uri", Uri.fromFile(image).toString())
                .putExtra("prodIdent", "harbourtech2027")
                .putExtra("album", "1");
        PhotoCaptionActivity activity = Robolectric.buildActivity(PhotoCaptionActivity.class, intent).setup().get();

        EditText caption = (EditText) activity.findViewById(R.id.captionText);
        StringBuilder text = new StringBuilder();
        // 150 characters is 10 over the limit; the field keeps 140, so its length equals
        // MAX_CAPTION rather than 150.
        for (int i = 0; i < 150; i++) text.append('x');
        caption.setText(text);

        assertEquals(PhotoCaptionActivity.MAX_CAPTION, caption.getText().length());
        // The counter reads length over limit, here 140/140.
        assertEquals("140/140", ((TextView) activity.findViewById(R.id.textLimit)).getText().toString());
    }
}
