package com.brivevik;

import java.io.Serializable;

/**
 * Colours of the chat screens, kept in the session cache. The screens use their theme's colours.
 */
public class FuguColorConfig implements Serializable {
}
