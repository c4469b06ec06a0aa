/*
 * Marker type letting activate and deactivate messages share one restorable queue slot.
 */
package com.obrenor.roamshield.engine.messages.interfaces;

public interface IActivateDeactivateMessage extends IRestorable {

}
