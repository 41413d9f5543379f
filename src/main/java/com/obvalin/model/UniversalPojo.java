package com.obvalin.model;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-up answer: the access token and the new agent.
 */
public class UniversalPojo {

    @SerializedName("access_token")
    private String accessToken;
    private FleetInfo fleet_info;

    public String getAccessToken() {
        return accessToken;
    }

    public FleetInfo getFleet_info() {
        return fleet_info;
    }
}
