package com.obvalin.model;

import android.app.Activity;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.DateUtils;

/**
 * A task offered to the agent and not answered yet.
 */
public class NewTask {

    private String job_id;
    private int parent_job_id;
    private int job_type;
    private String job_time;
    private String job_address;
    private String customer_username;
    private String m;
    private int linked_status;
    private int vertical;
    private long parent_job_timer;
    private long time_left_in_seconds;
    private String accept_button;
    private int next_positive_status_notification;
    private int next_negative_status_notification;
    private String just_now;
    private transient boolean timerExpired;

    public String getJob_id() {
        return job_id;
    }

    /**
     * Id of the job; accepting or declining answers the whole job.
     */
    public int getParentJobID() {
        return parent_job_id;
    }

    public int getNextPositiveStatusNotification() {
        return next_positive_status_notification;
    }

    public int getNextNegativeStatusNotification() {
        return next_negative_status_notification;
    }

    public Constants.TaskType getTaskType() {
        return Task.taskTypeOf(job_type);
    }

    /**
     * Extra lines as "key|value|key|value".
     */
    public String getM() {
        return m;
    }

    /**
     * The task time as "hh:mm AM, dd MMM".
     */
    public String getTimeAndDateOfTask(Activity activity) {
        return DateUtils.getInstance().parseDateAs(job_time, Task.SERVER_FORMAT, "hh:mm a, dd MMM");
    }

    public String getTaskTypeText(Activity activity) {
        return Task.taskTypeText(activity, getTaskType());
    }

    public String getCustomerName() {
        return customer_username;
    }

    public String getJobAddress() {
        return job_address;
    }

    public int getLinkedStatus() {
        return linked_status;
    }

    /**
     * Seconds the agent has to answer the job; 0 when there is no limit.
     */
    public long getParentJobTimer() {
        return parent_job_timer;
    }

    /**
     * "0" acknowledge, "1" accept or decline, "2" OK.
     */
    public String getAccept_button() {
        return accept_button;
    }

    public long getTime_left_in_seconds() {
        return time_left_in_seconds;
    }

    public void setTime_left_in_seconds(long time_left_in_seconds) {
        this.time_left_in_seconds = time_left_in_seconds;
    }

    public boolean isTimerExpired() {
        return timerExpired;
    }

    public void setTimerExpired(boolean timerExpired) {
        this.timerExpired = timerExpired;
    }

    /**
     * When the task was offered, "yyyy-MM-dd HH:mm:ss".
     */
    public String getJust_now() {
        return just_now;
    }

    public int getVertical() {
        return vertical;
    }
}
