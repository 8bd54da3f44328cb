/*
 * Base for guide list fragments whose rows can be multi-selected through a support action mode.
 * The subclass supplies the checkable adapter and the mode callback. A long press goes to
 * checkItemThenStartActionMode and every tap goes to actionModeAwareClickLogic. A non-null
 * actionMode marks selection mode, and it is cleared only through onActionModeFinished, so the
 * callback must call that method when the mode ends.
 */
package com.sydato.android.app.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;

import com.sydato.android.ui.adapter.ActionModeListener;
import com.sydato.android.ui.adapter.CheckableAdapter;
import com.sydato.android.ui.view.ModeCallback;

/**
 * Guide list screen with multi-select: a long press checks a row and starts an action mode;
 * while it is shown, taps toggle rows, and unchecking the last row ends it.
 */
public abstract class CheckableFragment<A extends CheckableAdapter, C extends ModeCallback>
        extends GuideFragment implements ActionModeListener {

    private ActionMode actionMode;

    public abstract A getAdapter();

    protected abstract C createCallback();

    public abstract void onItemClickWithNoActionMode(int position);

    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public boolean isActionModeShown() {
        return actionMode != null;
    }

    /**
     * Returns true when the action mode was started.
     */
    public boolean checkItemThenStartActionMode(int position) {
        A adapter = getAdapter();
        if (adapter == null || getActivity() == null) {
            return false;
        }
        // Checking first means the row is already checked when the callback creates the mode.
        adapter.check(position);
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(createCallback());
        adapter.notifyDataSetChanged();
        // startSupportActionMode may return null, which leaves the row checked with no mode.
        return actionMode != null;
    }

    public void actionModeAwareClickLogic(int position) {
        if (actionMode == null) {
            onItemClickWithNoActionMode(position);
            return;
        }

        A adapter = getAdapter();
        if (adapter.isChecked(position)) {
            adapter.uncheck(position);
        } else {
            adapter.check(position);
        }
        adapter.notifyDataSetChanged();

        if (adapter.numChecked() == 0) {
            actionMode.finish();
        } else {
            // Invalidating reruns the callback's prepare step, so the mode can reflect the new
            // number of checked rows.
            actionMode.invalidate();
        }
    }

    public void destroyActionMode() {
        if (actionMode != null) {
            // Does not clear actionMode itself; that waits for onActionModeFinished.
            actionMode.finish();
        }
    }

    /**
     * Called by the mode callback once the action mode has ended.
     */
    public void onActionModeFinished() {
        actionMode = null;
    }
}
