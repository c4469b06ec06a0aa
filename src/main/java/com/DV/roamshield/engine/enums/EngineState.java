/*
 * Lists the engine states; ordinal and compareTo follow this declared order, so reordering the
 * constants changes their results.
 */
package com.DV.roamshield.engine.enums;

/**
 * Engine operation states
 */
public enum EngineState
{
    PERMANENT_ERROR, WAITING_FOR_MSISDN, WAITING_FOR_PINCODE, REGISTERED_NO_SESSION, REGISTERED_ACTIVE_SESSION, REGISTERED_ACTIVE_SESSION_FORWARDING, EXIT
}
