/*
 * A Task that gets a browse list from StoreCache or over HTTP, parses it and announces the outcome
 * with posted events. Subclasses supply the URL and a cache key, and the key also decides
 * equality. onPreExecute posts BrowseRequestStarted, and execute does the cache lookup or the
 * download. onPostExecute caches a result and posts Completed, or posts Failed when there is none.
 * The response is read as a stream: an object with a data array of items, optionally followed by a
 * filters array of strings.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.messaging.event.BrowseRequestFailed;
import com.sydato.android.messaging.event.BrowseRequestStarted;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.parsing.JsonReader;
import com.sydato.android.persistence.StoreCache;
import com.sydato.android.ui.view.BrowseList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public abstract class BrowseRequest extends Task<BrowseList> {

    /**
     * Applied to both the connect and the read timeout, so each may take up to 5000 ms.
     */
    private static int TIMEOUT_SECONDS = 5;

    private final Context context;

    /**
     * Defaults to true, but the constructor switches it off, so a new request downloads until
     * setUseCache(true) is called.
     */
    private boolean useCache = true;

    protected BrowseRequest(final Context context){
        setUseCache(false);
        this.context = context;
    }

    public void setUseCache(boolean useCache){
        this.useCache = useCache;
    }

    /**
     * Two requests are equal when their makeKey() strings match, regardless of subclass or URL.
     */
    public boolean equals(final Object object){
        boolean result = false;

        if(object != null){
            if(object == this) {
                result = true;

            }else if(object instanceof BrowseRequest){
                BrowseRequest request = (BrowseRequest)object;
                String key = request.makeKey();
                String thisKey = makeKey();

                result = key.equals(thisKey);

            }
        }

        return result;
    }

    protected abstract String getUrl();

    protected abstract String makeKey();

    protected void onPreExecute(){
        new BrowseRequestStarted(this).post();
    }

    /**
     * A cache miss, or caching switched off, falls back to downloadStore. Task.Cancelled from the
     * reader propagates out of here.
     */
    protected BrowseList execute() throws Task.Cancelled{
        BrowseList browseList = useCache ? StoreCache.getCached(makeKey()) : null;

        if(browseList == null){
            browseList = downloadStore();
        }

        return browseList;
    }

    protected void onPostExecute(){
        if(hasResult()){
            BrowseList browseList = getResult();
            // A result that came from the cache is stored again under the same key.
            StoreCache.cache(makeKey(), browseList);

            new BrowseRequestCompleted(BrowseRequest.this, browseList).post();

        }else{
            new BrowseRequestFailed(BrowseRequest.this).post();
        }
    }

    protected Context getContext(){
        return context;
    }

    private BrowseList downloadStore() throws Task.Cancelled{
        BrowseList browseList = null;

        try{
            InputStream in = getInputStream();
            browseList = readStoreItems(in);

        }catch(IOException e){
            // a failed download leaves the result null
        }

        return browseList;
    }

    private InputStream getInputStream() throws IOException{
        URLConnection connection = openConnection();
        connection.setConnectTimeout(TIMEOUT_SECONDS * 1000);
        connection.setReadTimeout(TIMEOUT_SECONDS * 1000);
        ApiUtils.setHeaders(connection, context);

        return connection.getInputStream();
    }

    private URLConnection openConnection() throws IOException{
        String urlString = getUrl();
        URL url = new URL(urlString);

        return url.openConnection();
    }

    private BrowseList readStoreItems(final InputStream in) throws IOException, Task.Cancelled{
        InputStreamReader inputStreamReader = new InputStreamReader(in);
        JsonReader reader = new JsonReader(inputStreamReader);

        reader.beginObject(); //open

        BrowseList browseList = readStoreItems(reader); //data

        // Only a filters name directly after data is read. Any other name here is consumed by
        // nextName, and its value is skipped by the loop below.
        if(reader.hasNext() && "filters".equals(reader.nextName())){ //filters
            readFilters(browseList, reader);
        }

        // Skips every later member so that endObject meets the end of the object.
        while(reader.hasNext()){
            reader.skipValue();
        }

        reader.endObject();

        return browseList;
    }

    private void readFilters(final BrowseList browseList, final JsonReader reader) throws IOException{
        reader.beginArray();

        while(reader.hasNext()){
            String name = reader.nextString();
            browseList.addFilter(name);
        }

        reader.endArray();
    }

    private BrowseList readStoreItems(final JsonReader reader) throws IOException, Task.Cancelled{
        BrowseList browseList = new BrowseList();

        // Members before data are skipped by name, so the object must contain a data key.
        while(!reader.nextName().equals("data")){
            reader.skipValue();
        }

        reader.beginArray(); //begin data

        while(reader.hasNext()){
            // Checked before each item, so a cancelled task stops between items instead of reading
            // the whole list.
            ensureNotCancelled();

            BrowseItem item = BrowseItem.readBrowseItem(reader);
            browseList.add(item);

        }

        reader.endArray(); //end data

        return browseList;
    }
}
