/*
 * Loads one note row by guide, type and id when the editor starts, and writes it back on save,
 * inserting a row when none existed and updating it otherwise. The loaded Note decides between
 * insert and update. deleteNote clears it, so a save after a delete inserts a fresh row. Sharing
 * builds an unsaved Note from the editor text and shares it with its guide's name and database.
 */
package com.sydato.android.app.fragment;

import com.sydato.android.Note;
import com.sydato.android.NoteDao;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.AllNotesShareable;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.Constants;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.Collections;

/**
 * Edits the note of one event, place or custom note ("type", "id", "guideId" arguments), kept in
 * the app database. A new custom note comes with id NotesFragment.NEW_NOTE_ID and takes its row id
 * as id once saved.
 */
public class EditDetailsNoteFragment extends EditNoteFragment {

    private NoteDao dao;
    private Note note;
    private int type;
    private long id;
    private int guideId;

    @Override
    protected String loadInitialNote() {
        type = getArguments().getInt("type");
        // The id arrives as a string and must parse as a long; a non-numeric value throws
        // NumberFormatException.
        id = Long.parseLong(getArguments().getString("id"));
        guideId = getArguments().getInt("guideId");
        dao = new GuidebookDatabase(getActivity()).newAppSession().getNoteDao();
        note = dao.queryBuilder().where(NoteDao.Properties.GuideId.eq(guideId),
                NoteDao.Properties.Type.eq(type), NoteDao.Properties.Id.eq(id)).unique();
        return note == null ? "" : note.getContent();
    }

    @Override
    public void save() {
        // hasChanged is checked first, so an unchanged editor never touches the database.
        if (!hasChanged()) {
            return;
        }
        if (note == null) {
            note = new Note(null, id, guideId, type, getNote(), System.currentTimeMillis());
            dao.insert(note);
            if (id == NotesFragment.NEW_NOTE_ID) {
                // The row id exists only after the insert, so the note is written a second time to
                // store that row id as its id.
                id = note.getRowId();
                note.setId(id);
                dao.update(note);
            }
            // Tracked only when a note is first created, not on later edits.
            trackNoteTaken();
        } else {
            note.setContent(getNote());
            note.setEdited(System.currentTimeMillis());
            dao.update(note);
        }
    }

    public void deleteNote() {
        if (note != null) {
            dao.delete(note);
            note = null;
        }
    }

    /**
     * Shares the text as it stands in the editor.
     */
    public void shareNote() {
        // The guide supplies the name and database that the shareable is built with.
        Guide guide = GuideSet.get().getDownloadedWithId(guideId);
        Note shared = new Note(null, id, guideId, type, getNote(), System.currentTimeMillis());
        new Sharer(getActivity()).share(new AllNotesShareable(getActivity(), Collections.singletonList(shared),
                guide.getName(), guide.getDatabase(getActivity())));
    }

    private void trackNoteTaken() {
        // Events and places map to their own content types; any other type is reported as custom.
        String contentType = type == Constants.TYPE_EVENT ? AnalyticsTrackerUtil.EVENT_PROPERTY_TYPE_EVENT
                : type == Constants.TYPE_POI ? AnalyticsTrackerUtil.EVENT_PROPERTY_TYPE_POI
                : AnalyticsTrackerUtil.EVENT_PROPERTY_TYPE_CUSTOM;
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent(AnalyticsTrackerUtil.EVENT_NAME_NOTE_TAKEN)
                .addProperty(AnalyticsTrackerUtil.EVENT_PROPERTY_GUIDE_ID, guideId)
                .addProperty(AnalyticsTrackerUtil.EVENT_PROPERTY_CONTENT_TYPE, contentType)
                .addProperty(AnalyticsTrackerUtil.EVENT_PROPERTY_CONTENT_ID, id)
                .build());
    }
}
