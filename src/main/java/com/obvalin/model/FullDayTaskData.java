/*
 * Wraps one day's task list, keeping and returning the given list itself without copying it.
 */
package com.obvalin.model;

import java.util.ArrayList;

/**
 * The tasks of one day.
 */
public class FullDayTaskData {

    private ArrayList<Task> tasks;

    public FullDayTaskData(ArrayList<Task> tasks) {
        this.tasks = tasks;
    }

    public ArrayList<Task> getTasks() {
        return tasks;
    }
}
