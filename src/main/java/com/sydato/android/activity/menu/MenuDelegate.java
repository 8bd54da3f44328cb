/*
 * Defines four menu callbacks and a composite, Observable, that keeps delegates in a set and
 * passes each callback to them in turn. Only options item selection stops early; the other three
 * callbacks always reach every delegate.
 */
package com.sydato.android.activity.menu;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Options and context menu callbacks an activity forwards to helpers.
 */
public interface MenuDelegate {

    void onCreateOptionsMenu(Menu menu);

    /**
     * @return true when the selection was handled
     */
    boolean onOptionsItemSelected(MenuItem item);

    void onCreateContextMenu(ContextMenu menu);

    void onContextItemSelected(MenuItem item);

    /**
     * Fans each callback out to every registered delegate, in registration order.
     */
    class Observable implements MenuDelegate {

        /**
         * LinkedHashSet keeps registration order and ignores a second register of the same
         * delegate; registering or unregistering from inside a callback while a loop iterates
         * throws ConcurrentModificationException.
         */
        protected final Set<MenuDelegate> delegates = new LinkedHashSet<>();

        public void register(MenuDelegate delegate) {
            delegates.add(delegate);
        }

        public void unregister(MenuDelegate delegate) {
            delegates.remove(delegate);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu) {
            for (MenuDelegate delegate : delegates) {
                delegate.onCreateOptionsMenu(menu);
            }
        }

        /**
         * Stops at the first delegate that handles the selection.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            for (MenuDelegate delegate : delegates) {
                if (delegate.onOptionsItemSelected(item)) {
                    return true;
                }
            }
            // Also false when no delegate is registered.
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu) {
            for (MenuDelegate delegate : delegates) {
                delegate.onCreateContextMenu(menu);
            }
        }

        @Override
        public void onContextItemSelected(MenuItem item) {
            // Every delegate sees the item, since this callback has no return value to signal it
            // was handled.
            for (MenuDelegate delegate : delegates) {
                delegate.onContextItemSelected(item);
            }
        }
    }
}
