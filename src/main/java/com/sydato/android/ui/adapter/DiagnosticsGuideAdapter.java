/*
 * Lists the guides of the global GuideSet, counted and fetched by GuideAdapter, but with a
 * diagnostics row showing each guide's name, id, product identifier and summary version instead of
 * the card row. It keeps its own context because GuideAdapter's is private, and its own Row holder
 * stored as the view's tag.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.Guide;

public class DiagnosticsGuideAdapter extends GuideAdapter {

    private final Context context;

    public DiagnosticsGuideAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views already carry a Row tag set by newView.
        View result = (convertView != null) ? convertView : newView();
        Guide guide = getItem(position);

        Row row = (Row) result.getTag();
        row.guide = guide;
        bindView(row, guide);

        return result;
    }

    private View newView() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the row gets no layout params from the list.
        View view = inflater.inflate(R.layout.item_diagnostics_guide, null);
        Row.set(view);

        return view;
    }

    private void bindView(Row row, Guide guide) {

        // A null guide leaves a recycled row's previous text in place, though row.guide is already
        // set to null above.
        if (guide == null) return;

        row.name.setText(guide.getName());
        row.id.setText(String.valueOf(guide.getGuideId()));
        row.productId.setText(guide.getProductIdentifier());
        row.version.setText(String.valueOf(guide.getSummary().guideVersion));
    }

    public static class Row {
        public Guide guide;

        public final TextView name;
        public final TextView id;
        public final TextView productId;
        public final TextView version;

        public static void set(View view) {
            // the row attaches itself to the view as its tag
            new Row(view);
        }

        private Row(View view) {

            name = (TextView) view.findViewById(R.id.guide_name);
            id = (TextView) view.findViewById(R.id.guide_id);
            productId = (TextView) view.findViewById(R.id.guide_prodId);
            version = (TextView) view.findViewById(R.id.guide_version);

            view.setTag(this);
        }
    }
}
