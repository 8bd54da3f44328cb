/*
 * Builds the shareable title, message and body text for a list of notes, plus the analytics event
 * sent when they are shared. The constructor resolves the localized strings and takes the event
 * and POI DAOs from the guide database session. getContent then walks the notes in list order and
 * prefixes each with a header naming its linked event or POI and its edit time.
 */
package com.sydato.android.model;

import android.content.Context;
import android.text.format.DateUtils;

import com.sydato.android.Note;
import com.sydato.android.R;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.DateUtil;

import java.util.Date;
import java.util.List;

public class AllNotesShareable implements Sharer.Shareable {

    private final Context context;
    private final String title;
    private final List<Note> notes;
    private final String message;
    private GuideEventDao eventDao;
    private GuidePoiDao guidePoiDao;

    @Override public String getShareMessage() {
        return message;
    }

    public AllNotesShareable(Context context, List<Note> notes, String title, GuideDatabase guideDatabase) {
        // Only the application context is kept, not the context the caller passed in.
        this.context = context.getApplicationContext();
        this.title = context.getString(R.string.NOTES_EMAIL_SUBJECT, title);
        this.notes = notes;
        this.message = context.getString(R.string.SHARE_NOTES_MESSAGE);

        DaoSession session = guideDatabase.getSession();
        eventDao = session.getGuideEventDao();
        guidePoiDao = session.getGuidePoiDao();
    }

    @Override public String getTitle() {
        return title;
    }

    @Override public String getContent() {
        StringBuilder content = new StringBuilder();
        // Each note becomes a header, its content and three newlines, e.g. "----- Main Hall,
        // <date> -----\nText\n\n\n"; an empty list gives an empty string.
        for (Note note : notes) {
            appendNoteHeader(note, content);
            content.append(note.getContent());
            content.append("\n\n\n");
        }
        return content.toString();
    }

    @Override public TrackerEvent getTrackerEvent() {
        // The guide id comes from the first note only; an empty list sends an empty id.
        String guideId = notes.isEmpty() ? "" : String.valueOf(notes.get(0).getGuideId());
        return (new TrackerEventBuilder())
                .setEvent("SocialShare")
                .addProperty("guide_id", guideId)
                .addProperty("content_type", "Notes")
                .addProperty("content_id", "")
                .build();
    }

    private void appendNoteHeader(Note note, StringBuilder content) {
        content.append("----- ");

        // Type 1 notes are named after an event and type 2 after a POI; any other type gets no
        // name before the date.
        if (note.getType() == 1) {
            content.append(getEventName(note));
        } else if (note.getType() == 2) {
            content.append(getPoiTitle(note));
        }

        String formattedDate = DateUtil.formatDateTime(context, new Date(note.getEdited()),
                DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_SHOW_WEEKDAY |
                DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_ABBREV_WEEKDAY |
                DateUtils.FORMAT_ABBREV_MONTH);
        content.append(formattedDate);
        content.append(" -----\n");
    }

    private String getEventName(Note note) {
        // Looks up the event whose key equals the note's own id. A missing row yields no name, and
        // a found one appends ", " so the date follows.
        GuideEvent event = eventDao.load(note.getId());
        if (event == null) {
            return "";
        }
        return event.getName() + ", ";
    }

    private String getPoiTitle(Note note) {
        GuidePoi poi = guidePoiDao.load(note.getId());
        if (poi == null) {
            return "";
        }
        return poi.getName() + ", ";
    }
}
