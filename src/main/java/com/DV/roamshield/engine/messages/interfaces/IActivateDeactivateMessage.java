package com.DV.roamshield.engine.messages.interfaces;

/**
 * Lets ActivateDeactivateQueue hold either message type in one slot.
 */
public interface IActivateDeactivateMessage extends IRestorable
{ //Marker interface: common ancestor of Activate and Deactivate restorable messages.
}
