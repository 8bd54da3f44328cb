/*
 * Base screen for one guide. It reads the guide from the intent extras, handles the Home, search
 * and "check for updates" actions, and shows update progress for that guide. onCreate builds the
 * Guide from GuideParams and only then registers with the default EventBus, because both event
 * handlers read the guide id; onDestroy unregisters. Each onResume attaches the update progress
 * bar and asks the updater for an implicit update, while the menu item triggers an explicit one.
 * When an update for this guide finishes, the progress bar is hidden and the activity relaunches
 * itself with the same intent.
 */
package com.sydato.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.messaging.GuideActivityUpdater;
import com.sydato.android.messaging.GuideUpdateFinished;
import com.sydato.android.messaging.GuideUpdateProgress;
import com.sydato.android.model.GuideParams;
import com.sydato.android.network.UpdateController;
import com.sydato.android.ui.view.UpdateProgressBar;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

public class GuideActivity extends ObservableActivity {

    private final UpdateProgressBar updateProgressBar = new UpdateProgressBar();
    private GuideActivityUpdater updater;
    private Guide guide;

    /**
     * Events carry a guide id, and matches filters out events for other guides, so only this
     * guide's progress is drawn.
     */
    public void onEventMainThread(GuideUpdateProgress event) {
        if (event.matches(guide.getGuideId())) {
            showUpdateProgress(event.progress, event.total);
        }
    }

    public void onEventMainThread(GuideUpdateFinished event) {
        if (event.matches(guide.getGuideId())) {
            hideUpdateProgress();
            // Relaunching reloads the screen so it shows the updated guide.
            restart();
        }
    }
    
    public Guide getGuide() {
        return guide;
    }
    
    public void restart() {
        Intent intent = getIntent();
        // The "RESTARTING" flag travels in the reused intent, so the new instance can tell a
        // restart from a fresh launch.
        intent.putExtra("RESTARTING", true);
        // Relaunch this activity without transition animations
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        // overridePendingTransition(0, 0) is called both before and after finish, so neither the
        // closing nor the reopening plays a transition.
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Order 100 places the item late in the menu, and SHOW_AS_ACTION_NEVER keeps it in the
        // overflow.
        MenuItem updateMenu = menu.add(Menu.NONE, R.id.update, 100, R.string.UPDATES_CHECK_FOR);
        MenuItemCompat.setShowAsAction(updateMenu, MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Go to main page.
                ContainerActivity.goHome(this, guide.getGuideId());
                handled = true;
                break;

            
            case R.id.update:
                handled = onUpdateClicked();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        
        return handled;
    }
    
    @Override 
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, SearchableActivity.class);
        // The product identifier scopes the search screen to this guide.
        intent.putExtra("prodIdent", guide.getProductIdentifier());
        startActivity(intent);
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GuideParams params = new GuideParams(getIntent().getExtras());
        this.guide = params.getGuide();

        updater = new GuideActivityUpdater(this, guide);
        
        // Registration must come after guide is set, since events can reach the handlers as soon
        // as the activity is registered.
        EventBus.getDefault().register(this);

        CrashlyticsUtil.setKeyGuideId(guide.getGuideId());
    }

    protected void onResume() {
        super.onResume();

        // This runs on every resume, so returning to the screen checks for updates again.
        UpdateController.setUpdateProgressBar(this, guide.getProductIdentifier());

        updater.updateImplicit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void showUpdateProgress(int progress, int total) {
        updateProgressBar.show(getWindow());
        updateProgressBar.setProgress(progress, total);
    }

    private void hideUpdateProgress() {
        updateProgressBar.hide();
    }

    private boolean onUpdateClicked() {
        updater.updateExplicit();
        return true;
    }
}
