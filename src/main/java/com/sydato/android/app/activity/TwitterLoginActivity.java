/*
 * Runs Twitter's OAuth login inside a WebView. RequestTask fetches a request token in the
 * background and loads its authentication URL. The WebViewClient watches page starts for the
 * callback host, stops that load and passes its oauth_verifier to AuthTask, which exchanges it
 * with the stored requestToken for an access token. On success the token goes to TwitterClient and
 * a TwitterLoggedIn event is posted. requestToken is shared by both tasks, so AuthTask works only
 * after RequestTask has set it.
 */
package com.sydato.android.app.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.messaging.event.TwitterLoggedIn;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Activity for logging into/authenticating with Twitter
 * 
 */
public class TwitterLoginActivity extends ObservableActivity {

	private WebView webview;
	private RequestToken requestToken;
	private AuthTask authTask;
	private RequestTask requestTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview = new WebView(this);
		webview.setWebViewClient(new WebViewClient() {

			// Only the first page start after a finished page is inspected; later starts before
			// that page finishes are not checked.
			private boolean firstCall = true;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (firstCall) {
					firstCall = false;
					Uri uri = Uri.parse(url);
					// The callback is recognized by a fixed substring in its host; stopping the
					// load keeps the WebView from requesting the callback page itself.
					if (uri.getHost().contains("guidebook")) {
						view.stopLoading();
						String oauthVerifier = uri.getQueryParameter("oauth_verifier");
						if (oauthVerifier != null) {
							authTask = new AuthTask();
							authTask.execute(oauthVerifier);
						} else {
							// Without a verifier the activity closes with no token stored.
							finish();
						}
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
                // let the next page start be checked again
                firstCall = true;
			}

		});
		setContentView(webview);
		
        requestTask = new RequestTask();
		requestTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (authTask != null) {
			authTask.cancel(true);
		}
		if (requestTask != null) {
		    requestTask.cancel(true);
		}
		// Clears TwitterClient's logging-in flag whenever the activity is destroyed, including
		// when the user leaves mid-flow.
		TwitterClient.setLoggingIn(false);
		super.onDestroy();
	}

	class RequestTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
		    String authenticationURL;
		    // The result is null if cancelled before starting, "" if the token request threw, and
		    // otherwise the URL to load.
		    if (!this.isCancelled()) {
    			try {
    				requestToken = TwitterClient.getOAuthRequestToken(getApplicationContext());
    				authenticationURL = requestToken.getAuthenticationURL();
    			} catch (Exception e) {
    				e.printStackTrace();
    				authenticationURL = "";
    			}
		    } else {
		        authenticationURL = null;
		    }
			return authenticationURL;
		}

		@Override
		protected void onPostExecute(String authUrl) {
			if (authUrl != null) {
    			// An empty URL shows the connection error and closes; a null URL changes nothing.
    			if (authUrl.equals("")) {
    				Toast.makeText(getApplicationContext(), R.string.COULD_NOT_CONNECT_TO_TWITTER, Toast.LENGTH_LONG).show();
    				finish();
    			} else {
    				webview.loadUrl(authUrl);
    			}
			}
		}
	}

	class AuthTask extends AsyncTask<String, AccessToken, AccessToken> {

		@Override
		protected AccessToken doInBackground(String... params) {
		    AccessToken accessToken;
		    // Same convention as RequestTask: null if cancelled, or an AccessToken with an empty
		    // token if the exchange threw.
		    if (!this.isCancelled()) {
    			try {
    				// params[0] is the verifier from the callback URL.
    				accessToken = TwitterClient.getOAuthAccessToken(requestToken, params[0], getApplicationContext());
    			} catch (Exception e) {
    				e.printStackTrace();
    				accessToken = new AccessToken("", "", 0);
    			}
		    } else {
		        accessToken = null;
		    }
			return accessToken;
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {
            if (accessToken != null) {
    			if (accessToken.getToken().equals("")) {
    				Toast.makeText(getApplicationContext(), R.string.COULD_NOT_CONNECT_TO_TWITTER, Toast.LENGTH_LONG).show();
    				finish();
    			} else {
    				TwitterClient.setAccessToken(accessToken);
                    new TwitterLoggedIn().post();
    			}
            } else {
                Toast.makeText(getApplicationContext(), R.string.COULD_NOT_CONNECT_TO_TWITTER, Toast.LENGTH_LONG).show();
            }
            // Reached for every result, so the activity also closes after a successful login.
            TwitterLoginActivity.this.finish();
		}
	}


}
