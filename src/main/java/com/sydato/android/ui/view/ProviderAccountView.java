/*
 * Wraps a single row, inflated from item_linked_provider, that shows one linked ProviderAccount's
 * name and provider icon. It is not itself a View: since inflate is called with attachToRoot
 * false, callers must add getView() to a parent themselves.
 */
package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;

public class ProviderAccountView {
    private final ImageView iconView;
    private final TextView titleView;
    private final View check;

    private final ProviderAccount account;
    private final View view;

    public View getView() {
        return view;
    }

    public ProviderAccountView(ProviderAccount account, LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.item_linked_provider, container, false);
        this.iconView = (ImageView) view.findViewById(R.id.icon);
        this.titleView = (TextView) view.findViewById(R.id.name);
        this.check = this.view.findViewById(R.id.check);
        this.account = account;

        if (account.getProvider().equals("guidebook")) {
            // A row for this one provider value is still built but is hidden.
            view.setVisibility(View.GONE);
        }

        titleView.setText(account.getName());

        int iconResource = getProviderIcon(account.getProvider());
        // When the result is 0, the icon the layout declares is left in place.
        if (iconResource != 0) {
            this.iconView.setImageResource(iconResource);
        }
    }

    /**
     * Matching is exact and case-sensitive, and provider must be non-null; the two linkedin
     * spellings share one icon, and 0 means there is no known icon.
     */
    public static int getProviderIcon(String provider) {
        if (provider.equals("facebook")) {
            return R.drawable.ic_card_fb;
        }
        if (provider.equals("twitter")) {
            return R.drawable.ic_card_tw;
        }
        if (provider.equals("linkedin2") || provider.equals("linkedin")) {
            return R.drawable.ic_card_li;
        }
        if (provider.equals("google")) {
            return R.drawable.ic_card_go;
        }
        return 0;
    }

    public ProviderAccount getAccount() {
        return account;
    }
}
