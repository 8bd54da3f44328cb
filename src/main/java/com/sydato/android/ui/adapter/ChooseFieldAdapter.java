/*
 * Lists the card fields a user can still choose, shown by display name, leaving out those already
 * used. The fields live in the adapter's own list, which getCount and getItem read instead of the
 * ArrayAdapter's storage, and each row's TextView holder is kept as the view's tag.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.EditCardField;

import java.util.ArrayList;
import java.util.List;

public class ChooseFieldAdapter extends ArrayAdapter<ChooseFieldAdapter.ItemField> {
    private final LayoutInflater inflater;
    protected List<ItemField> items = new ArrayList<ItemField>();

    public ChooseFieldAdapter(Context context, List<String> usedFields) {
        super(context, -1);

        inflater = LayoutInflater.from(context);

        // Order follows EditCardField's key set; each name in usedFields is skipped, so an empty
        // usedFields offers every field.
        for (String fieldName : EditCardField.getDisplayNameMapKeySet()) {
            if (!usedFields.contains(fieldName)) {
                items.add(new ItemField(fieldName, EditCardField.getDisplayName(fieldName, context)));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = createView(parent);

        ItemView itemView = (ItemView) convertView.getTag();
        ItemField itemField = getItem(position);

        bindView(itemField, itemView);

        return convertView;
    }

    private void bindView(ItemField itemField, ItemView itemView) {
        itemView.title.setText(itemField.displayName);
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_choose_field, parent, false);
        // the holder attaches itself to the view as its tag
        new ItemView(view);
        return view;
    }

    @Override
    public ItemField getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the internal field name alongside the shown text, so a caller of getItem(position)
     * gets the name while the row shows only displayName.
     */
    public class ItemField {
        public String name;
        public String displayName;

        public ItemField(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }
    }

    private static class ItemView {
        private final TextView title;

        private ItemView(View view) {
            this.title = (TextView) view.findViewById(R.id.title);
            // Storing the holder as the tag is what lets getView find it again on recycled views.
            view.setTag(this);
        }
    }
}
