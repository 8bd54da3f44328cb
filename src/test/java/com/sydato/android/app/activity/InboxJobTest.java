/*
 * Drives the inbox against a freshly installed guide. It opens the inbox and checks that the grid
 * holds two messages, then clicks the first one and follows the started intent into the message
 * screen. Finally it reads that message back from the app database to confirm the click stored it
 * as read.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.sydato.android.Message;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.persistence.GuidebookDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbox lists the server's messages, and opening one marks it read. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobTest {

    @Test
    public void inboxListsMessagesAndMarksOneRead() throws Exception {
        GuideTestSupport.installGuideAfresh();
        InboxActivity inbox = GuideTestSupport.open(InboxActivity.class,
                GuideTestSupport.guideIntent(InboxActivity.class).putExtra("i", "1"));
        GridView grid = (GridView) inbox.findViewById(R.id.message_grid);
        assertEquals(2, grid.getAdapter().getCount());

        // performItemClick takes a row view, a position and an id, so row 0's own view and id make
        // this look like a tap on the first message.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        MessageActivity message = GuideTestSupport.open(MessageActivity.class, GuideTestSupport.nextStarted());
        assertEquals("Room change", ((TextView) message.findViewById(R.id.title)).getText().toString());
        // A new database session loads the stored row by the first item's id, so the read flag is
        // checked in storage rather than on the screen.
        Message read = new GuidebookDatabase(message).newAppSession().getMessageDao().load(grid.getAdapter().getItemId(0));
        assertTrue(read.getHasRead());
    }
}
