/*
 * Lists the guide's notes from the app database, newest edit first. Each resume refreshes the
 * adapter and the empty state and rebuilds the menu, so the share action appears only when there
 * are notes. Tapping a note, or the add button, opens EditDetailsNoteActivity with the note type,
 * the id as a string and the guide id.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.Note;
import com.sydato.android.NoteDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.EditDetailsNoteActivity;
import com.sydato.android.controller.Sharer;
import com.sydato.android.model.AllNotesShareable;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.ui.adapter.NotesAdapter;
import com.sydato.android.ui.view.NotesFragmentView;

import java.util.List;

/**
 * The guide's notes, newest first. A tap edits a note, the add button starts a custom note, and
 * the share action sends all of them.
 */
public class NotesFragment extends GuideFragment implements NotesFragmentView.Listener {

    /** Note type of a note that belongs to no event or place. */
    public static final int TYPE_CUSTOM = 3;
    /** Id given to a custom note not saved yet. */
    public static final long NEW_NOTE_ID = -1;

    private NotesFragmentView view;
    private NotesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notes, container, false);
        view = new NotesFragmentView(root);
        adapter = new NotesAdapter(getActivity(), getGuide().getDatabase(getActivity()));
        view.setAdapterIfNull(adapter, this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notes may have been edited or deleted in the editor, so they are read again each time.
        refresh();
    }

    /**
     * The menu is invalidated after the adapter holds the new notes, since getShareable reads the
     * adapter.
     */
    private void refresh() {
        view.showLoading(true);
        List<Note> notes = loadNotes(getActivity(), getGuide().getGuideId());
        adapter.refresh(notes);
        view.showLoading(false);
        view.showNoResults(notes.isEmpty());
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Static so other code can read a guide's notes without this fragment. The result is sorted by
     * the Edited property, descending.
     */
    public static List<Note> loadNotes(Context context, int guideId) {
        return new GuidebookDatabase(context).newAppSession().getNoteDao().queryBuilder()
                .where(NoteDao.Properties.GuideId.eq(guideId))
                .orderDesc(NoteDao.Properties.Edited)
                .list();
    }

    @Override
    public void onItemClick(int position) {
        Note note = adapter.getItem(position);
        EditDetailsNoteActivity.start(getActivity(), note.getType(), String.valueOf(note.getId()), getGuide().getGuideId());
    }

    @Override
    public void addNewCustomNote() {
        // The editor receives "-1" as the id of a note that does not exist yet.
        EditDetailsNoteActivity.start(getActivity(), TYPE_CUSTOM, String.valueOf(NEW_NOTE_ID), getGuide().getGuideId());
    }

    @Override
    protected Sharer.Shareable getShareable() {
        // Returning null removes the share item, as with no notes or before the view exists.
        if (adapter == null || adapter.isEmpty()) {
            return null;
        }
        return new AllNotesShareable(getActivity(), adapter.getItems(), getGuide().getName(),
                getGuide().getDatabase(getActivity()));
    }
}
