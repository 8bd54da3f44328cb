/*
 * Shows the user agreement from a string-resource URL in a WebView with a spinner. When the user
 * agrees, it writes the "agreed" flag to the "splash" preferences, hands off to the main activity
 * and closes itself. onCreate must build webViewClient before calling loadUrlInWebView, because
 * that method installs the client and starts the load.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.EnterpriseBuild;

public class AgreementSplashActivity extends ObservableActivity {

    private WebView webView;
    private Button agreeButton;
    private ProgressBar loading;
    private WebViewClient webViewClient;

    public static void start(Context context){
        Intent intent = new Intent(context, AgreementSplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_splash);
        webView = (WebView) findViewById(R.id.webView);
        agreeButton = (Button) findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(agreeListener);
        loading = (ProgressBar) findViewById(R.id.loading);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.USER_AGREEMENT));

        webViewClient = new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner when the page finishes; loadUrlInWebView showed it just before
                // loading.
                loading.setVisibility(View.GONE);
            }
        };

        loadUrlInWebView();
    }

    private String getUrl(){
        return getString(R.string.agreement_url);
    }

    private void loadUrlInWebView(){
        webView.setWebViewClient(webViewClient);
        // JavaScript is switched on before loadUrl so the agreement page runs its scripts on the
        // first load.
        webView.getSettings().setJavaScriptEnabled(true);
        loading.setVisibility(View.VISIBLE);
        webView.loadUrl(getUrl());
    }

    private View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveAgreeState();
            startMainActivity();
            // Finishing takes the splash off the back stack, so pressing back in the main activity
            // does not return here.
            finish();
        }
    };

    private void saveAgreeState(){
        SharedPreferences pref = getSharedPreferences("splash", MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the main activity starts.
        pref.edit().putBoolean("agreed", true).commit();
    }

    private void startMainActivity(){
        EnterpriseBuild.startMainActivity(this);
    }
}
