/*
 * Builds one labelled text-entry row for a card field keyed by "email", "phone" or "website". The
 * static add method inflates the row layout, wraps it in an instance and attaches it to a parent.
 * The constructor fills the label and hint from resource maps keyed by the same string, then sets
 * the widget id, text and keyboard type. Callers later read the key back with getField and the
 * typed text with getValue.
 */
package com.sydato.android.model;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.Util;
import com.rey.material.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EditCardField {
    /**
     * Its keys are also the field set that getDisplayNameMapKeySet exposes.
     */
    private static final Map<String, Integer> displayNameMap = new HashMap<String, Integer>() {
        {
            put("email", R.string.EMAIL);
            put("phone", R.string.PHONE);
            put("website", R.string.WEBSITE);
        }
    };

    private static final Map<String, Integer> hintMap = new HashMap<String, Integer>() {
        {
            put("email", R.string.YOUR_EMAIL_PLACEHOLDER);
            put("phone", R.string.PHONE_PLACEHOLDER);
            put("website", R.string.WEBSITE_PLACEHOLDER);
        }
    };

    private final String field;
    private final View view;
    private final EditText editText;
    private final TextView textView;

    /**
     * Inflating with attachToRoot false returns the row itself while still using the parent for
     * layout parameters; addView then appends it after existing children.
     */
    public static EditCardField add(final String field, final String text, LayoutInflater layoutInflater, final ViewGroup parent, int editTextId) {
        final View view = layoutInflater.inflate(R.layout.view_card_edit_field, parent, false);
        final EditCardField editor = new EditCardField(field, text, view, editTextId);
        parent.addView(view);
        return editor;
    }

    /**
     * field must be a key of displayNameMap: for any other key get returns null, and unboxing that
     * to the int resource id throws NullPointerException before the fallback check runs.
     */
    public static String getDisplayName(String field, Context context) {
        String display = context.getString(displayNameMap.get(field));
        return display == null ? field : display;
    }

    private static String getHint(String field, Context context) {
        return context.getString(hintMap.get(field));
    }

    /**
     * HashMap.keySet is a live view, so removing from the returned set removes entries from the
     * shared static map.
     */
    public static Set<String> getDisplayNameMapKeySet() {
        return displayNameMap.keySet();
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public View getView() {
        return view;
    }

    public int getEditTextId() {
        return editText.getId();
    }

    public EditCardField(final String field, final String text, final View view, final int editTextId) {
        this.field = field;
        this.view = view;
        editText = view.findViewById(R.id.editText);
        textView = view.findViewById(R.id.displayName);
        textView.setText(getDisplayName(field, view.getContext()));
        editText.setHint(getHint(field, view.getContext()));
        setUpEditText(editTextId, text);
        setInputType();
    }

    private void setInputType() {
        // Only the three known keys change the input type; any other key keeps the one from the
        // layout.
        if (field.equals("phone")) {
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (field.equals("email")) {
            editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            AccountUtil.attachEmailAutoCompleter(editText);
        } else if (field.equals("website")) {
            editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_URI);
        }
    }

    private void setUpEditText(int editTextId, String text) {
        // A negative id marks a new row, which gets a freshly generated id and the initial text. A
        // non-negative id is reused as given and the text argument is ignored on that branch.
        if (editTextId < 0) {
            int generatedId = Util.resourceIdGenerator(editText.getContext());
            editText.setId(generatedId);
            editText.setText(text);
        } else {
            editText.setId(editTextId);
        }
    }
}
