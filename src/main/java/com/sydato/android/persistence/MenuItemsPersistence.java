/*
 * Tracks, for one guide, which menu folder and which item are selected. It combines menu items and
 * options from the guide database session with a GuideMenuState row in the app database session,
 * matched by guide id. getCurrentMenuState inserts a state pointing at the home item when none
 * exists, so even read methods such as getCurrentItems or getCurrentItem can write to the
 * database. The home item is the "Menu item Cards" item, else the item named by the
 * home_screen_menuitem option, else the "General Info" item. Root-level items have a null or empty
 * parent id, and a null or 0 folder id means the root.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.CurrentUserDao;
import com.sydato.android.DaoSession;
import com.sydato.android.GuideMenuState;
import com.sydato.android.GuideMenuStateDao;
import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.guide.GuideOption;
import com.sydato.android.guide.GuideOptionDao;
import com.sydato.android.util.IntentUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class MenuItemsPersistence {
    private final CurrentUserDao userDao;
    private final GuideMenuStateDao menuStateDao;
    private final GuideMenuItemDao menuItemDao;
    private final GuideOptionDao guideOptionDao;
    private final long guideId;
    /**
     * Prebuilt conditions that limit item and state queries to this guide id; they are reused by
     * the queries below.
     */
    private final WhereCondition menuItemForCurrentGuide;
    private final WhereCondition menuStateForCurrentGuide;
    /**
     * Matches on purpose only; callers pair it with menuItemForCurrentGuide to limit it to this
     * guide.
     */
    private final WhereCondition menuItemGeneralInfo = GuideMenuItemDao.Properties.Purpose
            .eq("General Info");

    public MenuItemsPersistence(DaoSession appSession, com.sydato.android.guide.DaoSession guideSession, long guideId) {
        this.userDao = appSession.getCurrentUserDao();
        this.menuStateDao = appSession.getGuideMenuStateDao();
        this.menuItemDao = guideSession.getGuideMenuItemDao();
        this.guideOptionDao = guideSession.getGuideOptionDao();
        this.guideId = guideId;
        menuItemForCurrentGuide = GuideMenuItemDao.Properties.GuideId.eq(guideId);
        menuStateForCurrentGuide = GuideMenuStateDao.Properties.GuideId.eq(guideId);
    }

    public List<GuideMenuItem> getCurrentItems() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        // With no folder selected, or folder id 0, this falls back to the root condition; results
        // are ordered by rank.
        WhereCondition inCurrentFolder = inCurrentFolder(queryBuilder);
        return queryBuilder.where(menuItemForCurrentGuide, inCurrentFolder)
                .orderAsc(GuideMenuItemDao.Properties.Rank).list();
    }

    public List<GuideMenuItem> getRootMenuItems() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        WhereCondition inRootFolder = inRootFolder(queryBuilder);
        return queryBuilder.where(menuItemForCurrentGuide, inRootFolder)
                .orderAsc(GuideMenuItemDao.Properties.Rank).list();
    }

    public GuideMenuItem getCurrentFolder() {
        Long currentFolderId = getCurrentFolderId();
        // The root is reported as null rather than as a loaded item.
        return isRootFolder(currentFolderId) ? null : menuItemDao.load(currentFolderId);
    }

    public void setCurrentFolder(Long folderId) {
        // getCurrentMenuState may already have inserted a home state; a new state is built only
        // when no home item exists, and insertOrReplace then stores either one. A null folderId
        // returns to the root.
        GuideMenuState menuState = getCurrentMenuState();
        if (menuState == null) {
            menuState = newCurrentMenuState();
        }
        menuState.setCurrentFolderId(folderId);
        menuStateDao.insertOrReplace(menuState);
    }

    public GuideMenuItem getCurrentItem() {
        GuideMenuItem currentItem;

        Long currentItemId = getCurrentItemId();
        // With no stored selection, the fallback order is the home item, then the lowest-ranked
        // root non-folder item, then the lowest-ranked root item. The choice is saved so later
        // calls load it directly; if all three are absent, null is returned and nothing is saved.
        if (currentItemId == null) {
            currentItem = getHomeMenuItem();
            if (currentItem == null) {
                currentItem = getFirstNonFolderMenuItem();
                if (currentItem == null) {
                    currentItem = getFirstMenuItem();
                }
                if (currentItem == null) {
                    return null;
                }
            }
            setCurrentItem(currentItem.getId());
        } else {
            // A stored id whose item no longer exists loads as null.
            currentItem = menuItemDao.load(currentItemId);
        }
        return currentItem;
    }

    public long getHomeId() {
        GuideMenuItem item = getHomeMenuItem();
        // 0 stands for "no home item"; previousItem relies on that value.
        return item != null ? item.getId() : 0;
    }

    public void setCurrentItem(Long itemId) {
        GuideMenuState menuState = getCurrentMenuState();
        if (menuState == null) {
            menuState = newCurrentMenuState();
        }
        Long currentItemId = menuState.getSelectedMenuItemId();
        // itemId must be non-null, since equals is called on it; the row is written only when the
        // selection actually changes.
        if (!itemId.equals(currentItemId)) {
            menuState.setSelectedMenuItemId(itemId);
            menuStateDao.insertOrReplace(menuState);
        }
    }

    /**
     * Jumps to the home item and its containing folder. It returns false when there is no home
     * item, no current selection, or the home item is already selected.
     */
    public boolean previousItem() {
        boolean moved = false;
        long homeId = getHomeId();
        if (homeId != 0) {
            Long currentItem = getCurrentItemId();
            if (currentItem != null && homeId != getCurrentItemId()) {
                GuideMenuItem item = getItem(homeId);
                if (item == null) {
                    moved = previousItem();
                } else {
                    Integer containingFolder = item.getParentId();
                    // The Integer parent id is widened to Long; a null parent selects the root.
                    setCurrentFolder(containingFolder == null ? null : containingFolder.longValue());
                    setCurrentItem(homeId);
                    moved = true;
                }
            }
        }

        return moved;
    }

    public GuideMenuItem getItem(Long id) {
        return menuItemDao.load(id);
    }

    public boolean isSelectable(Context context, GuideMenuItem item) {
        boolean canResolve;
        // Null items and items that open in the YouTube or Google+ apps are never selectable;
        // other items depend on whether FragmentResolver can resolve their URL.
        if (item == null
                || IntentUtils.shouldLaunchWithYoutubeApp(context, item)
                || IntentUtils.shouldLaunchWithGooglePlusApp(item)) {

            canResolve = false;
        } else {
            String uri = item.getUrl();
            canResolve = FragmentResolver.canResolve(uri, context);
        }
        return canResolve;
    }

    public void resetMenuItemState() {
        // Deleting the row clears both folder and item; the next access recreates a state pointing
        // at the home item through getCurrentMenuState.
        GuideMenuState menuState = menuStateDao.queryBuilder().where(menuStateForCurrentGuide)
                .limit(1).unique();
        if (menuState != null) {
            menuStateDao.delete(menuState);
        }
    }

    public GuideMenuItem getScheduleMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        // Unlike the folder queries, this purpose lookup adds no current-guide condition and
        // returns the first match in query order.
        List<GuideMenuItem> scheduleFeed = queryBuilder.where(GuideMenuItemDao.Properties.Purpose
                .eq("Schedule")).list();
        return scheduleFeed.isEmpty() ? null : scheduleFeed.get(0);
    }

    public GuideMenuItem getMyScheduleMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        List<GuideMenuItem> myScheduleFeed = queryBuilder.where(GuideMenuItemDao.Properties.Purpose
                .eq("My Schedule")).list();
        return myScheduleFeed.isEmpty() ? null : myScheduleFeed.get(0);
    }

    public GuideMenuItem getMessagesMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        List<GuideMenuItem> messagesTab = queryBuilder.where(GuideMenuItemDao.Properties.Purpose.
                eq("Chat")).list();
        return messagesTab.isEmpty() ? null : messagesTab.get(0);
    }

    private GuideMenuItem getMenuItemCardMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        List<GuideMenuItem> tourFeed = queryBuilder.where(GuideMenuItemDao.Properties.Purpose.
                eq("Menu item Cards")).list();
        return tourFeed.isEmpty() ? null : tourFeed.get(0);
    }

    private WhereCondition inCurrentFolder(QueryBuilder<GuideMenuItem> queryBuilder) {
        Long currentFolder = getCurrentFolderId();
        return isRootFolder(currentFolder) ? inRootFolder(queryBuilder)
                : GuideMenuItemDao.Properties.ParentId.eq(currentFolder);
    }

    private WhereCondition inRootFolder(QueryBuilder<GuideMenuItem> queryBuilder) {
        // Treats both a NULL and an empty-string parent id as root level.
        return queryBuilder.or(GuideMenuItemDao.Properties.ParentId.isNull(),
                GuideMenuItemDao.Properties.ParentId.eq(""));
    }

    private WhereCondition isNonFolderType() {
        // In SQL a NULL purpose does not satisfy "<>", so items without a purpose are excluded
        // along with folders.
        return GuideMenuItemDao.Properties.Purpose
                .notEq("Folder");
    }

    private Long getCurrentFolderId() {
        GuideMenuState menuState = getCurrentMenuState();
        return menuState == null ? null : menuState.getCurrentFolderId();
    }

    private Long getCurrentItemId() {
        GuideMenuState menuState = getCurrentMenuState();
        return menuState == null ? null : menuState.getSelectedMenuItemId();
    }

    private GuideMenuState getCurrentMenuState() {
        // Inserts a home-pointing state when none exists. If there is no home item it returns null
        // and inserts nothing, and the setters then build a state with newCurrentMenuState.
        GuideMenuState menuState = menuStateDao.queryBuilder().where(menuStateForCurrentGuide)
                .limit(1).unique();
        if (menuState == null) {
            menuState = newHomeMenuState();
            if (menuState != null) {
                menuStateDao.insert(menuState);
            }
        }
        return menuState;
    }

    private GuideMenuState newHomeMenuState() {
        GuideMenuItem homeMenuItem;
        GuideMenuState menuState;
        homeMenuItem = getHomeMenuItem();
        if (homeMenuItem == null) {
            menuState = null;
        } else {
            menuState = newCurrentMenuState();
            menuState.setSelectedMenuItemId(homeMenuItem.getId());
        }
        return menuState;
    }

    private GuideMenuState newCurrentMenuState() {
        GuideMenuState menuState;
        menuState = new GuideMenuState();
        // The user id is set only when a CurrentUser row exists; otherwise the state keeps no
        // user.
        menuState.setGuideId((int) guideId);
        CurrentUser user = userDao.queryBuilder().unique();
        if (user != null) {
            menuState.setUserId(user.getId());
        }
        return menuState;
    }

    private GuideMenuItem getFirstNonFolderMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        // Ordering by rank with limit 1 picks the lowest-ranked root item that is not a folder.
        List<GuideMenuItem> list = queryBuilder.where(menuItemForCurrentGuide,
                inRootFolder(queryBuilder), isNonFolderType()).orderAsc(
                GuideMenuItemDao.Properties.Rank).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    private GuideMenuItem getFirstMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        List<GuideMenuItem> list = queryBuilder.where(menuItemForCurrentGuide,
                inRootFolder(queryBuilder)).orderAsc(GuideMenuItemDao.Properties.Rank).limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    private boolean isRootFolder(Long folderId) {
        // Both null and 0 mean the root; for example, a stored folder id of 0 lists the parentless
        // items.
        return folderId == null || folderId == 0;
    }

    private GuideMenuItem getHomeMenuItem() {
        GuideMenuItem homeMenuItem;
        homeMenuItem = getMenuItemCardMenuItem();
        Object option;
        if (homeMenuItem == null) {
            option = guideOptionDao.queryBuilder().where(
                    GuideOptionDao.Properties.Key.eq("home_screen_menuitem")).unique();
            // The option's value is used as the item id. If it names no item of this guide the
            // result is null, with no fallback to "General Info", which is used only when the
            // option row is missing.
            if (option != null && option instanceof GuideOption) {
                homeMenuItem = menuItemDao.queryBuilder().where(menuItemForCurrentGuide,
                        GuideMenuItemDao.Properties.Id.eq(((GuideOption) option).getValue())).
                        limit(1).unique();
            } else {
                homeMenuItem = menuItemDao.queryBuilder().where(menuItemForCurrentGuide,
                        menuItemGeneralInfo).limit(1).unique();
            }
        }

        return homeMenuItem;
    }
}
