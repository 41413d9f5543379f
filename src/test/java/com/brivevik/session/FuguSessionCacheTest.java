/*
 * Tests that the Fugu session cache keeps its values when its static fields are wiped, as after
 * the process dies, and drops them only on clearAll. Each test starts from an initialised config
 * and an empty cache. loseMemory puts every field back to its start value, so each later getter
 * has to read the value back from storage rather than memory. The second test checks the device
 * details and that the reported IP address is not a loopback one.
 */
package com.brivevik.session;

import android.app.Application;
import android.os.Build;

import com.brivevik.FuguConfig;
import com.brivevik.message.MessageItem;
import com.brivevik.model.FuguConversation;
import com.brivevik.model.FuguGetMessageResponse;
import com.brivevik.model.FuguPutUserDetailsResponse;
import com.brivevik.model.Message;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FuguSessionCacheTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    FuguConfig.init(app);
    // Stored values outlast the fields, so without this an earlier test's data would leak into
    // this one.
    FuguSessionCache.clearAll();
  }

  /** Resets the fields to their start values, as a new process would. */
  private static void loseMemory() {
    FuguSessionCache.serverUrl = "";
    FuguSessionCache.appSecretKey = "";
    FuguSessionCache.conversationList = Collections.emptyList();
    FuguSessionCache.userDetails = null;
    FuguSessionCache.messageResponseMap = new HashMap<>();
    FuguSessionCache.labelIdResponseMap = new HashMap<>();
    FuguSessionCache.unsentMessageMap = new HashMap<>();
  }

  private static FuguGetMessageResponse response(String text) {
    // The text goes in without quotes and Gson reads it leniently as a string, so plain words like
    // those used here become the message.
    return new Gson().fromJson("{data:{messages:[{message:" + text + "}]}}",
        FuguGetMessageResponse.class);
  }

  private static ArrayList<Message> messages(String text) {
    return new ArrayList<>(response(text).getData().getMessages());
  }

  private static String text(FuguGetMessageResponse response) {
    return response.getData().getMessages().get(0).getMessage();
  }

  @Test
  public void valuesSurviveLossOfMemoryUntilClearAll() throws Exception {
    FuguSessionCache.setServerUrl("http://chat");
    FuguSessionCache.setAppSecretKey("key");
    FuguConversation conversation = new FuguConversation();
    conversation.setChannelId(7);
    FuguSessionCache.setConversationList(Collections.singletonList(conversation));
    FuguSessionCache.setUserDetails(new FuguPutUserDetailsResponse());
    FuguSessionCache.putMessageResponse(7L, response("a"));
    // setMessages replaces the messages of the response stored for channel 7, so the read below
    // gives "b", not "a". Label 8 works the same way with "c" and "d".
    FuguSessionCache.setMessages(7L, messages("b"));
    FuguSessionCache.putLabelIdResponse(8L, response("c"));
    FuguSessionCache.setLabelMessages(8L, messages("d"));
    FuguSessionCache.putUnsentMessages(9L, new HashMap<Integer, MessageItem>());
    loseMemory();
    assertEquals("http://chat", FuguSessionCache.getServerUrl());
    assertEquals("key", FuguSessionCache.getAppSecretKey());
    assertEquals(7L, FuguSessionCache.getConversationList().get(0).getChannelId());
    assertTrue(FuguSessionCache.getUserDetails() != null);
    assertEquals("b", text(FuguSessionCache.getMessageResponse(7L)));
    assertEquals("d", text(FuguSessionCache.getLabelIdResponse(8L)));
    assertTrue(FuguSessionCache.getUnsentMessages(9L).isEmpty());
    FuguSessionCache.clearAll();
    // Wiping the fields again shows that clearAll also removed the stored copies.
    loseMemory();
    assertEquals("", FuguSessionCache.getServerUrl());
    assertTrue(FuguSessionCache.getConversationList().isEmpty());
    assertNull(FuguSessionCache.getUserDetails());
    assertNull(FuguSessionCache.getMessageResponse(7L));
    assertTrue(FuguSessionCache.getAllUnsentMessages().isEmpty());
  }

  @Test
  public void deviceDetailsCarryTheAppVersionAndIpIsNotLoopback() throws Exception {
    JsonObject details = FuguSessionCache.getDeviceDetails(app);
    assertEquals(1, details.get("app_version_code").getAsInt());
    assertEquals(Build.MODEL, details.get("device_model").getAsString());
    String ip = FuguSessionCache.getIpAddress();
    // A missing address is allowed; a present one must not be a loopback address.
    assertTrue(ip == null || !InetAddress.getByName(ip).isLoopbackAddress());
  }
}
