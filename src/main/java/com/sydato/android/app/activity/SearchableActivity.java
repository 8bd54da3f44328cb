/*
 * Shows live search results for one guide: every edit to the search bar calls doMySearch, which
 * hands the query and a fresh SearchHandler to gbSearch. When that handler gets its message, it
 * installs gbSearch.newSearchAdapter as the list adapter and rebuilds the section tags through
 * resetTags. resetTags labels each result flagged as a title with its track title and color, or
 * else its category title, using lookups read from the guide database once in onCreate. When
 * SectionListView reports a new section, setHeader copies that tag into the pinned header view.
 * The database adapter is dropped in onStop and reopened in onRestart, and tapping an event or poi
 * result opens its detail screen.
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.model.GBObject;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GBSearchAdapter;
import com.sydato.android.persistence.GuidebookDBAdapter;
import com.sydato.android.ui.view.SectionListView;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.rey.material.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity for displaying and navigating search results
 *
 */
public class SearchableActivity extends ModularListActivity {

    /**
     * Runs the queries and owns newSearchAdapter; resetTags and onListItemClick rely on positions
     * in newSearchAdapter lining up with indices in getAllSearchResults.
     */
    public GBSearchAdapter gbSearch;
    /**
     * These three fields are static, so they are shared by every instance of this activity;
     * prodIdent is overwritten in each onCreate.
     */
    static String prodIdent;
    static String searchingActivity;
    static String scheduleType;
    private SectionListView sectionListView;
    /**
     * Each entry is (track id, (track title, hex color)); getTrackColor scans it in order.
     */
    private ArrayList<Pair<String, Pair<String, String>>> trackTitleColors;
    /**
     * Maps the id returned by GBObject.getCatTrack to a category title, used when no track entry
     * matches that id.
     */
    private HashMap<String, String> categoryTitles;
    GuidebookDBAdapter mAdapter;
    /**
     * Pinned section header, kept invisible until a search returns at least one result.
     */
    View headerContainer;

