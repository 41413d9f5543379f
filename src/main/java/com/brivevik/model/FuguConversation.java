package com.brivevik.model;

import java.io.Serializable;

/**
 * A chat channel, passed between screens as Gson JSON under the extra "conversation".
 */
public class FuguConversation implements Serializable {

  private long channelId = -1;
  private long userId = -1;
  private String label = "";
  private boolean startChannelsActivity;

  public long getChannelId() {
    return channelId;
  }

  public void setChannelId(long channelId) {
    this.channelId = channelId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Set when the app was relaunched from a notification and should open the channels screen.
   */
  public void setStartChannelsActivity(boolean startChannelsActivity) {
    this.startChannelsActivity = startChannelsActivity;
  }
}
