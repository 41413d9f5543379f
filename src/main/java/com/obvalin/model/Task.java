/*
 * Holds one agent task as the backend sends it and converts its raw numbers into the app's task
 * type and status enums. The time, type and status are stored exactly as received and converted
 * again on every read. Task and its nested Fields and CustomField travel between components as
 * Parcelables, each one writing and reading its own fields in a fixed order. The static helpers
 * group tasks by parent job and turn a task type into a localized label.
 */
package com.obvalin.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.utility.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A task of the agent as the backend sends it.
 */
public class Task implements Parcelable {

    /**
     * Format of the task time the backend sends.
     */
    static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String job_id;
    private int parent_job_id;
    /**
     * Raw backend job type; read only through taskTypeOf, so a value outside 0 to 2 shows as an
     * appointment.
     */
    private int job_type;
    /**
     * Raw status code; getTaskStatus converts it through Constants.TaskStatus.get on every call.
     */
    private int job_status;
    /**
     * Text in SERVER_FORMAT; it is parsed only when getTimeOfTask formats it.
     */
    private String job_time;
    private String job_address;
    private String customer_username;
    private String customer_id;
    private int linked_status;
    private int vertical;
    /**
     * May be null; it is parcelled with writeParcelable and readParcelable, which both accept
     * null.
     */
    private Fields fields;