    /**
     * The guide is looked up among the downloaded guides and its product identifier is read
     * straight from the result, so the id must belong to a downloaded guide; the id is narrowed to
     * int for both the lookup and the extra.
     */
    public static void start(Context context, long guideId) {
        Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        Intent intent = new Intent(context, SearchableActivity.class);
        intent.putExtra("prodIdent", guide.getProductIdentifier());
        intent.putExtra("guideId", (int) guideId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById call below reads from this layout, so it must be set first.
        setContentView(R.layout.searchresults);
        Log.d("Guidebook", "Searchable activity being created");
        final InputMethodManager imm = (InputMethodManager) SearchableActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        final EditText searchBar = (EditText) findViewById(R.id.searchBar);
        searchBar.findFocus();

        // Hide the keyboard when the result list is touched
        sectionListView = (SectionListView) findViewById(android.R.id.list);
        // Returning false lets the list still handle the touch for scrolling and item clicks after
        // the keyboard is hidden.
        sectionListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(sectionListView.getWindowToken(), 0);
                return false;
            }
        });
        // The tag passed in is whatever resetTags stored with tagSection, a SearchHeaderInfo, or
        // null.
        sectionListView.setSectionListener(new SectionListView.SectionListener() {
            @Override
            public void onSectionChanged(int sectionPosition, Object sectionTag) {
                setHeader(sectionTag);
            }
        });

        final Intent intent = getIntent();

        // Monitor when text in the search bar changes and respond immediately.

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("Guidebook", "ON TEXT HAS CHANGED!!!!");
                // A search starts on every keystroke, each with its own handler.
                doMySearch(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The extras bundle may be null; it is handed to GBSearchAdapter unchanged.
        Bundle extras = intent.getBundleExtra("extras");

        prodIdent = mGuideSummary.productIdentifier;

        if (extras != null) {
            String temp = extras.getString("searchingActivity");
            if (temp != null) {
                // searchingActivity keeps its previous static value when the extras lack it, while
                // scheduleType is replaced even by null.
                SearchableActivity.searchingActivity = temp;
            }
            SearchableActivity.scheduleType = extras.getString("scheduleType");
        }

        // The adapter must be open before GBSearchAdapter is built, since it is passed to the
        // constructor, and the category and track lookups used by resetTags are loaded from it
        // only here.
        mAdapter = openGuidebookDBAdapter(mGuideSummary.productIdentifier);
        categoryTitles = mAdapter.getCategoryTitles();
        trackTitleColors = mAdapter.getTrackTitleColors();


        headerContainer = findViewById(R.id.searchDividerContainer);
        // INVISIBLE keeps the header's space in the layout while hiding it.
        headerContainer.setVisibility(View.INVISIBLE);

        gbSearch = new GBSearchAdapter(this, extras, prodIdent, mAdapter, headerContainer);

        // make it possible to get the GuideSummary from the GBSearchAdapter using a static method
        GBSearchAdapter.setGuide(mGuideSummary);

        onCreated();

        if (imm != null) {
            imm.toggleSoftInput(2, 0);
        }

        applyTheme();
    }

    private void applyTheme() {
        EditText searchBar = (EditText) findViewById(R.id.searchBar);
        Drawable drawable =
                DrawableUtil.tint(getApplicationContext(), R.drawable.ic_actionbar_search, R.color.app_bgd_icon_secondary);
        // Replaces the search bar's left compound drawable with the search icon tinted to the
        // secondary icon color.
        searchBar.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state uses the capitalized keys written by onSaveInstanceState, not the
            // lowercase keys read from the launch extras.
            String temp = savedInstanceState.getString("SearchingActivity");
            if (temp != null) {
                SearchableActivity.searchingActivity = temp;
            }
            SearchableActivity.scheduleType = savedInstanceState.getString("ScheduleType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the shared static values so a recreated activity can restore them in
        // onRestoreInstanceState.
        savedInstanceState.putString("SearchingActivity", SearchableActivity.searchingActivity);
        savedInstanceState.putString("ScheduleType", SearchableActivity.scheduleType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Called whenever the Activity is restarted from a stopped state
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // onStop clears mAdapter, so after a stop the first branch builds a new adapter; open() is
        // used only when a reference is still held.
        if (mAdapter == null) {
            mAdapter = openGuidebookDBAdapter(mGuideSummary.productIdentifier);
        } else {
            try {
                mAdapter.open();
            } catch (SQLException e) {
                // If the database cannot be reopened, the activity closes instead of searching
                // with a closed adapter.
                this.finish();
            }
        }
        // gbSearch got its adapter in the constructor, so it is handed the current one here before
        // any further query.
        gbSearch.setAdapter(mAdapter);
    }

    /**
     * Called by the framework whenever the Activity is no longer visible
     */
    @Override
    public void onStop() {
        super.onStop();
        // Only the reference is dropped; onRestart builds or reopens an adapter.
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void doMySearch(String s) {
        SearchHandler searchHandler = new SearchHandler();
        TextView emptyView = (TextView) getListView().getEmptyView();
        // The empty view shows the searching text until SearchHandler replaces it.
        emptyView.setText(getString(R.string.SEARCHING));
        gbSearch.doMySearch(s, searchHandler, false);
    }

    private class SearchHandler extends
            Handler {
        SearchHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // Example: an empty query "" with no results first sets the no-results text, then the
            // zero-result branch below sees length 0 and switches to the start-search text; a null
            // query shows the start-search text in both places.
            String s = msg.getData().getString("query");
            if (s != null) {
                TextView emptyView = (TextView) getListView().getEmptyView();
                emptyView.setText(getString(R.string.GUIDE_DOWNLOAD_NO_RESULTS));
            } else {
                TextView emptyView = (TextView) getListView().getEmptyView();
                emptyView.setText(getString(R.string.SEARCH_START));
            }
            // Tags are rebuilt from the whole result list on every message, replacing the sections
            // from the previous search.
            resetTags(gbSearch.getAllSearchResults());
            setListAdapter(gbSearch.newSearchAdapter);
            if (gbSearch.getAllSearchResults().size() == 0) {
                // With no results there is no section to label, so the pinned header is hidden.
                headerContainer.setVisibility(View.INVISIBLE);
                if (s != null && s.length() != 0) {
                    TextView emptyView = (TextView) getListView().getEmptyView();
                    emptyView.setText(getString(R.string.GUIDE_DOWNLOAD_NO_RESULTS));
                } else {
                    TextView emptyView = (TextView) getListView().getEmptyView();
                    emptyView.setText(getString(R.string.SEARCH_START));
                }
            } else {
                headerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    // Finds the title and color of the track
    private Pair<String, String> getTrackColor(String trackId) {
        // Returns the (title, hex color) pair of the first entry whose id equals trackId, or null.
        // Example: with an entry ("7", ("Keynotes", "#3366CC")), getTrackColor("7") returns
        // ("Keynotes", "#3366CC") and getTrackColor("8") returns null; a null trackId matches
        // nothing.
        for (Pair<String, Pair<String, String>> track : trackTitleColors) {
            if (track.first.equals(trackId)) {
                return track.second;
            }
        }
        return null;
    }

    // Sets the text of the track title and color on the header
    private void setHeader(Object o) {
        // A null tag leaves the header showing its previous contents.
        if (o != null) {
            SearchHeaderInfo header = (SearchHeaderInfo) o;

            // update header contents
            TextView dividerTitle = (TextView) headerContainer.findViewById(R.id.searchDividerTitle);
            ImageView dividerColor = (ImageView) headerContainer.findViewById(R.id.dividerSchedColor);
            View dividerColorOverlay = headerContainer.findViewById(R.id.dividerSchedColorOverlay);

            dividerTitle.setText(header.title);
            if (header.hexColor != null) {
                dividerColorOverlay.setVisibility(View.VISIBLE);
                dividerColor.setVisibility(View.VISIBLE);
                // hexColor must be a string Color.parseColor accepts, such as "#3366CC", or it
                // throws IllegalArgumentException; MULTIPLY tints the image with that color.
                dividerColor.setColorFilter(Color.parseColor(header.hexColor), PorterDuff.Mode.MULTIPLY);
            } else {
                // Without a color, both the color image and its overlay are hidden and only the
                // title remains.
                dividerColorOverlay.setVisibility(View.INVISIBLE);
                dividerColor.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void resetTags(ArrayList<GBObject> allSearchResults) {
        // All old tags are cleared first, so only positions whose result has title set start a
        // section.
        sectionListView.clearTags();
        for (int i = 0; i < allSearchResults.size(); i++) {
            GBObject obj = allSearchResults.get(i);
            if (obj.title) {
                String title;
                String hexColor = null;

                // check if there is a track associated with the result
                Pair<String, String> trackColor = getTrackColor(obj.getCatTrack());

                // show category if there is no track
                if (trackColor == null) {
                    // The category title may be null when the id is missing from the map.
                    title = (categoryTitles.get(obj.getCatTrack()));
                } else {
                    // show track if there is a track
                    title = trackColor.first;

                    // only events show the track color
                    if (obj.getType().equals("event") && !TextUtils.isEmpty(trackColor.second)) {
                        // Results that are not events get the track title but no color, so
                        // setHeader hides the color bar for them.
                        hexColor = trackColor.second;
                    }
                }

                SearchHeaderInfo searchHeaderInfo = new SearchHeaderInfo(title, hexColor);
                // Tags by index into getAllSearchResults, which has to match the list's row
                // positions.
                sectionListView.tagSection(i, searchHeaderInfo);
            }

        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        GBObject obj = (GBObject) gbSearch.newSearchAdapter.getItem(position);
        // Only "event" and "poi" results open a screen and any other type is ignored; both pass
        // the guide id, parsed from mGuideSummary.id as an int, through GuideParams, plus the
        // result's id string under "id".
        if (obj.getType().equals("event")) {
            String eventId = obj.getIdString();
            super.onListItemClick(l, v, position, id);
            Intent eventDetailIntent = new Intent(v.getContext(), EventActivity.class);
            new GuideParams(Integer.parseInt(mGuideSummary.id)).setAsExtras(eventDetailIntent);
            eventDetailIntent.putExtra("id", eventId);
            startActivity(eventDetailIntent);
        } else if (obj.getType().equals("poi")) {
            String poiId = obj.getIdString();
            Intent exhibitorDetailIntent = new Intent(v.getContext(), PoiActivity.class);
            new GuideParams(Integer.parseInt(mGuideSummary.id)).setAsExtras(exhibitorDetailIntent);
            exhibitorDetailIntent.putExtra("id", poiId);
            startActivity(exhibitorDetailIntent);
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Tag stored for each section start; a null hexColor means no color bar is shown.
     */
    private class SearchHeaderInfo {

        public String title;
        public String hexColor;

        public SearchHeaderInfo(String title, String hexColor) {
            this.title = title;
            this.hexColor = hexColor;
        }

    }

}
