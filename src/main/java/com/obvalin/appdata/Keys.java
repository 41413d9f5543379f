package com.obvalin.appdata;

/**
 * Names of stored settings.
 */
public class Keys {

    /**
     * On/off settings, each stored under its key with its default when never set.
     */
    public enum Setting {
        TRAFFIC_ON_MAP("traffic_on_map", false),
        POWER_SAVING("power_saving", false),
        REPEAT_NOTIFICATIONS("repeat_notifications", false);

        public final String key;
        public final boolean defaultValue;

        Setting(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }
}
