/*
 * Caches a list of photo likes loaded through PhotoAPI, one instance per product identifier,
 * session value and user, and tells the resource framework how to fold queued create and delete
 * writes into that list. get() reuses a live instance from a static map of weak references, or
 * creates one, starts its refresh and stores it. The constructor wires a refresh that reads the
 * list, a create action that builds a like from a queued request body, and a delete action that
 * takes the like id from the request.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.mobileclient.ParamMatcher;
import com.sydato.mobileclient.Read;
import com.sydato.mobileclient.WriteQuery;
import com.sydato.mobileclient.WriteRequest;
import com.sydato.mobileclient.resource.Create;
import com.sydato.mobileclient.resource.Delete;
import com.sydato.mobileclient.resource.Refresh;
import com.sydato.mobileclient.resource.Resource;
import com.squareup.okhttp.ResponseBody;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoLikeResource extends Resource<PhotoLike, Long> {

    // WeakReferences to resources keyed by product identifier, gbst, and user ID.
    private static final Map<String, WeakReference<PhotoLikeResource>> RESOURCES = new HashMap<>();

    /**
     * Returns null when there is no session value, so callers must handle a missing resource; the
     * current user's id completes the cache key.
     */
    public static PhotoLikeResource getForCurrentUser(Context context, PhotoAPI api,
            String productIdentifier) {
        String gbst = SessionState.getInstance(context).getData();
        if (gbst == null) return null;

        CurrentUser currentUser = CurrentUserState.getInstance(context).getData();
        String userID = currentUser.getId();
        return get(api, productIdentifier, gbst, userID);
    }

    public static PhotoLikeResource get(PhotoAPI api, String productIdentifier, String gbst,
            String userID) {
        String key = getKey(productIdentifier, gbst, userID);
        WeakReference<PhotoLikeResource> resourceRef = RESOURCES.get(key);
        PhotoLikeResource resource = resourceRef == null ? null : resourceRef.get();
        if (resource == null) {
            resource = new PhotoLikeResource(api, productIdentifier, gbst, userID);
            resource.refresh();
            RESOURCES.put(key, new WeakReference<>(resource));
        }

        return resource;
    }

    private static String getKey(String productIdentifier, String gbst, String userID) {
        // Joins the three parts with hyphens, e.g. product "p1", session "s" and user "7" give
        // "p1-s-7".
        return String.format("%s-%s-%s", productIdentifier, gbst, userID);
    }

    private PhotoLikeResource(final PhotoAPI api, final String productIdentifier, final String gbst,
            final String userID) {
        // This header value is sent on every read and is used below to match queued writes to this
        // instance.
        final String gbstHeader = gbst == null ? null : "GBST " + gbst;

        setRefresh(new Refresh<PhotoLike, Long, List<PhotoLike>>() {
            @Override public Read<List<PhotoLike>> read() {
                return api.getPhotoLikes(gbstHeader, productIdentifier);
            }

            @Override public Collection<PhotoLike> parse(List<PhotoLike> response) {
                return response;
            }

            @Override public Long id(PhotoLike item) {
                return item.id;
            }
        });

        registerAction(new Create<PhotoLike, Long, PhotoLike>() {
            @Override protected Long id(PhotoLike photoLike) {
                return photoLike.id;
            }

            @Override protected PhotoLike item(WriteRequest request) {
                // Index 2 is the CreateBody argument of createPhotoLike(header, productIdentifier,
                // body); the resulting like carries the photo and user ids but no server id.
                PhotoAPI.CreateBody body = (PhotoAPI.CreateBody) request.getParam(2);
                long photoID = body.photoID;

                PhotoLike like = new PhotoLike();
                like.photoID = photoID;
                like.userID = userID;
                return like;
            }

            @Override public WriteQuery<PhotoLike> query() {
                // The null arguments only form a call template; the matchers accept queued creates
                // whose header and product identifier equal this instance's.
                return api.createPhotoLike(null, null, null)
                        .query(new ParamMatcher<String>() {
                            @Override public boolean matches(String param) {
                                return param.equals(gbstHeader);
                            }
                        }, new ParamMatcher<String>() {
                            @Override public boolean matches(String param) {
                                return param.equals(productIdentifier);
                            }
                        });
            }

            @Override public PhotoLike completed(WriteRequest request, PhotoLike photoLike) {
                return photoLike;
            }
        });

        registerAction(new Delete<PhotoLike, Long, ResponseBody>() {
            @Override protected Long id(WriteRequest request) {
                // Index 1 is the like id argument of deletePhotoLike(header, id,
                // productIdentifier).
                return (Long) request.getParam(1);
            }

            @Override public WriteQuery<ResponseBody> query() {
                return api.deletePhotoLike(null, 0L, null)
                        .query(new ParamMatcher<String>() {
                            @Override public boolean matches(String param) {
                                return param.equals(gbstHeader);
                            }
                        }, new ParamMatcher<Long>() {
                            // Any like id matches, so every queued delete with this header and
                            // product identifier applies here.
                            @Override public boolean matches(Long param) {
                                return true;
                            }
                        }, new ParamMatcher<String>() {
                            @Override public boolean matches(String param) {
                                return param.equals(productIdentifier);
                            }
                        });
            }
        });
    }
}
