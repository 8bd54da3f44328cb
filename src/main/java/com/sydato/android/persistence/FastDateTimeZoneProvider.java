/*
 * Installs itself as joda-time's zone provider and answers zone lookups from joda's bundled zone
 * data, caching each result. Ids that data lacks fall back to a fixed offset taken from the
 * platform's TimeZone at lookup time. initialize should run before joda zones are used, and it
 * also resets joda's default zone to the device's.
 */
package com.sydato.android.persistence;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;
import org.joda.time.tz.UTCProvider;
import org.joda.time.tz.ZoneInfoProvider;

import java.io.IOException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Time zone provider for joda-time: zones are read from joda's compiled zone data once each and
 * kept; an id the data lacks falls back to the platform's current offset for it. Installed once at
 * start, with the device's zone as joda's default.
 */
public class FastDateTimeZoneProvider implements Provider {
    private static final String ZONE_DATA = "org/joda/time/tz/data";

    private final Provider data;
    /**
     * Only found zones are cached; a null result is not stored, so an unknown id is looked up
     * again each time.
     */
    private final ConcurrentHashMap<String, DateTimeZone> zones = new ConcurrentHashMap<>();

    public static synchronized void initialize() {
        // Repeated calls install only one provider, but each call resets the default zone.
        if (!(DateTimeZone.getProvider() instanceof FastDateTimeZoneProvider)) {
            DateTimeZone.setProvider(new FastDateTimeZoneProvider());
        }
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    public FastDateTimeZoneProvider() {
        Provider provider;
        try {
            // If the zone data cannot be loaded, only UTC comes from data and other ids go to the
            // platform fallback.
            provider = new ZoneInfoProvider(ZONE_DATA);
        } catch (IOException e) {
            provider = new UTCProvider();
        }
        this.data = provider;
    }

    @Override
    public DateTimeZone getZone(String id) {
        if (id == null) {
            return null;
        }
        DateTimeZone zone = zones.get(id);
        if (zone == null) {
            zone = data.getZone(id);
            if (zone == null) {
                zone = platformZone(id);
            }
            if (zone != null) {
                zones.put(id, zone);
            }
        }
        return zone;
    }

    @Override
    public Set<String> getAvailableIDs() {
        // Ids reached only through the platform fallback are not in this set.
        return data.getAvailableIDs();
    }

    private static DateTimeZone platformZone(String id) {
        TimeZone timeZone = TimeZone.getTimeZone(id);
        // The platform answers GMT for ids it does not know.
        if (!timeZone.getID().equals(id)) {
            return null;
        }
        // The offset is fixed at lookup time and then cached, so it does not follow
        // daylight-saving changes: an id first resolved in winter keeps its winter offset for the
        // rest of the process.
        return DateTimeZone.forOffsetMillis(timeZone.getOffset(System.currentTimeMillis()));
    }
}
