/*
 * Walks a custom note through its whole life on a fresh guide. The add button starts the editor,
 * and saving stores the text. The note is read back both through NotesFragment.loadNotes and
 * through a reopened notes list. Tapping the row reopens the editor with that text, and delete
 * plus the confirming dialog removes the note. The test ends by checking that a session's note
 * menu item starts the editor for that session's id.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.rey.material.widget.EditText;
import android.widget.ListView;

import com.sydato.android.Note;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.app.fragment.NotesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A custom note is written, saved, listed on the notes screen and deleted; session details offer notes. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {

    @Test
    public void noteIsSavedListedAndDeleted() throws Exception {
        GuideTestSupport.installGuideAfresh();
        NotesActivity notes = GuideTestSupport.open(NotesActivity.class, GuideTestSupport.guideIntent(NotesActivity.class));
        notes.findViewById(R.id.add).performClick();

        Intent edit = GuideTestSupport.nextStarted();
        EditDetailsNoteActivity editor = GuideTestSupport.open(EditDetailsNoteActivity.class, edit);
        ((EditText) editor.findViewById(R.id.editText)).setText("Visit booth 12");
        // Saving goes straight through the options-menu handler, as a toolbar tap would.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_button));

        List<Note> saved = NotesFragment.loadNotes(notes, GuideTestSupport.GUIDE_ID);
        assertEquals(1, saved.size());
        assertEquals("Visit booth 12", saved.get(0).getContent());
        // The notes screen is opened again so its list is built from what was saved.
        notes = GuideTestSupport.open(NotesActivity.class, GuideTestSupport.guideIntent(NotesActivity.class));
        assertEquals(1, ((ListView) notes.findViewById(R.id.listView)).getAdapter().getCount());

        ((ListView) notes.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        editor = GuideTestSupport.open(EditDetailsNoteActivity.class, GuideTestSupport.nextStarted());
        assertEquals("Visit booth 12", ((EditText) editor.findViewById(R.id.editText)).getText().toString());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // Delete asks for confirmation, and the dialog's positive button confirms it. settle()
        // lets the deletion finish before the store is checked again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        GuideTestSupport.settle();
        assertTrue(NotesFragment.loadNotes(notes, GuideTestSupport.GUIDE_ID).isEmpty());

        // The guide allows notes, so a session's details offer one for the session.
        EventActivity session = GuideTestSupport.open(EventActivity.class, EventActivity.getIntent(notes, GuideTestSupport.GUIDE_ID, 1));
        assertTrue(shadowOf(session).clickMenuItem(R.id.note));
        // The editor must be started for session 1, carrying the id as the string extra "id".
        assertEquals("1", GuideTestSupport.nextStarted(EditDetailsNoteActivity.class).getStringExtra("id"));
    }
}
