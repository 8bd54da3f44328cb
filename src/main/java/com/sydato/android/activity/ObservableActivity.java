/*
 * Forwards the activity's lifecycle, back, result, search, save-state, low-memory and permission
 * callbacks to activityObservable, and its menu callbacks to menuObservable, so other objects can
 * react without subclassing. For back, activity result, search and options items, the superclass
 * default runs only when no delegate claims the event. A TrackableActivityObserver is registered
 * in onCreate and removed in onDestroy. onCreate also tints the status bar from the navbar color,
 * and a menu-key press is consumed on windows without a title.
 */
package com.sydato.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.app.TrackableActivityObserver;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.ColorUtil;

public class ObservableActivity extends AppCompatActivity {

    /**
     * Access to a set of listeners that will be notified of all activity events.
     */
    public final ActivityDelegate.Observable activityObservable = new ActivityDelegate.Observable();

    /**
     * Access a set of listeners that will be notified of all menu events.
     */
    public final MenuDelegate.Observable menuObservable = new MenuDelegate.Observable();

    /**
     * Set in onCreate and unregistered in onDestroy; null before onCreate runs.
     */
    private TrackableActivityObserver trackableActivityObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackableActivityObserver = new TrackableActivityObserver(this);
        // Registered before dispatching onCreate, so the tracker receives onCreate too.
        activityObservable.register(trackableActivityObserver);
        activityObservable.onCreate(savedInstanceState);

        configureStatusBar();
    }

    /**
     * Sets the status bar color of an activity based on the app navbar color.
     * If the navbar color is light, the status bar color will be set to a slightly darker variant,
     * and vice versa.
     */
    public void configureStatusBar() {
        // Window.setStatusBarColor exists only from Lollipop; on older versions the status bar is
        // left as the theme sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor has no effect unless the window draws the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int navbarColor = getResources().getColor(R.color.navbar_bgd);
            int statusBarColor;

            if (ColorUtil.isBright(navbarColor)) {
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 and gives dark status icons,
                // so only a slight 0.02 darkening is applied. Before API 23 the icons stay light
                // and the color is darkened by the larger 0.5 instead. This call replaces the
                // decor view's whole visibility flag set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    statusBarColor = ColorUtil.darkenColorByAmount(navbarColor, 0.02f, true);
                } else {
                    statusBarColor = ColorUtil.darkenColorByAmount(navbarColor, 0.5f, true);
                }
            } else {
                // A dark navbar gets a status bar lightened by the same small 0.02 amount.
                statusBarColor = ColorUtil.lightenColorByAmount(navbarColor, 0.02f, true);
            }

            window.setStatusBarColor(statusBarColor);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        activityObservable.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityObservable.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityObservable.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityObservable.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityObservable.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, dispatch happens before super, and the tracker is
        // unregistered only after it has received onDestroy.
        activityObservable.onDestroy();
        activityObservable.unregister(trackableActivityObserver);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only if no delegate returned true.
        if (!activityObservable.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityObservable.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return activityObservable.onSearchRequested() || super.onSearchRequested();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activityObservable.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        activityObservable.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        activityObservable.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The || short-circuits, so super.onOptionsItemSelected is called only when no menu
        // delegate handled the item.
        return menuObservable.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuObservable.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menuObservable.onCreateContextMenu(menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Whatever the delegates do, super always runs and its result is returned.
        menuObservable.onContextItemSelected(item);
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return workAroundIcsMenuButtonIssue(keyCode, event);
    }

    /**
     * Consumes the menu key on API 14+ when the window has no title; otherwise falls back
     * to the default key handling.
     */
    @SuppressLint("NewApi")
    private boolean workAroundIcsMenuButtonIssue(int keyCode, KeyEvent event) {
        // Example: KEYCODE_MENU on API 21 in a FEATURE_NO_TITLE window returns true, and
        // super.onKeyDown is never called. Any other key, or the same key in a window with a
        // title, goes to super.
        return (keyCode == KeyEvent.KEYCODE_MENU && ApiLevel.aboveEq(14) &&
                getWindow().hasFeature(Window.FEATURE_NO_TITLE))
            || super.onKeyDown(keyCode, event);
    }
}
