package com.obvalin.appdata;

/**
 * Build and backend settings.
 */
public class Config {

    /**
     * This build is not a release build.
     */
    private static final boolean RELEASE = false;

    /**
     * Backend base URL: the system property "obvalin.baseUrl", else this machine's port 8080.
     */
    private static String baseUrl = System.getProperty("obvalin.baseUrl", "http://127.0.0.1:8080/");

    public static boolean isRelease() {
        return RELEASE;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Points the app at another backend; the next API call uses it.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
