/*
 * Reads and changes the app locale through the context's resource configuration, and derives
 * locale-dependent behaviour from it: name order, the ICU exemplar alphabet and the collator.
 * Language checks compare the configuration's language code with entries of Settings.bcp47Map, and
 * setLocale looks up the same map by key. setLocaleFromPref applies the language saved in the
 * "locale" preferences file, and the other methods reflect that language only after it has run.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.sydato.android.app.activity.settings.Settings;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.UnicodeSet;
import com.ibm.icu.util.LocaleData;
import com.ibm.icu.util.ULocale;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Null or empty parts become empty strings. For Korean, Japanese or Simplified Chinese the
     * last name comes first with no space, so "Minji" and "Kim" give "KimMinji". Otherwise a space
     * joins the two parts, so "Ann" with no last name gives "Ann ".
     */
    public static String getName(Context context, String firstName, String lastName) {
        firstName = !TextUtils.isEmpty(firstName) ? firstName : "";
        lastName = !TextUtils.isEmpty(lastName) ? lastName : "";

        String name;
        if (isKoreanOrJapaneseOrChinese(context)) {
            name = lastName + firstName;
        } else {
            name = firstName + " " + lastName;
        }
        return name;
    }

    public static boolean isKoreanOrJapanese(Context context) {
        String currentLanguageCode = context.getResources().getConfiguration().locale.getLanguage();
        return currentLanguageCode.equals(Settings.bcp47Map.get("Korean").languageCode)
                || currentLanguageCode.equals(Settings.bcp47Map.get("Japanese").languageCode);
    }

    public static boolean isKoreanOrJapaneseOrChinese(Context context) {
        String currentLanguageCode = context.getResources().getConfiguration().locale.getLanguage();
        return isKoreanOrJapanese(context)
                || currentLanguageCode.equals(Settings.bcp47Map.get("Chinese Simplified").languageCode);
    }

    public static UnicodeSet getLocalAlphabet(Context context) {
        return LocaleData.getExemplarSet(ULocale.forLocale(context.getResources().getConfiguration().locale), LocaleData.ES_STANDARD);
    }

    public static Collator getLocalCollator(Context context) {
        return Collator.getInstance(ULocale.forLocale(context.getResources().getConfiguration().locale));
    }

    /**
     * Builds a fresh Configuration that holds only the new locale and applies it to this context's
     * resources.
     */
    public static void setLocale(Context context, String languageCode, String countryCode) {
        Configuration config = new Configuration();
        config.locale = new Locale(languageCode, countryCode);
        context.getResources().updateConfiguration(config, null);
    }

    /**
     * A key that is not in the map is ignored, and the current locale stays unchanged.
     */
    public static void setLocale(Context context, String language) {
        if (Settings.bcp47Map.containsKey(language)) {
            setLocale(context, Settings.bcp47Map.get(language).languageCode, Settings.bcp47Map.get(language).countryCode);
        }
    }

    public static void setLocaleFromPref(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("locale", Context.MODE_PRIVATE);
        // A null value means no language was saved, so the current locale is kept.
        String language = preferences.getString("locale", null);

        if (language != null) {
            setLocale(context, language);
        }
    }
}
