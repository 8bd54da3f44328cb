/*
 * Wraps the note text field: it is prefilled with the given text, the cursor is placed at the end,
 * and getNote reads back what is there now.
 */
package com.sydato.android.ui.view;

import android.view.View;

import com.sydato.android.R;
import com.rey.material.widget.EditText;

public class EditNoteFragmentView {
    private EditText editText;

    public EditNoteFragmentView(View v, String title) {
        editText = (EditText) v.findViewById(R.id.editText);
        editText.setText(title);
        // title must not be null, because its length places the cursor after the last character.
        editText.setSelection(title.length());

    }

    public String getNote() {
        return editText.getText().toString();
    }
}
