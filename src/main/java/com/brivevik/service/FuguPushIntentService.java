/*
 * Handles a tapped push notification on a worker thread by opening a screen for the channel and
 * user ids in the intent extras, which default to -1 when missing. Every branch passes the
 * conversation as Gson JSON under "conversation". The app is relaunched when the configuration is
 * missing, a new chat screen is started when none is open, and otherwise an open chat screen gets
 * a local broadcast.
 */
package com.brivevik.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brivevik.FuguConfig;
import com.brivevik.activity.FuguChatActivity;
import com.brivevik.model.FuguConversation;
import com.google.gson.Gson;

public class FuguPushIntentService extends IntentService {

  public FuguPushIntentService() {
    super("FuguPushIntentService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    // Without usable configuration the launcher intent is used instead of the chat screen, and the
    // conversation is marked with startChannelsActivity set to true for the launched activity to
    // read.
    if (FuguConfig.getInstance() == null || FuguConfig.getInstance().isDataCleared()) {
      Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
      FuguConversation conversation = new FuguConversation();
      conversation.setChannelId(intent.getLongExtra("channelId", -1));
      conversation.setLabel("");
      conversation.setUserId(intent.getLongExtra("userId", -1));
      conversation.setStartChannelsActivity(true);
      launchIntent.putExtra("conversation",
          new Gson().toJson(conversation, FuguConversation.class));
      startActivity(launchIntent);
    } else {
      Intent notificationTappedIntent = new Intent(this, FuguChatActivity.class);
      FuguConversation conversation = new FuguConversation();
      conversation.setChannelId(intent.getLongExtra("channelId", -1));
      conversation.setUserId(intent.getLongExtra("userId", -1));
      // No chat screen is open: start one, otherwise notify the open one
      if (FuguChatActivity.currentChannelId.compareTo((long) -1) == 0) {
        notificationTappedIntent.putExtra("conversation",
            new Gson().toJson(conversation, FuguConversation.class));
        // A service has no task of its own, so NEW_TASK is required. CLEAR_TOP removes activities
        // above an existing chat screen in that task.
        notificationTappedIntent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(notificationTappedIntent);
      } else {
        // Only receivers registered in this process with LocalBroadcastManager for
        // "notification_tapped" get this intent.
        Intent notifTapped = new Intent("notification_tapped");
        notifTapped.putExtra("conversation", new Gson().toJson(conversation, FuguConversation.class));
        LocalBroadcastManager.getInstance(this).sendBroadcast(notifTapped);
      }
    }
  }
}
