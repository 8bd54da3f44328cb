/*
 * Hosts an EditNoteFragment for writing or changing one note and adds a Save action to the action
 * bar. start() passes the initial note as the "note" extra and opens this screen for a result, and
 * makeFragment copies all intent extras into the fragment's arguments. The fragment must be handed
 * back through setFragmentVariable before Back or Save is used, because onBackPressed and onSave
 * call it directly. Saving and discarding both ask the fragment to act first and then finish the
 * activity.
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.sydato.android.app.fragment.EditNoteFragment;

public class EditNoteActivity extends SingleFragmentActivity {

    /**
     * Uses startActivityForResult, so the caller's onActivityResult receives whatever result is
     * set when this screen finishes, keyed by requestCode.
     */
    public static void start(Activity activity, String initialNote, int requestCode) {
        Intent intent = new Intent(activity, EditNoteActivity.class);
        intent.putExtra("note", initialNote);
        activity.startActivityForResult(intent, requestCode);
    }

    EditNoteFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The title starts with the edit wording; setTitle(true) switches it to the new-note
        // wording.
        setTitle(false);
    }

    public void setTitle(boolean isNewNote){
        getSupportActionBar().setTitle(isNewNote ? getString(R.string.NEW_NOTE) : getString(R.string.EDIT_NOTE));
    }

    public void setFragmentVariable(EditNoteFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new EditNoteFragment();
        // The extras are copied into a new Bundle, so the fragment reads "note" from its own
        // arguments.
        fragment.setArguments(new Bundle(getIntent().getExtras()));

        // Keep the fragment on rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order 3 positions Save among the menu items; SHOW_AS_ACTION_IF_ROOM shows it as an
        // action button when space allows and otherwise puts it in the overflow.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.save_button, 3, getString(R.string.SAVE)), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // onSave returns true, so the Save item counts as handled.
        return item.getItemId() == R.id.save_button ?
                onSave() :
                super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // With no changes, Back behaves normally; otherwise a dialog asks whether to save or
        // discard, and cancelling that dialog keeps the user on this screen.
        if(!fragment.hasChanged()){
            super.onBackPressed();
        }else{
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.SAVE_NOTE_QUESTION))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.SAVE), onSave)
                    .setNegativeButton(getString(R.string.DISCARD), onDiscard)
                    .create();
            alertDialog.show();
            // The message view is looked up only after show(), because the dialog's content views
            // are created when it is first shown.
            final TextView message = ((TextView) alertDialog.findViewById(android.R.id.message));
            message.setGravity(Gravity.CENTER);
            alertDialog.show();
        }
    }

    /**
     * The dialog listeners forward to the private methods, so the dialog buttons and the menu item
     * share one save path and one discard path.
     */
    private final DialogInterface.OnClickListener onSave = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            EditNoteActivity.this.onSave();
        }
    };

    private final DialogInterface.OnClickListener onDiscard = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            EditNoteActivity.this.onDiscard();
        }
    };

    private boolean onSave(){
        fragment.save();
        finish();
        return true;
    }

    private void onDiscard(){
        fragment.discard();
        finish();
    }
}
