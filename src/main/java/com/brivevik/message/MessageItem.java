package com.brivevik.message;

import java.io.Serializable;

/**
 * A message waiting to be sent, kept per user in the session cache.
 */
public class MessageItem implements Serializable {
}
