/*
 * Hosts a WebView that shows either a web URL or a file from a downloaded guide bundle, set up
 * from string fragment arguments. onCreateView reads the arguments through handleExtras,
 * configures the WebView and the nav bar, then loads the page. MyWebViewClient then handles each
 * navigation: it sends special schemes to other apps or new WebActivity screens, blocks hosts
 * outside the guide's allowed domains, and reveals the nav bar once a link is followed. The fields
 * toolBarConfig, actionTaken, allowZoom and opensLinksInNewView are shared by argument parsing,
 * layout code and the client, while onResume and onPause forward the lifecycle to the WebView.
 */
package com.sydato.android.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.GuideSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class WebFragment extends Fragment {

    /**
     * Argument key for a data source used only when "dataSource" is absent; that case also forces
     * zoom, new-view links and the on-action toolbar mode in handleExtras.
     */
    public static String ENCODED_FRAGMENT = "KEY_ENCODED_FRAGMENT";

    /**
     * Toolbar modes parsed from the "toolBarConfig" argument; a negative value (handleExtras
     * defaults to -1) means the "navigationBar" flag decides instead.
     */
    public static int TOOLBAR_NEVERSHOW = 0;
    public static int TOOLBAR_ONACTIONSHOW = 1;
    public static int TOOLBAR_ALWAYSSHOW = 2;

    private boolean nav = true;
    private boolean modal = false;
    /**
     * Comes from the "actionTaken" argument and becomes true once the client lets a navigation
     * through; in TOOLBAR_ONACTIONSHOW mode it decides whether the nav bar shows.
     */
    boolean actionTaken = false;

    public int toolBarConfig;
    private int guideId;
    private String dataSource;
    private ProgressBar loading;
    private WebView mWebView;
    private boolean opensLinksInNewView, allowZoom;
    public ImageButton back;
    public ImageButton forward;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webviewactivity, container, false);

        enableCookies();

        back = (ImageButton) view.findViewById(R.id.backButton);
        forward = (ImageButton) view.findViewById(R.id.forwardButton);

        // Must run before the settings and layout code below, because toolBarConfig, nav,
        // allowZoom and dataSource are all filled in here.
        handleExtras();

        mWebView = (WebView)view.findViewById(R.id.webviewDisplay);
        workaroundKeyboardNotShowing(mWebView);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setBackgroundColor(0);
        mWebView.setBackgroundResource(R.color.trans);
        loading = (ProgressBar)view.findViewById(R.id.busyIndicator);

        // Example: toolBarConfig 1 with actionTaken false hides the nav bar; 1 with an
        // "actionTaken" argument of "true" shows it and clears the container's padding.
        if(toolBarConfig >= 0) {
            if(toolBarConfig == TOOLBAR_NEVERSHOW || (toolBarConfig == TOOLBAR_ONACTIONSHOW && !actionTaken)) {
                LinearLayout navLL = (LinearLayout)view.findViewById(R.id.navLayout);
                navLL.setVisibility(View.GONE);

            }
            else {
                //Lets turn on the nav bar.
                if(toolBarConfig == TOOLBAR_ALWAYSSHOW || (toolBarConfig == TOOLBAR_ONACTIONSHOW && actionTaken)) {
                    RelativeLayout webL = (RelativeLayout) view.findViewById(R.id.webLayoutContainer);
                    webL.setPadding(0, 0, 0, 0);
                    LinearLayout navLL = (LinearLayout) view.findViewById(R.id.navLayout);
                    navLL.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            // With no toolbar mode the "navigationBar" argument decides; if it is missing or
            // anything but "true", the bar is hidden.
            if (!nav) {
                LinearLayout navLL = (LinearLayout)view.findViewById(R.id.navLayout);
                navLL.setVisibility(View.GONE);

            }
            else {
                RelativeLayout webL = (RelativeLayout)view.findViewById(R.id.webLayoutContainer);
                webL.setPadding(0, 0, 0, 0);
            }
        }
        if(modal) {
        }
        // http becomes true only when dataSource parses as a java.net.URL with a known protocol; a
        // bare path throws and is resolved inside the guide bundle below.
        boolean http = false;
        try {
            URL url = new URL(dataSource);
            http = true;
        }
        catch (MalformedURLException e) {
            //Do nothing...
        }

        // Installs MyWebViewClient and applies allowZoom; the setBuiltInZoomControls(true) call
        // just after it runs regardless of allowZoom, so only setSupportZoom(false) stays in
        // effect from the no-zoom branch.
        setWebViewProperties();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // Web storage databases are kept under the app's private "databases" file path.
        mWebView.getSettings().setDatabasePath(getActivity().getFileStreamPath("databases").getAbsolutePath());
        mWebView.getSettings().setDomStorageEnabled(true);

        // Sends page console output to logcat with its source line and file; returning true marks
        // the message as handled.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("CONSOLE", cm.message()
                        + " -- From line " + cm.lineNumber()
                        + " of " + cm.sourceId());
                return true;
            }
        });

        // A non-URL source is a path inside the guide bundle named by the "prodIdent" argument;
        // with neither, nothing is loaded.
        if (http) {
            mWebView.loadUrl(dataSource);
        }
        else if(getArguments().containsKey("prodIdent")) {
            mWebView.loadUrl("file://"+GuideSet.get().get(getArguments().getString("prodIdent")).getBundle().getFilePath(dataSource));
        }
        ImageButton reload = (ImageButton)view.findViewById(R.id.refreshButton);
        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.reload();
            }

        });

        back = (ImageButton)view.findViewById(R.id.backButton);
        forward = (ImageButton)view.findViewById(R.id.forwardButton);

        // Both buttons start disabled; onPageFinished enables them through setupNavButtons once
        // there is history.
        back.setEnabled(false);
        forward.setEnabled(false);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This reads the history before goBack, so the buttons show the state before the
                // move; onPageFinished refreshes them afterwards.
                setupNavButtons();
                mWebView.goBack();

            }

        });

        forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setupNavButtons();
                mWebView.goForward();

            }

        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the WebView paused and resumed together with the fragment.
        toggleWebViewState(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        toggleWebViewState(true);
    }

    @SuppressLint("NewApi")
    private void toggleWebViewState(boolean pause) {
        // WebView.onPause and onResume are called directly from API 11 on; below that they are
        // found and invoked by reflection, and any failure is only logged.
        if (ApiLevel.aboveEq(11)) {
            if (pause) {
                mWebView.onPause();
            } else {
                mWebView.onResume();
            }
        } else {
            try {
                // A null parameter-type array selects the no-argument method.
                Class[] classArgs = null;
                Class webViewClass = Class.forName("android.webkit.WebView");
                Method webViewTogglePause = webViewClass.getMethod(pause ? "onPause" : "onResume", classArgs);
                webViewTogglePause.invoke(mWebView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All options arrive as strings rather than typed extras, and each gets its own default. For
     * example, a missing "allowZoom" gives true and a missing "opensLinksInNewView" gives false.
     */
    private void handleExtras() {
        Bundle extras = getArguments();
        if (extras != null) {
            guideId = extras.getInt("guideId", -1);
            if (extras.getString("actionTaken") != null) {
                actionTaken = Boolean.parseBoolean(extras.getString("actionTaken"));
            }

            try{
                // Zoom is allowed unless the value is exactly "false" in any case; new-view links
                // are enabled only by "true".
                allowZoom = ((extras.getString("allowZoom") == null) || !extras.getString("allowZoom").equalsIgnoreCase("false"));
                opensLinksInNewView = (extras.getString("opensLinksInNewView") != null && extras.getString("opensLinksInNewView").equalsIgnoreCase("true"));
            }
            catch(Exception e) {
                //Do nothing -- we'll use the default.
            }

            if(extras.containsKey("title")) {
                String title = extras.getString("title");
                getActivity().setTitle(title);
            }

            String navigationBarExtra = extras.getString("navigationBar");
            nav = navigationBarExtra != null && navigationBarExtra.equals("true");

            // Reset to -1 (no mode) before parsing; a non-numeric string makes Integer.parseInt
            // throw out of onCreateView.
            toolBarConfig = -1;
            String toolBarConfigString = extras.getString("toolBarConfig");
            if (toolBarConfigString != null) {
                toolBarConfig = Integer.parseInt(toolBarConfigString);
            }

            dataSource = extras.getString("dataSource");
            modal = extras.getString("modal") != null && extras.getString("modal").equals("true");

        }
        // Also reached when there were no arguments at all; ENCODED_FRAGMENT then supplies the
        // source and the defaults are overridden.
        if(dataSource == null) {
            if(getArguments().containsKey(ENCODED_FRAGMENT)) {
                dataSource = getArguments().getString(ENCODED_FRAGMENT);
            }
            allowZoom = true;
            opensLinksInNewView = true;
            toolBarConfig = TOOLBAR_ONACTIONSHOW;
        }
    }

    /**
     * Runs at creation and again after every allowed navigation, each time installing a new
     * MyWebViewClient, which also resets startedLoad.
     */
    private void setWebViewProperties() {
        mWebView.setWebViewClient(new MyWebViewClient());
        if(allowZoom) {
            mWebView.getSettings().setBuiltInZoomControls(true);
        }
        else {
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.getSettings().setSupportZoom(false);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Lets onPageStarted act only on the first start of a load, so redirects within one load
         * are ignored; onPageFinished clears it.
         */
        boolean startedLoad = false;

        @Override
        public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
            if (!startedLoad) {
                startedLoad = true;
                loading.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(urlStr);
                String host = uri.getHost();

                // YouTube hosts, including subdomains via endsWith, are handed to the system with
                // ACTION_VIEW, and the screen is closed when it is a WebActivity.
                if (host != null && (host.endsWith("youtube.com") || host.endsWith("youtu.be"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    if (getActivity() instanceof WebActivity) {
                        getActivity().finish();
                    }
                }
            }
        }

        // Handle app-specific URL
        private boolean handleInternal(String url) {
            // Schemes other than http, https, file and the +ext and +new forms go to UriLauncher,
            // and the URL counts as handled only if launch returns true; a URL with no scheme
            // returns false.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            return scheme != null && !(scheme.equals("http") || scheme.equals("https") || scheme.equals("http+ext") || scheme.equals("http+new") || scheme.equals("file"))
                    && UriLauncher.launch(url, getActivity());
        }
        
        /**
         * Returns true after showing a dialog when the guide has a non-empty, comma-separated
         * allowedDomains list and the URL's host matches none of it. File URLs always pass, and so
         * does everything when the guide isn't downloaded or the list is empty. Only the whole
         * list is trimmed, not each entry.
         */
        private boolean invalidDomain(String url) {
            if (GuideSet.get().contains(guideId)) {
                GuideSummary gs = GuideSet.get().getDownloadedWithId(guideId).getSummary();
                if (!TextUtils.isEmpty(gs.allowedDomains)) {
                    String[] domains = gs.allowedDomains.trim().split(",");
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        return false;
                    }

                    for (String dom: domains) {
                        if (host != null && hostMatchesDomain(host, dom)) {
                            return false;
                        }
                    }
                    showUrlNotAllowedDialog();
                    return true;
                }
            }
            return false;
        }

        private boolean hostMatchesDomain(String host, String domain) {
            String h = host.toLowerCase();
            String d = domain.toLowerCase();
            if (d.isEmpty()) {
                return false;
            }
            if (d.startsWith(".")) {
                return h.endsWith(d) || h.equals(d.substring(1));
            }
            return h.equals(d) || h.endsWith("." + d);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // tel, mailto and geo links are matched by prefix and go straight to the system,
            // before the internal and domain checks.
            if (urlStr.startsWith("tel:") || urlStr.startsWith("mailto:") || urlStr.startsWith("geo:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                startActivity(intent);
                return true;
            } else if (handleInternal(urlStr) || invalidDomain(urlStr)) {
                return true;
            }
            // Any navigation that reaches here turns zoom on and counts as an action, which
            // reveals the toolbar in TOOLBAR_ONACTIONSHOW mode.
            allowZoom = true;
            setWebViewProperties();
            actionTaken = true;
            if(toolBarConfig >= 0 && getView() != null) {
                if(toolBarConfig == TOOLBAR_ALWAYSSHOW || toolBarConfig == TOOLBAR_NEVERSHOW) {
                    if(toolBarConfig == TOOLBAR_NEVERSHOW) {
                        LinearLayout navLL = (LinearLayout)getView().findViewById(R.id.navLayout);
                        navLL.setVisibility(View.GONE);

                    }
                    else if (toolBarConfig == TOOLBAR_ALWAYSSHOW){
                        RelativeLayout webL = (RelativeLayout)getView().findViewById(R.id.webLayoutContainer);
                        webL.setPadding(0,0,0,0);
                    }
                }
                else {
                    if(toolBarConfig == TOOLBAR_ONACTIONSHOW && actionTaken) {
                        RelativeLayout webL = (RelativeLayout)getView().findViewById(R.id.webLayoutContainer);
                        webL.setPadding(0,0,0,0);
                        LinearLayout navLL = (LinearLayout)getView().findViewById(R.id.navLayout);
                        navLL.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The scheme is everything before the first colon; with no colon, substring(0, -1)
            // throws and the WebView is left to load the URL itself.
            String scheme;
            try {
                scheme = urlStr.substring(0, urlStr.indexOf(':'));
            } catch (Exception e) {
                Log.w("Guidebook", "Bad URL found in web view " + e);
                return false;
            }
            Integer extIndex = scheme.indexOf("+ext");
            if (extIndex > 0) {
                String s = urlStr.substring(0, extIndex) + urlStr.substring(extIndex + 4);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(s));
                startActivity(i);
                return true;
            } else {
                // A "+new" scheme opens the stripped URL in a new WebActivity with nav bar and
                // zoom on, passing guideId so the same domain rules apply there.
                Integer newIndex = scheme.indexOf("+new");
                if (newIndex > 0) {
                    String s = urlStr.substring(0, newIndex) + urlStr.substring(newIndex + 4);
                    Intent i = new Intent(view.getContext(), WebActivity.class);
                    i.putExtra("guideId", guideId);
                    i.putExtra("navigationBar", "true");
                    i.putExtra("dataSource", s);
                    i.putExtra("allowZoom", "true");
                    startActivity(i);
                    return true;
                } else if (opensLinksInNewView && toolBarConfig < 0) {
                    Intent i = new Intent(view.getContext(), WebActivity.class);
                    i.putExtra("guideId", guideId);
                    i.putExtra("navigationBar", "true");
                    i.putExtra("dataSource", urlStr);
                    i.putExtra("allowZoom", "true");
                    i.putExtra("toolBarConfig", ""+toolBarConfig);
                    i.putExtra("actionTaken", ""+actionTaken);
                    startActivity(i);
                    return true;
                } else {
                    // False lets the WebView load the URL in place.
                    return false;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Refreshes the buttons from the new history, hides the spinner and re-arms
            // onPageStarted for the next load.
            setupNavButtons();
            loading.setVisibility(View.GONE);
            startedLoad = false;
        }
    }

    /**
     * Mirrors the WebView history into the enabled state of the back and forward buttons.
     */
    private void setupNavButtons() {

        if(!mWebView.canGoBack()) {
            back.setEnabled(false);
        }
        else {
            back.setEnabled(true);
        }

        if(!mWebView.canGoForward()) {
            forward.setEnabled(false);
        }
        else {
            forward.setEnabled(true);
        }
    }

    private Dialog showUrlNotAllowedDialog() {
        // Shows an alert with a single OK button that only closes it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.URL_NOT_ALLOWED_TITLE)
                .setMessage(R.string.URL_NOT_ALLOWED_MSG)
                .setPositiveButton(R.string.OK, null)
                .show();
    }
    
    // Enables file scheme cookies through reflection where the method exists
    void enableCookies() {
        // The static setter takes a boolean and is invoked with a null receiver and true;
        // invocation errors are printed and otherwise ignored.
        Method setAcceptFileSchemeCookies = null;
        try {
            setAcceptFileSchemeCookies = CookieManager.class.getMethod("setAcceptFileSchemeCookies", new Class[] { Boolean.TYPE });
        } catch (NoSuchMethodException e) {
            //Do nothing
        }
        if (setAcceptFileSchemeCookies != null) {
            try {
                setAcceptFileSchemeCookies.invoke(null, true);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void workaroundKeyboardNotShowing(WebView webview) {
        // Only on API 10 and below, the view takes focus on each touch down and up when it lacks
        // it; returning false leaves the touch to the WebView as usual.
        if (ApiLevel.belowEq(10)) {
            webview.requestFocus(View.FOCUS_DOWN);
            webview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }



}
