package com.obvalin.model;

import java.util.ArrayList;

/**
 * The task being opened, with the tasks of its job, handed to the task details screen.
 */
public class TaskBundle {

    private Task currentTask;
    private boolean anyTaskInProgress;
    private ArrayList<Task> parentTaskList;

    public Task getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(Task currentTask) {
        this.currentTask = currentTask;
    }

    public void setAnyTaskInProgress(boolean anyTaskInProgress) {
        this.anyTaskInProgress = anyTaskInProgress;
    }

    /**
     * The tasks sharing the current task's job.
     */
    public ArrayList<Task> getParentTaskList() {
        return parentTaskList;
    }

    public void setParentTaskList(ArrayList<Task> parentTaskList) {
        this.parentTaskList = parentTaskList;
    }
}
