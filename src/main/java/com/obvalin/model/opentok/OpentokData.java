package com.obvalin.model.opentok;

import com.google.gson.annotations.SerializedName;

/**
 * A video-call session: its id, the token to join it, the API key and the call log id.
 */
public class OpentokData {

    @SerializedName("session_id")
    private String sessionId;
    private String token;
    @SerializedName("api_key")
    private String apiKey;
    @SerializedName("call_log_id")
    private String callLogId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getCallLogId() {
        return callLogId;
    }
}
