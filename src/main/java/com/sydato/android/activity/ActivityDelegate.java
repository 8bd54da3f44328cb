/*
 * Defines the activity callbacks that can be handed to listeners outside the activity, plus two
 * ready implementations. Observable fans each call out to every registered delegate. For the three
 * boolean callbacks it stops at the first delegate that returns true and reports whether any did,
 * so the caller can skip its own default handling. Observer supplies empty bodies and false
 * returns, so a listener overrides only what it needs and never claims an event by default.
 * Observable itself implements the interface, so one Observable can be registered inside another.
 */
package com.sydato.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public interface ActivityDelegate {

    void onCreate(Bundle savedInstanceState);

    void onPostCreate(Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onStop();

    void onStart();

    void onDestroy();

    /**
     * Return true to claim the event; Observable then stops asking the remaining delegates.
     */
    boolean onBackPressed();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    boolean onSearchRequested();

    void onSaveInstanceState(Bundle savedInstanceState);

    void onLowMemory();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    class Observable implements ActivityDelegate {

        /**
         * A HashSet, so registering the same delegate twice keeps one entry (by equals and
         * hashCode), and iteration order is unspecified rather than registration order. Its
         * iterators are fail-fast: registering or unregistering from inside a dispatched callback
         * throws ConcurrentModificationException.
         */
        protected final Set<ActivityDelegate> observers = new HashSet<>();

        public void register(ActivityDelegate observer) {
            observers.add(observer);
        }

        /**
         * Removing a delegate that was never registered does nothing.
         */
        public void unregister(ActivityDelegate observer) {
            observers.remove(observer);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            for (ActivityDelegate observer : observers) {
                observer.onCreate(savedInstanceState);
            }
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            for (ActivityDelegate observer : observers) {
                observer.onPostCreate(savedInstanceState);
            }
        }

        @Override
        public void onPause() {
            for (ActivityDelegate observer : observers) {
                observer.onPause();
            }
        }

        @Override
        public void onResume() {
            for (ActivityDelegate observer : observers) {
                observer.onResume();
            }
        }

        @Override
        public void onStop() {
            for (ActivityDelegate observer : observers) {
                observer.onStop();
            }
        }

        @Override
        public void onStart() {
            for (ActivityDelegate observer : observers) {
                observer.onStart();
            }
        }

        @Override
        public void onDestroy() {
            for (ActivityDelegate observer : observers) {
                observer.onDestroy();
            }
        }

        /**
         * Short-circuits. With delegates A and B, if the one reached first returns true, the other
         * is never called and true is returned. With no delegates, or none returning true, the
         * result is false.
         */
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            for (ActivityDelegate observer : observers) {
                if (observer.onActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onBackPressed() {
            for (ActivityDelegate observer : observers) {
                if (observer.onBackPressed()) {
                    return true;
                }
            }
            return false;
        }
        @Override
        public void onConfigurationChanged(Configuration newConfiguration) {
            for (ActivityDelegate observer : observers) {
                observer.onConfigurationChanged(newConfiguration);
            }
        }

        @Override
        public boolean onSearchRequested() {
            for (ActivityDelegate observer : observers) {
                if (observer.onSearchRequested()) {
                    return true;
                }
            }
            return false;
        }
        @Override
        public void onSaveInstanceState(Bundle outState) {
            for (ActivityDelegate observer : observers) {
                observer.onSaveInstanceState(outState);
            }
        }

        @Override
        public void onLowMemory() {
            for (ActivityDelegate observer : observers) {
                observer.onLowMemory();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
            for (ActivityDelegate observer : observers) {
                observer.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Null-object base: void callbacks do nothing and the three boolean callbacks return false. A
     * subclass that does not override them therefore never stops an Observable dispatch or the
     * activity's default handling.
     */
    class Observer implements ActivityDelegate {

        @Override
        public void onCreate(Bundle savedInstanceState) {}

        @Override
        public void onPostCreate(Bundle savedInstanceState) {}

        @Override
        public void onResume() {}

        @Override
        public void onStop() {}

        @Override
        public void onStart() {}

        @Override
        public void onPause() {}

        @Override
        public void onDestroy() {}

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfiguration) {}

        @Override
        public boolean onSearchRequested() {
            return false;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {}

        @Override
        public void onLowMemory() {}

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {}
    }
}
