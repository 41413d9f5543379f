package com.brivevik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevik.model.FuguConversation;
import com.brivevik.model.FuguGetMessageResponse;
import com.brivevik.model.Message;
import com.brivevik.receiver.NetworkChangeReceiver;
import com.brivevik.receiver.NetworkTypeHelper;
import com.brivevik.session.FuguSessionCache;
import com.google.gson.Gson;
import com.obvalin.R;

import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;

/**
 * Shows the cached messages of the conversation given as JSON in the "conversation" extra. While
 * in the foreground, a "notification_tapped" local broadcast switches it to that conversation.
 */
public class FuguChatActivity extends AppCompatActivity {

  /** Channel of the chat screen in the foreground; -1 when none is. */
  public static Long currentChannelId = -1L;
  /** The open chat screen, or null. */
  private static FuguChatActivity openScreen;

  private FuguConversation conversation;
  private TextView tvNetworkStatus;
  private ListView lvMessages;
  /** Registered while resumed: connectivity changes reach only receivers registered in code. */
  private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

  private final BroadcastReceiver notificationTappedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      showConversation(intent.getStringExtra("conversation"));
      currentChannelId = conversation.getChannelId();
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Paper.init(this);
    setContentView(R.layout.fugu_activity_chat);
    openScreen = this;
    tvNetworkStatus = (TextView) findViewById(R.id.fuguTvNetworkStatus);
    tvNetworkStatus.setText(
        FuguChannelsActivity.getNetworkStatusText(NetworkTypeHelper.getNetworkType(this)));
    lvMessages = (ListView) findViewById(R.id.fuguLvMessages);
    showConversation(getIntent().getStringExtra("conversation"));
  }

  /**
   * Reads the conversation JSON and lists its cached messages.
   */
  private void showConversation(String conversationJson) {
    conversation = new Gson().fromJson(conversationJson, FuguConversation.class);
    List<String> texts = new ArrayList<>();
    FuguGetMessageResponse response = FuguSessionCache.getMessageResponse(conversation.getChannelId());
    if (response != null && response.getData() != null) {
      for (Message message : response.getData().getMessages()) {
        texts.add(message.getMessage());
      }
    }
    lvMessages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
  }

  @Override protected void onResume() {
    super.onResume();
    currentChannelId = conversation.getChannelId();
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(notificationTappedReceiver, new IntentFilter("notification_tapped"));
    registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Override protected void onPause() {
    currentChannelId = -1L;
    LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationTappedReceiver);
    unregisterReceiver(networkChangeReceiver);
    super.onPause();
  }

  @Override protected void onDestroy() {
    if (openScreen == this) {
      openScreen = null;
    }
    super.onDestroy();
  }

  /**
   * Shows the network type ({@link NetworkTypeHelper}) on the open chat screen, if any.
   */
  public static void onNetworkStatusChanged(int networkType) {
    if (openScreen != null) {
      openScreen.tvNetworkStatus.setText(FuguChannelsActivity.getNetworkStatusText(networkType));
    }
  }
}
