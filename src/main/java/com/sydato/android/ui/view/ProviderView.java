/*
 * Builds a provider row: add inflates view_provider, appends it to the container, and wraps it in
 * a ProviderView. The constructor then fills the icon, title and subtitle from the Provider, after
 * passing both the provider and the view to the base class.
 */
package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;

public class ProviderView extends BaseProviderView {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subTitleView;

    public static ProviderView add(Provider provider, LayoutInflater inflater, ViewGroup container){
        View providerView = inflater.inflate(R.layout.view_provider, container, false);
        // inflate does not attach the view, so it is attached here; each call to add appends one
        // more row.
        container.addView(providerView);
        return new ProviderView(provider, providerView);
    }

    public ProviderView(Provider provider, View providerView) {
        super(provider, providerView);
        this.iconView = (ImageView) providerView.findViewById(R.id.icon);
        this.titleView = (TextView) providerView.findViewById(R.id.name);
        this.subTitleView = (TextView) providerView.findViewById(R.id.subtitle);

        // The Provider loads its own icon into the view.
        provider.setIcon(iconView);

        this.titleView.setText(provider.getTitle());

        // The description is built with the row's context, for resource lookup.
        String description = provider.getDescriptionString(providerView.getContext());
        subTitleView.setText(description);
    }
}
