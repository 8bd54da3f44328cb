/*
 * Dialog for typing a new to-do, optionally linked to a point of interest whose name and location
 * are passed as arguments. onCreateView binds the views, opens the soft keyboard, and either hides
 * the reference area or fills in the name and location. When a name is given, the text field is
 * prefilled with a message built from the TASK_VISIT string and that name. Callers read the
 * entered text with getPoiText. resetText, which also runs on dismiss, clears the field unless it
 * still holds the prefilled text.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.DrawableUtil;
import com.rey.material.widget.EditText;

public class TodoDialogFragment extends YesNoDialogFragment {

    public static final String DIALOG_TEXT = "DIALOG_TEXT";
    public static final String DIALOG_LOCATION = "DIALOG_LOCATION";

    private TextView referenceName;
    private TextView referenceLocation;
    private EditText todoEditText;
    private View referenceArea;

    private String defaultText;

    /**
     * Either value may be null; both keys are stored anyway.
     */
    public static final TodoDialogFragment newInstance(String poiName, String poiLocation) {
        TodoDialogFragment fragment = new TodoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TEXT, poiName);
        bundle.putString(DIALOG_LOCATION, poiLocation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns "" when there are no arguments or no key, but null when the key was stored with a
     * null value.
     */
    private String getPoiName() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(DIALOG_TEXT)) {
            return bundle.getString(DIALOG_TEXT);
        }

        return "";
    }

    private String getPoiLocation() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(DIALOG_LOCATION)) {
            return bundle.getString(DIALOG_LOCATION);
        }

        return "";
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        resetText();
    }

    @Override
    public int getTitle() {
        return R.string.TASK_ADD_BUTTON;
    }

    @Override
    public int getPositiveText() {
        return R.string.ADD;
    }

    @Override
    public int getNegativeText() {
        return R.string.CANCEL;
    }

    @Override
    public int getLayout() {
        return R.layout.taskdialog;
    }

    @Override
    public void onCreateView(View view) {

        referenceName = (TextView) view.findViewById(R.id.referenceName);
        referenceLocation= (TextView) view.findViewById(R.id.referenceLocation);
        todoEditText = (EditText) view.findViewById(R.id.todoEditText);
        referenceArea = view.findViewById(R.id.referenceArea);

        // Show the soft keyboard once the edit text has been posted to the UI queue
        todoEditText.post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) todoEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(todoEditText, 0);
            }

        });

        // Example: newInstance(null, null) gives a null name, which counts as empty, and a null
        // location, which is not valid, so the whole reference area is hidden.
        if (TextUtils.isEmpty(getPoiName()) && !isValidPoiLocation(view.getContext())) {
            referenceArea.setVisibility(View.GONE);
        } else {
            setName(getPoiName());
            setLocation(view.getContext());
        }

        // The icons are tinted even when their views have been hidden above.
        referenceName.setCompoundDrawablesWithIntrinsicBounds(
                DrawableUtil.tint(getContext(), R.drawable.ic_dialog_target,
                        R.color.layer_icon_secondary), null, null, null);
        referenceLocation.setCompoundDrawablesWithIntrinsicBounds(
                DrawableUtil.tint(getContext(), R.drawable.ic_dialog_location,
                        R.color.layer_icon_secondary), null, null, null);

    }

    private boolean isValidPoiLocation(Context context) {
        String poiLocation = getPoiLocation();

        // A location equal to the NO_LOCATION string, ignoring case, counts as missing.
        return !TextUtils.isEmpty(poiLocation) && !poiLocation.equalsIgnoreCase(context.getString(R.string.NO_LOCATION));
    }

    private void setName(String poiName) {
        // Built only once per instance, so later calls reuse the first prefilled text.
        if (defaultText == null) {
            defaultText = todoEditText.getContext().getString(R.string.TASK_VISIT, getPoiName());
        }

        if (!TextUtils.isEmpty(poiName)) {
            todoEditText.setText(defaultText);
            referenceName.setText(poiName);

            // Selecting everything on focus lets the user replace the prefilled text just by
            // typing.
            todoEditText.setSelectAllOnFocus(true);
        } else {
            referenceName.setVisibility(View.GONE);
        }
    }

    private void setLocation(Context context) {
        if (isValidPoiLocation(context)) {
            referenceLocation.setText(getPoiLocation());
        } else {
            referenceLocation.setVisibility(View.GONE);
        }
    }

    public String getPoiText() {
        return todoEditText.getText().toString();
    }

    public void resetText() {
        // Keeps the field when it still equals the prefilled text and clears it otherwise. Without
        // a POI name, defaultText stays null and this method never clears the field.
        if (defaultText != null && !defaultText.equals(todoEditText.getText().toString())) {
            todoEditText.setText("");
        }
    }

}
