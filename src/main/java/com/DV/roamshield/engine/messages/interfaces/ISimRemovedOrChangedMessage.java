package com.DV.roamshield.engine.messages.interfaces;

/**
 * Adds no methods; implementers provide the four IRestorable operations.
 */
public interface ISimRemovedOrChangedMessage extends IRestorable
{ //Marker interface: common ancestor of SimRemovedMessage and SimChangedMessage restorable messages.
}
