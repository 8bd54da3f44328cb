/*
 * Fragment counterpart of DetailsActivity: inflates the details layout for the subclass's type and
 * the inherited guide and item ids, then adds a notes item at position 0 with a light icon and a
 * share button at position 1.
 */
package com.sydato.android.app.activity.guide.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.ModuleFragment;
import com.sydato.android.app.activity.guide.NotesMenuItem;

public abstract class DetailsFragment extends ModuleFragment {
    private final int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = DetailsLayout.inflate(getActivity(), inflater, container, type, guideId, id);
        NotesMenuItem.addIfHasNotes(getActivity(), view, guideId, menuObservable, 0, R.drawable.ic_actionbar_note_light);
        DetailsLayout.addShareButton(getActivity(), view, guideId, menuObservable, 1);
        return view;
    }

    /**
     * The type is fixed by each subclass constructor and sets which kind of item the layout is
     * built for.
     */
    protected DetailsFragment(int type) {
        this.type = type;
    }
}
