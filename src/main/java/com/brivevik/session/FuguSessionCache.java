/*
 * Keeps the chat SDK's session state (server URL, app key, user details, colours, conversations,
 * message pages and unsent messages) in static fields, each mirrored to the default Paper book.
 * Setters and put methods update the field and then write it under its own key. Getters load
 * lazily: when the field is still null or empty they read the stored value back, so state returns
 * after a process restart. clearAll resets every field and wipes the book, and the class also
 * builds device details, the app version code and a local IP address for requests.
 */
package com.brivevik.session;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivevik.FuguColorConfig;
import com.brivevik.message.MessageItem;
import com.brivevik.model.FuguConversation;
import com.brivevik.model.FuguDeviceDetails;
import com.brivevik.model.FuguGetMessageResponse;
import com.brivevik.model.FuguPutUserDetailsResponse;
import com.brivevik.model.Message;
import com.brivevik.utils.FuguLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.paperdb.Paper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * This class will contain all the instances that are needed internally for data storage
 */
public final class FuguSessionCache {
    /**
     * An empty string marks "not loaded yet": getServerUrl and getAppSecretKey read from storage
     * only while their field is empty.
     */
    public static String serverUrl = "";
    public static String appSecretKey = "";
    public static int appType = 1;
    /**
     * Collections.emptyList is immutable, and getConversationList may return it when nothing is
     * stored, so callers should treat the returned list as read-only.
     */
    public static List<FuguConversation> conversationList = Collections.emptyList();
    public static FuguPutUserDetailsResponse userDetails;
    /**
     * Keyed by channel id; each response holds its message page under getData().
     */
    public static HashMap<Long, FuguGetMessageResponse> messageResponseMap = new HashMap<>();
    /**
     * Same shape as messageResponseMap, but keyed by label id.
     */
    public static HashMap<Long, FuguGetMessageResponse> labelIdResponseMap = new HashMap<>();
    /**
     * Outer key is the user id passed to putUnsentMessages; the inner map holds that user's
     * MessageItem objects keyed by Integer.
     */
    public static HashMap<Long, HashMap<Integer, MessageItem>> unsentMessageMap = new HashMap<>();
    public static FuguColorConfig colorConfig;

    /**
     * Only replaces the list inside an entry that already has non-null data; an unknown id is a
     * no-op and creates no entry. The whole map is then rewritten to storage.
     */
    public static void setMessages(Long id, ArrayList<Message> listOfMessages) {
        if (messageResponseMap.get(id) != null && messageResponseMap.get(id).getData() != null) {
            messageResponseMap.get(id).getData().setMessages(listOfMessages);
            Paper.book().write("fugu_get_message_response_map", messageResponseMap);
        }
    }

    public static void setLabelMessages(Long id, ArrayList<Message> listOfMessages) {
        if (labelIdResponseMap.get(id) != null && labelIdResponseMap.get(id).getData() != null) {
            labelIdResponseMap.get(id).getData().setMessages(listOfMessages);
            Paper.book().write("fugu_get_label_id_response_map", labelIdResponseMap);
        }
    }

    /**
     * Every put rewrites the entire map, so the write cost grows with the number of cached
     * channels.
     */
    public static void putMessageResponse(Long channelId, FuguGetMessageResponse getMessageResponse) {
        messageResponseMap.put(channelId, getMessageResponse);
        Paper.book().write("fugu_get_message_response_map", messageResponseMap);
    }

    /**
     * If the in-memory map is empty, for example after a restart, the stored map is loaded first.
     * A call with id 5 then returns the stored entry for 5, or null. An entry put since the last
     * write to this key is replaced.
     */
    public static FuguGetMessageResponse getMessageResponse(Long channelId) {
        if (messageResponseMap.isEmpty())
            messageResponseMap = Paper.book().read("fugu_get_message_response_map", new HashMap<Long, FuguGetMessageResponse>());
        return messageResponseMap.get(channelId);
    }

    public static void putLabelIdResponse(Long labelId, FuguGetMessageResponse getMessageResponse) {
        labelIdResponseMap.put(labelId, getMessageResponse);
        Paper.book().write("fugu_get_label_id_response_map", labelIdResponseMap);
    }

    public static FuguGetMessageResponse getLabelIdResponse(Long labelId) {
        if (labelIdResponseMap.isEmpty())
            labelIdResponseMap = Paper.book().read("fugu_get_label_id_response_map", new HashMap<Long, FuguGetMessageResponse>());
        return labelIdResponseMap.get(labelId);
    }

    public static void setServerUrl(String serverUrl) {
        FuguSessionCache.serverUrl = serverUrl;
        Paper.book().write("fugu_server_url", FuguSessionCache.serverUrl);
    }

    /**
     * Once the field is non-empty, storage is not consulted again.
     */
    public static String getServerUrl() {
        if (serverUrl.isEmpty())
            serverUrl = Paper.book().read("fugu_server_url", "");
        return serverUrl;
    }

    public static void setAppSecretKey(String appSecretKey) {
        FuguSessionCache.appSecretKey = appSecretKey;
        Paper.book().write("fugu_app_secret_key", FuguSessionCache.appSecretKey);
    }

    public static String getAppSecretKey() {
        if (appSecretKey.isEmpty())
            appSecretKey = Paper.book().read("fugu_app_secret_key", "");
        return appSecretKey;
    }

