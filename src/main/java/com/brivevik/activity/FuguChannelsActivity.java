/*
 * Lists the cached chat conversations by label and opens the chosen one in FuguChatActivity,
 * passing it on as Gson JSON; a "conversation" extra opens that one at once. It also shows a
 * network status line, set once at creation and then rewritten through the static
 * onNetworkStatusChanged hook, which reaches the screen through openScreen. The connectivity
 * receiver is registered in onResume and unregistered in onPause, so it is active only while the
 * screen is in the foreground.
 */
package com.brivevik.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevik.model.FuguConversation;
import com.brivevik.receiver.NetworkChangeReceiver;
import com.brivevik.receiver.NetworkTypeHelper;
import com.brivevik.session.FuguSessionCache;
import com.google.gson.Gson;
import com.obvalin.R;

import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;

/**
 * Lists the cached conversations; a tap opens one in {@link FuguChatActivity}. Started with a
 * "conversation" extra (JSON of {@link FuguConversation}), it opens that conversation at once.
 */
public class FuguChannelsActivity extends AppCompatActivity {

  /** The open channels screen, or null. */
  private static FuguChannelsActivity openScreen;
  /**
   * Written in onCreate and later by onNetworkStatusChanged through openScreen.
   */
  private TextView tvNetworkStatus;
  /** Registered while resumed: connectivity changes reach only receivers registered in code. */
  private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paper is initialised here too, as FuguConfig.init does, so the store is ready before the
    // cache is read below.
    Paper.init(this);
    setContentView(R.layout.fugu_activity_channels);
    // onDestroy clears this only while it still points at this instance, so a newer channels
    // screen stays reachable.
    openScreen = this;
    tvNetworkStatus = (TextView) findViewById(R.id.fuguTvNetworkStatus);
    tvNetworkStatus.setText(getNetworkStatusText(NetworkTypeHelper.getNetworkType(this)));

    // The labels are built in the same order as this list, so a row's position also indexes its
    // conversation in the click listener.
    final List<FuguConversation> conversations = FuguSessionCache.getConversationList();
    List<String> labels = new ArrayList<>();
    for (FuguConversation conversation : conversations) {
      labels.add(conversation.getLabel());
    }
    ListView lvChannels = (ListView) findViewById(R.id.fuguLvChannels);
    lvChannels.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The conversation is serialised back into the JSON form that FuguChatActivity reads from
        // the same extra.
        openChat(new Gson().toJson(conversations.get(position), FuguConversation.class));
      }
    });

    String conversationJson = getIntent().getStringExtra("conversation");
    // When the activity is recreated, its intent still carries the extra; without the
    // savedInstanceState check the chat would be opened a second time.
    if (conversationJson != null && savedInstanceState == null) {
      openChat(conversationJson);
    }
  }

  private void openChat(String conversationJson) {
    startActivity(new Intent(this, FuguChatActivity.class).putExtra("conversation", conversationJson));
  }

  @Override protected void onResume() {
    super.onResume();
    // Registering here and unregistering in onPause keeps the two calls paired; unregistering a
    // receiver that is not registered throws IllegalArgumentException.
    registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Override protected void onPause() {
    unregisterReceiver(networkChangeReceiver);
    super.onPause();
  }

  @Override protected void onDestroy() {
    // An older instance finishing after a newer one was created must not clear the newer one's
    // reference.
    if (openScreen == this) {
      openScreen = null;
    }
    super.onDestroy();
  }

  /**
   * Shows the network type ({@link NetworkTypeHelper}) on the open channels screen, if any.
   */
  public static void onNetworkStatusChanged(int networkType) {
    // Null when no channels screen exists, and the update is then dropped.
    if (openScreen != null) {
      openScreen.tvNetworkStatus.setText(getNetworkStatusText(networkType));
    }
  }

  /**
   * The status text for a {@link NetworkTypeHelper} network type.
   */
  static int getNetworkStatusText(int networkType) {
    // Returns a string resource id for setText(int). Any value other than WIFI or MOBILE,
    // NOT_CONNECTED included, falls to the default: 2 gives fugu_network_mobile, while 0 or 7 give
    // fugu_network_none.
    switch (networkType) {
      case NetworkTypeHelper.WIFI:
        return R.string.fugu_network_wifi;
      case NetworkTypeHelper.MOBILE:
        return R.string.fugu_network_mobile;
      default:
        return R.string.fugu_network_none;
    }
  }
}
