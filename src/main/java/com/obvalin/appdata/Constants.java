package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.R;

/**
 * Fixed values of the app, each kind in its own enum.
 */
public class Constants {

    /**
     * The agent's vehicle, stored by its code. Unknown codes read as SELECT.
     */
    public enum TransportType {
        SELECT(0, R.drawable.walk_large, R.string.transport_select),
        FOOT(1, R.drawable.walk_large, R.string.transport_foot),
        BICYCLE(2, R.drawable.cycle_large, R.string.transport_bicycle),
        SCOOTER(3, R.drawable.scooter_large, R.string.transport_scooter),
        BIKE(4, R.drawable.bike_large, R.string.transport_bike),
        CAR(5, R.drawable.car_large, R.string.transport_car),
        TRUCK(6, R.drawable.truck_large, R.string.transport_truck);

        public final int code;
        public final int smallIconResourceId;
        public final int textResourceId;

        TransportType(int code, int smallIconResourceId, int textResourceId) {
            this.code = code;
            this.smallIconResourceId = smallIconResourceId;
            this.textResourceId = textResourceId;
        }

        public static TransportType getTransportTypeByCode(int code) {
            for (TransportType transportType : values())
                if (transportType.code == code)
                    return transportType;
            return SELECT;
        }
    }

    /**
     * Navigation app used for directions, stored by its code (0 Google Maps, 1 Waze).
     */
    public enum NavigationApps {
        GOOGLE_MAPS(0, "Google Maps"),
        WAZE(1, "Waze");

        public final int code;
        public final String name;

        NavigationApps(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Code 0 is Google Maps; any other code is Waze.
         */
        public static NavigationApps getNavigationApp(int code) {
            return code == 0 ? GOOGLE_MAPS : WAZE;
        }
    }

    /**
     * Map style, stored by its code (0 light, 1 dark).
     */
    public enum MapStyleApps {
        LIGHT(0, "Light"),
        DARK(1, "Dark");

        public final int code;
        public final String name;

        MapStyleApps(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Code 0 is light; any other code is dark.
         */
        public static MapStyleApps getMapStyleApp(int code) {
            return code == 0 ? LIGHT : DARK;
        }
    }

    /**
     * Languages offered in settings, listed in this order. Stored by code; unknown codes read as
     * ENGLISH.
     */
    public enum AppLanguage {
        ENGLISH("English", "en"),
        SPANISH("Español", "es"),
        FRENCH("Français", "fr");

        public final String name;
        public final String code;

        AppLanguage(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public static AppLanguage getLanguageByCode(String code) {
            for (AppLanguage language : values())
                if (language.code.equals(code))
                    return language;
            return ENGLISH;
        }
    }

    /**
     * Notification vibration, stored by ordinal (0 long, 1 system).
     */
    public enum VibrationLevel {
        LONG(R.string.vibration_long),
        SYSTEM(R.string.vibration_system);

        private final int messageResourceId;

        VibrationLevel(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            return context.getString(messageResourceId);
        }
    }

    /**
     * Kind of task by the server's job_type (see Task.taskTypeOf).
     */
    public enum TaskType {
        PICK_UP,
        DELIVERY,
        MOBILE_WORKFORCE,
        APPOINTMENT
    }

    /**
     * Task status by the server's job_status, with its colour and text.
     */
    public enum TaskStatus {
        ASSIGNED(0, R.color.status_assigned, R.string.status_assigned),
        STARTED(1, R.color.status_started, R.string.status_started),
        SUCCESSFUL(2, R.color.status_successful, R.string.status_successful),
        FAILED(3, R.color.status_failed, R.string.status_failed),
        ACKNOWLEDGED(5, R.color.status_acknowledged, R.string.status_acknowledged),
        UNASSIGNED(6, R.color.status_unassigned, R.string.status_unassigned),
        ACCEPTED(7, R.color.status_accepted, R.string.status_accepted),
        DECLINED(8, R.color.status_declined, R.string.status_declined),
        CANCELED(9, R.color.status_canceled, R.string.status_canceled),
        OK(10, R.color.status_ok, R.string.status_ok);

        public final int value;
        public final int colorResourceId;
        public final int descriptionResourceId;

        TaskStatus(int value, int colorResourceId, int descriptionResourceId) {
            this.value = value;
            this.colorResourceId = colorResourceId;
            this.descriptionResourceId = descriptionResourceId;
        }

        /**
         * The label of the button that moves a new task to this status: its own text for
         * ACKNOWLEDGED, ACCEPTED and OK, else the status description.
         */
        public String getActive(Context context) {
            switch (this) {
                case ACKNOWLEDGED:
                    return context.getString(R.string.active_acknowledged);
                case ACCEPTED:
                    return context.getString(R.string.active_accepted);
                case OK:
                    return context.getString(R.string.active_ok);
                default:
                    return context.getString(descriptionResourceId);
            }
        }

        /**
         * The status with this value, or null for an unknown value.
         */
        public static TaskStatus get(int value) {
            for (TaskStatus taskStatus : values())
                if (taskStatus.value == value)
                    return taskStatus;
            return null;
        }
    }

    /**
     * Place of a task in a chain of tasks sharing one parent job. Unknown values read as
     * ONLY_TASK.
     */
    public enum TASK_LINKING_STATUS {
        ONLY_TASK(0),
        FIRST_TASK(1),
        LAST_TASK(2),
        MIDDLE_TASK(3);

        public final int value;

        TASK_LINKING_STATUS(int value) {
            this.value = value;
        }

        public static TASK_LINKING_STATUS getLinkingSatusByValue(int value) {
            for (TASK_LINKING_STATUS linkingStatus : values())
                if (linkingStatus.value == value)
                    return linkingStatus;
            return ONLY_TASK;
        }
    }

    /**
     * Whether the device is ready to register, or what blocks it.
     */
    public enum LoginStatus {
        SUCCESS, NO_INTERNET, PLAY_SERVICES_UNAVAILABLE, NO_DEVICE_TOKEN
    }

    /**
     * Messages for states shown to the user.
     */
    public enum StatusDescription {
        NO_INTERNET(R.string.no_internet_connection);

        private final int messageResourceId;

        StatusDescription(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            return context.getString(messageResourceId);
        }
    }

    /**
     * Kinds of files the app writes.
     */
    public enum FileType {
        LOG_FILE
    }
}
