/*
 * Builds the about screen. It shows the installed version name and sends the license, terms and
 * privacy rows to WebActivity through a "dataSource" extra. It also has public click handlers
 * taking a View, which this class never attaches itself, for social, email, phone and website
 * actions. A hidden tap counter on the version number opens DiagnosticsActivity. The application
 * context stored in onCreate is read by phoneClick and the diagnostics listener, so both rely on
 * onCreate having run first.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.util.Util;

public class AboutActivity extends ObservableActivity {
    /**
     * Application context, set in onCreate and null until then; phoneClick and the diagnostics
     * listener read it.
     */
    Context context;
    /**
     * Taps on the version number since the last diagnostics launch; it is held only in this
     * instance and not saved across recreation.
     */
    private int diagnosticsClickCount = 0;

    public static void start(Context context){
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        context = getApplicationContext();

        // Stays null when the package lookup fails; the failure is only printed and the screen
        // still opens.
        String versionNum = null;
        try {
            versionNum = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView versionNumber = ((TextView) findViewById(R.id.versionNumber));
        versionNumber.setText(versionNum);

        // The optional "title" extra overrides the activity title; without extras the default
        // title is kept.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("title")) setTitle(extras.getString("title"));

        versionNumber.setOnClickListener(diagnosticsClickListener);

        TextView licenseView = (TextView) findViewById(R.id.license);
        licenseView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // WebActivity is resolved by class name here, so a missing class only prints a
                // stack trace and nothing opens.
                String activityName = "com.sydato.android.app.activity.WebActivity";
                try {
                    Intent i = new Intent(v.getContext(), Class.forName(activityName));
                    i.putExtra("dataSource", "http://www.apache.org/licenses/LICENSE-2.0.html");
                    startActivity(i);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Terms and privacy reference WebActivity directly and pass a URL from string resources
        // under the same "dataSource" key.
        findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                intent.putExtra("dataSource", getString(R.string.url_terms));
                startActivity(intent);

            }
        });

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                intent.putExtra("dataSource", getString(R.string.url_privacy));
                startActivity(intent);
            }
        });
    }

    public void twitterClick(View v){
        Log.d("Guidebook", "Twitter Button Click!");
        Uri url = Uri.parse("http://mobile.twitter.com/exampleapp");
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        startActivity(i);
    }

    public void fbClick(View v){
        Log.d("Guidebook", "FB Button Click!");
        try {
            String activityName = "com.sydato.android.app.activity.WebActivity";
            Log.d("Guidebook", "Launching activity: " + activityName);
            // On ClassNotFoundException the user gets a not-supported toast rather than nothing
            // happening.
            Intent i = new Intent(v.getContext(), Class.forName(activityName));
            i.putExtra("dataSource", "http://www.facebook.com/exampleapp");
            startActivity(i);
        } catch (ClassNotFoundException e) {
            Toast.makeText(getApplicationContext(), Build.getStringModNotSupported(this), Toast.LENGTH_LONG).show();
        }
    }

    public void emailClick(View v){
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});

        startActivity(Intent.createChooser(emailIntent, getString(R.string.SHARE_SEND_MAIL)));
    }

    public void phoneClick(View v){
        // Only devices reported by Util.hasTelephony open the dialer. Other devices get a toast.
        if (Util.hasTelephony(context)) {
            // ACTION_DIAL only fills in the dialer; the user still has to place the call.
            String url = "tel:5550100";
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);            
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.SHARE_NO_PHONE), Toast.LENGTH_LONG).show();
        }
    }

    public void websiteClick(View v) {
        final String url = "http://www.app.example";
        // ACTION_VIEW lets the system pick any app that handles the web address.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Opens diagnostics on the eighth tap of the version number.
     */
    private  View.OnClickListener diagnosticsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The counter goes from 0 to 7 over seven taps; the next tap finds 7, resets it to 0
            // and launches, so each further launch needs the full sequence again.
            if (diagnosticsClickCount == 7) {
                diagnosticsClickCount = 0;
                final Intent intent = new Intent(context, DiagnosticsActivity.class);
                AboutActivity.this.startActivity(intent);
            } else {
                diagnosticsClickCount++;
            }
        }
    };
}
