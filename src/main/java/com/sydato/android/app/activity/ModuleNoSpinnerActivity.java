package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.R;

/**
 * Module screen that inflates the no-spinner layout after ModuleActivity's creation steps have
 * run.
 */
public class ModuleNoSpinnerActivity extends ModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_spinner);
    }
}
