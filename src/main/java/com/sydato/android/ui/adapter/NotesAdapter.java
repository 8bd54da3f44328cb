/*
 * Lists notes, titling each one by its linked guide event or place when it has one and otherwise
 * by the start of its text. The list comes from outside through refresh and is held as given, and
 * getItems returns that same list. For each row, getView recycles or inflates a note_row view.
 * bindView sets the title from getTitle, falling back to a resource string when the title is
 * empty, and a label made of the edited time plus a preview. Titles are looked up through the
 * event and place DAOs of the guide session on every bind.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydato.android.Note;
import com.sydato.android.R;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class NotesAdapter extends BaseAdapter {
    private Context context;
    private GuideEventDao eventDao;
    private GuidePoiDao guidePoiDao;
    private LayoutInflater inflater;

    /**
     * Starts empty, so getCount returns 0 before the first refresh.
     */
    private List<Note> items = new ArrayList<Note>();

    public NotesAdapter(Context context, GuideDatabase guideDatabase) {
        DaoSession session = guideDatabase.getSession();

        this.context = context;
        this.eventDao = session.getGuideEventDao();
        this.guidePoiDao = session.getGuidePoiDao();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Note getItem(int position) {
        return items.get(position);
    }

    public List<Note> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getRowId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) { view = createView(viewGroup); }
        bindView(getItem(position), (ItemView) view.getTag());
        return view;
    }

    private void bindView(Note item, ItemView view) {
        setTitle(item, view);
        setLabel(item, view);
    }

    private String getEventTitle(Note note) {
        // The note's id is used as the event key. If no event has that id, the preview text is
        // used instead.
        GuideEvent event = eventDao.load(Long.valueOf(note.getId()));
        return event == null ? getPreviewText(note) : event.getName();
    }

    private String getPoiTitle(Note note) {
        GuidePoi poi = guidePoiDao.load(Long.valueOf(note.getId()));
        return poi == null ? getPreviewText(note) : poi.getName();
    }

    private String getPreviewText(Note note) {
        // Caps the preview at 256 characters. Content of 300 characters yields its first 256,
        // content of 40 yields all 40, and null content yields the empty string, which setTitle
        // then replaces with the new-note text.
        return note.getContent() == null? "" : note.getContent().substring(0, Math.min(note.getContent().length(), 256));
    }

    public String getTitle(Note item) {
        // 1 = event note, 2 = poi note
        switch (item.getType()) {
            case 1:
                return getEventTitle(item);
            case 2:
                return getPoiTitle(item);
            default:
                return getPreviewText(item);
        }
    }

    private void setTitle(Note item, ItemView view) {
        String title = getTitle(item);

        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.NEW_NOTE);
        }

        view.title.setText(title);
    }

    private void setLabel(Note item, ItemView view) {
        LocalDateTime edited = new LocalDateTime(item.getEdited());
        StringBuilder label = new StringBuilder();

        label.append(ScheduleUtil.getDateTimeString(context, edited, new LocalDate()));

        // Notes of type 3 show only the edited time. Every other type appends " - " and the
        // preview, as in "<time> - Buy tickets".
        if (item.getType().intValue() != 3) {
            label.append(" - ").append(getPreviewText(item));
        }

        view.label.setText(label.toString());
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.note_row, parent, false);
        new ItemView(view);
        return view;
    }

    public void refresh(List<Note> items) {
        // The list is stored by reference, not copied, so later changes the caller makes to it are
        // shown only after another notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    private static class ItemView {
        private final TextView title;
        private final TextView label;

        private ItemView(View view) {
            this.title = (TextView) view.findViewById(R.id.noteTitle);
            this.label = (TextView) view.findViewById(R.id.noteDate);
            // The holder tags itself onto the view, which is why createView can drop the new
            // ItemView and getView reads it back with getTag.
            view.setTag(this);
        }
    }

}
