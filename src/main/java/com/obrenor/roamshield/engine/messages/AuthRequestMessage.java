package com.obrenor.roamshield.engine.messages;

/**
 * Element type of the deprecated AuthRequestQueue; nothing builds or reads one.
 */
@Deprecated
public class AuthRequestMessage {
}