    /**
     * Reads the values in exactly the order writeToParcel writes them; reordering, adding or
     * removing a field on only one side shifts every later value onto the wrong field.
     */
    protected Task(Parcel in) {
        job_id = in.readString();
        parent_job_id = in.readInt();
        job_type = in.readInt();
        job_status = in.readInt();
        job_time = in.readString();
        job_address = in.readString();
        customer_username = in.readString();
        customer_id = in.readString();
        linked_status = in.readInt();
        vertical = in.readInt();
        // The class loader of Fields lets the Parcel find Fields.CREATOR when it rebuilds the
        // nested object.
        fields = in.readParcelable(Fields.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_id);
        dest.writeInt(parent_job_id);
        dest.writeInt(job_type);
        dest.writeInt(job_status);
        dest.writeString(job_time);
        dest.writeString(job_address);
        dest.writeString(customer_username);
        dest.writeString(customer_id);
        dest.writeInt(linked_status);
        dest.writeInt(vertical);
        // Writes the class name and then the contents, so the reading side can rebuild the right
        // type or get null back.
        dest.writeParcelable(fields, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are in the parcelled content, so no flags are returned.
        return 0;
    }

    /**
     * Android looks up this field by its exact name when it rebuilds a Task from a Parcel.
     */
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    public String getJob_id() {
        return job_id;
    }

    /**
     * Id of the job this task belongs to; linked tasks share it.
     */
    public int getParentJobID() {
        return parent_job_id;
    }

    /**
     * The tasks of the list that belong to the task's job (share its parent job id), in order.
     */
    public static ArrayList<Task> ofSameJob(List<Task> tasks, Task task) {
        // Scans the whole list and keeps its order. The given task is included if it is in the
        // list. An empty list gives an empty result. For example, parent ids [5, 7, 5] and a task
        // with parent 5 give the first and third task.
        ArrayList<Task> sameJob = new ArrayList<>();
        for (Task other : tasks) {
            // Only the parent job id is compared, so tasks that carry the same default parent id,
            // such as 0, also count as one job.
            if (other.parent_job_id == task.parent_job_id) {
                sameJob.add(other);
            }
        }
        return sameJob;
    }

    public Constants.TaskType getTaskType() {
        return taskTypeOf(job_type);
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

    public String getCustomerName() {
        return customer_username;
    }

    /**
     * The id of the task's customer: the user a video call from the task is for.
     */
    public String getCustomerId() {
        return customer_id;
    }

    public String getJobAddress() {
        return job_address;
    }

    public int getLinkedStatus() {
        return linked_status;
    }

    public int getVertical() {
        return vertical;
    }

    /**
     * The task's extra fields; null when the backend sent none.
     */
    public Fields getFields() {
        return fields;
    }

    /**
     * The task time as "hh:mm AM".
     */
    public String getTimeOfTask(Activity activity) {
        // Converts between the two patterns, from a 24-hour time to a 12-hour time with a marker:
        // a server time of 14:05:00 becomes 02:05 PM under the usual pattern letters.
        return DateUtils.getInstance().parseDateAs(job_time, SERVER_FORMAT, "hh:mm a");
    }

    public String getTaskTypeText(Activity activity) {
        // Two steps: the raw job type becomes an enum through taskTypeOf, then the enum becomes a
        // string resource through taskTypeText.
        return taskTypeText(activity, getTaskType());
    }

    public boolean isInProgress() {
        // Only STARTED counts here. A task that has not been started yet is neither in progress
        // nor completed.
        return getTaskStatus() == Constants.TaskStatus.STARTED;
    }

    /**
     * Whether the task has ended: successful, failed, canceled or declined.
     */
    public boolean isCompleted() {
        // Any status not listed below, including one not yet started or started, gives false.
        switch (getTaskStatus()) {
            case SUCCESSFUL:
            case FAILED:
            case CANCELED:
            case DECLINED:
                return true;
            default:
                return false;
        }
    }

    /**
     * The task type of a backend job type: 0 pick-up, 1 delivery, 2 mobile workforce, 3
     * appointment.
     */
    static Constants.TaskType taskTypeOf(int jobType) {
        // The default branch covers 3 as well as every other value, negatives included. For
        // example, 7 maps to APPOINTMENT.
        switch (jobType) {
            case 0:
                return Constants.TaskType.PICK_UP;
            case 1:
                return Constants.TaskType.DELIVERY;
            case 2:
                return Constants.TaskType.MOBILE_WORKFORCE;
            default:
                return Constants.TaskType.APPOINTMENT;
        }
    }

    /**
     * A switch on a null enum throws a NullPointerException, so taskType must not be null. The
     * default covers APPOINTMENT and any constant not listed.
     */
    static String taskTypeText(Context context, Constants.TaskType taskType) {
        switch (taskType) {
            case PICK_UP:
                return context.getString(R.string.task_type_pickup);
            case DELIVERY:
                return context.getString(R.string.task_type_delivery);
            case MOBILE_WORKFORCE:
                return context.getString(R.string.task_type_fos);
            default:
                return context.getString(R.string.task_type_appointment);
        }
    }

    /**
     * The extra fields of a task.
     */
    public static class Fields implements Parcelable {

        /**
         * May be null after unparcelling, because writeTypedList writes a null list as a marker
         * that createTypedArrayList reads back as null.
         */
        private ArrayList<CustomField> custom_field;

        protected Fields(Parcel in) {
            // Builds each element with CustomField.CREATOR and matches the writeTypedList call in
            // writeToParcel.
            custom_field = in.createTypedArrayList(CustomField.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(custom_field);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Fields> CREATOR = new Creator<Fields>() {
            @Override
            public Fields createFromParcel(Parcel in) {
                return new Fields(in);
            }

            @Override
            public Fields[] newArray(int size) {
                return new Fields[size];
            }
        };

        /**
         * Returns the held list itself, so changes a caller makes to it show in this object.
         */
        public List<CustomField> getCustom_field() {
            return custom_field;
        }
    }

    /**
     * One labelled value of a task, with its data type (e.g. "text", "url").
     */
    public static class CustomField implements Parcelable {

        private String label;
        private String data_type;
        private String data;

        /**
         * Reads label, data type and data in the same order that writeToParcel writes them.
         */
        protected CustomField(Parcel in) {
            label = in.readString();
            data_type = in.readString();
            data = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeString(data_type);
            dest.writeString(data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
            @Override
            public CustomField createFromParcel(Parcel in) {
                return new CustomField(in);
            }

            @Override
            public CustomField[] newArray(int size) {
                return new CustomField[size];
            }
        };

        public String getLabel() {
            return label;
        }

        public String getData_type() {
            return data_type;
        }

        public String getData() {
            return data;
        }
    }
}
