/*
 * A browse request for one category, or for all categories when the category is -1, optionally
 * narrowed by a filter and a limit. The filter is URL-encoded once in the constructor. That
 * encoded form is used in the cache key and, after the encode and decode in getUrl, in the query
 * string.
 */
package com.sydato.android.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.app.activity.settings.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CategoryRequest extends BrowseRequest {

    private final int category;
    private final String filter;
    private String limit;

    @Override
    public String getUrl(){
        // A category of -1 gives .../service/v2/categories/, and 12 gives
        // .../service/v2/categories/12/.
        String result = Settings.getAPIHost(getContext()) + "/service/v2/categories/" + (category == -1 ? "" : category + "/");
        String resultEncoded = "";

        try{
            Uri.Builder tempUri = Uri.parse(result).buildUpon();

            // Uri.Builder encodes the already encoded filter a second time, and the decode below
            // undoes that one step. For example, "a&b" becomes a%26b in the constructor, a%2526b
            // here, and a%26b again after decoding.
            if (!TextUtils.isEmpty(filter)) tempUri.appendQueryParameter("filter", filter);
            if (!TextUtils.isEmpty(limit)) tempUri.appendQueryParameter("limit", limit);

            // "+" is escaped first so that decoding does not turn it into a space
            resultEncoded = URLDecoder.decode(tempUri.build().toString().replace("+", "%2B"), "UTF-8");

        }catch(NullPointerException nulle){
            nulle.printStackTrace();

        }catch(UnsupportedEncodingException uucn){
            uucn.printStackTrace();

        }

        // If building failed, resultEncoded is still empty, and the plain URL without filter or
        // limit is returned.
        return !TextUtils.isEmpty(resultEncoded) ? resultEncoded : result;
    }

    @Override
    public String makeKey(){
        // For example, category 12 with filter a&b gives category:12:a%26b. limit is not part of
        // the key, so requests differing only in limit are equal and share a cache entry.
        return "category" + ":" + category + (TextUtils.isEmpty(filter) ? "" : (":" + filter));
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public CategoryRequest(final int category, final String filter, Context context){
        super(context);
        this.category = category;

        try{
            this.filter = URLEncoder.encode(filter, "utf-8");
        }catch(UnsupportedEncodingException e){
            throw new RuntimeException(e);
        }
    }

}
