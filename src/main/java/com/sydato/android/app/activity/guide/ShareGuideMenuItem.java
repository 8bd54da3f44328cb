/*
 * Share entry for a whole guide, shown only when the guide's options allow sharing. getShareable,
 * the hook ShareMenuItem defines, loads the guide record from the guide session's DAO at call
 * time. It wraps that record, with the activity's resources, in a GuideShareable.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.controller.Sharer;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideDao;
import com.sydato.android.model.GuideShareable;
import com.sydato.android.persistence.GuideOptionPersistence;
import com.sydato.android.persistence.Persistence;

public class ShareGuideMenuItem extends ShareMenuItem {

	private final Activity activity;
	private final GuideDao guideDao;
	private final GuideOptionPersistence guideOptionPersistence;
	private final long guideId;

	public ShareGuideMenuItem(Activity activity, long guideId) {
		super(activity);
		// The DAO and the option store are looked up once per item, from the stores keyed by
		// guideId.
		this.guideDao = Persistence.GUIDE_SESSION.get(guideId).getGuideDao();
		this.guideOptionPersistence = Persistence.GUIDE_OPTION_PERSISTENCE.get(guideId);

		this.activity = activity;
		this.guideId = guideId;
	}

	@Override public MenuItem getMenuItem() {
		return guideOptionPersistence.sharing() ? new MenuItem(R.id.share_guide, R.string.SHARE_GUIDE) : null;
	}

	@Override protected Sharer.Shareable getShareable() {
		Guide guide = guideDao.load(guideId);
		return new GuideShareable(activity.getResources(), guide);
	}
}
