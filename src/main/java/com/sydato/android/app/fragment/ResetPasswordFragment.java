/*
 * Sends a password reset request for the typed address through the shared RequestQueue. It shows a
 * spinner while the request runs and closes the activity with RESULT_OK on success. On failure, it
 * shows the error and stays open.
 */
package com.sydato.android.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.network.ResetPasswordRequest;
import com.sydato.android.ui.view.ResetPasswordFragmentView;
import com.sydato.android.util.ToastUtil;

/**
 * Asks the server to mail a password reset link to the typed email; the screen closes with
 * RESULT_OK once it is sent.
 */
public class ResetPasswordFragment extends Fragment implements ResetPasswordFragmentView.Listener, ResetPasswordRequest.Listener {

    private ResetPasswordFragmentView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The activity can prefill the field through the "email" intent extra, which may be
        // absent.
        String email = getActivity().getIntent().getStringExtra("email");
        view = new ResetPasswordFragmentView(layout, this, email);
        return layout;
    }

    @Override
    public void onResetClick(String email) {
        String address = email.trim();
        // An empty address is refused here, before any request.
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToastCenter(getActivity(), R.string.ENTER_VALID_EMAIL);
            return;
        }
        view.showLoading(true);
        // The request gets the application context, and its answer comes back through
        // onResetSuccess or onResetFailed.
        RequestQueue.getInstance().queue(new ResetPasswordRequest(getActivity().getApplicationContext(), address, this));
    }

    @Override
    public void onResetCancel() {
        close(Activity.RESULT_CANCELED);
    }

    @Override
    public void onResetSuccess() {
        // The answer can arrive after the fragment left its activity, when getActivity() would be
        // null, so it is ignored then.
        if (!isAdded()) return;
        view.showLoading(false);
        ToastUtil.showToastCenter(getActivity(), R.string.RESET_PASSWORD_SENT);
        close(Activity.RESULT_OK);
    }

    @Override
    public void onResetFailed(int errorResId) {
        // The view stays open after a failure so the user can correct the address and try again.
        if (!isAdded()) return;
        view.showLoading(false);
        ToastUtil.showToastCenter(getActivity(), errorResId);
    }

    /**
     * The result is set before finish so the caller receives it.
     */
    private void close(int result) {
        getActivity().setResult(result);
        getActivity().finish();
    }
}
