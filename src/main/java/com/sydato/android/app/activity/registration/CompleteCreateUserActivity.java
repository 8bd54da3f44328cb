/*
 * Launches the profile-completion screen and shows the view_create_user layout. startForResult
 * hands the CreateUserData over as a sticky EventBus event rather than an Intent extra, so the
 * data is posted before the activity starts.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.CreateUserData;

import de.greenrobot.event.EventBus;

public class CompleteCreateUserActivity extends ObservableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_create_user);
    }

    public static void startForResult(Activity activity, int requestCode, CreateUserData data) {
        Intent intent = new Intent(activity, CompleteCreateUserActivity.class);
        // The interactor removes this event by the CreateUserDataImpl class, so only that
        // implementation is picked up on the new screen.
        EventBus.getDefault().postSticky(data);
        activity.startActivityForResult(intent, requestCode);

    }
}
