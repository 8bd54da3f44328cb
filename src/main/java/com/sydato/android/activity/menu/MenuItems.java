/*
 * Adapts menu descriptors to the MenuDelegate callbacks of an observable activity. Each descriptor
 * is wrapped in a DescriptorDelegate, which adds its entry when the options menu is built and runs
 * its action when that entry is chosen. The Adder form takes the order from argument position, so
 * add(a, b).to(observable) gives a order 0 and b order 1. Context menu callbacks are ignored.
 */
package com.sydato.android.activity.menu;

import android.view.ContextMenu;
import android.view.Menu;

/**
 * Puts {@link MenuItemDescriptor}s into an activity's options menu.
 */
public class MenuItems {

    /**
     * Registers the descriptor's entry at the given order.
     */
    public static void add(MenuDelegate.Observable observable, MenuItemDescriptor descriptor,
            int order) {
        observable.register(new DescriptorDelegate(descriptor, order));
    }

    /**
     * Collects entries that {@link Adder#to} registers in the given order.
     */
    public static Adder add(MenuItemDescriptor... descriptors) {
        return new Adder(descriptors);
    }

    public static class Adder {
        private final MenuItemDescriptor[] descriptors;

        private Adder(MenuItemDescriptor[] descriptors) {
            this.descriptors = descriptors;
        }

        public void to(MenuDelegate.Observable observable) {
            // The index becomes the menu order, so entries keep the order in which they were
            // passed.
            for (int i = 0; i < descriptors.length; i++) {
                add(observable, descriptors[i], i);
            }
        }
    }

    private static class DescriptorDelegate implements MenuDelegate {
        private final MenuItemDescriptor descriptor;
        private final int order;
        /**
         * Id of the entry as last added to the menu; 0 while it is not shown.
         */
        private int shownId;

        DescriptorDelegate(MenuItemDescriptor descriptor, int order) {
            this.descriptor = descriptor;
            this.order = order;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu) {
            MenuItem item = descriptor.getMenuItem();
            // Recorded on every build so that selection matches only the entry now on screen; a
            // null item resets it to 0, which turns matching off.
            shownId = item == null ? 0 : item.id;
            if (item != null) {
                item.addTo(menu, order);
            }
        }

        @Override
        public boolean onOptionsItemSelected(android.view.MenuItem item) {
            // 0 means no entry is shown, so an entry whose id is 0 never runs its action.
            if (shownId != 0 && item.getItemId() == shownId) {
                descriptor.action();
                return true;
            }
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu) {
        }

        @Override
        public void onContextItemSelected(android.view.MenuItem item) {
        }
    }
}
