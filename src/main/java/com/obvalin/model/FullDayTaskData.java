package com.obvalin.model;

import java.util.ArrayList;

/**
 * The tasks of one day.
 */
public class FullDayTaskData {

    private String date;
    private ArrayList<Task> tasks;

    public FullDayTaskData() {
    }

    public FullDayTaskData(String date, ArrayList<Task> tasks) {
        this.date = date;
        this.tasks = tasks;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<Task> getTasks() {
        return tasks;
    }
}
