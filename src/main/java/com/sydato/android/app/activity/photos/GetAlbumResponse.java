/*
 * Gson deserializer that turns an album's JSON array of photos into an ordered list plus a map
 * from photo id to list position, so callers can find a photo's index without scanning. Each
 * element is parsed by PhotoDeserializer in array order.
 */
package com.sydato.android.app.activity.photos;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sydato.android.appguidedatabase.GuidePhoto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetAlbumResponse {
    private ArrayList<GuidePhoto> photos;
    private Map<Long,Integer> indices;

    public ArrayList<GuidePhoto> getPhotos() {
        return photos;
    }

    public Map<Long,Integer> getIndices() {
        return indices;
    }

    public static class Deserializer implements JsonDeserializer<GetAlbumResponse> {

        @Override
        public GetAlbumResponse deserialize(JsonElement json, Type type,
                                            JsonDeserializationContext context) throws JsonParseException {

            ArrayList<GuidePhoto> photos = new ArrayList<GuidePhoto>();
            Map<Long,Integer> indices = new HashMap<Long,Integer>();

            // The root must be a JSON array; Gson throws IllegalStateException for any other root.
            JsonArray array = json.getAsJsonArray();
            PhotoDeserializer deserializer = new PhotoDeserializer();

            for (int i = 0; i < array.size(); i++) {
                JsonElement jsonElement = array.get(i);
                GuidePhoto photo = deserializer.deserialize(jsonElement);
                photos.add(photo);
                // Position i matches the list index because photos are appended in the same loop.
                // If two photos share an id, the later position wins: ids 5, 8, 5 map 5 to 2.
                indices.put(photo.getId(), i);
            }

            GetAlbumResponse getAlbumResponse = new GetAlbumResponse();
            getAlbumResponse.photos = photos;
            getAlbumResponse.indices = indices;

            return getAlbumResponse;
        }
    }
}
