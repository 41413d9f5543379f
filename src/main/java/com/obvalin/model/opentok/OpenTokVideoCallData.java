/*
 * Gson-mapped holder for a started recording; @SerializedName maps the snake_case keys to these
 * fields.
 */
package com.obvalin.model.opentok;

import com.google.gson.annotations.SerializedName;

/**
 * A started call recording.
 */
public class OpenTokVideoCallData {

    @SerializedName("video_id")
    private String videoId;
    @SerializedName("archive_id")
    private String archiveId;

    public String getVideoId() {
        return videoId;
    }

    public String getArchiveId() {
        return archiveId;
    }
}
