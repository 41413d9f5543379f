/*
 * Passes the current network type from NetworkTypeHelper to the channel list and the chat screen
 * on each broadcast. Each call is wrapped on its own, so a failure in one still lets the other
 * run.
 */
package com.brivevik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivevik.activity.FuguChannelsActivity;
import com.brivevik.activity.FuguChatActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    int networkType = NetworkTypeHelper.getNetworkType(context);
    try {
      FuguChannelsActivity.onNetworkStatusChanged(networkType);
    } catch (Exception ignore) {}
    try {
      FuguChatActivity.onNetworkStatusChanged(networkType);
    } catch (Exception ignore) {}
  }
}
