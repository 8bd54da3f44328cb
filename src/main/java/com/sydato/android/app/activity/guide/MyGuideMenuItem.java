/*
 * Menu entry that leaves the guide for the guide list. It is hidden in standalone builds, and
 * choosing it finishes the current screen and starts DiscoveryActivity.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.activity.menu.MenuItemDescriptor;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.controller.Build;

public class MyGuideMenuItem implements MenuItemDescriptor {
	private final Activity activity;

	public MyGuideMenuItem(Activity activity) {
		this.activity = activity;
	}

	@Override public MenuItem getMenuItem() {
		if (Build.isStandalone(activity)) {
			return null;
		} else {
			return new MenuItem(R.id.my_guides, R.string.GUIDE_SELECTOR_TITLE);
		}
	}

	@Override public void action() {
		activity.finish();
		DiscoveryActivity.start(activity);
	}
}
