/*
 * Builds the details screen for a guide, a session or a point of interest. getContext loads the
 * guide and, when an item id is given, the matching event or POI from the guide's DAO session,
 * then picks the DetailsContext subclass. inflate wraps the inflater with that context and filters
 * the layout's elements by the context's type before inflating. addShareButton adds a share menu
 * item for module details views when the downloaded guide's summary permits sharing.
 */
package com.sydato.android.app.activity.guide.details;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.Filter;
import com.sydato.android.activity.LayoutInterceptor;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.guide.details.guide.GuideDetailsContext;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsContext;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.GuideSet;

public class DetailsLayout {
    /**
     * Convenience path that resolves the DetailsContext from the type and ids, then inflates the
     * default details layout.
     */
    public static View inflate(Context wrappedContext, LayoutInflater inflater, ViewGroup root, int type, long guideId, long itemId) {
        return inflate(getContext(wrappedContext, type, guideId, itemId), inflater, root);
    }

    public static View inflate(DetailsContext context, LayoutInflater inflater, ViewGroup root) {
        return inflate(context, inflater, root, R.layout.view_details);
    }

    public static View inflate(DetailsContext context, LayoutInflater inflater, ViewGroup root, int resource) {
        String type = context.getType();
        // Views in the details layout cast their Context to DetailsContext, so inflation must go
        // through the inflater returned by context.wrap.
        inflater = context.wrap(inflater);
        // TypeFilter decides for each element whether it is inflated, keyed on the context's type
        // string.
        LayoutInterceptor.apply(inflater, new TypeFilter(type));
        // attachToRoot is false, so the caller must add the returned view to root itself.
        return inflater.inflate(resource, root, false);
    }

    /**
     * Type 1 means a session (GuideEvent) and type 2 a POI. Any other type, an itemId of 0, or an
     * item id with no matching row falls back to a GuideDetailsContext for the whole guide.
     * Example: type 2 with itemId 5 and no POI 5 in the guide's database gives a guide context.
     */
    public static DetailsContext getContext(Context context, int type, long guideId, long itemId) {
        final DetailsContext detailsContext;
        final Guide guide = Persistence.GUIDE_SESSION.get(guideId).getGuideDao().load(guideId);
        if (itemId != 0) {
            final DaoSession daoSession = Persistence.GUIDE_SESSION.get(guideId);
            if (type == 1) {
                final GuideEvent session = daoSession.getGuideEventDao().load(itemId);
                if (session != null) {
                    detailsContext = new SessionDetailsContext(context, guide, session);
                } else {
                    detailsContext = new GuideDetailsContext(context, guide);
                }
            } else if (type == 2) {
                final GuidePoi poi = daoSession.getGuidePoiDao().load(itemId);
                if (poi != null) {
                    detailsContext = new PoiDetailsContext(context, guide, poi);
                } else {
                    detailsContext = new GuideDetailsContext(context, guide);
                }
            } else {
                detailsContext = new GuideDetailsContext(context, guide);
            }
        } else {
            detailsContext = new GuideDetailsContext(context, guide);
        }
        return detailsContext;
    }

    public static void addShareButton(Activity activity, View view, long guideId, MenuDelegate.Observable observable, int order) {

        final Context viewContext = view.getContext();
        // Only module details views get a share item; for any other context nothing is added.
        if (viewContext instanceof ModuleDetailsContext) {
            ModuleDetailsContext context = (ModuleDetailsContext)viewContext;

            final Guide guide = Persistence.GUIDE_SESSION.get(guideId).getGuideDao().load(guideId);

            // Sharing is allowed per downloaded guide by its summary flag; when the flag is off,
            // no menu item is added.
            if (!GuideSet.get().getDownloadedWithId(guide.getId().intValue()).getSummary().sharing) {
                return;
            }

            ShareDetailsMenuItem share = new ShareDetailsMenuItem(activity, guide, context.module);
            MenuItems.add(observable, share, order);
        }
    }

    /**
     * Keeps a layout element when its "type" attribute is absent or equals the context type, and
     * drops it when its "exclude" attribute equals that type. Example with type "poi": type="poi"
     * is kept, type="session" is dropped, exclude="poi" is dropped, and an element with neither
     * attribute is kept.
     */
    private static class TypeFilter implements Filter {
        private final String type;
        @Override
        public boolean allow(String name, Context context, AttributeSet attrs) {
            // Attributes are read with no namespace, so the layout XML writes them as plain type
            // and exclude.
            final String typeConstraint = attrs.getAttributeValue(null, "type");
            final String exclude = attrs.getAttributeValue(null, "exclude");
            return (typeConstraint == null || type.equals(typeConstraint)) && (exclude == null || !type.equals(exclude));
        }
        private TypeFilter(String type) {
            this.type = type;
        }
    }
}
