/*
 * Builds one greenDAO query over the attendee table of a guide's app database and wraps the rows
 * as the other-attendees section of a SearchResult. The query text is split into lowercase words.
 * Each word adds an OR of first-name and last-name prefix LIKE clauses, and the builder ANDs these
 * together. The query runs inside GuidebookDatabase.runWithAttachedDb, with the guide's app
 * database path passed along.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.model.SearchResult;
import com.sydato.android.model.SectionResult;
import com.sydato.android.util.Guide;

import java.util.List;
import java.util.Locale;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Searches a guide's attendees (stored in the guide's app database) by name: every word of the
 * query must start the first or last name. The signed-in user is left out; results are ordered by
 * name.
 */
public class SearchAttendees {
    private final String query;
    private final Guide guide;
    private final GuidebookDatabase db;
    private final Context context;

    public SearchAttendees(String query, Guide guide, GuidebookDatabase db, Context context) {
        // Null becomes empty and the ends are trimmed, so splitting in words never yields a
        // leading empty token.
        this.query = query == null ? "" : query.trim();
        this.guide = guide;
        this.db = db;
        this.context = context;
    }

    /**
     * A limit of 0 or less returns every match.
     */
    public SearchResult search(final int limit) {
        // Read before the query so that the signed-in user can be left out; an empty id skips that
        // filter.
        final String userId = CurrentUserState.getUserId(context);
        List<Attendee> attendees = db.runWithAttachedDb(new GuidebookDatabase.SqlRunnable<List<Attendee>>() {
            @Override
            public List<Attendee> run() {
                QueryBuilder<Attendee> qb = db.newGuideSession().getAttendeeDao().queryBuilder();
                for (String word : words()) {
                    // For the query "Ann Lee", the words are ann and lee, so a row matches when
                    // one of its names starts with ann and one starts with lee.
                    String prefix = word + "%";
                    qb.whereOr(AttendeeDao.Properties.FirstName.like(prefix), AttendeeDao.Properties.LastName.like(prefix));
                }
                if (!TextUtils.isEmpty(userId)) {
                    qb.where(AttendeeDao.Properties.Id.notEq(userId));
                }
                // Sorting by first name and then by last name makes the limit keep the
                // alphabetically first matches.
                qb.orderAsc(AttendeeDao.Properties.FirstName, AttendeeDao.Properties.LastName);
                if (limit > 0) {
                    qb.limit(limit);
                }
                return qb.list();
            }
        }, guide.getAppDatabasePath());

        SearchResult result = new SearchResult();
        result.setOtherAttendees(new SectionResult<Attendee>(attendees));
        return result;
    }

    private String[] words() {
        // An empty query gives no words, so no name clauses are added and every attendee except
        // the signed-in user matches. Locale.ROOT keeps the lowercasing independent of the device
        // language.
        return query.isEmpty() ? new String[0] : query.toLowerCase(Locale.ROOT).split("\\s+");
    }
}
