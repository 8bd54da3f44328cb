/*
 * Shows a guide's menu as a stack of folder views inside a frame, sliding a newly inflated view in
 * and the old one out when the user enters a folder or goes back up. The current folder lives in a
 * MenuItemsPersistence looked up by the hosting ContainerActivity's guide id, and enterFolder and
 * upToFolder write it there before building the new view. getFolderView inflates either the root
 * layout (id 0) or a folder layout with a back button, and repoints menuItemsView at the list it
 * just built, so refreshItems acts on the most recently built view. Item clicks are relayed to an
 * outside ItemListener; folder and back clicks are handled here.
 */
package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;

public class MenuView extends FrameLayout {

    private MenuItemsPersistence menuItemsPersistence;
    private LayoutInflater inflater;
    private MenuItemsView menuItemsView;
    private MenuItemsView.ItemListener itemListener;

    /**
     * Moves to the parent of the current folder when there is one; returns false when there is no
     * current folder or its parent id is null, so the caller knows nothing changed.
     */
    public boolean up() {
        GuideMenuItem currentFolder = menuItemsPersistence.getCurrentFolder();
        // A null current folder means the root is showing, which has no parent.
        Integer newFolder = currentFolder == null ? null : currentFolder.getParentId();
        if (newFolder != null) {
            upToFolder(newFolder);
            return true;
        } else {
            return false;
        }
    }

    /**
     * menuItemsView is only set once getFolderView has run, so this is a no-op before the first
     * view exists.
     */
    public void refreshItems() {
        if (menuItemsView != null) {
            menuItemsView.refresh();
        }
    }

    /**
     * Brings the display in line with the persisted folder. If the list already shows that folder
     * it only refreshes; otherwise it replaces the first child with a new view, without animation.
     * Example: persistence says folder 7 while the list shows 0, so the root view is removed and
     * folder 7's view is added.
     */
    public void refreshFolder() {
        long currentFolderId = getCurrentFolderId();
        // The comparison has to happen before getFolderView, which reassigns menuItemsView to the
        // new list.
        if (menuItemsView.getFolderId() == currentFolderId) {
            refreshItems();
        } else {
            View viewIn = getFolderView(currentFolderId);
            View viewOut = getChildAt(0);
            if (viewOut != null) {
                removeView(viewOut);
            }
            addView(viewIn);
        }
    }

    /**
     * Attached to the back button of every non-root folder layout.
     */
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            up();
        }
    };

    private final MenuItemsView.FolderListener folderListener = new MenuItemsView.FolderListener() {
        @Override
        public void onFolderClicked(long itemId) {
            enterFolder(itemId);
        }
    };

    /**
     * A fixed wrapper is given to each MenuItemsView, so the outer listener can be replaced or
     * left null at any time without touching the lists.
     */
    private final MenuItemsView.ItemListener internalItemListener = new MenuItemsView.ItemListener() {
        @Override
        public void onItemClicked(long itemId) {
            if (itemListener != null) {
                itemListener.onItemClicked(itemId);
            }
        }
    };

    /**
     * Persists the target folder, then slides the topmost child out to the left while the new view
     * slides in from the right.
     */
    public void enterFolder(long itemId) {
        menuItemsPersistence.setCurrentFolder(itemId);

        View viewIn = getFolderView(itemId);
        // The outgoing view is fetched before animateIn adds the new one; afterwards the last
        // child would be the incoming view itself.
        View viewOut = getChildAt(getChildCount() - 1);
        animateOut(viewOut, true);
        animateIn(viewIn, true);
    }

    public void setItemListener(MenuItemsView.ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Both constructors run init, so the context must be a ContainerActivity or the cast there
     * fails.
     */
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Adds the view for the persisted folder once inflation is complete; init has already set up
     * the persistence and inflater it needs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setInitialView();
    }

    /**
     * Mirror of enterFolder: the new view comes in from the left and the old one leaves to the
     * right.
     */
    private void upToFolder(long itemId) {
        menuItemsPersistence.setCurrentFolder(itemId);

        View viewIn = getFolderView(itemId);
        View viewOut = getChildAt(getChildCount() - 1);
        animateIn(viewIn, false);
        animateOut(viewOut, false);
    }

    /**
     * Adds the view, then slides it from one frame width away to 0. Example: width 480 and
     * forward, so it starts at 480 and ends at 0.
     */
    private void animateIn(View view, boolean forward) {
        addView(view);

        final int dir = forward ? 1 : -1;

        // Uses the measured width, so before the first measure the distance is 0 and no slide is
        // visible.
        ObjectAnimator.ofFloat(view, "translationX", dir * getMeasuredWidth(), 0).start();
    }

    private void animateOut(View view, boolean forward) {
        final int dir = forward ? -1 : 1;

        // The view stays attached for the whole animation, so for a moment both views overlap;
        // OutListener detaches it at the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, dir * getMeasuredWidth());
        animator.addListener(new OutListener(view));
        animator.start();
    }

    private void setInitialView() {
        View view = getCurrentView();
        addView(view);
    }

    private View getCurrentView() {
        long itemId = getCurrentFolderId();
        return getFolderView(itemId);
    }

    /**
     * Returns 0 for the root, which getFolderView maps to the initial layout.
     */
    private long getCurrentFolderId() {
        GuideMenuItem folder = menuItemsPersistence.getCurrentFolder();
        return folder == null ? 0 : folder.getId().longValue();
    }

    /**
     * Both layouts must contain a MenuItemsView with id menu, and the folder layout a back view.
     * As a side effect, menuItemsView now points at the returned view's list.
     */
    private View getFolderView(long id) {
        View view;
        if (id == 0) {
            view = inflater.inflate(R.layout.activity_container_menuview_initial, this, false);
        } else {
            view = inflater.inflate(R.layout.activity_container_menuview_folder, this, false);

            View backView = view.findViewById(R.id.back);
            backView.setOnClickListener(backListener);
        }

        menuItemsView = (MenuItemsView) view.findViewById(R.id.menu);
        menuItemsView.setFolderListener(folderListener);
        menuItemsView.setItemListener(internalItemListener);

        return view;
    }

    /**
     * The persistence instance is keyed by the activity's guide id, so each guide keeps its own
     * current folder.
     */
    private void init(Context context) {
        ContainerActivity activity = (ContainerActivity) context;
        long guideId = activity.guideId;

        inflater = LayoutInflater.from(context);
        menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
    }

    /**
     * Detaches the animated view from its parent when the slide ends. It holds only a weak
     * reference, so a view dropped elsewhere is not kept alive by the animator.
     */
    private static class OutListener implements Animator.AnimatorListener {
        private final WeakReference<View> viewRef;

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            View view = viewRef.get();
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        private OutListener(View view) {
            viewRef = new WeakReference<View>(view);
        }
    }

}
