/*
 * Resolves the backend API and media hosts for the selected server environment, and holds the
 * table of supported languages. The environment name is read from the default shared preferences
 * and mapped to an index. That index picks an entry from string-array resources. An entry equal to
 * the LOCALHOST string is replaced with an address built from the device's local IP. The language
 * table is built once in a static block and exposed read-only.
 */
package com.sydato.android.app.activity.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sydato.android.R;
import com.sydato.android.util.DeviceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Settings {

    /**
     * Pairs a language subtag with a region subtag; the region may be a country code or a numeric
     * region such as 419.
     */
    public static class Bcp47Tag {
        public String languageCode;
        public String countryCode;

        public Bcp47Tag(String languageCode, String countryCode) {
            this.languageCode = languageCode;
            this.countryCode = countryCode;
        }
    }

    /**
     * Positions in the api_host_values and media_host_values arrays, so both arrays must list
     * their entries in this order.
     */
    private static final int PRODUCTION = 0;
    private static final int BETA = 1;
    private static final int LOCALHOST = 2;

    public static String getAPIHost(Context context) {
        String apiHost =
                context.getResources().getStringArray(R.array.api_host_values)[getEnvironmentIndex(context)];

        // A LOCALHOST entry stands for a development server on port 8000 at the address DeviceUtil
        // reports.
        if (apiHost.equals(context.getResources().getString(R.string.LOCALHOST))) {
            apiHost = "http://" + DeviceUtil.getLocalhostIp(context) + ":8000";
        }

        return apiHost;
    }

    public static String getStaticHost(Context context) {
        String mediaHost =
                context.getResources().getStringArray(R.array.media_host_values)[getEnvironmentIndex(context)];

        if (mediaHost.equals(context.getResources().getString(R.string.LOCALHOST))) {
            // Same replacement as the API host, with the media path appended.
            mediaHost = "http://" + DeviceUtil.getLocalhostIp(context) + ":8000/media";
        }

        return mediaHost;
    }

    private static String getApiEnvironment(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    private static int getEnvironmentIndex(Context context) {
        // The default name is the BETA string only when the two literals match, otherwise the
        // PRODUCTION string.
        String environment = getApiEnvironment(
                context,
                "api_environment",
                context.getResources().getString("release".equals("va") ? R.string.BETA : R.string.PRODUCTION));

        // Unrecognised values fall through to PRODUCTION; e.g. a stored BETA string gives index 1,
        // so entry 1 of each host array is used.
        return context.getResources().getString(R.string.BETA).equals(environment) ? BETA :
                context.getResources().getString(R.string.LOCALHOST).equals(environment) ? LOCALHOST : PRODUCTION;
    }

    /**
     * Supported Languages (text + app)
     */
    public static final Map<String, Bcp47Tag> bcp47Map;
    static {
        // Keys are display names and are looked up exactly as written here.
        Map<String, Bcp47Tag> map = new HashMap<>();
        map.put("English", new Bcp47Tag("en", "US"));
        map.put("Chinese Simplified", new Bcp47Tag("zh", "CN"));
        map.put("French", new Bcp47Tag("fr", "FR"));
        map.put("German", new Bcp47Tag("de", "DE"));
        map.put("Indonesian", new Bcp47Tag("id", "ID"));
        map.put("Italian", new Bcp47Tag("it", "IT"));
        map.put("Japanese", new Bcp47Tag("ja", "JP"));
        map.put("Korean", new Bcp47Tag("ko", "KR"));
        map.put("Malay (Latin, Malaysia)", new Bcp47Tag("ms", "MY"));
        map.put("Polish", new Bcp47Tag("pl", "PL"));
        map.put("Portuguese (Brazil) ", new Bcp47Tag("pt", "BR"));
        map.put("Russian", new Bcp47Tag("ru", "RU"));
        // es-419 is the BCP 47 tag for Spanish as used in Latin America, so this region is numeric
        // rather than a country code.
        map.put("Spanish (Latin America) ", new Bcp47Tag("es", "419"));
        map.put("Spanish (Spain) ", new Bcp47Tag("es", "ES"));
        map.put("Swedish", new Bcp47Tag("sv", "SE"));
        map.put("Thai", new Bcp47Tag("th", "TH"));
        map.put("Turkish", new Bcp47Tag("tr", "TR"));
        map.put("Vietnamese", new Bcp47Tag("vi", "VN"));
        // Wrapped so callers cannot add or remove languages; the Bcp47Tag values themselves stay
        // mutable.
        bcp47Map = Collections.unmodifiableMap(map);
    }
}
