/*
 * Dialog-style list screen. onCreate inflates the layout, finds the title, description and list
 * views, creates an empty MultipleChoiceView and makes the cancel button finish. Subclasses add
 * their sections in their own onCreate after calling super. onPostCreate then fills the title and
 * description from the overridable getters and attaches the view to the list, so the sections are
 * in place before attach.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.ui.view.MultipleChoiceView;

public class MultipleChoiceActivity extends ObservableActivity {

    private MultipleChoiceView multipleChoiceView;

    private ListView listView;
    private TextView titleView;
    private TextView descriptionView;

    protected MultipleChoiceView getMultipleChoiceView() {
        return multipleChoiceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiple_choice);

        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);

        listView = (ListView) findViewById(R.id.list);
        multipleChoiceView = new MultipleChoiceView<>(this);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleChoiceActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        String title = getDialogTitle();
        String description = getDialogDescription();

        setText(title, titleView);
        setText(description, descriptionView);

        multipleChoiceView.attach(listView);
    }

    /**
     * The default null hides the title view; subclasses override this to show text.
     */
    protected String getDialogTitle() {
        return null;
    }

    /**
     * The default null hides the description view.
     */
    protected String getDialogDescription() {
        return null;
    }

    private void setText(String text, TextView textView) {
        // Null hides the view with GONE. Non-null text is set but the visibility is not changed,
        // so the view keeps its layout default.
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

}
