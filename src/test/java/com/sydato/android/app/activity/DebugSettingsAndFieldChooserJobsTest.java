/*
 * Opens the server-settings screen and the card-field chooser straight from their intents through
 * GuideTestSupport and taps their ListView rows by visible text. It then checks what each screen
 * leaves behind: the stored host settings for the first, the result code and result intent for the
 * second. closeShown runs after every test so that shown screens do not carry over.
 */
package com.sydato.android.app.activity;

import static com.sydato.android.GuideTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.activity.settings.SettingsActivity;
import com.sydato.android.app.fragment.ChooseFieldFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The debug server-environment screen (its entry row is hidden in release, so it is started
 * through its class) and the legacy card-field chooser (no caller in the tree).
 */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsAndFieldChooserJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        GuideTestSupport.closeShown();
    }

    @Test
    public void choosingBetaPointsTheAppAtTheBetaHosts() throws Exception {
        Activity screen = GuideTestSupport.openShown(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        // Tapping the row labelled BETA must finish the screen and store the beta hosts.
        shadowOf(find(screen.getWindow().getDecorView(), ListView.class)).clickFirstItemContainingText(app.getString(R.string.BETA));
        assertTrue(screen.isFinishing());
        // Index 1 ties the BETA choice to the second entry of both api_host_values and
        // media_host_values, so reordering either array breaks these checks.
        assertEquals(app.getResources().getStringArray(R.array.api_host_values)[1], Settings.getAPIHost(app));
        assertEquals(app.getResources().getStringArray(R.array.media_host_values)[1], Settings.getStaticHost(app));
    }

    @Test
    public void chosenFieldIsReturnedAndUsedOnesAreNotOffered() throws Exception {
        // "email" is passed as already used, so the chooser must leave its row out.
        Intent intent = new Intent(app, ChooseFieldActivity.class).putStringArrayListExtra(
                ChooseFieldFragment.EXTRA_USED_FIELDS, new ArrayList<>(Arrays.asList("email")));
        Activity chooser = GuideTestSupport.openShown(ChooseFieldActivity.class, intent);
        ListView list = find(chooser.getWindow().getDecorView(), ListView.class);
        // -1 means no row contains the EMAIL label text.
        assertEquals(-1, shadowOf(list).findIndexOfItemContainingText(app.getString(R.string.EMAIL)));
        shadowOf(list).clickFirstItemContainingText(app.getString(R.string.WEBSITE));
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result carries the field key "website", not the WEBSITE label shown on the row.
        assertEquals("website", shadowOf(chooser).getResultIntent().getStringExtra(ChooseFieldFragment.EXTRA_FIELD));
    }
}