    /**
     * The field keeps the value for this process; the stored copy is written under its own key.
     */
    public static void setAppType(int appType) {
        FuguSessionCache.appType = appType;
        Paper.book().write("fugu_app_type", FuguSessionCache.appType);
    }

    /**
     * The label map is used only when isFromNotifi is true and it holds data for userId. Otherwise
     * the channel map entry with the same id is tried. Example: isFromNotifi is true and there is
     * no label entry for 7, so the channel entry 7 is updated if present. The existing list is
     * cleared and refilled in place, so other holders of that list see the change. Nothing is
     * written to storage here.
     */
    public static void updateMessages(boolean isFromNotifi, Long userId,
                                      ArrayList<Message> listOfMessages) {
        if (isFromNotifi && labelIdResponseMap.get(userId) != null
                && labelIdResponseMap.get(userId).getData() != null) {
            labelIdResponseMap.get(userId).getData().getMessages().clear();
            labelIdResponseMap.get(userId).getData().getMessages().addAll(listOfMessages);
        } else if (messageResponseMap.get(userId) != null
                && messageResponseMap.get(userId).getData() != null) {
            messageResponseMap.get(userId).getData().getMessages().clear();
            messageResponseMap.get(userId).getData().getMessages().addAll(listOfMessages);
        }
    }

    public static void setConversationList(List<FuguConversation> list) {
        conversationList = list;
        Paper.book().write("fugu_conversation_list", list);
    }

    public static List<FuguConversation> getConversationList() {
        if (conversationList.isEmpty())
            conversationList = Paper.book().read("fugu_conversation_list", Collections.<FuguConversation>emptyList());
        return conversationList;
    }

    /**
     * The default is null, so this returns null until setUserDetails has stored a value.
     */
    public static FuguPutUserDetailsResponse getUserDetails() {
        if (userDetails == null)
            userDetails = Paper.book().read("fugu_user_details", null);
        return userDetails;
    }

    public static void setColorConfig(FuguColorConfig fuguColorConfig) {
        colorConfig = fuguColorConfig;
        Paper.book().write("fugu_color_config", fuguColorConfig);
    }

    /**
     * When nothing is stored, it falls back to a default-constructed FuguColorConfig.
     */
    public static FuguColorConfig getColorConfig() {
        if (colorConfig == null)
            colorConfig = Paper.book().read("fugu_color_config", new FuguColorConfig());
        return colorConfig;
    }

    public static void setUserDetails(FuguPutUserDetailsResponse fuguUserDetails) {
        userDetails = fuguUserDetails;
        Paper.book().write("fugu_user_details", fuguUserDetails);
    }

    public static void putUnsentMessages(Long userId, HashMap<Integer, MessageItem> unsentMessages) {
        unsentMessageMap.put(userId, unsentMessages);
        Paper.book().write("fugu_unsent_message_map", unsentMessageMap);
    }

    public static void removeUnsentMessages(Long userId) {
        unsentMessageMap.remove(userId);
        Paper.book().write("fugu_unsent_message_map", unsentMessageMap);
    }

    /**
     * Returns null when the user has no entry.
     */
    public static HashMap<Integer, MessageItem> getUnsentMessages(Long userId) {
        if (unsentMessageMap.isEmpty())
            unsentMessageMap = Paper.book().read("fugu_unsent_message_map", new HashMap<Long, HashMap<Integer, MessageItem>>());
        return unsentMessageMap.get(userId);
    }

    /**
     * Returns the live map itself, so changes made by the caller affect the cache;
     * putUnsentMessages or removeUnsentMessages must be called to persist them.
     */
    public static HashMap<Long, HashMap<Integer, MessageItem>> getAllUnsentMessages() throws Exception {
        if (unsentMessageMap.isEmpty())
            unsentMessageMap = Paper.book().read("fugu_unsent_message_map", new HashMap<Long, HashMap<Integer, MessageItem>>());
        return unsentMessageMap;
    }

    /**
     * Fields are reset to their initial values before destroy(), which deletes every key in the
     * default book, including keys not written by this class.
     */
    public static void clearAll() throws Exception {
        userDetails = null;
        conversationList = Collections.emptyList();
        messageResponseMap = new HashMap<>();
        labelIdResponseMap = new HashMap<>();
        unsentMessageMap = new HashMap<>();
        serverUrl = "";
        appSecretKey = "";
        colorConfig = null;
        appType = 1;
        Paper.book().destroy();
    }

    /**
     * Returns null when serialization did not run because the catch was taken; otherwise it
     * returns the device details as a Gson tree.
     */
    public static JsonObject getDeviceDetails(Context context) {
        JsonObject deviceDetails = null;
        Gson gson = new GsonBuilder().create();
        JsonObject jsonObj = null;
        try {
            FuguDeviceDetails fuguDeviceDetails = new FuguDeviceDetails(getAppVersionCode(context));
            jsonObj = gson.toJsonTree(fuguDeviceDetails.getDeviceDetails()).getAsJsonObject();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (jsonObj != null) {
            deviceDetails = jsonObj;
        }
        return deviceDetails;
    }

    /**
     * Falls back to version code 0 when the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6. Returns null if there is none or if enumeration throws.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            FuguLog.e("IP Address", ex.toString());
        }
        return null;
    }
}
