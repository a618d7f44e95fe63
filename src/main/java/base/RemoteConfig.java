/*
 * Configuration values are read from a per-instance map seeded with DEFAULTS. Each instance gets
 * its own HashMap, so writes to values don't reach DEFAULTS or other instances.
 */
package base;

import java.util.HashMap;

/**
 * Remote configuration values. No server exists here, so it holds the in-app defaults only.
 */
public class RemoteConfig {
    public static final HashMap<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("interstitial_ad_interval", 3.0);
        DEFAULTS.put("hrs_engage", 2.0);
        DEFAULTS.put("days_first_install", 3.0);
        DEFAULTS.put("youtube_promo_video", "");
        DEFAULTS.put("cp_open_probability", 0.3);
        DEFAULTS.put("first_style_num", 0);
        DEFAULTS.put("viewport_min_dim", 720);
        DEFAULTS.put("first_color", 0xFF1565C0);
        DEFAULTS.put("first_brush_size", 2);
    }

    public final HashMap<String, Object> values;

    public RemoteConfig(int initialCapacity) {
        // The capacity is never below the number of defaults.
        values = new HashMap<>(Math.max(initialCapacity, DEFAULTS.size()));
        values.putAll(DEFAULTS);
    }

    public double getValue(String key) {
        return getDouble(key);
    }

    /**
     * Both getters go through Number, so Integer and Double entries read either way. An unknown
     * key throws NullPointerException, and a String entry throws ClassCastException.
     */
    public long getLong(String key) {
        return ((Number) values.get(key)).longValue();
    }

    public double getDouble(String key) {
        return ((Number) values.get(key)).doubleValue();
    }
}
