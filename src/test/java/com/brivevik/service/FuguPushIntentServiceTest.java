/*
 * Drives the push service as if a chat notification were tapped, then follows the screens it
 * starts. With Fugu data cleared, the tap goes through the launcher and the channel list before
 * the chat opens. Otherwise the chat starts at once, and once a chat is open a later tap starts
 * nothing but switches that chat's channel.
 */
package com.brivevik.service;

import android.app.Application;
import android.content.Intent;

import com.brivevik.FuguConfig;
import com.brivevik.activity.FuguChannelsActivity;
import com.brivevik.activity.FuguChatActivity;
import com.brivevik.model.FuguConversation;
import com.google.gson.Gson;
import com.obvalin.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FuguPushIntentServiceTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // The open channel is static, so it is reset to -1 to keep a chat from an earlier test from
    // counting as open.
    FuguChatActivity.currentChannelId = -1L;
  }

  /** Taps a notification for the channel and returns the activity started, if any. */
  private Intent tap(long channelId) {
    Robolectric.buildService(FuguPushIntentService.class).create().get()
        .onHandleIntent(new Intent().putExtra("channelId", channelId).putExtra("userId", 3L));
    // Null when the service started no activity.
    return shadowOf(app).getNextStartedActivity();
  }

  private <T extends android.app.Activity> Intent open(Class<T> screen, Intent intent) {
    // Builds the screen through its full setup and returns the activity it starts, so screens can
    // be followed one by one.
    return shadowOf(Robolectric.buildActivity(screen, intent).setup().get()).getNextStartedActivity();
  }

  private static long channel(Intent intent) {
    return new Gson().fromJson(intent.getStringExtra("conversation"), FuguConversation.class)
        .getChannelId();
  }

  @Test
  public void tapAfterDataClearedRelaunchesAppIntoTheChat() {
    FuguConfig.init(app).clearFuguData();
    Intent launch = tap(7);
    assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
    Intent channels = open(LauncherActivity.class, launch);
    assertEquals(FuguChannelsActivity.class.getName(), channels.getComponent().getClassName());
    Intent chat = open(FuguChannelsActivity.class, channels);
    open(FuguChatActivity.class, chat);
    assertEquals(7L, (long) FuguChatActivity.currentChannelId);
  }

  @Test
  public void tapStartsChatWhenNoneIsOpenElseSwitchesTheOpenOne() {
    FuguConfig.init(app);
    Intent chat = tap(7);
    assertEquals(FuguChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(7L, channel(chat));
    open(FuguChatActivity.class, chat);
    // A chat for channel 7 is now open, so channel 9 starts no screen; the channel change shows
    // only after the main looper is idled.
    assertNull(tap(9));
    ShadowLooper.idleMainLooper();
    assertEquals(9L, (long) FuguChatActivity.currentChannelId);
  }
}
