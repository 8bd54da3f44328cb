/*
 * Searches a guide's events and points of interest on a background thread, groups the hits into
 * sections by track or category, and renders them through a nested ArrayAdapter with section
 * dividers, times and highlighted snippets. A call to doMySearch starts a worker thread that reads
 * the database cursor and fills a SearchHandler. That handler, running on the calling thread,
 * publishes the results and a fresh SearchAdapter, then forwards the query to the caller's
 * handler. Each search gets an id, and starting a new one marks the previous id cancelled so its
 * late results are dropped. setGuide must be called before searching, because both the worker and
 * getView read the time zone from the static guide summary.
 */
package com.sydato.android.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.Event;
import com.sydato.android.model.GBObject;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.model.POI;
import com.sydato.android.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GBSearchAdapter {

	private Thread searchThread;
	private Handler handler;
	private ArrayList<GBObject> allSearchResults;
	/**
	 * Counts are copied from the last uncancelled search's handler in handleMessage.
	 */
	public int numEvents; 
	public int numPOIs = 0;
	public Activity activity = null;
	public SearchAdapter newSearchAdapter;
	private Context context; 
	private GuidebookDBAdapter mAdapter;
	private HashMap<String, String> categoryTitles;
	private ArrayList<Pair<String, Pair<String, String>>> trackColors;
	private View header;
	/**
	 * Maps each search id to whether a newer search has superseded it; only the two most recent
	 * ids are ever written by doMySearch.
	 */
	private HashMap<Integer, Boolean> cancelSearch;
	private int searchIdCounter; 
	public int theme;
	public int scheme = 0;
	public static final int DEFAULT_THEME = 0;
	public static final int MAP_THEME = 1; 
	private boolean sort = true;
	private boolean gmaps = false;
	/**
	 * Static, so every instance shares one guide; its timeZone is read when building each Event
	 * and when formatting row times.
	 */
	private static GuideSummary mGuideSummary; 
	/**
	 * These static values are shared across all instances and overwritten by any constructor whose
	 * extras carry them.
	 */
	static String prodIdent;
	static String searchingActivity; 
	static String scheduleType; 
	static String scheduleTrack;
	private String productIdentifier; 
	
	public GBSearchAdapter (Context c, Bundle extras, String prodId, GuidebookDBAdapter adapter, View header) {
		cancelSearch = new HashMap<Integer, Boolean>();
		Log.d("Guidebook", "Searchable  being created");
		this.header = header;
		searchIdCounter = 0;
		mAdapter = adapter;
		context = c; 
		activity = (Activity) c; 
		theme = DEFAULT_THEME;
		if (extras != null) {
			String temp = extras.getString("searchingActivity");
			if (temp != null)
				GBSearchAdapter.searchingActivity = temp; 
			GBSearchAdapter.scheduleType = extras.getString("scheduleType");
			GBSearchAdapter.scheduleTrack = extras.getString("scheduleTrack");
		}
		productIdentifier = prodId; 
		// This local shadows the mAdapter field, so the field keeps the caller's adapter for
		// searching while this fresh adapter only loads the lookup tables below.
		GuidebookDBAdapter mAdapter = new GuidebookDBAdapter(context, productIdentifier);
		// gmaps still holds its initial false here, even when the seven-argument constructor later
		// sets it, so this block runs for every instance.
		if (!gmaps) {
			mAdapter.open();
			categoryTitles = mAdapter.getCategoryTitles();
			trackColors = mAdapter.getTrackTitleColors();	
		}
	}
	
	public GBSearchAdapter (Context c, Bundle extras, String prodId, int theme, boolean sort, GuidebookDBAdapter adapter, View header) {
		this(c, extras, prodId, adapter, header);
		this.theme = theme;
		this.sort = sort;
		// MAP_THEME switches the search to map mode and, through SearchAdapter.setTheme, to the
		// map row layouts.
		if (theme == MAP_THEME) { 
			gmaps = true;
		}
	}
	
	/**
	 * Created in doMySearch on the calling thread, so the no-argument Handler binds to that
	 * thread's Looper and handleMessage runs there rather than on the worker.
	 */
	protected class SearchHandler extends Handler {
		public ArrayList<GBObject> newSearchResults; 
		public HashMap<String, ArrayList<GBObject>> newSearchResultMap; 
		public ArrayList<String> newDividers = new ArrayList<String>(); 
		public int newNumEvents; 
		public int newNumPOIs; 
		private int searchId; 
		protected SearchHandler() {}
		public void setSearchId(int id) {
			searchId = id; 
		}
		
		@Override
		public void handleMessage(Message m) {
			// A search is published only while its id is still marked not cancelled; once a newer
			// doMySearch has flagged it, its results are silently discarded.
			if (cancelSearch.get(searchId) == false) {
				allSearchResults = this.newSearchResults;
				numEvents = this.newNumEvents;
				numPOIs = this.newNumPOIs;
				if (newSearchAdapter != null) {
					newSearchAdapter.notifyDataSetChanged();
				}
				// The adapter is built over the list just published and picks its row layouts from
				// the current theme.
				newSearchAdapter = new SearchAdapter(context, R.layout.searchresultsrow, allSearchResults, theme, header);
				Message newMessage = new Message();
				// Forwards the worker's bundle, which carries the query string, so the caller can
				// tell which search finished.
				newMessage.setData(m.getData());
                handler.sendMessage(newMessage);
			}
		}
	}
	
	/**
	 * The trackIds and categoryIds arguments are not read by the worker; filtering comes only from
	 * the database query.
	 */
	public void doMySearch(final String query,final ArrayList<String> trackIds, final ArrayList<String> categoryIds, Handler handler, final boolean prepopulate) {
		final SearchHandler searchHandler = new SearchHandler();
		// The id is taken before the counter is incremented, so it matches the key written with
		// false below.
		searchHandler.setSearchId(searchIdCounter);
		// A newer search supersedes the previous one
		if (searchIdCounter > 0) {			
			cancelSearch.put(searchIdCounter-1, true);
		}
		cancelSearch.put(searchIdCounter++, false);
		this.handler = handler;
			// The runnable reads mAdapter when it runs, so a later setAdapter call affects
			// searches not yet started.
			Runnable r = new Runnable() {
				public void run() {
					
					// Fresh collections per run keep this search's state apart from any other
					// handler still in flight.
					searchHandler.newSearchResults = new ArrayList<GBObject>(); 
					searchHandler.newSearchResultMap = new HashMap<String, ArrayList<GBObject>>();
					searchHandler.newDividers = new ArrayList<String>();
					searchHandler.newNumEvents = 0; 
					searchHandler.newNumPOIs = 0; 
					if (query != null) {
						Cursor searchCursor = mAdapter.newSearch(sort, query, gmaps, prepopulate);
						// Returning here sends no message, so neither this handler nor the
						// caller's handler is notified.
						if (searchCursor == null || searchCursor.isClosed())
							return; 
						Log.d("Guidebook", "Retrieved the search results....");
						
						int typeIndex = searchCursor.getColumnIndex("type");
						int titleIndex = searchCursor.getColumnIndex("name");
						int snippetIndex = searchCursor.getColumnIndex("snippet");
						int catTrackIndex = searchCursor.getColumnIndex("catOrTrack");
						int idIndex = searchCursor.getColumnIndex("obj_id");
						int locationIndex = searchCursor.getColumnIndex("location");
						int labelIndex = searchCursor.getColumnIndex("label");
						
						int startTimeIndex = searchCursor.getColumnIndex("startTime"); 
						int endTimeIndex = searchCursor.getColumnIndex("endTime"); 
						
						// The do-while reads the current row before advancing, so the cursor must
						// arrive positioned on its first row.
						if (searchCursor.getCount() != 0) {
							
							do {
								
								if (searchCursor.getString(typeIndex).equals("event")) {
									String trackString = searchCursor.getString(catTrackIndex);
									// The pipe is escaped because split takes a regular
									// expression; the field holds track ids separated by pipes.
									String[] tracks = trackString.split("\\|"); 
									Event toAdd = null;
									
									toAdd = new Event(searchCursor.getString(titleIndex), 
											"", searchCursor.getString(idIndex), "", 
											searchCursor.getString(locationIndex), searchCursor.getString(startTimeIndex), 
											searchCursor.getString(endTimeIndex), mGuideSummary.timeZone);
									
									if (snippetIndex != -1) {
										toAdd.setSnippet(searchCursor.getString(snippetIndex));
									}
									
									toAdd.allDay = (searchCursor.getString(searchCursor.getColumnIndex("allday")).equalsIgnoreCase("1"));

									{
										ArrayList<GBObject> trackResults = null;
										if (searchHandler.newSearchResultMap.containsKey("")) {
											trackResults =	searchHandler.newSearchResultMap.get("");
											trackResults.add(toAdd); 
										}
										else {									
											trackResults = new ArrayList<GBObject>();
											// The first object in each group is flagged as title
											// so its row shows the section divider.
											toAdd.title = true; 
											trackResults.add(toAdd);
											searchHandler.newSearchResultMap.put("", trackResults);
											searchHandler.newDividers.add("");
										}
									}
									
									
									// The same event is copied once per non-empty track, so it
									// appears in every matching section. For tracks "t1|t2" the
									// event lands in the "", t1 and t2 groups and heads each of
									// them if it is the first.
									for (String track : tracks) {
										if (!track.equals("")) {
											Event toAdd1 = null;
											toAdd1 = new Event(searchCursor.getString(titleIndex), 
													"", searchCursor.getString(idIndex), track, 
													searchCursor.getString(locationIndex), searchCursor.getString(startTimeIndex), 
													searchCursor.getString(endTimeIndex), mGuideSummary.timeZone);
											
											if (snippetIndex != -1) {
												toAdd1.setSnippet(searchCursor.getString(snippetIndex));
											}
											
											toAdd1.allDay = (searchCursor.getString(searchCursor.getColumnIndex("allday")).equalsIgnoreCase("1"));
			
											ArrayList<GBObject> trackResults = null;
											if (searchHandler.newSearchResultMap.containsKey(track)) {
												trackResults =	searchHandler.newSearchResultMap.get(track);
												trackResults.add(toAdd1); 
											}
											else {									
												trackResults = new ArrayList<GBObject>();
												toAdd1.title = true;
												trackResults.add(toAdd1);
												searchHandler.newSearchResultMap.put(track, trackResults);
												searchHandler.newDividers.add(track);
											}
										}
									}
								}
								// A row whose type is neither event nor poi adds nothing; POIs go
								// only into their category groups, never into the empty-key group.
								if (searchCursor.getString(typeIndex).equals("poi")) {
									String[] cats = searchCursor.getString(catTrackIndex).split("\\|"); 
									POI toAdd = null;
									
									for (String cat: cats) {
										toAdd = new POI(searchCursor.getString(titleIndex), 
												"", searchCursor.getString(idIndex), cat, 
												searchCursor.getString(locationIndex), searchCursor.getString(labelIndex));
										
										if (snippetIndex != -1) {
											toAdd.setSnippet(searchCursor.getString(snippetIndex));
										}
										
										ArrayList<GBObject> trackResults = null;
										if (searchHandler.newSearchResultMap.containsKey(cat)) {
											trackResults =	searchHandler.newSearchResultMap.get(cat);
											trackResults.add(toAdd); 
										}
										else {									
											trackResults = new ArrayList<GBObject>();
											toAdd.title = true; 
											trackResults.add(toAdd);
											searchHandler.newSearchResultMap.put(cat, trackResults);
											searchHandler.newDividers.add(cat);
										}
									}
								}
								
							} while (searchCursor.moveToNext());
						}
						searchCursor.close();
						
					}
					
					
					// newDividers keeps groups in first-seen order, so the flat list is each
					// group's objects in turn. Event A with tracks t1|t2 followed by event B with
					// track t2 yields A,B, A, A,B. A null query produces an empty list but still
					// sends the message.
					for (String trackOrCat : searchHandler.newDividers) {
						for (GBObject obj : searchHandler.newSearchResultMap.get(trackOrCat))
							searchHandler.newSearchResults.add(obj); 
					}
					
					Message m = new Message();
					Bundle extras = new Bundle();
					extras.putString("query", query);
					m.setData(extras);
					// Sending through the handler hands the filled fields to the calling thread
					// after the worker has finished writing them.
					searchHandler.sendMessage(m
							);
				}
			};
			
			searchThread = new Thread(r);
			searchThread.start();
		
	}
	public void doMySearch(final String query, Handler handler, final boolean prepopulate) {
		Log.d("Guidebook", "GBSearchAdapter - doMySearch(String query, Handler handler, boolean prepopulate");
		doMySearch(query, null, null, handler, prepopulate);
	}
	
	/**
	 * Null until the first uncancelled search completes.
	 */
	public ArrayList<GBObject> getAllSearchResults() {
		return allSearchResults;
	}
	
	public static void setGuide(GuideSummary g) {
		GBSearchAdapter.mGuideSummary = g; 
	}
	

	/**
	 * Rows are recycled, so every view touched here is set both visible and gone in its branches
	 * to clear leftover state from an earlier item.
	 */
	public class SearchAdapter extends ArrayAdapter {
		int searchResultRow;
		int searchResultsHeader;
		private LayoutInflater mInflater;
		
		
		/**
		 * The layout passed to the superclass is not what getView inflates; rows come from the
		 * theme-selected layout.
		 */
		public SearchAdapter(Context context, int textViewResourceId, ArrayList<GBObject> objects, int theme, View headerHolder) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			DateUtil.initializeTimeFormatter(context);
			setTheme(theme);
		}
		
		public void setTheme(int theme) {			
			// Any other theme value leaves both layout ids at zero.
			if (theme == DEFAULT_THEME) {			
				searchResultsHeader = R.layout.searchresultsheader;
				searchResultRow = R.layout.searchresultsrow;
			}
			else if (theme == MAP_THEME) {
				searchResultsHeader = R.layout.searchresultsheadermap;
				searchResultRow = R.layout.searchresultsrowmap;
			}
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(searchResultRow, parent, false);
			}
			
			GBObject obj = (GBObject) this.getItem(pos);
			Resources resources = view.getContext().getResources();
			
			if (obj.title) {
				View divider = view.findViewById(R.id.searchDividerContainer);
				divider.setVisibility(View.VISIBLE);
				TextView dividerTitle = (TextView) divider.findViewById(R.id.searchDividerTitle);
				// Track colour entries hold a title and a colour string; when the id is not a
				// track, the divider title falls back to the category title table.
				Pair<String, String> titleColor = getTrackColor(obj.getCatTrack());
				if (titleColor == null) {
					String title = categoryTitles.get(obj.getCatTrack());
					if (!TextUtils.isEmpty(title)) {
						dividerTitle.setText(title); 
					}
				}
				else {
					dividerTitle.setText(titleColor.first); 
				}
				
				// The colour box appears only for event sections whose track has a colour other
				// than empty or "None".
				if (obj.getType().equals("event") && titleColor != null &&
						!TextUtils.isEmpty(titleColor.second) && !titleColor.second.trim().equals("None")) {
					View dividerOverlay = view.findViewById(R.id.dividerSchedColorOverlay);
					dividerOverlay.setVisibility(View.VISIBLE);
					ImageView trackColor = (ImageView) view.findViewById(R.id.dividerSchedColor);
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
						    R.drawable.track_color_box); 
					trackColor.setImageBitmap(bitmap);
					trackColor.setVisibility(View.VISIBLE); 
					if (!(trackColor == null)) {
						// Color.parseColor accepts forms such as "#RRGGBB" and throws
						// IllegalArgumentException on text it cannot parse.
						int color = Color.parseColor(titleColor.second);
						// MULTIPLY tints the neutral box bitmap with the track colour.
						trackColor.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
					}
				}
				else {
					// Hide the track color views explicitly when they don't apply
					View dividerSched = view.findViewById(R.id.dividerSchedColor);
					if (dividerSched != null)
						dividerSched.setVisibility(View.GONE);
					View dividerOverlay = view.findViewById(R.id.dividerSchedColorOverlay);
					if (dividerOverlay != null)
						dividerOverlay.setVisibility(View.GONE);
				}
			}
			else {
				View divider = view.findViewById(R.id.searchDividerContainer);
				divider.setVisibility(View.GONE); 
			}
			
			if (obj.getType().equals("poi")) {
				TextView subTitleView = (TextView) view.findViewById(R.id.searchResultsSubtitle);
				subTitleView.setVisibility(View.VISIBLE);
				// The subtitle shows whichever of label and location exist; with label "Booth 5"
				// and location "Hall A" it reads "Booth 5, Hall A".
				if (TextUtils.isEmpty(obj.getLabel()) && TextUtils.isEmpty(obj.getLocation())) {
					subTitleView.setVisibility(View.GONE);
				}
				else if (TextUtils.isEmpty(obj.getLabel()))
					subTitleView.setText(obj.getLocation());
				else if (TextUtils.isEmpty(obj.getLocation()))
					subTitleView.setText(obj.getLabel());
				else {
					subTitleView.setText(obj.getLabel() + ", " + obj.getLocation());
				}
			}
			else {
				TextView subTitleView = (TextView) view.findViewById(R.id.searchResultsSubtitle);
				// Any item that is not a poi is treated as an Event.
				Event e = (Event) obj;
				String time = null;
				
				// All-day takes priority over the dates; with only a start date a single time is
				// shown, and with neither the subtitle is hidden.
				if (e.allDay) {
					time = resources.getString(R.string.ALL_DAY_EVENT); 
				}
				else if ((e.startDate != null) && (e.endDate != null)) {					
					
					time = DateUtil.getDateTimeRangeString(e.startDate, e.endDate, mGuideSummary.timeZone, false);														
				}
				else if (e.startDate != null) { 
					
					time = DateUtil.getDateTimeString(e.startDate, mGuideSummary.timeZone);						
				}

				if (TextUtils.isEmpty(time)) {
					subTitleView.setVisibility(View.GONE);
				}
				else {					
					subTitleView.setVisibility(View.VISIBLE);
					subTitleView.setText(time);						
				}
			}
				
			TextView st = (TextView) view.findViewById(R.id.searchResultsDetails);
			
			ArrayList<String> bolded = new ArrayList<String>(); 
			String snippet = obj.getSnippet();
			// The snippet marks matched terms with <b> tags; a snippet with no opening tag hides
			// the details view.
			int start = snippet.indexOf("<b>"); 
			int end = snippet.indexOf("</b>"); 
			
			
			if (start != -1) {
				// Collect the terms wrapped in <b> tags
				bolded.add(snippet.substring(start+3, end)); 
				int i = end + 4; 
				// Each pass looks for the next tag pair after the previous closing tag. For
				// "<b>x</b> y <b>z</b>" the terms collected are "x" and then "z", after which i
				// reaches the length and the loop stops.
				while (i < snippet.length()) {
					start = snippet.indexOf("<b>", end); 
					end = snippet.indexOf("</b>", (end + 4));
					
					if (start != -1 && end != -1) {					
						bolded.add(snippet.substring(start+3, end)); 
					}
					else {
						break; 
					}
					
					i = end + 4;
				}
				
				// Html.fromHtml removes the tags, so highlighting must locate each term again in
				// the plain text.
				st.setText(Html.fromHtml(snippet));
				
				String temp = st.getText().toString();
				SpannableStringBuilder sText = new SpannableStringBuilder(st.getText());
				
				// i carries over between terms, so repeated terms highlight successive occurrences
				// in order rather than the first one each time.
				i = 0;
				for (String toHighlight : bolded) {
					if (!toHighlight.equals("...")) {
						// A match preceded by a space is preferred and then stepped past the
						// space; for text "a cat sat" and term "cat" the space is found at 1,
						// giving a span of 2 to 5. When that fails, a match followed by a space is
						// tried instead.
						i = temp.indexOf(" " + toHighlight, i); 
						if (i == -1)
							i = temp.indexOf(toHighlight + " ", i);
						else if (i == -1)
							i = temp.indexOf("." + toHighlight, i);
						else if (i == -1)
							i = temp.indexOf(toHighlight, i);
						else
							i = i + 1; 
						
						if (i != -1) {
							sText.setSpan(new BackgroundColorSpan(view.getResources().getColor(R.color.pressed_tint_dark)), i, (i + toHighlight.length()), 0);
							sText.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.app_bgd_text_main)), i, (i + toHighlight.length()), 0);							
						}
					}
				}	
				st.setText(sText, TextView.BufferType.SPANNABLE);
				st.setVisibility(View.VISIBLE);
			}
			else {
				st.setVisibility(View.GONE);
			}
			
			TextView tt = (TextView) view.findViewById(R.id.searchResultsTitle);
	
			tt.setText(obj.getName());
	
		
			return view;
			
		}
	}
	
	/**
	 * Linear scan returning the first entry whose track id matches, or null when the id is not a
	 * track.
	 */
	private Pair<String, String> getTrackColor(String trackId) {
		for (Pair<String, Pair<String, String>> track : trackColors) {
			if (track.first.equals(trackId)) {
				return track.second; 
			}	
		}
		return null;
	}

	/**
	 * Replaces the database adapter used by searches started after this call.
	 */
	public void setAdapter(GuidebookDBAdapter adapter) {
		this.mAdapter = adapter; 
	}
}
