package com.obvalin.appdata;

/**
 * Codes shared with the backend.
 */
public class Codes {

    /**
     * The status a backend answer carries in its body.
     */
    public enum StatusCode {
        SUCCESS(200),
        PARAMETER_MISSING(100),
        INVALID_ACCESS_TOKEN(101),
        ERROR(400),
        TASK_DELETED(410);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * The status with this code; an unknown code is an {@link #ERROR}.
         */
        public static StatusCode get(int statusCode) {
            for (StatusCode code : values()) {
                if (code.statusCode == statusCode) {
                    return code;
                }
            }
            return ERROR;
        }
    }
}
