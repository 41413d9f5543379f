package com.obvalin.model;

import com.google.gson.annotations.SerializedName;

/**
 * One day of the agent's history with its task count.
 */
public class FleetHistoryData {

    private String date;
    @SerializedName("formatted_date")
    private String formattedDate;
    @SerializedName("total_tasks")
    private String totalTasks;

    /**
     * Start of the day, "yyyy-MM-dd HH:mm:ss".
     */
    public String getDate() {
        return date;
    }

    /**
     * The day as shown, e.g. "Tue, 15 Dec".
     */
    public String getFormattedDate() {
        return formattedDate;
    }

    public String getTotalTasks() {
        return totalTasks;
    }
}
