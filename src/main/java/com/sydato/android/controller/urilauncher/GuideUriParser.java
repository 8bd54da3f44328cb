/*
 * Extracts a guide id, module segments and query parameters from guide uris. A regular expression
 * is built from the allowed schemes and hosts, and the whole uri must match it, or ParseException
 * is thrown. Capture group 1 gives the guide id and group 2 the module path, which is split into
 * name/id segments. Query parameters are read separately through android.net.Uri.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Guidebook web uri parser.
 *
 * Extracts guide id, modules, and parameters from a guidebook web uri.
 */
public class GuideUriParser {

    /**
     * Builds the pattern on each call, so host and scheme resources read in the constructor decide
     * what matches.
     */
    public GuideUri parse(){
        Pattern pattern = createPattern();
        MatchResult m = match(pattern);
        GbUriMatch match = new GbUriMatch(uriString, m);
        return new GuideUri(match.getGuideId(), match.getModules(), match.getParameters());
    }

    public GuideUriParser(final String uriString, final Context context) {
        this.validHosts = initValidHosts(context);
        this.validSchemes = initValidSchemes(context);
        this.uriString = uriString;
    }

    private MatchResult match(final Pattern pattern) {
        final Matcher m = pattern.matcher(uriString);
        // matches() requires the entire string to fit the pattern, so trailing text that is not a
        // module or query fails.
        if (m.matches()) {
            return m.toMatchResult();
        }

        throw new ParseException(String.format("String '%s' does not match pattern '%s'", uriString, pattern.pattern()));
    }

    private Pattern createPattern() {
        final String patternString = createPatternString();
        return Pattern.compile(patternString);
    }

    private String createPatternString() {
        return createSchemePattern()
            + createHostPattern()
            + PATTERN_OPTIONAL_SEPARATOR + PATTERN_GUIDE + PATTERN_MODULES + PATTERN_OPTIONAL_SEPARATOR
            + PATTERN_PARAMETERS + PATTERN_OPTIONAL_SEPARATOR;
    }

    private String createHostPattern() {
        return "(?:" + Util.joinCollection("|", validHosts) + ")?";
    }

    private String createSchemePattern() {
        return "(?:" + Util.joinCollection("|", validSchemes) + ")://";
    }

    private final Set<String> validHosts;
    private final Set<String> validSchemes;
    private final String uriString;


    private static class GbUriMatch {
        private final String guideIdString;
        private final String moduleString;
        private final Uri uri;

        private int getGuideId() {
            // -1 stands for "no guide id" when group 1 is absent.
            return guideIdString == null ? -1 : Util.parseId(guideIdString);
        }

        /**
         * Sections are read in name and id pairs. "/event/7/map" splits into "", "event", "7" and
         * "map". The empty section is skipped, "event" takes id 7 and the index skips past "7",
         * and "map", the last section, gets no id. A following section is skipped only when its id
         * is above zero.
         */
        private GuideUri.Segment[] getModules() {
            if (moduleString == null) {
                return new GuideUri.Segment[0];
            }

            List<GuideUri.Segment> segments = new ArrayList<GuideUri.Segment>();
            String[] sections = moduleString.split("/");
            for (int i = 0; i < sections.length; i++) {
                final String name = sections[i];
                if (!TextUtils.isEmpty(name)) {
                    final int id = getId(i, sections);
                    if (id > 0) {
                        i++;
                    }

                    // A negative id, including the -1 for the last section, gives a name-only
                    // segment. An id of 0 is still stored, and the next section is then read as a
                    // name.
                    segments.add(id < 0 ? new GuideUri.Segment(name) : new GuideUri.Segment(name, id));
                }
            }

            return segments.toArray(new GuideUri.Segment[segments.size()]);
        }

        private GuideUri.Parameters getParameters() {
            final GuideUri.Parameters params = new GuideUri.Parameters();
            // Parameters come from the full uri, not from the regex, so every query parameter is
            // copied with its first value.
            for (final String name : Util.getQueryParameterNames(uri)) {
                params.put(name, uri.getQueryParameter(name));
            }

            return params;
        }

        private GbUriMatch(final String uriString, final MatchResult matchResult) {
            guideIdString = matchResult.group(INDEX_GUIDE_ID);
            moduleString = matchResult.group(INDEX_MODULES);
            uri = Uri.parse(uriString);
        }

        private static int getId(int index, String[] sections) {
            // The last section has no successor, so it can never carry an id.
            return index == sections.length - 1 ? -1 : Util.parseId(sections[index + 1]);
        }
    }

    /**
     * Thrown when parse fails.
     */
    public static class ParseException extends RuntimeException {
        public ParseException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Lets a slash appear or not between host and guide, after the modules and at the very end.
     */
    private static final String PATTERN_OPTIONAL_SEPARATOR = "(?:/)?";

    private static final String PATTERN_GUIDE = "guide/([0-9]+)";

    /**
     * Module paths may only contain letters, digits and slashes.
     */
    private static final String PATTERN_MODULES = "(/[a-zA-Z0-9/]+)?";

    /**
     * Everything from "?" to the end is accepted without further checks.
     */
    private static final String PATTERN_PARAMETERS = "(?:\\?.*)?";

    /**
     * Regular expression host alternatives; the empty entry allows uris without a host.
     */
    private final static String[] DEFAULT_HOSTS = {"", "m\\.guidebook\\.com", "guidebook\\.com", "dev\\.guidebook\\.com"};

    private final static String[] DEFAULT_SCHEMES = {"http", "gb", "guidebook"};

    private Set<String> initValidHosts(Context context) {
        final Set<String> validHosts = new HashSet<String>();
        for (final String host : DEFAULT_HOSTS) {
            validHosts.add(host);
        }

        validHosts.add(context.getString(R.string.app_host_http));

        return validHosts;
    }

    private Set<String> initValidSchemes(Context context) {
        final Set<String> validSchemes = new HashSet<String>();
        for (final String scheme : DEFAULT_SCHEMES) {
            // Empty scheme strings are skipped so the alternation does not gain an empty branch.
            if (!TextUtils.isEmpty(scheme)) {
                validSchemes.add(scheme);
            }
        }

        validSchemes.add(context.getString(R.string.app_scheme));

        return validSchemes;
    }

    /**
     * Group positions follow the order of capturing groups in the pattern: the guide id first,
     * then the module path.
     */
    private final static int INDEX_GUIDE_ID = 1;

    private final static int INDEX_MODULES = 2;
}
