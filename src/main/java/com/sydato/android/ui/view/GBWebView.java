/*
 * A WebView that wraps supplied markup in a page template read from a raw resource, swaps color
 * placeholders in the result for hex values from the app's color resources, and shows it over a
 * transparent background. Its client takes over each link the WebView reports: dial, mail and map
 * links go to the system, other non-web schemes to UriLauncher, "+ext" schemes to an external
 * viewer, and everything else to a new WebActivity.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class GBWebView extends WebView {
    public static int RSSINFO = 0;
    public static int EVENTDETAIL = 1;

    public Context context;

    public GBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors install the same client, so links are routed the same way however the
        // view is created.
        this.setWebViewClient(new GbWebViewClient());
    }

    public GBWebView(Context context) {
        super(context);
        this.setWebViewClient(new GbWebViewClient());
    }

    public void loadData(String data, String mimeType, String encoding, int cssSheet) {
        loadData(data, mimeType, encoding);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Null data loads nothing and leaves the current page shown.
        if (data != null) {
            // Built from the caller's encoding argument and used only when the data has no
            // declaration of its own.
            String encodingString = new String("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
            // The extra capacity leaves room for the declaration and template so appending them
            // seldom grows the buffer.
            StringBuffer displayData = new StringBuffer(data.length() + 6144);
            if (!data.startsWith("<?xml")) {
                displayData.append(encodingString);
            } else {
                // keep the document's own declaration, including its "?>\n" terminator
                displayData.append(data.substring(0, data.indexOf("?>\n") + 3));
                // The declaration is removed from the body so it is not appended a second time
                // after the template.
                data = data.substring(data.indexOf("?>\n") + 3);
            }
            try {
                String line;
                InputStream is = getResources().openRawResource(R.raw.webview);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                // readLine drops line terminators, so template lines are joined with nothing
                // between them.
                while ((line = br.readLine()) != null) {
                    displayData.append(line);
                }
            } catch (IOException e) {
                // On a read failure the page still loads, with whatever template lines were read
                // before it.
                Log.d("Guidebook", "Error reading the resource " + e);
            }
            displayData.append(data);
            // Placeholders are replaced across the whole page, in the template and the caller's
            // data alike.
            String parsedData = parseCss(displayData.toString());
            // The transparent background lets whatever is behind the view show through the page.
            setBackgroundColor(getResources().getColor(R.color.transparent));
            super.loadDataWithBaseURL(null, parsedData, mimeType, encoding, null);
        }
    }

    private String parseCss(final String css) {

        // Each key is a literal token that may appear in the page, mapped to the color resource
        // that replaces it.
        HashMap<String, Integer> colorMap = new HashMap<String, Integer>() {{
            put("{{ app_bgd_text_main }}", R.color.app_bgd_text_main);
            put("{{ app_bgd_text_sub }}", R.color.app_bgd_text_sub);
            put("{{ app_bgd_link }}", R.color.app_bgd_link);
            put("{{ app_bgd_keyline }}", R.color.app_bgd_keyline);
            put("{{ card_text_main }}", R.color.card_text_main);
            put("{{ card_text_sub }}", R.color.card_text_sub);
            put("{{ card_icon_primary }}", R.color.card_icon_primary);
        }};

        String finalCss = interpolateColors(css, colorMap);

        Log.v("parsed html:", finalCss);
        return finalCss;
    }

    private String interpolateColors(String source, HashMap<String, Integer> colorMap) {
        String currentHtml = source;

        // HashMap order does not matter here: the tokens are distinct and a hex value can never
        // form another token.
        for (Map.Entry<String, Integer> entry : colorMap.entrySet()) {
            // The mask drops the alpha byte and %06X pads to six uppercase digits, so 0xFF0000FF
            // becomes "#0000FF".
            currentHtml = currentHtml.replace(entry.getKey(),
                String.format("#%06X", (0xFFFFFF & getResources().getColor(entry.getValue()))));
        }

        return currentHtml;
    }


    private class GbWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Mail, dial and map links are checked first, then app-handled schemes, and only then
            // the web schemes parsed below.
            if (!handleCustomUrl(url) && !handleInternal(url)) {
                String scheme;
                // determine the scheme next
                try {
                    // A URL with no colon makes indexOf return -1, substring throws, and the link
                    // is dropped.
                    scheme = url.substring(0, url.indexOf(':'));
                } catch (Exception e) {
                    Log.w("Guidebook", "Bad URL found in web view " + e);
                    // bad url found, ignore it and don't open a new web view
                    return true;
                }
                // + ext open in external browser
                if (!handleExtScheme(scheme, url)) {
                    // + new open in the a new web view
                    if (!handleNewScheme(scheme, url)) {
                        Intent i = new Intent(view.getContext(), WebActivity.class);
                        i.putExtra("navigationBar", "true");
                        i.putExtra("dataSource", url);
                        i.putExtra("allowZoom", "true");
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                    }
                }
            }
            // Returning true on every path keeps the WebView itself from ever navigating in place.
            return true;
        }

        private boolean handleInternal(String url) {
            // try to let the uri launcher handle this, if it can, great! If it can't continue
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            // Relative URLs have no scheme and go on to the scheme handling in the caller.
            if (scheme == null) {
                return false;
            }

            // Web and file schemes, including the "+ext" and "+new" forms, are left to the
            // caller's own routing.
            if (scheme.equals("http") ||
                    scheme.equals("https") ||
                    scheme.equals("http+ext") ||
                    scheme.equals("http+new") ||
                    scheme.equals("file")) {
                return false;
            }

            // If UriLauncher cannot handle the URL, false lets the caller continue with its other
            // handlers.
            return UriLauncher.launch(url, getContext());
        }

        private boolean handleCustomUrl(String urlStr) {
            // If it's a phone number, open dialer
            if (urlStr.startsWith("tel:") ||
                    urlStr.startsWith("mailto:") || // Start an email
                    urlStr.startsWith("geo:")) { // Open map

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

                return true;
            }

            return false;
        }

        private boolean handleExtScheme(String scheme, String url) {
            Integer index = scheme.indexOf("+ext");
            if (index > 0) {
                // they requested the external browser
                String s = url.substring(0, index) + url.substring(index + 4);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return true;
            }
            return false;
        }

        private boolean handleNewScheme(String scheme, String url) {
            int index = scheme.indexOf("+new");
            if (index > 0) {
                // they requested a new web view
                String s = url.substring(0, index) + url.substring(index + 4);
                Intent i = new Intent(getContext(), WebActivity.class);
                i.putExtra("navigationBar", "true");
                i.putExtra("dataSource", s);
                i.putExtra("allowZoom", "true");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
                return true;
            }
            return false;
        }
    }
}
