/*
 * Declares seven void callbacks for engine events: geo, mcc abroad or home, SIM change or removal,
 * roaming state, and hello authentication with Credentials.
 */
package com.DV.roamshield.engine.callbacks;

import com.DV.roamshield.engine.holders.Credentials;

public interface IInternalEngineListener {
    public void geoEvent();
    public void mccAbroadEvent(String mcc);
    public void mccHomeEvent(String mcc);
    public void userChangedSim();
    public void userRemovedSim();
    public void roamingStateChanged(boolean isRoaming);
    public void authenticatedOnHello(Credentials cred);
}
