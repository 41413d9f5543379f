package com.brivevik.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel's messages as the server sends them: {"data": {"messages": [...]}}.
 */
public class FuguGetMessageResponse implements Serializable {

  private Data data;

  /**
   * Null when the response carried no data.
   */
  public Data getData() {
    return data;
  }

  public static class Data implements Serializable {

    private ArrayList<Message> messages = new ArrayList<>();

    public List<Message> getMessages() {
      return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
      this.messages = messages;
    }
  }
}
