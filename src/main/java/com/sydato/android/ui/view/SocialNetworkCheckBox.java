/*
 * Builds one checkbox row per linked provider account, showing the account name and, for known
 * providers, an icon. Each row keeps its account, so the caller can read back which providers are
 * ticked. Static tables map provider keys to display names and icon resources, and the static
 * getters expose them. A row with a negative id gets a freshly generated view id and its initial
 * checked state; a row with an explicit id keeps that id, and the given state is not applied.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.model.CardDetails;
import com.sydato.android.persistence.ProviderAccountsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialNetworkCheckBox {
    /**
     * Two keys can share one display name and icon, as linkedin and linkedin2 do here.
     */
    private static final Map<String, String> DISPLAY_NAME_MAP = new HashMap<String, String>() {{
        put("twitter", "Twitter");
        put("facebook", "Facebook");
        put("linkedin", "LinkedIn");
        put("linkedin2", "LinkedIn");
        put("google", "google");
    }};

    private static final Map<String, Integer> SNS_ICON_MAP = new HashMap<String, Integer>() {{
        put("twitter", R.drawable.ic_card_tw);
        put("facebook", R.drawable.ic_card_fb);
        put("linkedin", R.drawable.ic_card_li);
        put("linkedin2", R.drawable.ic_card_li);
        put("google", R.drawable.ic_card_go);
    }};

    public static String getDisplayName(String name) {
        // A key missing from the map is returned unchanged as its own display name.
        return DISPLAY_NAME_MAP.containsKey(name) ? DISPLAY_NAME_MAP.get(name) : name;
    }

    public static Set<String> getDisplayNameMapKeySet() {
        return DISPLAY_NAME_MAP.keySet();
    }

    public static int getSocialNetworkIcon(String providerName) {
        // -1 marks an unknown provider, so callers must check for it before using the value as a
        // resource.
        return SNS_ICON_MAP.containsKey(providerName) ? SNS_ICON_MAP.get(providerName) : -1;
    }

    private final ProviderAccount account;
    private final View view;
    private final CheckBox checkBox;
    private final TextView textView;
    private final ImageView icon;

    public static List<SocialNetworkCheckBox> addSocialNetworkCheckBoxes(Context context, LayoutInflater inflater, ViewGroup parent, String details) {
        CardDetails cardDetails = new CardDetails(details);
        List<SocialNetworkCheckBox> checkBoxList = new ArrayList<>();
        List<ProviderAccount> accounts = new ProviderAccountsPersistence(context).getAccounts();
        for (ProviderAccount account : accounts) {
            // Accounts of the guidebook provider never get a row; each other account is ticked
            // when the parsed card details contain its provider.
            if (!account.getProvider().equals("guidebook")) {
                boolean checkboxState = cardDetails.has(account.getProvider());
                checkBoxList.add(makeSNSCheckBox(inflater, parent, checkboxState, account, -1));
            }
        }
        return checkBoxList;
    }

    public static SocialNetworkCheckBox makeSNSCheckBox(LayoutInflater inflater, ViewGroup parent, boolean checkboxState, ProviderAccount account, int id) {
        // Inflating without attaching returns the row itself rather than the parent, and the
        // explicit addView then appends it to the parent.
        View view = inflater.inflate(R.layout.view_card_sns_checkbox, parent, false);
        parent.addView(view);
        return new SocialNetworkCheckBox(account, view, checkboxState, id);
    }

    public boolean getCheckboxState() {
        return checkBox.isChecked();
    }

    public int getCheckboxViewId() {
        return checkBox.getId();
    }

    public String getProvider() {
        return account.getProvider();
    }

    public ProviderAccount getProviderAccount() {
        return account;
    }

    public View getView() {
        return view;
    }

    public SocialNetworkCheckBox(ProviderAccount account, View view, boolean checkboxState, int id) {
        this.account = account;
        this.view = view;
        checkBox = (CheckBox)view.findViewById(R.id.checkBox);
        textView = (TextView)view.findViewById(R.id.providerName);
        icon = (ImageView)view.findViewById(R.id.icon);

        setUpCheckBox(id, checkboxState);

        textView.setText(account.getName());

        // Unknown providers have no icon, so the icon view is removed from the layout instead of
        // being left blank.
        if (SNS_ICON_MAP.containsKey(account.getProvider())) {
            icon.setImageDrawable(view.getContext().getResources().getDrawable(SNS_ICON_MAP.get(account.getProvider())));
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    private void setUpCheckBox(int id, boolean checkboxState) {
        // Any negative id, such as the -1 used by addSocialNetworkCheckBoxes, asks for a generated
        // id.
        if (id < 0) {
            int resourceIdGenerator = com.sydato.android.util.Util.resourceIdGenerator(checkBox.getContext());
            checkBox.setId(resourceIdGenerator);
            checkBox.setChecked(checkboxState);
        } else {
            checkBox.setId(id);
        }
    }
}
