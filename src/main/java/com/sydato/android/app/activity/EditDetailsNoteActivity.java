/*
 * Edits a note in a guide through an EditDetailsNoteFragment and adds delete and share actions to
 * the menu. start passes the note type, id and guide id as extras; all of them go on to the
 * fragment as its arguments, and the guide id also decides whether sharing is offered. Delete asks
 * for confirmation, tells the fragment to delete the note and closes the screen; share is handed
 * to the fragment.
 */
package com.sydato.android.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.fragment.EditDetailsNoteFragment;
import com.sydato.android.app.fragment.EditNoteFragment;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GuideSet;

public class EditDetailsNoteActivity extends EditNoteActivity {

    private int guideId;

    public static void start(final Context context, final int type, final String id, final int guideId){
        final Intent intent = new Intent(context, EditDetailsNoteActivity.class);
        // NEW_TASK lets callers start this from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("guideId", guideId);
        context.startActivity(intent);
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read after super.onCreate; onCreateOptionsMenu depends on it for the sharing check.
        guideId = getIntent().getExtras().getInt("guideId");
    }

    @Override protected Fragment makeFragment() {
        final EditNoteFragment fragment = new EditDetailsNoteFragment();
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        // Retaining keeps the same fragment instance across configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        addDeleteButton(menu);
        addShareButton(menu);

        return super.onCreateOptionsMenu(menu);
    }

    private void addDeleteButton(final Menu menu) {
        // Menu.FIRST as the order puts delete ahead of items added with a higher order value.
        final MenuItem delete = menu.add(Menu.NONE, R.id.delete, Menu.FIRST, getString(R.string.DELETE));
        MenuItemCompat.setShowAsAction(delete, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void addShareButton(final Menu menu) {
        // Share is added only when the downloaded guide with this id has sharing enabled in its
        // summary.
        if (GuideSet.get().getDownloadedWithId(guideId).getSummary().sharing) {
            final MenuItem share = menu.add(300, R.id.share, Menu.NONE, R.string.SHARE);
            share.setIcon(DrawableUtil.tint(getApplicationContext(), R.drawable.ic_action_share, R.color.navbar_icon_primary));
            MenuItemCompat.setShowAsAction(share, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Delete opens the confirmation dialog, share goes to the fragment, and any other item
        // falls back to the parent's handling.
        return id == R.id.delete ? showDeleteDialog() : id == R.id.share ? onShare() : super.onOptionsItemSelected(item);

    }

    private boolean showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.CONFIRM_DELETE_NOTE))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.DELETE), onDelete)
                .setNegativeButton(getString(R.string.CANCEL), onCancel).create();

        dialog.show();
        // The message view is looked up after show, once the dialog's views exist, and then
        // centered.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        dialog.show();

        return true;
    }

    private boolean onDelete() {
        ((EditDetailsNoteFragment) fragment).deleteNote();
        finish();
        return true;
    }

    private boolean onShare() {
        ((EditDetailsNoteFragment) fragment).shareNote();
        return true;
    }

    private final DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            onDelete();
        }
    };

    /**
     * Cancel only dismisses the dialog and leaves the note as it is.
     */
    private final DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };
}
