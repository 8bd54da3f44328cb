package com.sydato.android.app.activity.menuitem_card;

import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.SingleFragmentActivity;
import com.sydato.android.util.Util;

/**
 * Hosts a MenuItemCardHomeFragment as the activity's single fragment, calling Util.transferExtras
 * on the activity and the new fragment before returning it.
 */
public class MenuItemCardHomeActivity extends SingleFragmentActivity {
  @Override protected Fragment makeFragment() {
    final Fragment fragment = new MenuItemCardHomeFragment();
    Util.transferExtras(this, fragment);
    return fragment;
  }
}
