/*
 * Binds each TaskCreated of the given list to a row of three text fields, and routes a row tap
 * back to CreateTaskActivity.editTask with that row's object. The RecyclerView recycles rows, so
 * each bind overwrites the texts and replaces the click listener.
 */
package com.obvalin.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.CreateTaskActivity;
import com.obvalin.model.TaskCreated;

import java.util.List;

/**
 * Review list of the task points entered so far, one row per TaskCreated with its name, address
 * and date. The list is the activity's own, so notifyDataSetChanged shows its changes. A tap opens
 * the point for editing.
 */
public class CreatedTasksListAdapter extends RecyclerView.Adapter<CreatedTasksListAdapter.ViewHolder> {

    private final CreateTaskActivity activity;
    private final List<TaskCreated> tasks;

    public CreatedTasksListAdapter(CreateTaskActivity activity, List<TaskCreated> tasks) {
        this.activity = activity;
        this.tasks = tasks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_created_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TaskCreated task = tasks.get(position);
        holder.tvName.setText(task.getName());
        holder.tvAddress.setText(task.getAddress());
        holder.tvDate.setText(task.getDate());
        // A new listener is set on each bind and captures this position's task, so a recycled row
        // never edits the task it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.editTask(task);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read live from the list the activity passed in, so the count follows the activity's
        // changes once it notifies the adapter.
        return tasks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvName, tvAddress, tvDate;

        ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvCreatedTaskName);
            tvAddress = (TextView) view.findViewById(R.id.tvCreatedTaskAddress);
            tvDate = (TextView) view.findViewById(R.id.tvCreatedTaskDate);
        }
    }
}
