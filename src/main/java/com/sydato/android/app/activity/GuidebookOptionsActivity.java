/*
 * Lets the user choose whether guides are stored on the SD card and moves the stored guides when
 * that choice changes. The checkbox starts from the current saved setting. Save does one of three
 * things: it warns that no writable external storage exists, starts a move through
 * GuideStorageOptions, or just closes when nothing changed. During a move, a non-cancelable
 * progress dialog blocks the screen, and only a successful move returns RESULT_OK with the new
 * choice.
 */
package com.sydato.android.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideStorageOptions;
import com.sydato.android.util.Util;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;

public class GuidebookOptionsActivity extends ObservableActivity {

    private GuideStorageOptions guideStorageOptions;
    private CheckBox saveToSD;

    /**
     * Holds the progress dialog so the move callbacks can dismiss it.
     */
    private ProgressDialog wait = null;

    private final View.OnClickListener onCancelClickedListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    private final View.OnClickListener onSaveClickedListener = new View.OnClickListener() {
        public void onClick(View v) {
            CheckBox saveToSD = (CheckBox) findViewById(R.id.saveToFile);
            boolean saveToSDCard = saveToSD.isChecked();

            // Choosing SD storage without writable external storage only shows a toast and leaves
            // the screen open.
            if(saveToSDCard && !hasSDCard()) {

                Toast.makeText(getApplicationContext(), getString(R.string.NO_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();

            } else if(saveToSDCard != guideStorageOptions.isGuidesSavedToSDCard()) {

                // This branch is reached only when the choice differs from the stored setting, so
                // files move only on a real change.
                setStorageOption(saveToSD.isChecked());

            } else {
                finish();
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, GuidebookOptionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gb_options);

        guideStorageOptions = new GuideStorageOptions(this);

        saveToSD = (CheckBox) findViewById(R.id.saveToFile);
        refreshCheckBox();

        Button cancel = (Button) findViewById(R.id.cancelOptions);
        Button save = (Button) findViewById(R.id.saveOptions);

        cancel.setOnClickListener(onCancelClickedListener);
        save.setOnClickListener(onSaveClickedListener);
    }

    private void refreshCheckBox() {
        boolean saveToSDCard = GuideBundle.isGuidesSavedToSDCard(this);
        saveToSD.setChecked(saveToSDCard);
    }

    private boolean hasSDCard() {
        return Util.isExternalStorageWritable();
    }

    private void setStorageOption(final boolean saveToSDCard) {
        // The dialog has an empty title, is indeterminate and is not cancelable, so the user waits
        // until a move callback dismisses it.
        wait = ProgressDialog.show(this, "", "Moving files", true, false);

        guideStorageOptions.setGuidesSavedToSDCard(saveToSDCard, new GuideStorageOptions.MoveGuidesListener() {
            @Override
            public void onMoveSuccessful() {
                wait.dismiss();
                setResult(saveToSDCard);
                finish();
            }

            @Override
            public void onMoveFailed(String reason) {
                // On failure the dialog closes, but the activity stays open with no result set,
                // and the reason is not shown.
                wait.dismiss();
            }
        });
    }


    /**
     * Callers read the chosen location from the "saveToSD" boolean extra.
     */
    private void setResult(boolean saveToSDCard) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("saveToSD", saveToSDCard);
        setResult(RESULT_OK, returnIntent);
    }
}
