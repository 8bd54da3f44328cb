/*
 * Edits one note's text in a fragment that outlives rotation. onCreateView loads the starting text
 * once and gives EditNoteFragmentView either that text or the text typed so far. It also tells an
 * EditNoteActivity host whether the note starts empty. The host reads getNote and hasChanged, then
 * calls save or discard to set the activity result.
 */
package com.sydato.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.EditNoteActivity;
import com.sydato.android.ui.view.EditNoteFragmentView;

/**
 * Edits a note's text. This base edits the "note" argument and returns the result to the caller
 * under the "note" extra; EditDetailsNoteFragment keeps the note in the database instead.
 */
public class EditNoteFragment extends Fragment {

    private EditNoteFragmentView view;
    /**
     * Text the note had when editing began. It is loaded on the first onCreateView, kept
     * afterwards, and serves as the baseline for hasChanged.
     */
    private String initialNote;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Called again on each new activity, since the fragment is retained across rotation.
        if (activity instanceof EditNoteActivity) {
            ((EditNoteActivity) activity).setFragmentVariable(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_note, container, false);
        // Only the first view creation loads the note, so a rebuilt view is not reset to the
        // stored text. A missing note becomes "", so later code never sees null here.
        if (initialNote == null) {
            initialNote = loadInitialNote();
            if (initialNote == null) {
                initialNote = "";
            }
        }
        // A retained fragment keeps the text typed so far when its view is rebuilt.
        view = new EditNoteFragmentView(root, view == null ? initialNote : view.getNote());
        // A note that starts empty, as a new one does, gives setTitle(true).
        if (getActivity() instanceof EditNoteActivity) {
            ((EditNoteActivity) getActivity()).setTitle(initialNote.length() == 0);
        }
        return root;
    }

    /**
     * Subclasses override this to read the note from elsewhere. A null result counts as no note.
     */
    protected String loadInitialNote() {
        return getArguments() == null ? null : getArguments().getString("note");
    }

    public String getNote() {
        return view == null ? initialNote : view.getNote();
    }

    /**
     * For example, typing "abc" into an empty note gives true, and deleting it again gives false.
     * Before any view exists, nothing can have changed.
     */
    public boolean hasChanged() {
        return view != null && !view.getNote().equals(initialNote);
    }

    public void save() {
        Intent data = new Intent();
        data.putExtra("note", getNote());
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    public void discard() {
        getActivity().setResult(Activity.RESULT_CANCELED);
    }
}
