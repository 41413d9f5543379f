/*
 * Shows a list of new tasks with accept and decline buttons, a countdown for tasks whose parent
 * job has a timer, and extra key/value lines. Binding reads each NewTask and lays out the
 * pipe-separated pairs of its m field. It sets the time, the address, the connector dot and the
 * separator either from the task's linking status or, inside RelatedTaskActivity, from the row's
 * position. Accept and decline both end in changeTaskStatus, which either hands off to the cached
 * pending-task sync or posts the new status. On success that call opens an in-progress task
 * through getTaskFromServer or asks NewTaskActivity to refresh. Countdowns live on view holders
 * and are cancelled when a holder is recycled.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.NewTaskActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.dialog.TextInputDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.NewTask;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NewTasksAdapter extends RecyclerView.Adapter<NewTasksAdapter.ViewHolder> {

    private ArrayList<NewTask> tasksList;
    private Activity activity;
    /**
     * Rebuilt for each key label in onBindViewHolder; nothing reads it between rows.
     */
    private SpannableStringBuilder spannableString;
    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder exists.
     * Binding, the dp conversion and the button text all depend on it.
     */
    private Context context;
    /**
     * Both fields are reassigned by every ViewHolder constructor, so they point at the most
     * recently created row. Binding looks up llKeyValue again from each holder's own view.
     */
    private LinearLayout llAddress;
    private LinearLayout llKeyValue;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTaskTimeAndType;
        private TextView tvTaskAddress;
        private View vVerticalSeparator;
        private ImageView imgDot;
        private View rlTask;
        private TextView tvDecline;
        private TextView tvAccept;
        private LinearLayout llBottomButtons;
        private TextView tvTimerText;
        private TextView tvDescription;
        private TextView tvMoneyEarned;
        private LinearLayout llAccept;
        private LinearLayout llDecline;
        private RelativeLayout rlRoot;
        private View taskView;
        /**
         * The countdown for this holder. Null means none is running, which setTimer and
         * onViewRecycled both rely on.
         */
        private CountDownTimer cdTimer;

        public ViewHolder(View taskView) {
            super(taskView);
            this.taskView = taskView;
            llAddress = (LinearLayout) taskView.findViewById(R.id.llAddress);
            tvTaskTimeAndType = (TextView) taskView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) taskView.findViewById(R.id.tvAddress);
            vVerticalSeparator = taskView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) taskView.findViewById(R.id.imgDot);
            rlTask = taskView.findViewById(R.id.rlTask);
            llBottomButtons = (LinearLayout) taskView.findViewById(R.id.llBottomButtons);
            tvTimerText = (TextView) taskView.findViewById(R.id.tvTimer);
            tvDescription = (TextView) taskView.findViewById(R.id.tvDescription);
            tvMoneyEarned = (TextView) taskView.findViewById(R.id.tvMoneyEarned);
            llAccept = (LinearLayout) taskView.findViewById(R.id.llAccept);
            llDecline = (LinearLayout) taskView.findViewById(R.id.llDecline);
            rlRoot = (RelativeLayout) taskView.findViewById(R.id.rlRoot);
            llKeyValue = (LinearLayout) taskView.findViewById(R.id.llKeyValue);
            tvDecline = (TextView) taskView.findViewById(R.id.tvDecline);
            tvAccept = (TextView) taskView.findViewById(R.id.tvAccept);


            llAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty and position checks guard the lookup; a row being rebound or
                    // removed has no position. Accepting sends the parent job id with the task's
                    // next positive status and no reason.
                    if (!tasksList.isEmpty() && getAdapterPosition() != RecyclerView.NO_POSITION
                            && tasksList.get(getAdapterPosition()) != null) {
                        NewTask task = tasksList.get(getAdapterPosition());
                        changeTaskStatus(task.getParentJobID(), task.getNextPositiveStatusNotification(), null, getAdapterPosition(), task);
                    }
                }
            });

            llDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Declining goes through checkForReason, which may ask for a reason before
                   // sending. A row being rebound or removed has no position and is skipped.
                   if (getAdapterPosition() == RecyclerView.NO_POSITION)
                       return;
                   NewTask task =  tasksList.get(getAdapterPosition());
                    checkForReason(getAdapterPosition(), task);
                }
            });

        }

    }


    /**
     * The list is kept by reference, so binding and the click handlers always read the caller's
     * current list.
     */
    public NewTasksAdapter(Activity activity, @NonNull ArrayList<NewTask> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the RecyclerView parent, while the inflater comes from the
        // activity passed to the constructor.
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskView = inflater.inflate(R.layout.layout_new_task_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(taskView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Two sets of margins. Rows that end or continue a linked group are shifted up by 20 dp,
        // while a single task or the first task of a group gets a 9 dp top gap.
        LinearLayout.LayoutParams newLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        newLayout.setMargins(0, -convertDpToPixel(20, context), 0, 0);
        LinearLayout.LayoutParams newLayoutForOneTask = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        newLayoutForOneTask.setMargins(0, convertDpToPixel(9, context), 0, 0);

        NewTask task = tasksList.get(position);
        Constants.TaskType taskType = task.getTaskType();
        String m = task.getM();
        LinearLayout llKeyValue = (LinearLayout) holder.taskView.findViewById(R.id.llKeyValue);
        // Cleared first because holders are recycled and would otherwise keep the previous task's
        // lines.
        llKeyValue.removeAllViews();

        // m holds alternating keys and values. If the split gives an odd number of pieces, none of
        // them is shown. For example, "t_d|Fragile|Floor|3" gives the lines "Description: Fragile"
        // and "Floor: 3".
        if (!m.isEmpty()) {
            String[] split_keyValue_pair = m.split("\\|");
            if (split_keyValue_pair.length % 2 == 0) {

                for (int i = 0; i < split_keyValue_pair.length; i++) {

                    TextView keyValue = new TextView(context);

                    // The key t_d is shown with the label Description; any other key is shown as
                    // it is.
                    if (split_keyValue_pair[i].equals("t_d")) {
                        spannableString = new SpannableStringBuilder("Description" + ": ");
                    } else {
                        spannableString = new SpannableStringBuilder(split_keyValue_pair[i] + ": ");
                    }
                    // The span ends at length - 1, so the bold covers the key and the colon but
                    // not the trailing space. For "Floor: " it covers characters 0 to 6.
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    keyValue.setText(spannableString);
                    keyValue.append(split_keyValue_pair[i + 1]);
                    llKeyValue.addView(keyValue);
                    // Together with the loop's own i++, this moves two places for each pair, so i
                    // always lands on a key and i + 1 stays in range.
                    i = i + 1;
                }
            }
        }

        // Only delivery and pick-up tasks add the type text after the lower-cased time.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            holder.tvTaskTimeAndType.setText(task.getTimeAndDateOfTask(activity).toLowerCase() + " - " + task.getTaskTypeText(activity));
        } else {
            holder.tvTaskTimeAndType.setText(task.getTimeAndDateOfTask(activity).toLowerCase());
        }

        if (!task.getCustomerName().isEmpty()) {
            // Newlines are stripped from the address, and the customer name, when present, goes
            // before it with a comma.
            holder.tvTaskAddress.setText(task.getCustomerName() + ", " + task.getJobAddress().replaceAll("\\n", ""));

        } else {
            holder.tvTaskAddress.setText(task.getJobAddress().replaceAll("\\n", ""));
        }

        holder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        // In RelatedTaskActivity the row's place decides the look: the first row gets the filled
        // dot and the last row hides the separator. Button visibility, margins and timers are not
        // set in this branch.
        if (activity instanceof RelatedTaskActivity) {
            holder.vVerticalSeparator.setVisibility(position == tasksList.size() - 1 ? View.GONE : View.VISIBLE);
            holder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
        } else {
            // Elsewhere the server's linked status picks the look. The row that ends a group
            // (ONLY_TASK or LAST_TASK) shows the buttons and may start a timer, and the row that
            // begins one (ONLY_TASK or FIRST_TASK) gets the filled dot.
            Constants.TASK_LINKING_STATUS linkingStatus = Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus());
            switch (linkingStatus) {

                case ONLY_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.llBottomButtons.setVisibility(View.VISIBLE);
                    holder.rlRoot.setLayoutParams(newLayoutForOneTask);
                    // A countdown starts only when the parent job timer is positive; otherwise the
                    // timer text is hidden, so a recycled row shows no stale time.
                    if (task.getParentJobTimer() > 0) {
                        setTimer(holder, task);
                    } else {
                        holder.tvTimerText.setVisibility(View.GONE);
                    }
                    break;

                case FIRST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.llBottomButtons.setVisibility(View.GONE);
                    holder.rlRoot.setLayoutParams(newLayoutForOneTask);
                    break;

                case LAST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.llBottomButtons.setVisibility(View.VISIBLE);
                    holder.rlRoot.setLayoutParams(newLayout);
                    if (task.getParentJobTimer() > 0) {
                        setTimer(holder, task);
                    } else {
                        holder.tvTimerText.setVisibility(View.GONE);
                    }
                    break;

                // Any other status is a middle row: hollow dot, separator shown, no buttons and
                // shifted up like a last row.
                default:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.llBottomButtons.setVisibility(View.GONE);
                    holder.rlRoot.setLayoutParams(newLayout);
                    break;
            }
        }

        try {
            // Parsing through Double accepts both "1" and "1.0". If parsing fails, the exception
            // is printed and both button views keep their current state. Decline is hidden for
            // every value except 1, and shown again for 1 in a recycled row.
            int acceptButton = Double.valueOf(task.getAccept_button()).intValue();
            holder.tvAccept.setText(getPositiveButtonText(acceptButton));
            if (acceptButton != 1) {
                holder.llDecline.setVisibility(View.GONE);
            } else {
                holder.llDecline.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a countdown only if the holder has none yet. A holder that already has one keeps it
     * until the holder is recycled.
     */
    private void setTimer(ViewHolder holder, NewTask task) {

        if (holder.cdTimer == null) {
            // Counts down from the task's remaining seconds, ticking once a second.
            holder.cdTimer = new CountDownTimer(task.getTime_left_in_seconds() * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows minutes and seconds within the current hour. 3725000 ms is 62 minutes
                    // minus 60, giving 2, and 3725 seconds minus 3720, giving 5, so the text is
                    // 02:05.
                    String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    holder.tvTimerText.setText(time);
                    // The remaining seconds are written back to the task, so a rebound row's new
                    // countdown starts from where this one reached.
                    task.setTime_left_in_seconds(millisUntilFinished / 1000);
                }


                @SuppressWarnings("all")
                @Override
                public void onFinish() {
                    // The refresh is skipped when the stored remaining time is still above 1
                    // second or the task is already marked expired, so each task triggers it at
                    // most once.
                    if (task.getTime_left_in_seconds() > 1 || task.isTimerExpired())
                        return;
                    holder.cdTimer.cancel();
                    // The task is marked expired before the refresh. The activity must be a
                    // NewTaskActivity for the cast below.
                    task.setTimerExpired(true);
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, true);
                }
            };
            // The timer text becomes visible only when a new countdown starts, and the first tick
            // fills it.
            holder.tvTimerText.setVisibility(View.VISIBLE);
            holder.cdTimer.start();
        }
    }

    /**
     * A recycled holder drops its countdown, so its next task starts its own.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder.cdTimer != null) {
            holder.cdTimer.cancel();
            holder.cdTimer = null;
        }
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    public static int convertDpToPixel(double dp, Context context) {
        // Multiplies dp by densityDpi over the default 160 and truncates. 20 dp at 480 dpi gives
        // 60 px, and 9 dp at 240 dpi gives 13.5, which becomes 13.
        return (int) (dp * ((double) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Gives the positive button text according to the accept button value sent by server.
     *
     * @acceptButtonValue the accept button value of the task.
     */
    public String getPositiveButtonText(int acceptButtonValue) {
        String positiveButtonText;

        // Value 1 gives the accepted label and 2 gives OK. Value 0 and any unknown value both give
        // the acknowledged label. Reading the text needs context, so a holder must have been
        // created first.
        switch (acceptButtonValue) {
            case 0:
                positiveButtonText = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
                break;
            case 1:
                positiveButtonText = Constants.TaskStatus.ACCEPTED.getActive(context);
                break;
            case 2:
                positiveButtonText = Constants.TaskStatus.OK.getActive(context);
                break;
            default:
                positiveButtonText = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
                break;
        }

        return positiveButtonText;
    }


    /**
     * Perform accept or decline action on click of the respective buttons.
     *
     * @jobId is the unique identifier for the task.
     * @jobStatus defines which actions needs to be performed on the basis of this status.
     * @reason this is the reason if user has enter it in case of declined task.
     * @position this is the current adapter position where the action needs to be performed.
     */
    @SuppressWarnings("all")
    private void changeTaskStatus(final int jobId, final int jobStatus, String reason, final int position, final NewTask task) {

        // When isCachingRequired returns true, it has already started syncing the pending tasks,
        // and this status change is not posted.
        if (isCachingRequired(jobStatus, false, reason)) return;

        // reason is null except when the status is CANCELED and the text came from the reason
        // dialog; version is always v2.
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", jobStatus)
                .add("job_id", jobId)
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();

        RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {

                        // A change that is not a decline, on a task whose vertical is 1, fetches
                        // the task so that it can be opened directly. Every other success
                        // refreshes the list through NewTaskActivity.
                        if (jobStatus != Constants.TaskStatus.DECLINED.value && task.getVertical() == 1) {
                            getTaskFromServer(task.getJob_id(), activity);

                        } else {
                            ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, false);
                            // A TASK_DELETED status refreshes again, with 1000 instead of 100, and
                            // shows the server's message.
                            if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                                ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 1000, false);
                                Utils.snackBar(activity, commonResponse.getMessage(), 0);
                            }
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failure is only logged; the list is not refreshed and the row keeps
                        // its buttons.
                        Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
                    }
                });

    }


    /**
     * This method check if we require reason to declined the task or not.
     *
     * @position this is the current adapter position where the action needs to be performed.
     */
    private void checkForReason(final int position, final NewTask task) {
        // Only a CANCELED next status asks for a reason through a text dialog, and discarding the
        // dialog sends nothing. Any other negative status is sent at once with no reason.
        final int intendedStatus = task.getNextNegativeStatusNotification();
        if (intendedStatus == Constants.TaskStatus.CANCELED.value) {
            new TextInputDialog.Builder(activity)
                    .hint(activity.getString(R.string.add_a_reason_text))
                    .positiveButton(activity.getString(R.string.submit))
                    .negativeButton(activity.getString(R.string.discard_text))
                    .listener(new TextInputDialog.Listener() {

                        @Override
                        public void performPositiveAction(int requestCode, Bundle content) {
                            ProgressDialog.dismiss();
                            // The typed reason is read from the dialog's bundle under the key
                            // message.
                            changeTaskStatus(task.getParentJobID(), intendedStatus, content.getString("message"), position, task);
                        }

                        @Override
                        public void performNegativeAction(int requestCode, Bundle content) {
                        }
                    })
                    .build().show();
        } else {
            ProgressDialog.dismiss();
            changeTaskStatus(task.getParentJobID(), intendedStatus, null, position, task);
        }
    }


    /**
     * Fetches the task from the server and opens it if it is in progress.
     *
     * @jobId this is the job id of the task.
     * @activity this is the activity context in which this method is used.
     */
    private void getTaskFromServer(final String jobId, final Activity activity) {
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", jobId)
                .build();
        RestClient.getApiInterface(activity).viewTaskViaId(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // Only the first returned task is checked. If it is in progress, it is
                        // passed as a Parcelable to TaxiNewActivity and the current task stack is
                        // finished; otherwise, and on failure, nothing happens.
                        Task[] tasks = commonResponse.toResponseModel(Task[].class);
                        if (tasks.length > 0) {

                            if (tasks[0].isInProgress()) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(Task.class.getName(), tasks[0]);

                                Intent intent = new Intent(activity, TaxiNewActivity.class);
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                ActivityCompat.finishAffinity(activity);
                                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }

                        }
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });


    }


    /**
     * Returns true only when caching is enabled, the device is online and RealmOperations reports
     * pending work. In that case it starts the sync itself, so the caller must stop. The only
     * caller here passes false for isAutoTransition.
     */
    private boolean isCachingRequired(int jobStatus, boolean isAutoTransition, String reason) {
        if(AppManager.getInstance().isCachingEnable(activity)  && NetworkUtils.isDeviceOnline(activity) && RealmOperations.isPending(activity)){
            RealmOperations.syncPendingTask(activity, isAutoTransition, reason);
            return true;
        }

        return false;
    }

    /**
     * Response handler that opens TaxiActivity for the first returned task when that task is in
     * progress, passing it as a Parcelable and finishing the current task stack. Other responses
     * and failures do nothing.
     */
    private class TaxiTaskResolver extends ResponseResolver<CommonResponse>{

        final Activity activity;
        final NewTasksAdapter adapter;


        /**
         * The resolver's base gets activityRef for its progress and message handling, while
         * navigation uses hostActivity; the two can be different activities.
         */
        TaxiTaskResolver(NewTasksAdapter adapterRef, Activity activityRef, Boolean showProgress, Boolean showMessage, Activity hostActivity) {
            super(activityRef, showProgress, showMessage);
            adapter = adapterRef;
            activity = hostActivity;
        }
        @Override
        public void success(CommonResponse commonResponse) {
            Task[] taskRefreshApiRes = commonResponse.toResponseModel(Task[].class);

            if (taskRefreshApiRes.length > 0) {
                if (taskRefreshApiRes[0].isInProgress()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(Task.class.getName(), taskRefreshApiRes[0]);
                    Intent intent = new Intent(activity, TaxiActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    ActivityCompat.finishAffinity(activity);
                    activity.overridePendingTransition(R.anim.slide_down_animation, R.anim.right_out);
                }
            }
        }

        @Override
        public void failure(APIError error) {

        }
    }


}
