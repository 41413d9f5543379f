package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The body of every backend answer: a status code, a message and the data.
 */
public class CommonResponse {

    private int status;
    private String message;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Converts the data to the given type; null when there is no data.
     */
    public <T> T toResponseModel(Class<T> classOfT) {
        return new Gson().fromJson(data, classOfT);
    }
}
