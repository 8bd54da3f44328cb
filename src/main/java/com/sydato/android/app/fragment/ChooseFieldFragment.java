/*
 * List screen inside a picker activity. The adapter is built once the activity exists, and a tap
 * ends that activity with the chosen field's name as its result.
 */
package com.sydato.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.sydato.android.ui.adapter.ChooseFieldAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the card fields not on the card yet (argument "usedFields"); a tap returns the chosen
 * field's name as the "field" extra with RESULT_OK.
 */
public class ChooseFieldFragment extends ListFragment {

    public static final String EXTRA_USED_FIELDS = "usedFields";
    public static final String EXTRA_FIELD = "field";

    private ChooseFieldAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing arguments bundle or a missing list becomes an empty list, so the adapter
        // always receives a non-null list.
        List<String> usedFields = getArguments() == null ? null : getArguments().getStringArrayList(EXTRA_USED_FIELDS);
        adapter = new ChooseFieldAdapter(getActivity(), usedFields == null ? new ArrayList<String>() : usedFields);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        // The returned name is the name field of the tapped adapter item.
        result.putExtra(EXTRA_FIELD, adapter.getItem(position).name);
        // The result is set before finish so the calling activity receives it.
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
