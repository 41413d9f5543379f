/*
 * Holds one earnings entry for a finished task. Its status code is converted to an enum on each
 * read, and all other values are kept as the backend sent them. It is passed between components as
 * a Parcelable whose read and write orders must match.
 */
package com.obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.appdata.Constants;

/**
 * A finished task with what the agent earned for it.
 */
public class WeekTask implements Parcelable {

    private String job_id;
    /**
     * Text here, unlike the int job type of Task, so Task.taskTypeOf cannot be applied to it.
     */
    private String job_type;
    /**
     * Raw status code, converted by Constants.TaskStatus.get in getTaskStatus.
     */
    private int job_status;
    private String time;
    private String date;
    /**
     * Kept as text, so any arithmetic on earnings needs parsing first.
     */
    private String total;
    private String distance;
    private String duration;
    private int linked_status;

    /**
     * Reads each value in the same order that writeToParcel writes it; changing one side only
     * misaligns the later fields.
     */
    protected WeekTask(Parcel in) {
        job_id = in.readString();
        job_type = in.readString();
        job_status = in.readInt();
        time = in.readString();
        date = in.readString();
        total = in.readString();
        distance = in.readString();
        duration = in.readString();
        linked_status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_id);
        dest.writeString(job_type);
        dest.writeInt(job_status);
        dest.writeString(time);
        dest.writeString(date);
        dest.writeString(total);
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeInt(linked_status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this creator by its exact field name when it unparcels a WeekTask.
     */
    public static final Creator<WeekTask> CREATOR = new Creator<WeekTask>() {
        @Override
        public WeekTask createFromParcel(Parcel in) {
            return new WeekTask(in);
        }

        @Override
        public WeekTask[] newArray(int size) {
            return new WeekTask[size];
        }
    };

    public String getJob_id() {
        return job_id;
    }

    /**
     * The task type as text.
     */
    public String getJob_type() {
        return job_type;
    }

    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.get(job_status);
    }

    /**
     * String resource describing the status.
     */
    public int getTaskStatusDescription() {
        return getTaskStatus().descriptionResourceId;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    /**
     * The amount earned.
     */
    public String getTotal() {
        return total;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public int getLinkedStatus() {
        return linked_status;
    }
}
