/*
 * Each request runs as an AsyncTask. doInBackground calls the subclass's load with the shared
 * Twitter client, and load records the next page's request through setNext. onPostExecute then
 * posts either the failure or the statuses with that Paging. Paging.next executes the stored
 * request, so paging chains new one-shot requests.
 */
package com.sydato.android.network;

import android.os.AsyncTask;

import com.sydato.android.controller.TwitterClient;
import com.sydato.android.messaging.event.StatusesReceived;
import com.sydato.android.messaging.event.TwitterRequestFailed;

import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Loads one page of tweets for a filter: "@name" reads that user's timeline, anything else is a
 * search. Posts StatusesReceived with the paging for the next page, or TwitterRequestFailed.
 * (twitter4j.Status is written out in full: AsyncTask.Status would hide it.)
 */
public abstract class StatusRequest extends AsyncTask<Void, Void, List<twitter4j.Status>> {
    /**
     * Page size for both timelines and searches. Only a full page of 20 lets Timeline offer a next
     * page.
     */
    static final int COUNT = 20;

    protected final String filter;
    /**
     * Written by load on the background thread and read in onPostExecute. It stays null if load
     * fails.
     */
    private Paging paging;

    public static StatusRequest getRequest(String filter) {
        // filter must be non-null. Timelines start at page 1, and a maxId of -1 leaves the search
        // without an upper id limit.
        return filter.startsWith("@") ? new Timeline(filter, 1) : new Search(filter, -1);
    }

    protected StatusRequest(String filter) {
        this.filter = filter;
    }

    protected abstract List<twitter4j.Status> load(Twitter twitter) throws TwitterException;

    @Override
    protected List<twitter4j.Status> doInBackground(Void... params) {
        try {
            return load(TwitterClient.getTwitter());
        } catch (TwitterException e) {
            e.printStackTrace();
            // Null is how onPostExecute tells a failure from an empty list.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<twitter4j.Status> statuses) {
        if (statuses == null) {
            new TwitterRequestFailed().post();
        } else {
            new StatusesReceived(filter, paging, statuses).post();
        }
    }

    protected void setNext(StatusRequest next) {
        paging = new Paging(next);
    }

    private static class Timeline extends StatusRequest {
        private final int page;

        private Timeline(String filter, int page) {
            super(filter);
            this.page = page;
        }

        @Override
        protected List<twitter4j.Status> load(Twitter twitter) throws TwitterException {
            // substring(1) drops the leading "@" to get the user name.
            List<twitter4j.Status> statuses = twitter.getUserTimeline(filter.substring(1), new twitter4j.Paging(page, COUNT));
            // Twenty statuses on page 1 give a request for page 2, while 13 statuses end the
            // paging. A final page of exactly 20 therefore leads to one more, possibly empty,
            // page.
            setNext(statuses.size() < COUNT ? null : new Timeline(filter, page + 1));
            return statuses;
        }
    }

    private static class Search extends StatusRequest {
        private final long maxId;

        private Search(String filter, long maxId) {
            super(filter);
            this.maxId = maxId;
        }

        @Override
        protected List<twitter4j.Status> load(Twitter twitter) throws TwitterException {
            Query query = new Query(filter);
            query.setCount(COUNT);
            if (maxId > 0) {
                query.setMaxId(maxId);
            }
            QueryResult result = twitter.search(query);
            List<twitter4j.Status> statuses = result.getTweets();
            // Tweets with ids 500 down to 481 give oldest 481, so the next search asks for ids up
            // to 480 and does not repeat tweet 481.
            long oldest = Long.MAX_VALUE;
            for (twitter4j.Status status : statuses) {
                oldest = Math.min(oldest, status.getId());
            }
            // Paging stops when the page is empty or the search reports no further results.
            setNext(statuses.isEmpty() || !result.hasNext() ? null : new Search(filter, oldest - 1));
            return statuses;
        }
    }
}
