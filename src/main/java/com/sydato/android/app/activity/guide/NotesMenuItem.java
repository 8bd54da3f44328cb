/*
 * Menu entry that opens the note editor for the point of interest or event shown on a details
 * screen. addIfHasNotes adds it only when the downloaded guide allows notes, the view's context is
 * a ModuleDetailsContext, and that context's type is "poi" or "event". The type is converted to
 * its integer code and the item is placed at the given order.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.activity.menu.MenuItemDescriptor;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.EditDetailsNoteActivity;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.util.Constants;
import com.sydato.android.util.GuideSet;

public class NotesMenuItem implements MenuItemDescriptor {
	/**
	 * Static, so all instances share one value: each qualifying addIfHasNotes call overwrites it,
	 * and getMenuItem reads whatever value is current.
	 */
	private static int iconId;
	
	public static void addIfHasNotes(Activity activity, View view, long guideId, MenuDelegate.Observable menuObservable, int order, int iconId) {
		boolean hasNotes = GuideSet.get().getDownloadedWithId((int) guideId).getSummary().allowNotes;

		if (hasNotes) {
			Context context = view.getContext();

			if (context instanceof ModuleDetailsContext) {
				ModuleDetailsContext detailsContext = (ModuleDetailsContext) context;

				String type = detailsContext.getType();

				if (type.equals("poi") || type.equals("event")) {
					int intType = Constants.stringToIntType(type);
					MenuItems.add(menuObservable, new NotesMenuItem(activity, guideId, intType, detailsContext.getId()), order);
					NotesMenuItem.iconId = iconId;
				}
			}
		}
	}
	
    private final long guideId;
    private final int type;
    private final long id;
    private final Activity activity;


    public NotesMenuItem(Activity activity, long guideId, int type, long id) {
        this.activity = activity;
        this.guideId = guideId;
        this.type = type;
        this.id = id;
    }

    @Override public MenuItem getMenuItem() {
        return new MenuItem(R.id.note, R.string.NOTES, iconId, 2, true);
    }

    @Override public void action() {
        // The item id goes to the editor as a string, and the guide id is narrowed to int.
        EditDetailsNoteActivity.start(activity, type, String.valueOf(id), (int) guideId);
    }
}
