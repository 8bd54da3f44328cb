/*
 * Shows app choices, each with a label, an icon sized to the device's launcher icon size, and a
 * second line that appears only when another choice has the same label. The constructor computes
 * the icon size and the set of repeated labels before handing the list to ResourceAdapter;
 * createRow builds the holder for each row and bindView fills it.
 */
package com.sydato.android.ui.adapter;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.DisplayResolveInfo;
import com.sydato.android.util.ApiLevel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapts app descriptions into views.
 */
public class ChooserAdapter extends ResourceAdapter<DisplayResolveInfo> {

    /** All descriptions that were given to constructor (view adapter is for those). */
    private final List<DisplayResolveInfo> info;
    private final PackageManager pm;
    private final int iconSize;
    /** Display labels shared by more than one app. */
    private final Set<CharSequence> duplicateNames;

    public ChooserAdapter(Context context, int layoutResourceId, List<DisplayResolveInfo> info) {
        super(layoutResourceId);
        this.info = info;
        this.pm = context.getPackageManager();
        this.iconSize = getLauncherLargeIconSize(context);
        // Must come after info is assigned, since getDuplicateNames reads it, and is done before
        // setItems is called.
        this.duplicateNames = getDuplicateNames();
        setItems(this.info);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getLauncherLargeIconSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)
                // API 11 and above
                ? am.getLauncherLargeIconSize()
                // API 10 and below
                : (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
    }

    private Set<CharSequence> getDuplicateNames() {
        Set<CharSequence> uniqueNames = new HashSet<CharSequence>();
        Set<CharSequence> duplicates = new HashSet<CharSequence>();
        for (DisplayResolveInfo dri : info) {
            CharSequence appName = dri.getDisplayLabel();
            // Set.add returns false for a label already seen, which marks it as repeated. Labels
            // Mail, Mail, Notes give {Mail}; a label seen three times is still stored once.
            boolean modified = uniqueNames.add(appName);
            if (!modified) duplicates.add(appName);
        }
        return duplicates;
    }

    @Override
    protected Object createRow(View item) {
        ViewHolder viewHolder = new ViewHolder(item);

        // Set icon size according to device settings.
        ViewGroup.LayoutParams lp = viewHolder.icon.getLayoutParams();
        // Width and height are both forced to iconSize on the existing layout params, so icons are
        // square whatever size the layout gives them.
        lp.width = lp.height = iconSize;

        return viewHolder;
    }

    @Override
    protected void bindView(Object tag, DisplayResolveInfo dri) {
        ViewHolder holder = (ViewHolder) tag;

        CharSequence appName = dri.getDisplayLabel();

        holder.text.setText(appName);

        // Only repeated labels show text2 with the extended info; others hide it with GONE so it
        // takes no space, which also clears a recycled row.
        if(duplicateNames.contains(appName)) {
            holder.text2.setVisibility(View.VISIBLE);
            holder.text2.setText(dri.getExtendedInfo());
        } else {
            holder.text2.setVisibility(View.GONE);
        }

        // The icon is loaded through the package manager on each bind, not cached.
        Drawable appIcon = dri.getResolveInfo().loadIcon(pm);
        holder.icon.setImageDrawable(appIcon);
    }

    private static class ViewHolder {
        public TextView text;
        public TextView text2;
        public ImageView icon;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
