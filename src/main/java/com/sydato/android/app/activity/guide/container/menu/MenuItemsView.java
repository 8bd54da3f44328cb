/*
 * Lists the menu items of the guide's current drawer folder as clickable rows and marks the
 * current item as selected. All menu state comes from the guide's MenuItemsPersistence, with the
 * guide id taken from the hosting ContainerActivity. The folder id is captured once at
 * construction, while refresh rebuilds the rows from whatever the persistence holds at that
 * moment. Clicks are split by purpose: folders go to the FolderListener and everything else to the
 * ItemListener.
 */
package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The rows of one drawer menu page: the items of the folder that is current when the page is
 * built. Folder rows open the folder; other rows are reported as item clicks. The current item
 * shows as selected.
 */
public class MenuItemsView extends LinearLayout {

    public interface FolderListener {
        void onFolderClicked(long itemId);
    }

    public interface ItemListener {
        void onItemClicked(long itemId);
    }

    private final long guideId;
    private final MenuItemsPersistence menuItemsPersistence;
    private final LayoutInflater inflater;
    /**
     * Fixed when the view is built, so the page keeps the id it started with even after the
     * current folder changes.
     */
    private final long folderId;
    private FolderListener folderListener;
    private ItemListener itemListener;

    public MenuItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        guideId = ((ContainerActivity) context).guideId;
        menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
        inflater = LayoutInflater.from(context);
        final GuideMenuItem folder = menuItemsPersistence.getCurrentFolder();
        folderId = folder == null ? 0 : folder.getId();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rows are built once inflation is complete; refresh removes any children declared in XML.
        refresh();
    }

    /**
     * 0 for the top level.
     */
    public long getFolderId() {
        return folderId;
    }

    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Rebuilds the rows from the stored menu, so the selection follows the current item.
     */
    public void refresh() {
        // Old rows are removed first so repeated refreshes do not stack duplicates.
        removeAllViews();
        final GuideMenuItem current = menuItemsPersistence.getCurrentItem();
        // With no current item, currentId is 0, and a row is selected only if its own id is 0.
        final long currentId = current == null ? 0 : current.getId();
        // Looked up once per refresh and shared by every row's icon. It is null when the guide is
        // not downloaded, which hides all icons.
        final Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);

        for (final GuideMenuItem item : menuItemsPersistence.getCurrentItems()) {
            // The row is inflated detached and added at the end of the loop, after its text, icon,
            // selection and click handler are set.
            final View row = inflater.inflate(R.layout.item_container_menu, this, false);
            ((TextView) row.findViewById(R.id.name)).setText(item.getName());
            setIcon((ImageView) row.findViewById(R.id.icon), guide, item.getImage());
            row.setSelected(item.getId() == currentId);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClicked(item);
                }
            });
            addView(row);
        }
    }

    private void onRowClicked(GuideMenuItem item) {
        // A click with no listener set for its kind is ignored.
        if (isFolder(item)) {
            if (folderListener != null) {
                folderListener.onFolderClicked(item.getId());
            }
        } else if (itemListener != null) {
            itemListener.onItemClicked(item.getId());
        }
    }

    private static boolean isFolder(GuideMenuItem item) {
        // The check ignores case, so "folder" and "FOLDER" both open as folders; any other
        // purpose, or null, is treated as an item.
        return "Folder".equalsIgnoreCase(item.getPurpose());
    }

    private void setIcon(ImageView view, Guide guide, String image) {
        // An icon needs both a downloaded guide and an image name; if either is missing, the icon
        // is hidden.
        final File file = guide == null || TextUtils.isEmpty(image) ? null
                : Persistence.BUNDLE_PERSISTENCE.get(guideId).getImageAsFile(guide.getProductIdentifier(), image);
        if (file == null) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(file).into(view);
        }
    }
}
