package com.obvalin.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * The form fields of one backend call, made with {@link Builder}.
 */
public class CommonParams {

    private final Map<String, String> map;

    private CommonParams(Builder builder) {
        this.map = builder.map;
    }

    /**
     * The fields to post.
     */
    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {

        private final Map<String, String> map = new HashMap<>();

        /**
         * Adds a field as text. A null value is left out.
         */
        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, value.toString());
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
