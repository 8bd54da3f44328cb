/*
 * Shows the three environment names as a single-choice list and checks the one stored in the
 * preference. A tap stores the tapped name and closes the screen. The stored value is the resource
 * string itself, not an index, so the check mark appears only when the stored string equals one of
 * the current names.
 */
package com.sydato.android.app.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

/**
 * Debug screen that picks the server environment: the chosen name is stored as the
 * "api_environment" preference, which Settings maps to the API and media hosts.
 */
public class SettingsActivity extends ObservableActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same order as the host arrays Settings indexes.
        final String[] environments = {
                getString(R.string.PRODUCTION), getString(R.string.BETA), getString(R.string.LOCALHOST)};

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, environments));
        setContentView(list);

        // Null when nothing was chosen yet; no row is checked then, since equals on a non-null
        // name returns false for null.
        String current = PreferenceManager.getDefaultSharedPreferences(this).getString("api_environment", null);
        for (int i = 0; i < environments.length; i++) {
            if (environments[i].equals(current)) {
                list.setItemChecked(i, true);
            }
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // apply writes the preference in the background, so finish does not wait for the
                // disk.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putString("api_environment", environments[position]).apply();
                finish();
            }
        });
    }
}
