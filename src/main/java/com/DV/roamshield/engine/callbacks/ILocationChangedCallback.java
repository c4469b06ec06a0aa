/*
 * Declares one callback method that takes an Android Context, an engine wrapper and a Location.
 */
package com.DV.roamshield.engine.callbacks;

import android.content.Context;
import android.location.Location;

import com.DV.roamshield.engine.interfaces.IEngineWrapper;

public interface ILocationChangedCallback {
    void locationChanged(Context context, IEngineWrapper engineWrapper, Location location);
}
