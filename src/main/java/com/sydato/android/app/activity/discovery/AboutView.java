/*
 * A text view that opens the about screen when tapped, set up as its own click listener by the
 * inflation constructor.
 */
package com.sydato.android.app.activity.discovery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.app.activity.AboutActivity;

public class AboutView extends TextView implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        AboutActivity.start(this.getContext());
    }

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);

    }
}
