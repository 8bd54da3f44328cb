/*
 * A Spinner over a fixed list of three gender codes. setGender accepts these codes and getGender
 * returns them, while the inner adapter shows the localized labels from
 * AccountUtil.getGenderString. The adapter is created in onFinishInflate and skipped in edit mode,
 * so both accessors need inflation to have run.
 */
package com.sydato.android.app.activity.edit_settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class GenderSpinner extends Spinner {

    private Adapter adapter;

    public GenderSpinner(Context context) {
        super(context);
    }

    public GenderSpinner(Context context, int mode) {
        super(context, mode);
    }

    public GenderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;

        adapter= new Adapter();
        this.setAdapter(adapter);
    }

    /**
     * Selects the given gender; unknown values leave the selection unchanged.
     *
     * @param gender
     */
    public void setGender(String gender) {
        // indexOf returns -1 for null or an unlisted code, and that value is skipped, so the
        // current selection is kept.
        int index = adapter.getGenderIndex(gender);
        if (index >= 0) {
            setSelection(index);
        }
    }

    public String getGender() {
        // The selected position indexes the code list directly; for example, position 1 gives
        // "female".
        return adapter.getItem(this.getSelectedItemPosition());
    }

    private class Adapter extends BaseAdapter {

        /**
         * List order fixes the positions: 0 is not_specified, 1 is female, 2 is male.
         */
        private List<String> genderList = new ArrayList<>();
        private LayoutInflater inflater;

        public Adapter() {
            genderList.add("not_specified");
            genderList.add("female");
            genderList.add("male");

            inflater = LayoutInflater.from(getContext());
        }

        public int getGenderIndex(String gender) {
            return genderList.indexOf(gender);
        }

        @Override
        public int getCount() {
            return genderList.size();
        }

        @Override
        public String getItem(int position) {
            return genderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, since the list never changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled views are reused as they are; a new one is inflated only when none is
            // passed in.
            if (view == null) {
                view = createView(parent);
            }
            // Casts the root view, so the item layout's root has to be a TextView.
            TextView textView = (TextView) view;
            textView.setText(getGenderString(getItem(position)));
            return view;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = createDropdownView(parent);
            }

            // The dropdown layout wraps its label, so the TextView is found by id rather than
            // cast.
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(getGenderString(getItem(position)));
            textView.setTextColor(GenderSpinner.this.getResources().getColor(R.color.layer_text_main));

            // Darkens the layer background by 0.05 to highlight the row at the current selection;
            // all other rows get a transparent background.
            int dropdownBgd = ColorUtil.darkenColorByAmount(getContext().getResources().getColor(R.color.layer_bgd), 0.05f, true);
            textView.setBackgroundColor(position == GenderSpinner.this.getSelectedItemPosition() ? dropdownBgd : getResources().getColor(R.color.transparent));

            return view;
        }

        private String getGenderString(String gender) {
            return AccountUtil.getGenderString(getContext(), gender);
        }

        public View createView( ViewGroup parent ) {
            return inflater.inflate(R.layout.gender_spinner_item, parent, false);
        }

        public View createDropdownView( ViewGroup parent ) {
            return inflater.inflate(R.layout.gender_spinner_dropdown_item, parent, false);
        }
    }
}
