/*
 * Builds a RecommendGuidesResponse whose BrowseList holds one BrowseItem per entry of the "data"
 * array. Each Gson element is turned back into text and parsed into an org.json JSONObject,
 * because BrowseItem.readBrowseItem takes that type.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.ui.view.BrowseList;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGuidesResponseDeserializer implements JsonDeserializer<RecommendGuidesResponseDeserializer.RecommendGuidesResponse> {

    private static final String DATA = "data";


    @Override
    public RecommendGuidesResponse deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        RecommendGuidesResponse response = new RecommendGuidesResponse();
        BrowseList browseList = new BrowseList();

        JsonObject json = jsonElement.getAsJsonObject();
        // If "data" is missing or not an array, setBrowseList is never called and getBrowseList
        // returns null rather than an empty list.
        if(json.has(DATA) && json.get(DATA).isJsonArray()) {

            JsonArray jsonGuides = json.getAsJsonArray(DATA);
            for(JsonElement guide : jsonGuides) {
                // A JSONException skips only that element and prints its stack trace; the loop
                // continues, so one bad entry out of three yields a list of two.
                try {
                    JSONObject jsonObject = new JSONObject(guide.toString());
                    browseList.add(BrowseItem.readBrowseItem(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            response.setBrowseList(browseList);

        }
        return response;
    }

    public static class RecommendGuidesResponse {

        private BrowseList browseList;

        public BrowseList getBrowseList() {
            return browseList;
        }

        public void setBrowseList(BrowseList browseList) {
            this.browseList = browseList;
        }


    }
}
