/*
 * Runs a one-to-one OpenTok video call screen for both outgoing and incoming calls, shown even
 * over the lock screen. onCreate reads the intent extras, binds the views and starts the call. An
 * outgoing call plays a ringback sound, asks the server for a session and connects to it. An
 * incoming call builds its session from the extras and rings until it is accepted. Session and
 * publisher callbacks then publish the local camera, subscribe to the remote stream and start a
 * one-second duration thread, while status codes are posted to the server as the call is accepted,
 * rejected or ended; a local "opentok" broadcast can also close the screen.
 */
package com.obvalin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.opentok.OpenTokVideoCallData;
import com.obvalin.model.opentok.OpentokData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.services.ForceDisconnectionService;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;
import com.obvalin.utility.opentok.OpenTokPermission;
import com.obvalin.utility.opentok.OpenTokPermissionCallback;

import java.text.DecimalFormat;

/**
 * Acts as listener for its own buttons, the Session, the Publisher and the permission helper, so
 * the call-state fields below are shared by all of those callbacks.
 */
public class OpenTokActivity extends BaseActivity implements View.OnClickListener, Session.SessionListener,
        PublisherKit.PublisherListener, OpenTokPermissionCallback {

    /**
     * Only armed for outgoing calls, in onSessionIdGenerated; it is cleared when the callee's
     * stream arrives or the screen closes.
     */
    private static final long MAX_CALLING_TIME = 40000;
    private Publisher mPublisher;
    private Subscriber mSubscriber;
    private Session mSession;
    /**
     * Holds only the pending unanswered-call timeout, so removeCallbacksAndMessages(null) on it
     * cancels that timeout and nothing else.
     */
    private Handler callTimer = new Handler();
    private ImageView ivCallRejected, ivCallAccepted, ivMicrophone, ivRecord;
    private MediaPlayer player;
    /**
     * Most of these come from intent extras in initData; token is set by startSession, and videoId
     * and archiveId are filled by a successful record request and sent back when stopping it.
     */
    private String name, token, image, jobId, callLogId, userId, videoId, archiveId;
    private boolean isOutGoingCall, isMute, isRecording;
    private FrameLayout mPublisherViewContainer, mSubscriberViewContainer;
    private TextView tvCallDuration;
    /**
     * Volatile because callDurationThread reads it in its loop while callbacks write it; setting
     * it false ends that loop within one tick.
     */
    private volatile boolean isVideoCallStarted;
    /**
     * Elapsed-time counters, written only by the duration thread and read on the UI thread to
     * build the HH:MM:SS text.
     */
    private int hh = 0;
    private int mm = 0;
    private int ss = 0;
    private Thread callDurationThread; //it runs when video call starts
    /**
     * Registered for the "opentok" action in onResume and unregistered in onDestroy. A missing
     * "status" extra reads as 0 and falls to the default, so such a broadcast is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("status", 0)) {
                case 8:
                    callTimer.removeCallbacksAndMessages(null);
                    clearAndFinish(null);
                    break;
                case 10:
                case 11:
                    clearAndFinish(null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPermissionGranted() {

    }

    /**
     * With no session yet, onCallRejected only finishes; with a session it posts a reject status
     * first.
     */
    @Override
    public void onPermissionDenied(int requestCode, String[] perms) {
        onCallRejected();
    }

    /**
     * Fires when the local stream is live. For an outgoing call, publishing only starts once the
     * callee's stream arrives, so the timer starts here. The flag must be true before the thread
     * starts, or its loop exits at once.
     */
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        setVisibilityFor(R.id.masked, View.GONE);
        setVisibilityFor(R.id.place_autocomplete_separator, View.VISIBLE);
        if (isOutGoingCall) {
            isVideoCallStarted = true;
            startCallDurationTimer();
        }
    }

    /**
     * The null check matters because apiHitChangeStatus reads the session id. Status 5 is sent
     * fire-and-forget, and the screen closes without waiting for the reply.
     */
    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        if (mSession != null) {
            apiHitChangeStatus(5, true);
            clearAndFinish(getString(R.string.callEnd));
        }
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {

    }

    /**
     * Only an incoming call publishes on connect, because it connects only after the user accepts.
     * An outgoing call is connected before the callee answers, so it publishes later in
     * onStreamReceived.
     */
    @Override
    public void onConnected(Session session) {
        if (!isOutGoingCall) {
            stopService(new Intent(this, ForceDisconnectionService.class));
            mPublisher = new Publisher.Builder(this).build();
            mPublisher.setPublisherListener(this);
            mPublisherViewContainer.addView(mPublisher.getView());
            mSession.publish(mPublisher);
        }

    }

    @Override
    public void onDisconnected(Session session) {

    }

    /**
     * For an outgoing call, this is the moment the callee answered: the timeout, the service and
     * the ringback stop, and the local camera is published. For an incoming call, the timer starts
     * here. The null guard keeps a later stream from creating a second subscriber.
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        if (isOutGoingCall) {
            callTimer.removeCallbacksAndMessages(null);
            stopService(new Intent(this, ForceDisconnectionService.class));
            stopPlayer();
            setVisibilityFor(R.id.ghost_view, View.GONE);
            setVisibilityFor(R.id.home, View.VISIBLE);
            mPublisher = new Publisher.Builder(this).build();
            mPublisher.setPublisherListener(this);
            mPublisherViewContainer.addView(mPublisher.getView());
            mSession.publish(mPublisher);
        } else {
            isVideoCallStarted = true;
            startCallDurationTimer();
        }
        if (mSubscriber == null) {
            mSubscriber = new Subscriber.Builder(this, stream).build();
            mSession.subscribe(mSubscriber);
        }
        configViewWRTVersion();
    }

    /**
     * Ends the screen without posting any status to the server.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        clearAndFinish(getString(R.string.callEnd));
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //all flags are for showing activity on lock screen

        // Order matters: initViews reads name and isOutGoingCall set by initData, and
        // initVideoCall needs the view containers and callDurationThread created by initViews.
        initData();
        initViews();
        initVideoCall();
    }

    @Override
    public void onClick(View view) {
        // layout_calendar_view toggles recording, layoutImages ends the call, layoutInvoice
        // rejects, layoutEnterVerificationDetails accepts, frameNoTask switches camera and
        // frameRideStarted toggles the microphone.
        switch (view.getId()) {
            case R.id.layout_calendar_view:
                // The record button stays hidden behind rlCloseNotification until the request
                // answers, so it cannot be tapped again meanwhile. isRecording picks start or
                // stop.
                setVisibilityFor(R.id.layout_calendar_view, View.GONE);
                setVisibilityFor(R.id.rlCloseNotification, View.VISIBLE);
                if (!isRecording) {
                    apiHitRecordVideo();
                }else{
                    apiHitStopVideoRecording();
                }
                break;

            case R.id.layoutImages:
                disconnectSession();
                break;

            case R.id.layoutInvoice:
                onCallRejected();
                break;

            case R.id.layoutEnterVerificationDetails:
                onCallAccepted();
                break;

            case R.id.frameNoTask:
                if (mPublisher != null) {
                    mPublisher.cycleCamera();
                }
                break;
            case R.id.frameRideStarted:
                performMicrophoneOperation();
        }
    }

    /**
     * The accept button is made visible in initViews only for incoming calls. Status 4 is posted
     * fire-and-forget, then the session connects with the token saved in startSession, and
     * onConnected publishes.
     */
    private void onCallAccepted() {
        stopPlayer();
        setVisibilityFor(R.id.ghost_view, View.GONE);
        setVisibilityFor(R.id.home, View.VISIBLE);
        apiHitChangeStatus(4, true);
        connectSession(token);
    }

    /**
     * Forwards results to the OpenTokPermission singleton, which was given this activity as
     * callback in requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OpenTokPermission.getInstance().OnRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Microphone mute is set on the system AudioManager, so it is cleared here or it would outlast
     * the screen. The session is disconnected and the video views are detached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        changeMicrophoneStatus(false);
        if (player != null) {
            player.release();
            player = null;
        }
        if (mSession != null) {
            mSession.disconnect();
            mSession = null;
        }
        if (mSubscriber != null) {
            mSubscriber = null;
            mSubscriberViewContainer.removeAllViews();
        }
        if (mPublisher != null) {
            mPublisher = null;
            mPublisherViewContainer.removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kept across pauses, so a call ended meanwhile still closes the screen; registered once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("opentok"));
    }

    /**
     * Attaches the remote video view. On API 26 and above, the publisher view is also removed and
     * re-added to its container after the subscriber view is attached.
     */
    private void configViewWRTVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mSubscriberViewContainer.addView(mSubscriber.getView());
            if (mPublisher != null) {
                mPublisherViewContainer.removeAllViews();
                mPublisherViewContainer.addView(mPublisher.getView());
            }
        } else {
            mSubscriberViewContainer.addView(mSubscriber.getView());
        }
    }

    /**
     * Sends the credentials and call identifiers to ForceDisconnectionService, with 10 for
     * outgoing or 11 for incoming as a string. The service is stopped in onConnected for incoming
     * calls, in onStreamReceived for outgoing ones, and in clearAndFinish.
     */
    private void startForceDisconnectionService() {
        Intent intent = new Intent(this, ForceDisconnectionService.class);
        intent.putExtra("access_token", Dependencies.getAccessToken(this));
        intent.putExtra("user_id", userId + "");
        intent.putExtra("call_log_id", callLogId + "");
        intent.putExtra("job_id", jobId);
        intent.putExtra("opentok_status", (isOutGoingCall ? 10 : 11) + "");
        startService(intent);
    }

    /**
     * Uses the videoId and archiveId stored by apiHitRecordVideo. On success, isRecording goes
     * false; on failure, the icon returns to the recording state and isRecording stays true.
     * Either way, the record button is shown again.
     */
    private void apiHitStopVideoRecording() {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("user_id", userId);
        builder.add("video_id", videoId);
        builder.add("archive_id", archiveId);
        RestClient.getApiInterface(this).stopRecording(builder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        ivRecord.setImageResource(R.drawable.notification_bg_normal_pressed);
                        setVisibilityFor(R.id.rlCloseNotification, View.GONE);
                        setVisibilityFor(R.id.layout_calendar_view, View.VISIBLE);
                        isRecording = false;
                        Utils.snackBar(OpenTokActivity.this, getString(R.string.video_call_stop));

                    }

                    @Override
                    public void failure(APIError error) {
                        ivRecord.setImageResource(R.drawable.revert);
                        setVisibilityFor(R.id.rlCloseNotification, View.GONE);
                        setVisibilityFor(R.id.layout_calendar_view, View.VISIBLE);

                    }
                });

    }

    /**
     * Reads the session id, so it needs a live session. On success, it stores the ids that
     * apiHitStopVideoRecording later sends and marks recording as on.
     */
    private void apiHitRecordVideo() {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("session_id", mSession.getSessionId());
        builder.add("user_id", userId);
        RestClient.getApiInterface(this).recordVideoCall(builder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        OpenTokVideoCallData openTokVideoCallData = commonResponse.toResponseModel(OpenTokVideoCallData.class);
                        videoId = openTokVideoCallData.getVideoId();
                        archiveId = openTokVideoCallData.getArchiveId();
                        ivRecord.setImageResource(R.drawable.revert);
                        setVisibilityFor(R.id.rlCloseNotification, View.GONE);
                        setVisibilityFor(R.id.layout_calendar_view, View.VISIBLE);
                        isRecording = true;
                        Utils.snackBar(OpenTokActivity.this, getString(R.string.video_call_start));
                    }

                    @Override
                    public void failure(APIError error) {
                        ivRecord.setImageResource(R.drawable.notification_bg_normal_pressed);
                        setVisibilityFor(R.id.rlCloseNotification, View.GONE);
                        setVisibilityFor(R.id.layout_calendar_view, View.VISIBLE);
                    }
                });

    }

    /**
     * A second call while the thread is running is ignored, as can happen when another remote
     * stream arrives.
     */
    private void startCallDurationTimer() {
        if (!callDurationThread.isAlive())
            callDurationThread.start();
    }

    /**
     * Runs on callDurationThread, once per second. Example: at 00:59:59, ss becomes 60, then 0
     * with mm 60, then 0 with hh 1, giving "01:00:00". The "00" pattern pads 5 to "05" and leaves
     * 100 as "100". This text is what apiHitChangeStatus sends as call_duration.
     */
    private void performCallDuration() {
        DecimalFormat formatter = new DecimalFormat("00");
        ss++;
        if (ss == 60) {
            ss = 0;
            mm++;
        }
        if (mm == 60) {
            mm = 0;
            hh++;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String time = formatter.format(hh) + ":" + formatter.format(mm)
                        + ":" + formatter.format(ss);
                tvCallDuration.setText(time);
            }
        });
    }

    private void requestPermissions() {
        OpenTokPermission.getInstance().requestPermission(this, getString(R.string.foot_text));
        OpenTokPermission.getInstance().setPermissionCallback(this);
    }

    /**
     * When the delay expires and a session exists, the call is rejected with the outgoing status
     * 10. onStreamReceived cancels this timeout when the callee answers.
     */
    private void initCallTimer() {
        callTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSession != null)
                    onCallRejected();
            }
        }, MAX_CALLING_TIME); //40 SEC TIMER
    }

    /**
     * With a session, posts 10 for outgoing or 7 for incoming with emptyBody false, so its answer,
     * success or failure, closes the screen. Without one, as before session generation returns, it
     * finishes directly. Both call buttons are disabled first so a second tap cannot repeat the
     * request.
     */
    private void onCallRejected() {
        // Cancelled first so the timeout cannot trigger a second reject after a manual one.
        callTimer.removeCallbacksAndMessages(null);

        stopPlayer();
        ivCallRejected.setEnabled(false);
        ivCallAccepted.setEnabled(false);
        setTextFor(R.id.tvLightMap, R.string.rejectCall);
        if (mSession != null) {
            apiHitChangeStatus(isOutGoingCall ? 10 : 7, false);
            mSession.disconnect();
        } else {
            setTextFor(R.id.tvLightMap, R.string.jobLoading);
            finish();
        }
    }

    /**
     * Reads mSession's id, so callers need a live session. With emptyBody true the request is
     * fire-and-forget. With false, a success hides the answer buttons and closes the screen, and a
     * failure closes it too.
     * call_duration is sent only once the timer started, as the HH:MM:SS text shown on screen.
     */
    private void apiHitChangeStatus(int status, final boolean emptyBody) {
        final CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("user_id", userId);
        builder.add("call_log_id", callLogId);
        builder.add("job_id", jobId);
        builder.add("opentok_status", status);
        builder.add("session_id", mSession.getSessionId());
        if (isVideoCallStarted) {
            builder.add("call_duration", tvCallDuration.getText().toString());
        }
        RestClient.getApiInterface(this).changeOpenTokStatus(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (!emptyBody) {
                    setTextFor(R.id.tvLightMap, R.string.jobLoading);
                    setVisibilityFor(R.id.layoutInvoice, View.GONE);
                    setVisibilityFor(R.id.layoutEnterVerificationDetails, View.GONE);
                    clearAndFinish(getString(R.string.callEnd));
                }
            }

            @Override
            public void failure(APIError error) {
                // The call buttons are already disabled and back is swallowed, so the screen
                // closes here too, after the message the resolver shows.
                if (!emptyBody) {
                    clearAndFinish(null);
                }
            }
        });
    }

    /**
     * Outgoing ringback from a raw resource, looping until stopPlayer.
     */
    private void initSoundForOutGoingCall() {
        setMediaPlayer(false, R.raw.map_style_black);
        startPlayer();
    }

    /**
     * The incoming path ignores rawId and always uses R.raw.ringtone.
     */
    private void initSoundForIncomingCall() {
        setMediaPlayer(true, 0);
        startPlayer();
    }

    /**
     * Releases the previous player before replacing it, as when onSessionIdGenerated swaps the
     * ringback sound. It also switches the device audio to communication mode with speakerphone
     * on. Looping means playback only ends through stopPlayer or release.
     */
    private void setMediaPlayer(boolean isIncomingCall, int rawId) {
        if (player != null)
            player.release();
        if (isIncomingCall) {
            player = MediaPlayer.create(getApplicationContext(), R.raw.ringtone);
        } else {
            player = MediaPlayer.create(getApplicationContext(), rawId);
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        player.setVolume(1.0f, 1.0f);
        player.setLooping(true);
    }

    /**
     * Stops without releasing; the object is released only in setMediaPlayer or onDestroy.
     */
    private void stopPlayer() {
        if (player != null)
            player.stop();
    }

    private void startPlayer() {
        if (player != null)
            player.start();
    }

    /**
     * isMute is flipped after applying the change. Example: on the first tap isMute is false, so
     * the mic is muted, the ic_user icon is shown and isMute becomes true. Muting goes through the
     * system AudioManager, not the publisher.
     */
    private void performMicrophoneOperation() {
        if (isMute) {
            ivMicrophone.setImageResource(R.drawable.rounded_green);
            changeMicrophoneStatus(false);
        } else {
            ivMicrophone.setImageResource(R.drawable.ic_user);
            changeMicrophoneStatus(true);
        }
        isMute = !isMute;
    }

    private void changeMicrophoneStatus(boolean mute) {
        AudioManager audioManager =
                (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setMicrophoneMute(mute);
        }
    }

    /**
     * Used only for outgoing calls. Success hands the model to onSessionIdGenerated, and failure
     * closes the screen with the server's message.
     */
    private void apiHitInitiateSession() {
        final CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("user_id", userId + "");
        builder.add("job_id", jobId);
        RestClient.getApiInterface(this).generateOpentokSession(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                onSessionIdGenerated(commonResponse.toResponseModel(OpentokData.class));
            }

            @Override
            public void failure(APIError error) {
                onSessionIdGenerationFailed(error.getMessage());
            }
        });
    }

    private void clearAndFinish(String string) {
        // Clearing the flag ends the duration loop, so the last shown time stays frozen.
        isVideoCallStarted = false;
        if (callTimer != null) {
            callTimer.removeCallbacksAndMessages(null);
        }
        stopService(new Intent(this, ForceDisconnectionService.class));
        stopPlayer();
        // A null or empty message shows no snackbar.
        if (string != null && !string.isEmpty()) {
            Utils.snackBar(this, string);
        }
        // The one-second delay leaves the snackbar visible before the screen goes. On API 21 and
        // above, finishAndRemoveTask also drops the task from recents.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
            }
        }, 1000L);
    }

    private void onSessionIdGenerationFailed(String message) {
        clearAndFinish(message);
    }

    /**
     * callLogId is stored first because the service intent and later status posts send it. The
     * sound switches to the notification tone, and the session is built before connecting.
     * onConnected does nothing for outgoing calls, so publishing waits for the callee's stream.
     */
    private void onSessionIdGenerated(OpentokData data) {
        callLogId = data.getCallLogId() + "";
        stopPlayer();
        setMediaPlayer(false, R.raw.notification);
        startPlayer();

        startSession(data);
        connectSession(data.getToken());

        startForceDisconnectionService();

        /*initialize same call timer for rejecting the unanswered*/
        initCallTimer();
    }

    /**
     * The listener is set here, before any connect, so no session callback is missed. The token is
     * kept because an incoming call connects only later, in onCallAccepted.
     */
    private void startSession(OpentokData data) {
        mSession = new Session.Builder(this, data.getApiKey(), data.getSessionId()).build();
        token = data.getToken();
        mSession.setSessionListener(this);
    }

    private void connectSession(String token) {
        mSession.connect(token);
    }

    /**
     * Hides the place_autocomplete_separator control, stops the sound and disconnects; the screen
     * itself is closed by the session and publisher callbacks, not here.
     */
    private void disconnectSession() {
        setVisibilityFor(R.id.place_autocomplete_separator, View.GONE);
        player.stop();
        if (mSession != null) {
            mSession.disconnect();
        }
    }

    /**
     * Permissions are requested for both paths. An incoming call starts the force-disconnection
     * service right away and builds its session from the extras, but does not connect until
     * accepted.
     */
    private void initVideoCall() {
        requestPermissions();
        if (isOutGoingCall) {
            initSoundForOutGoingCall();
            apiHitInitiateSession();
        } else {
            startForceDisconnectionService();
            initSoundForIncomingCall();
            OpentokData data = new OpentokData();
            data.setSessionId(getIntent().getStringExtra("session_id"));
            data.setToken(getIntent().getStringExtra("token"));
            data.setApiKey(getIntent().getStringExtra("api_key"));
            startSession(data);
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTaskAddress)).setText(name);

        tvCallDuration = (TextView) findViewById(R.id.tvLicenceNumber);
        ImageView ivProfile = (ImageView) findViewById(R.id.layoutStartVerification);
        startImageAnimation();
        ivCallRejected = (ImageView) findViewById(R.id.layoutInvoice);
        ivCallRejected.setOnClickListener(this);
        ivCallAccepted = (ImageView) findViewById(R.id.layoutEnterVerificationDetails);
        ivCallAccepted.setOnClickListener(this);
        ImageView ivCancelCall = (ImageView) findViewById(R.id.layoutImages);

        ivCancelCall.setOnClickListener(this);
        ivRecord = (ImageView) findViewById(R.id.layout_calendar_view);
        ivRecord.setOnClickListener(this);

        ivMicrophone = (ImageView) findViewById(R.id.layoutVerificationFailed);
        findViewById(R.id.frameNoTask).setOnClickListener(this);
        findViewById(R.id.frameRideStarted).setOnClickListener(this);

        // Only an incoming call gets the incoming-call text and a visible accept button.
        if (!isOutGoingCall) {
            setTextFor(R.id.tvLightMap, R.string.youHaveIncoming);
            ivCallAccepted.setVisibility(View.VISIBLE);
        }

        mPublisherViewContainer = (FrameLayout) findViewById(R.id.google_map);
        mSubscriberViewContainer = (FrameLayout) findViewById(R.id.highlight);
        // Created but not started here; startCallDurationTimer starts it. Each tick counts first
        // and then sleeps, so the display reads 00:00:01 right away and advances once per second
        // while isVideoCallStarted holds.
        callDurationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isVideoCallStarted) {
                        performCallDuration();
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setTextFor(int view, int text) {
        ((TextView) findViewById(view)).setText(text);
    }

    private void startImageAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        findViewById(R.id.frameBottomSheet).startAnimation(animation);
    }

    private void setVisibilityFor(int view, int visibility) {
        findViewById(view).setVisibility(visibility);
    }

    private void initData() {
        name = getIntent().getStringExtra("name");
        jobId = getIntent().getStringExtra("job_id");
        // A missing "is_ongoing" extra reads as false, so the screen then takes the incoming-call
        // path.
        isOutGoingCall = getIntent().getBooleanExtra("is_ongoing", false);
        image = getIntent().getStringExtra("image");
        callLogId = getIntent().getStringExtra("call_log_id");
        userId = getIntent().getStringExtra("user_id");
    }
}
