/*
 * Asks the net promoter question and reports at most one analytics event per instance. onCreate
 * puts the app name in the title and adds eleven buttons, 0 to 10, each of which calls answer with
 * its score; the skip button only finishes. The reported flag links answer and the finish
 * override. answer tracks NPSResponse, sets the flag and finishes, and finish tracks NPSSkip only
 * when nothing was reported yet.
 */
package com.sydato.android.app.activity.nps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Net promoter survey: how likely the user is to recommend the app, from 0 to 10. A score is
 * sent as NPSResponse; leaving without one as NPSSkip.
 */
public class NpsSurveyActivity extends ObservableActivity {

    /**
     * Inclusive upper bound, so the loop makes MAX_SCORE + 1 buttons.
     */
    private static final int MAX_SCORE = 10;

    private boolean reported = false;

    /**
     * Started from the application, so it opens in a new task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NpsSurveyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_survey);

        ((TextView) findViewById(R.id.title)).setText(
                getString(R.string.NPS_QUESTION, Build.getAppNameInSentence(this)));

        ViewGroup scores = (ViewGroup) findViewById(R.id.nps_scores);
        for (int score = 0; score <= MAX_SCORE; score++) {
            Button button = new Button(this);
            button.setText(String.valueOf(score));
            // Copied to a final local because the anonymous listener can only capture final
            // variables; each button keeps its own score.
            final int chosen = score;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(chosen);
                }
            });
            scores.addView(button);
        }

        findViewById(R.id.nps_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, which records the skip.
                finish();
            }
        });
    }

    private void answer(int score) {
        // Set before finish, so the override does not also send a skip.
        reported = true;
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent(AnalyticsTrackerUtil.EVENT_NAME_NPS_RESPONSE)
                .addProperty(AnalyticsTrackerUtil.EVENT_PROPERTY_VALUE_SCORE, score)
                .build());
        finish();
    }

    @Override
    public void finish() {
        if (!reported) {
            reported = true;
            AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                    .setEvent(AnalyticsTrackerUtil.EVENT_NAME_NPS_SKIP)
                    .build());
        }
        super.finish();
    }
}
