/*
 * Shows the change-password screen through ChangePasswordFragmentView while watching the session
 * state for the fragment's lifetime. A null session value finishes the hosting activity, which
 * closes the screen.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.ChangePasswordFragmentView;

public class ChangePasswordFragment extends Fragment implements SmartObserver<String> {

    private ChangePasswordFragmentView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        this.view = new ChangePasswordFragmentView(getActivity(), view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with deleteObserver in onDestroy, so the session does not keep
        // notifying a destroyed fragment.
        SessionState.getInstance(getActivity()).addObserver(this);
    }

    @Override
    public void onDestroy() {
        SessionState.getInstance(getActivity()).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(String data) {
        // Non-null values are ignored; getActivity is called without a null check, so this relies
        // on the fragment being attached.
        if (data == null) {
            getActivity().finish();
        }
    }
}
