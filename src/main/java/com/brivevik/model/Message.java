package com.brivevik.model;

import java.io.Serializable;

/**
 * One chat message (JSON key "message" holds its text).
 */
public class Message implements Serializable {

  private String message;

  public String getMessage() {
    return message;
  }
}
