/*
 * Holds one shared AsyncEdge for UserLike records, built from the user-like edge that Edges
 * supplies.
 */
package com.sydato.android.app.activity.photos.legacy;

import android.content.Context;

import com.sydato.android.UserLike;
import com.sydato.android.controller.sync.AsyncEdge;
import com.sydato.android.controller.sync.Edges;
import com.sydato.android.core.sync.Edge;

import java.util.List;

@Deprecated
public class UserLikeAsyncEdge extends AsyncEdge<UserLike, Edge<List<UserLike>>> {

    private static UserLikeAsyncEdge ourInstance;

    /**
     * Only the first call uses its context to build the instance; later calls return that instance
     * and ignore the argument.
     */
    public static UserLikeAsyncEdge getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new UserLikeAsyncEdge(context, Edges.get(context).buildUserLikeEdge());
        }
        return ourInstance;
    }

    /**
     * Returns null until the context-taking overload has run once.
     */
    public static UserLikeAsyncEdge getInstance() {
        return ourInstance;
    }

    public UserLikeAsyncEdge(Context context, Edge<List<UserLike>> edge) {
        super(context, edge);
    }

}
