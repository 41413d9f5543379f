/*
 * Checks that a connectivity broadcast updates the network status label on both the channel list
 * and the chat screen. The test swaps the active network in Robolectric's connectivity service,
 * sends the system broadcast and runs the main looper, then reads each screen's label. A connected
 * Wi-Fi network gives the Wi-Fi text, and no active network gives the none text.
 */
package com.brivevik.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.brivevik.activity.FuguChannelsActivity;
import com.brivevik.activity.FuguChatActivity;
import com.obvalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

  private final Application app = RuntimeEnvironment.getApplication();

  private static String status(Activity screen) {
    return ((TextView) screen.findViewById(R.id.fuguTvNetworkStatus)).getText().toString();
  }

  @Test
  public void connectivityChangeShowsTheNetworkOnBothScreens() {
    Activity channels = Robolectric.buildActivity(FuguChannelsActivity.class).setup().get();
    // The chat screen needs a conversation extra as JSON, here for channel 7.
    Activity chat = Robolectric.buildActivity(FuguChatActivity.class,
        new Intent().putExtra("conversation", "{\"channelId\":7}")).setup().get();
    ConnectivityManager manager =
        (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The arguments are the state, the network type, subtype 0, and available and connected both
    // true.
    shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Work the screens post in answer to the broadcast runs only once the main looper is idled, so
    // the checks come after it.
    ShadowLooper.idleMainLooper();
    assertEquals(app.getString(R.string.fugu_network_wifi), status(channels));
    assertEquals(app.getString(R.string.fugu_network_wifi), status(chat));
    shadowOf(manager).setActiveNetworkInfo(null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    ShadowLooper.idleMainLooper();
    assertEquals(app.getString(R.string.fugu_network_none), status(chat));
  }
}
