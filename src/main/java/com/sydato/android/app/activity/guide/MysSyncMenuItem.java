/*
 * Menu entry for syncing the planner of one guide. It appears only when the guide's options enable
 * syncing, and its title and enabled state come from the stored setup state each time the menu is
 * built. On an ObservableActivity, change messages for that guide's key rebuild the menu while the
 * screen is resumed. Choosing the entry asks MysSyncer to sync.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.activity.menu.MenuItemDescriptor;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.controller.MysSyncer;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.persistence.GuideOptionPersistence;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.Persistence;

public class MysSyncMenuItem implements MenuItemDescriptor {
	private final MysSyncer mysSyncer;
	private final MysSessionState mysSessionState;
	private final GuideOptionPersistence guideOptionPersistence;

	public MysSyncMenuItem(Activity activity, long guideId) {
		this.mysSessionState = new MysSessionState(GuidebookApplication.INSTANCE);
		this.guideOptionPersistence = Persistence.GUIDE_OPTION_PERSISTENCE.get(guideId);
		this.mysSyncer = new MysSyncer(activity, guideId);
		// Without an ObservableActivity no listener is registered, so the item changes only when
		// the menu is rebuilt for some other reason.
		if (activity instanceof ObservableActivity) {
			rebuildMenuOnStateChange((ObservableActivity) activity, MysSessionState.makeChangeEventKey((int) guideId));
		}
	}

	/** While the screen is shown, each setup state change rebuilds its menu, so the item shows the new state. */
	private static void rebuildMenuOnStateChange(final ObservableActivity activity, final String key) {
		final BroadcastMessageManager messages = new BroadcastMessageManager(activity);
		final MessageListener rebuild = new MessageListener() {
			@Override public void onMessage() {
				activity.supportInvalidateOptionsMenu();
			}
		};
		activity.activityObservable.register(new ActivityDelegate.Observer() {
			// Listening only between resume and pause avoids rebuilding a hidden screen's menu;
			// the immediate invalidate picks up changes made while paused, when no listener was
			// registered.
			@Override public void onResume() {
				messages.registerListener(key, rebuild);
				activity.supportInvalidateOptionsMenu();
			}

			@Override public void onPause() {
				messages.unregisterListener(key, rebuild);
			}
		});
	}

	// Setup state: 2 ready to sync, 0 needs setup, 1 syncing, anything else still setting up
	private static int title(int setupState) {
		if (setupState == 2) {
			return R.string.SYNC_MY_PLANNER;
		} else if (setupState == 0) {
			return R.string.SETUP_SCHEDULE_SYNC;
		} else if (setupState == 1) {
			return R.string.MYS_SYNCING;
		} else {
			return R.string.SETTING_UP;
		}
	}

	private static boolean enabled(int setupState) {
		// For setupState 1 the entry reads MYS_SYNCING and is disabled; for 0 it reads
		// SETUP_SCHEDULE_SYNC and can be tapped.
		return setupState == 2 || setupState == 0;
	}

	@Override public MenuItem getMenuItem() {
		if (guideOptionPersistence.mysSyncing()) {
			final int setupState = mysSessionState.getSetupState();
			return new MenuItem(R.id.sync, title(setupState), 0, 0, enabled(setupState));
		} else {
			return null;
		}
	}

	@Override public void action() {
        mysSyncer.sync();
	}
}
