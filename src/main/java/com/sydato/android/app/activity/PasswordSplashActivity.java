/*
 * Password gate for a private guide. The intent carries a guide id and an optional callback URI.
 * The screen shows a password field and a user-agreement line whose terms and privacy links open
 * WebActivity. When Build.isPasswordCorrect accepts the entry, the screen stores a cleared flag in
 * the "splash" preferences, goes on to the callback URI or the guide home, and finishes; otherwise
 * it shows a centred toast.
 */
package com.sydato.android.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.StandaloneBuild;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.ui.adapter.TermsAdapter;
import com.sydato.android.util.ToastUtil;
import com.rey.material.widget.EditText;

public class PasswordSplashActivity extends ObservableActivity {

    /**
     * -1 when the intent has no "guideId" extra.
     */
    private int guideId;
    /**
     * Null or empty means the guide home opens after the password is accepted.
     */
    private String callbackUri;

    private EditText passwordField;
    private View submitButton;

    private TextView userAgreementView;

    /**
     * Passes a null callback, so a correct password leads to the guide home.
     */
    public static void start(Context context, int guideId) {
        context.startActivity(getIntent(context, guideId, null));
    }

    public static Intent getIntent(Context context, int guideId, String callbackUri) {
        Intent intent = new Intent(context, PasswordSplashActivity.class);
        intent.putExtra("guideId", guideId);
        intent.putExtra("callbackUri", callbackUri);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_splash);

        passwordField = (EditText)findViewById(R.id.password_field);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(submitListener);

        userAgreementView = (TextView) findViewById(R.id.user_agreement);
        setUpUserAgreementView();

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.PRIVATE_GUIDE));

        guideId = getIntent().getIntExtra("guideId", -1);
        callbackUri = getIntent().getStringExtra("callbackUri");
    }

    private void setUpUserAgreementView() {
        String terms = getString(R.string.TERMS_AND_CONDITIONS);
        String privacy = getString(R.string.PRIVACY_POLICY);
        // Builds the agreement sentence with both link labels filled into the READ_USER_AGREEMENT
        // format.
        String userAgreementText = getString(R.string.READ_USER_AGREEMENT, terms, privacy);

        // Finds each label in the formatted sentence so it can be spanned, with an exclusive end.
        // For example, a 20-character terms label found at index 10 gives a span from 10 to 30.
        int termIndexStart = userAgreementText.indexOf(terms);
        int termIndexLast = termIndexStart + terms.length();
        int privacyIndexStart = userAgreementText.indexOf(privacy);
        int privacyIndexLast = privacyIndexStart + privacy.length();

        // If either label is missing (indexOf returns -1), the else branch shows plain text and a
        // tap that opens a chooser dialog instead.
        if (termIndexStart >= 0 && privacyIndexStart >= 0) {
            SpannableString spannableString = new SpannableString(userAgreementText);

            ClickableSpan termSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PasswordSplashActivity.this.openTerms();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    // Link styling: no underline, fake bold and the text_sub1 colour, the same for
                    // both spans.
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.text_sub1));
                    ds.setFakeBoldText(true);
                }
            };

            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PasswordSplashActivity.this.openPrivacy();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.text_sub1));
                    ds.setFakeBoldText(true);
                }
            };

            spannableString.setSpan(termSpan, termIndexStart, termIndexLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(privacySpan, privacyIndexStart, privacyIndexLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            userAgreementView.setText(spannableString);
            // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick.
            userAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            userAgreementView.setText(userAgreementText);

            View.OnClickListener agreementListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TermsAdapter adapter = new TermsAdapter(PasswordSplashActivity.this);
                    new AlertDialog.Builder(PasswordSplashActivity.this)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Row 0 opens the terms; any other row opens the privacy
                                    // policy.
                                    if (which == 0) {
                                        PasswordSplashActivity.this.openTerms();
                                    } else {
                                        PasswordSplashActivity.this.openPrivacy();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.CANCEL, null)
                            .show();
                }
            };

            userAgreementView.setOnClickListener(agreementListener);

        }
    }

    private void openTerms() {
        openWeb(getString(R.string.url_terms));
    }

    private void openPrivacy() {
        openWeb(getString(R.string.url_privacy));
    }

    private void openWeb(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        // The URL is passed to WebActivity as the "dataSource" extra.
        intent.putExtra("dataSource", url);
        startActivity(intent);
    }

    /**
     * Set in a field initializer, so it already exists when onCreate attaches it to the submit
     * button.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Build.isPasswordCorrect(
                    PasswordSplashActivity.this,
                    passwordField.getText().toString())) {

                // Order: the flag is saved, then the next screen is started, then this one
                // finishes.
                savePasswordClearedState();
                onPasswordCleared();
                finish();
            } else {
                ToastUtil.showToastCenter(PasswordSplashActivity.this, R.string.INCORRECT_PASSWORD);
            }
        }
    };

    private void savePasswordClearedState() {
        SharedPreferences pref = getSharedPreferences("splash", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the next screen starts.
        pref.edit().putBoolean("password_cleared", true).commit();
    }

    private void onPasswordCleared() {
        if (TextUtils.isEmpty(callbackUri)) {
            StandaloneBuild.startGuideHomeActivity(this, guideId);
        } else {
            Intent intent = UriLauncher.getIntent(callbackUri, this);
            // setFlags replaces any flags UriLauncher set on the intent with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

}
