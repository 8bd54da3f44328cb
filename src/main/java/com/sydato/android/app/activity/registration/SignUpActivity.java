/*
 * Starts the sign-up screen, optionally with provider data handed over through the event bus.
 * onCreate only hides the action bar and inflates activity_sign_up.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.CreateUserData;

import de.greenrobot.event.EventBus;

/**
 * Two-page sign-up (credentials, then the profile); SignUpContainerView opens on the profile page
 * when create-user data is waiting on the bus.
 */
public class SignUpActivity extends ObservableActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SignUpActivity.class);
        // A context that is not an activity needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Continues a provider sign-in that found no account: the data travels as a sticky event, as
     * the create-user views read it from the bus.
     */
    public static void start(Context context, CreateUserData data) {
        // Posted before the activity starts, so the event is already held when the views inflate.
        // A sticky event is kept and delivered to subscribers that register later.
        EventBus.getDefault().postSticky(data);
        start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_sign_up);
    }
}
