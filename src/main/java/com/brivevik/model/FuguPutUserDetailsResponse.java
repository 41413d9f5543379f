package com.brivevik.model;

import java.io.Serializable;

/**
 * The server's answer to the chat user's details, kept in the session cache.
 */
public class FuguPutUserDetailsResponse implements Serializable {
}
