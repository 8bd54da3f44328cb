package com.sydato.android.app.activity.menuitem_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.ModuleFragment;

/**
 * Module fragment whose whole UI is inflated from view_menuitem_card_home. It is inflated with
 * attachToRoot false, because the fragment framework adds the returned view to the container
 * itself.
 */
public class MenuItemCardHomeFragment extends ModuleFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_menuitem_card_home, container, false);
    }
}
