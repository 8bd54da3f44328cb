/*
 * Supplies the two document titles as plain text rows, read from string resources when the adapter
 * is built.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sydato.android.R;

/**
 * The two legal documents a user can open, in this order: terms and conditions, privacy policy.
 */
public class TermsAdapter extends ArrayAdapter<String> {

    public TermsAdapter(Context context) {
        // Row 0 is the terms and conditions and row 1 the privacy policy. The labels are resolved
        // once, here in the constructor.
        super(context, android.R.layout.simple_list_item_1, new String[] {
                context.getString(R.string.TERMS_AND_CONDITIONS),
                context.getString(R.string.PRIVACY_POLICY)
        });
    }
}
