package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The guide catalogue of the replacement server, read from data/catalog.json: categories and
 * guides, rendered in the JSON shapes the app's browse, search and download code reads.
 */
class Catalog {

    final JsonObject root;
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> guides = new ArrayList<>();

    Catalog(File dataDir) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8);
        root = new JsonParser().parse(text).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("categories")) categories.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("guides")) guides.add(e.getAsJsonObject());
    }

    JsonObject guideById(int id) {
        for (JsonObject g : guides) if (g.get("id").getAsInt() == id) return g;
        return null;
    }

    JsonObject guideByProductIdentifier(String pid) {
        for (JsonObject g : guides) if (g.get("productIdentifier").getAsString().equals(pid)) return g;
        return null;
    }

    /** The private guide whose redeem code matches, ignoring case and surrounding blanks. */
    JsonObject guideByCode(String code) {
        if (code == null) return null;
        for (JsonObject g : guides) {
            JsonElement c = g.get("redeemCode");
            if (c != null && !c.isJsonNull() && c.getAsString().equalsIgnoreCase(code.trim())) return g;
        }
        return null;
    }

    JsonObject categoryById(int id) {
        for (JsonObject c : categories) if (c.get("id").getAsInt() == id) return c;
        return null;
    }

    static boolean isPrivate(JsonObject guide) {
        return guide.has("private") && guide.get("private").getAsBoolean();
    }

    /** Public guides of a category (0 or an unknown id: the whole catalogue), optionally with a filter tag. */
    List<JsonObject> publicGuides(int categoryId, String filter) {
        boolean anyCategory = categoryById(categoryId) == null;
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject g : guides) {
            if (isPrivate(g)) continue;
            if (!anyCategory && !contains(g.getAsJsonArray("categories"), String.valueOf(categoryId))) continue;
            if (filter != null && !filter.isEmpty() && !contains(g.getAsJsonArray("filters"), filter)) continue;
            result.add(g);
        }
        return result;
    }

    /** Public guides whose name, venue or description holds every word of the query. */
    List<JsonObject> search(int categoryId, String query) {
        List<JsonObject> result = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.US).trim().split("\\s+");
        for (JsonObject g : publicGuides(categoryId, null)) {
            JsonObject v = g.getAsJsonObject("venue");
            String text = (str(g, "name") + " " + str(g, "shortName") + " " + str(g, "description") + " "
                    + str(v, "name") + " " + str(v, "city") + " " + str(v, "state")).toLowerCase(Locale.US);
            boolean all = words.length > 0;
            for (String w : words) all &= text.contains(w);
            if (all) result.add(g);
        }
        return result;
    }

    /** Public guides, nearest first when a location is given, otherwise soonest first. */
    List<JsonObject> recommend(int categoryId, int limit, final Double lat, final Double lng) {
        List<JsonObject> result = publicGuides(categoryId, null);
        Collections.sort(result, new Comparator<JsonObject>() {
            @Override public int compare(JsonObject a, JsonObject b) {
                if (lat != null && lng != null) return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
                return str(a, "startDate").compareTo(str(b, "startDate"));
            }
        });
        return limit > 0 && result.size() > limit ? result.subList(0, limit) : result;
    }

    private static double distance(JsonObject g, double lat, double lng) {
        JsonObject v = g.getAsJsonObject("venue");
        double dLat = v.get("latitude").getAsDouble() - lat;
        double dLng = (v.get("longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    /** A category as the browse list reads it. */
    static JsonObject categoryItem(JsonObject c, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "category");
        o.addProperty("id", c.get("id").getAsInt());
        o.addProperty("name", str(c, "name"));
        o.addProperty("image", url(base, str(c, "image")));
        o.addProperty("slug", str(c, "slug"));
        o.addProperty("filters", str(c, "filters"));
        o.addProperty("description", str(c, "description"));
        return o;
    }

    /** A guide as the browse list, the recommendations and the search read it. */
    static JsonObject guideItem(JsonObject g, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "guide");
        o.addProperty("id", g.get("id").getAsInt());
        o.addProperty("name", str(g, "name"));
        o.addProperty("icon", url(base, str(g, "icon")));
        o.addProperty("startDate", str(g, "startDate"));
        o.addProperty("endDate", str(g, "endDate"));
        o.addProperty("gb_url", "gb://guide/" + g.get("id").getAsInt());
        o.addProperty("productIdentifier", str(g, "productIdentifier"));
        o.addProperty("ownerId", g.get("ownerId").getAsLong());
        o.addProperty("guideVersion", g.get("guideVersion").getAsInt());
        o.addProperty("minAppVersion-Android", g.get("minAppVersion").getAsInt());
        o.add("venue", g.getAsJsonObject("venue"));
        return o;
    }

    /** The guide info of /service/v2/guides/<id>/: the item plus what the download screen shows. */
    static JsonObject guideInfo(JsonObject g, String base) {
        JsonObject o = guideItem(g, base);
        o.addProperty("private", isPrivate(g));
        o.addProperty("minAppVersion-android", g.get("minAppVersion").getAsInt());
        JsonObject details = new JsonObject();
        details.addProperty("coverImage", url(base, str(g, "coverImage")));
        details.addProperty("description", str(g, "description"));
        JsonObject v = g.getAsJsonObject("venue");
        JsonObject location = new JsonObject();
        location.addProperty("name", str(v, "name"));
        location.add("latitude", v.get("latitude"));
        location.add("longitude", v.get("longitude"));
        details.add("location", location);
        o.add("details", details);
        return o;
    }

    /** The XML store item that the redeem call answers with. */
    static String storeItemXml(JsonObject g, String base) {
        JsonObject v = g.getAsJsonObject("venue");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<storeItem id=\"" + g.get("id").getAsInt() + "\">"
                + tag("productIdentifier", str(g, "productIdentifier")) + tag("name", str(g, "name"))
                + tag("startDate", str(g, "startDate")) + tag("endDate", str(g, "endDate"))
                + tag("icon", url(base, str(g, "icon"))) + tag("guideVersion", str(g, "guideVersion"))
                + tag("minAppVersion-android", str(g, "minAppVersion")) + tag("ownerId", str(g, "ownerId"))
                + "<venue id=\"1\">" + tag("name", str(v, "name")) + "<address>" + tag("street", str(v, "street"))
                + tag("city", str(v, "city")) + tag("state", str(v, "state")) + tag("zip", str(v, "zipcode"))
                + tag("latitude", str(v, "latitude")) + tag("longitude", str(v, "longitude")) + "</address></venue>"
                + "</storeItem>";
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    /** "media/x.png" becomes the server's own media URL; full URLs and empty values stay. */
    static String url(String base, String path) {
        return path.startsWith("media/") ? base + "/" + path : path;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean contains(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement e : array) if (e.getAsString().equalsIgnoreCase(value)) return true;
        return false;
    }
}
