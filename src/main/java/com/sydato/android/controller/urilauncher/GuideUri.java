/*
 * Holds a guide uri after parsing. Launchers test it with hasGuideId and hasModules, and intent
 * factories read the last module segment and the parameters.
 */
package com.sydato.android.controller.urilauncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A parsed guide uri: guide id, module segments and query parameters.
 */
public class GuideUri {
    public final int guideId;
    /**
     * hasModules reads the array's length, so the array must not be null. An empty array means the
     * guide home.
     */
    public final Segment[] modules;
    public final Parameters parameters;

    public GuideUri(int guideId, Segment[] modules, Parameters parameters) {
        this.guideId = guideId;
        this.modules = modules;
        this.parameters = parameters;
    }

    /**
     * The parser gives -1 when the uri names no guide.
     */
    public boolean hasGuideId() {
        return guideId != -1;
    }

    public boolean hasModules() {
        return modules.length > 0;
    }

    /**
     * A module name with an optional id, as in "poi/7".
     */
    public static class Segment {
        private final String name;
        /**
         * -1 marks a missing id, so a segment with an id of -1 cannot be told apart from one with
         * no id.
         */
        private final int id;

        /**
         * A name with no id, as in a plain "poi", takes the -1 marker.
         */
        public Segment(String name) {
            this(name, -1);
        }

        public Segment(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public boolean hasId() {
            return id != -1;
        }
    }

    /**
     * Query parameters in the order they were added. A repeated key keeps its first position but
     * takes the latest value.
     */
    public static class Parameters {
        private final Map<String, String> values = new LinkedHashMap<String, String>();

        public void put(String key, String value) {
            values.put(key, value);
        }

        public String get(String key) {
            return values.get(key);
        }

        public boolean hasKey(String key) {
            return values.containsKey(key);
        }

        /**
         * Returns the live key view of the map, not a copy.
         */
        public Set<String> getKeys() {
            return values.keySet();
        }
    }
}
