/*
 * Builds a sectioned list for an AdapterView or an AutoCompleteTextView. Each addSection call adds
 * two sections to one SectionAdapter: a one-row header with the title and a content section backed
 * by ContentData. Row views are inflated once by each section's createView and hold a TitleView or
 * TitleSubtitleView as their tag; bindView reads that tag to fill in text. A click on a row looks
 * up its section and item and passes the item to that ContentData's onItemClick.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.ui.adapter.SectionAdapter;

/**
 * Shows items grouped into sections, each under a title header.
 */
public class MultipleChoiceView<V extends MultipleChoiceView.Item> {

    /**
     * Row content for one content item; getSubtitle is read only when hasSubtitle is true.
     */
    public interface Item {

        String getTitle();

        boolean hasSubtitle();

        String getSubtitle();

    }

    /**
     * One object supplies both the rows and the click handling for a section.
     */
    public interface ContentData<V> extends SectionAdapter.SectionData<V>, ClickListener<V> { /* helpful union */ }

    public interface ClickListener<V> {

        void onItemClick(V item);

    }

    /**
     * Row view types: 0 for headers and 1 for content rows.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    private final LayoutInflater inflater;
    private SectionAdapter<V> adapter = new SectionAdapter<V>();

    public void attach(final AdapterView view) {
        view.setAdapter(adapter);
        view.setOnItemClickListener(itemClickListener);
    }

    public void attach(final AutoCompleteTextView view) {
        view.setAdapter(adapter);
        view.setOnItemClickListener(itemClickListener);
    }

    /**
     * Adds two sections in order, header then content, so a header is always directly followed by
     * its items.
     */
    public void addSection(final String title, final ContentData<? extends V> contentData) {
        adapter.addSection(new HeaderSection(title));
        adapter.addSection(new ContentSection(contentData));
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends both notifications after emptying the adapter.
     */
    public void clear() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    public MultipleChoiceView(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The cast to ContentSection needs the click to land on a content row. Header rows report
     * isEnabled false.
     */
    private void onItemClick(final int position) {
        final SectionAdapter.SectionItem<V> sectionItem = adapter.getSectionItem(position);
        final ContentSection contentSection = (ContentSection) sectionItem.getSection();
        contentSection.onItemClick(sectionItem.getItem());
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            MultipleChoiceView.this.onItemClick(position);
        }
    };

    /**
     * View holder that stores itself as the view's tag, so bindView can skip findViewById.
     */
    private class TitleView {
        final protected TextView titleView;

        protected TitleView(final View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(this);
        }
    }

    private class TitleSubtitleView extends TitleView {
        final private TextView subtitleView;

        protected TitleSubtitleView(final View view) {
            super(view);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }
    }

    private class HeaderSection implements SectionAdapter.Section {

        private final String title;

        /**
         * Exactly one row per header, with no backing item.
         */
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public int getType(final Object item) {
            return TYPE_HEADER;
        }

        @Override
        public boolean isEnabled(final Object item) {
            return false;
        }

        @Override
        public View createView(final ViewGroup parent) {
            final View view = inflater.inflate(R.layout.item_map_search_header, parent, false);
            new TitleView(view);
            return view;
        }

        @Override
        public void bindView(final View view, final Object item) {
            final TitleView wrapper = (TitleView) view.getTag();
            wrapper.titleView.setText(title);
        }

        private HeaderSection(final String title) {
            this.title = title;
        }

    }

    /**
     * The type parameter lets a section hold a subtype of V; clicks pass the item back to the same
     * ContentData.
     */
    private class ContentSection<T extends V> implements SectionAdapter.Section<T> {

        private final ContentData<T> contentData;

        @Override
        public int getCount() {
            return contentData.getCount();
        }

        @Override
        public T getItem(final int position) {
            return contentData.getItem(position);
        }

        @Override
        public int getType(final T item) {
            return TYPE_CONTENT;
        }

        @Override
        public boolean isEnabled(final T item) {
            return true;
        }

        @Override
        public View createView(final ViewGroup parent) {
            final View view = inflater.inflate(R.layout.item_map_search, parent, false);
            new TitleSubtitleView(view);
            return view;
        }

        @Override
        public void bindView(final View view, final T item) {
            final TitleSubtitleView wrapper = (TitleSubtitleView) view.getTag();
            wrapper.titleView.setText(item.getTitle());
            // Visibility is set on both branches, because a reused view may still show a subtitle
            // from an earlier item.
            if (item.hasSubtitle()) {
                wrapper.subtitleView.setVisibility(View.VISIBLE);
                wrapper.subtitleView.setText(item.getSubtitle());
            } else {
                wrapper.subtitleView.setVisibility(View.GONE);
            }
        }

        public void onItemClick(T item) {
            contentData.onItemClick(item); // pass-thru
        }

        public ContentSection(final ContentData<T> contentData) {
            this.contentData = contentData;
        }

    }
}
