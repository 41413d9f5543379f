/*
 * Lists tasks as timeline rows with time, type, colored status and address, and sends a tap on a
 * row to one of several screens. The adapter copies the given tasks into its own list and keeps
 * the FullDayTaskData beside it; refreshAdapterDataSet replaces both together and redraws. On a
 * tap, the host activity and the task's state choose the outcome. RelatedTaskActivity shows the
 * task itself, and an unfinished task with vertical 1 opens TaxiActivity. Any other case saves a
 * TaskBundle and calls OnItemClickListener with an external order URL and transition options; this
 * last path needs HomeActivity or FleetHistoryActivity as the host.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.FleetHistoryActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.model.Task;
import com.obvalin.model.TaskBundle;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class HistoryAsListAdapter extends RecyclerView.Adapter<HistoryAsListAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Owned by the adapter: the constructor and refreshAdapterDataSet copy entries in, so later
     * edits to the caller's list are not seen until the next refresh.
     */
    private ArrayList<Task> tasksList = new ArrayList<>();
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Passed to FleetHistoryActivity when it builds the parent task list; it is replaced only
     * through refreshAdapterDataSet, together with the tasks.
     */
    private FullDayTaskData fullDayTaskData;

    public interface OnItemClickListener {
        /**
         * Receives the external order URL, or an empty string when the task has none, plus
         * shared-element options for the address and time views.
         */
        void onClick(String externalUrl, ActivityOptionsCompat activityOptions);
    }

    public HistoryAsListAdapter(Activity activity, @NonNull ArrayList<Task> tasksList,
                                OnItemClickListener itemClickListener, FullDayTaskData fullDayTaskData) {
        this.activity = activity;
        this.tasksList.clear();
        this.tasksList.addAll(tasksList);
        this.itemClickListener = itemClickListener;
        this.fullDayTaskData = fullDayTaskData;
    }

    /**
     * Clears and refills the owned list, so the argument itself is not retained; every row is then
     * redrawn.
     */
    public void refreshAdapterDataSet(@NonNull ArrayList<Task> list, FullDayTaskData fullDayTaskData) {
        tasksList.clear();
        tasksList.addAll(list);
        this.fullDayTaskData = fullDayTaskData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskView = inflater.inflate(R.layout.notification_template_big_media_narrow, parent, false);
        return new ViewHolder(taskView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Task task = tasksList.get(position);


        Constants.TaskType taskType = task.getTaskType();
        // Delivery and pick-up rows show the time, " - " and the type text. Any other type shows
        // only the time in lower case, so "10:30 AM" becomes "10:30 am".
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            holder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity) + " - " +
                    task.getTaskTypeText(activity));
        } else {
            holder.tvTaskTimeAndType.setText(task.getTimeOfTask(activity).toLowerCase()
            );
        }
        holder.tvTaskTimeAndType.append("  ");
        // The status text and its color both come from the task and are appended after two spaces
        // as one colored span.
        holder.tvTaskTimeAndType.append(getColoredString(activity.getString(task.getTaskStatusDescription()), ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId)));

        // A customer name, when present, is put before the address with a comma. Newline
        // characters are removed from the address, so "A\nB" shows as "AB".
        if (task.getCustomerName().isEmpty()) {
            holder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
        } else {
            holder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));
        }
        Log.i("tvTaskTimeAndType", "==" + task.getTimeOfTask(activity).toLowerCase());

        // A lone or first task uses button_dialog_right with no line above it, and later tasks use
        // white_oval_stroke with the line above. The divider shows only for lone and last tasks.
        // The default label, placed before LAST_TASK, handles only statuses that no case names.
        Constants.TASK_LINKING_STATUS linkedStatus = Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus());
        switch (linkedStatus) {
            case ONLY_TASK:
                holder.vVerticalSeparator.setVisibility(View.GONE);
                holder.imgDot.setBackgroundResource(R.drawable.button_dialog_right);
                holder.vSeparatorAboveDot.setVisibility(View.GONE);
                holder.vDivider.setVisibility(View.VISIBLE);
                break;
            case FIRST_TASK:
                holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                holder.vSeparatorAboveDot.setVisibility(View.GONE);
                holder.imgDot.setBackgroundResource(R.drawable.button_dialog_right);
                holder.vDivider.setVisibility(View.GONE);
                break;
            default:
                holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                holder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                holder.vDivider.setVisibility(View.GONE);
                break;

            case LAST_TASK:
                holder.vVerticalSeparator.setVisibility(View.GONE);
                holder.vSeparatorAboveDot.setVisibility(View.VISIBLE);
                holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                holder.vDivider.setVisibility(View.VISIBLE);
                break;

        }
        holder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without any action when Utils.isClickable() reports false.
                if (!Utils.isClickable()) {
                    return;
                }
                // Checked before the host or task state, so a task without fields reaches none of
                // the paths below and only shows a message.
                if (task.getFields() == null) {
                    Utils.snackBar(activity, activity.getString(R.string.no_task_message), 0);
                    return;
                }

                // The host shows the task itself; because of this early return, the keyboard is
                // not hidden on this path.
                if (activity instanceof RelatedTaskActivity) {
                    ((RelatedTaskActivity) activity).showTaskDetails(task);
                    return;
                }

                // An unfinished task whose vertical is 1 opens TaxiActivity, but only while
                // AppManager reports the fleet status as true; otherwise a snackbar is shown.
                // Completed tasks of any vertical take the else branch.
                if (!task.isCompleted() && task.getVertical() == 1) {
                    if (AppManager.getInstance().getFleetStatus(activity)) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Task.class.getName(), task);
                        Transition.transit(activity, TaxiActivity.class, bundle);
                    } else {
                        Utils.snackBar(activity, activity.getString(R.string.cannot_perform_this_operation), 2);
                    }
                } else {
                    // The bundle carries the task, marks no task as in progress, and holds the
                    // sibling list from the host. It is stored through Dependencies before the
                    // listener is called.
                    TaskBundle taskBundle = new TaskBundle();
                    taskBundle.setCurrentTask(task);
                    taskBundle.setAnyTaskInProgress(false);

                    // Any host other than HomeActivity is cast to FleetHistoryActivity, so this
                    // path requires one of those two hosts.
                    if (activity instanceof HomeActivity)
                        taskBundle.setParentTaskList(((HomeActivity) activity).getParentTaskList(task));
                    else
                        taskBundle.setParentTaskList(((FleetHistoryActivity) activity).getParentTaskList(fullDayTaskData, task));


                    Dependencies.saveTaskBundle(activity, taskBundle);
                    final Pair<View, String> pairAddress = Pair.create((View) holder.tvTaskAddress, "address");
                    final Pair<View, String> pairTaskTypeAndTimeDate = Pair.create((View) holder.tvTaskTimeAndType, "taskTypeAndTime");
                    ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairAddress, pairTaskTypeAndTimeDate);
                    // Picks the first custom field whose label is external_order_details and whose
                    // data type is url, both compared ignoring case, and whose data is not empty.
                    // When no field matches, the empty string is passed on.
                    String externalUrl = "";
                    if (task.getFields() != null && task.getFields().getCustom_field() != null) {
                        for (int i = 0; i < task.getFields().getCustom_field().size(); i++) {
                            if (task.getFields().getCustom_field().get(i).getLabel().equalsIgnoreCase("external_order_details")
                                    && task.getFields().getCustom_field().get(i).getData_type().equalsIgnoreCase("url")
                                    && !TextUtils.isEmpty(task.getFields().getCustom_field().get(i).getData())) {
                                externalUrl = task.getFields().getCustom_field().get(i).getData();
                                break;
                            }
                        }
                    }
                    itemClickListener.onClick(externalUrl, activityOptions);
                }
                // Runs after the TaxiActivity, snackbar and listener paths, but not after the
                // early returns above.
                Utils.hideSoftKeyboard(activity);
            }
        });
    }


    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * One span covers the whole word, and text inserted later at either edge does not take the
     * color.
     */
    public Spannable getColoredString(String word, int color) {
        Spannable spannable = new SpannableString(word);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * ViewHolder class to keep a references of the UI widgets.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imgRightArrow;
        private View taskView;
        private TextView tvTaskTimeAndType;
        private TextView tvTaskAddress;
        private View vVerticalSeparator;
        private ImageView imgDot;
        private View rlTask;
        private View vDivider;
        private View vSeparatorAboveDot;
        private View vOverlay;

        /**
         * Looks up the row views once per holder, so each bind reuses them.
         */
        public ViewHolder(View taskView) {
            super(taskView);
            this.taskView = taskView;
            tvTaskTimeAndType = taskView.findViewById(R.id.vSave);
            tvTaskAddress = taskView.findViewById(R.id.tvDropDownValue);
            vVerticalSeparator = taskView.findViewById(R.id.vSeparator);
            imgDot = taskView.findViewById(R.id.imgNoInternet);
            imgRightArrow = taskView.findViewById(R.id.imgSunFace);
            rlTask = taskView.findViewById(R.id.search_src_text);
            vDivider = taskView.findViewById(R.id.vDivider);
            vSeparatorAboveDot = taskView.findViewById(R.id.vSeparatorAboveimgDot);
            vOverlay = taskView.findViewById(R.id.vOverlay);
        }

        public View getTaskView() {
            return taskView;
        }
    }
}
