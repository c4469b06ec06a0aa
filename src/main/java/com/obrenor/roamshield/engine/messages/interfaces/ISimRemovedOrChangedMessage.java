/*
 * Marker type letting SIM-removed and SIM-changed messages share one restorable queue slot.
 */
package com.obrenor.roamshield.engine.messages.interfaces;

public interface ISimRemovedOrChangedMessage extends IRestorable {

}
