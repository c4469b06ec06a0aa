/*
 * Detects a change in the device's network country code and reports it to the engine wrapper.
 * checkMCC keeps two codes in SharedPreferencesManager for the given engine type. The home code is
 * taken once from the first three characters of the subscriber ID. The last seen code comes from
 * the first three characters of the network operator. On a change it overwrites the last code,
 * starts sendGeoEvent on its own thread and then logs either a home or an abroad event; the first
 * call with no stored last code only records it, so no event fires.
 */
package com.obrenor.roamshield.engine.android.managers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.enums.FenceType;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;

import java.text.MessageFormat;

@SuppressWarnings("UnusedDeclaration")
public class MCCManager {

    private static final String TAG = MCCManager.class.getSimpleName();

    /**
     * When the wrapper, the TelephonyManager, the subscriber ID (needed only while no home code is
     * stored) or the operator string is missing, the method logs and stops without storing a last
     * code, so a later call simply tries again.
     */
    public static void checkMCC(final Context context, final IEngineWrapper engineWrapper,
                                EngineType engineType)
            throws EngineServerError, RequestSentToServerException {

        if (engineWrapper == null) {
            RLog.da(TAG, "EngineWrapper is undefined (= null)");
        } else {

            TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null) {
                RLog.da(TAG, "Cannot get TelephonyManager");
            } else {

                String homeMCC = SharedPreferencesManager
                    .getInstance(engineType).restoreHomeMCC();

                // The SIM is read only while no home code is stored; after that the stored value
                // is used even if the SIM changes.
                if (TextUtils.isEmpty(homeMCC)) {

                    String subscriberId = tm.getSubscriberId();

                    if (!TextUtils.isEmpty(subscriberId)) {
                        homeMCC = subscriberId.substring(0, 3);
                        RLog.da(TAG, "store MCC as home: " + homeMCC);
                        SharedPreferencesManager.getInstance(engineType).storeHomeMCC(homeMCC);
                    } else {
                        RLog.da(TAG, "Cannot extract homeMCC. tm.getSubscriberId() is empty");
                        return;
                    }
                }

                String lastMCC = SharedPreferencesManager.getInstance(engineType).restoreLastMCC();
                String currentMCC = tm.getNetworkOperator();

                if (!TextUtils.isEmpty(currentMCC)) {

                    currentMCC = currentMCC.substring(0, 3);

                    RLog.da(TAG, MessageFormat.format("lastMCC: {0} homeMCC: {1} currentMcc: {2}",
                        lastMCC, homeMCC, currentMCC));

                    if (!TextUtils.isEmpty(currentMCC)) {

                        if (TextUtils.isEmpty(lastMCC)) {
                            SharedPreferencesManager.getInstance(engineType).storeLastMCC(currentMCC);
                            RLog.da(TAG, "store MCC as last: " + currentMCC);
                        } else {

                            // Worked example: home 250, last 250, current 262 stores 262, sends
                            // the geo event and logs an abroad event with 262; a later call seeing
                            // 250 stores 250 and logs a home event with the previous code 262.
                            if (!lastMCC.equals(currentMCC)) {
                                SharedPreferencesManager.getInstance(engineType).storeLastMCC(currentMCC);
                                RLog.da(TAG, "store MCC as last: " + currentMCC);

                                // The geo event runs on its own thread, so the logging below
                                // neither waits for it nor depends on whether it succeeds.
                                sendGeoEvent(engineWrapper);

                                if (currentMCC.equals(homeMCC)) {
                                    RLog.da(TAG, "track Home Event");
                                    // The home event receives the country just left, while the
                                    // abroad event below receives the country just entered.
                                    engineWrapper.logMCCHomeEvent(lastMCC);
                                } else {
                                    RLog.da(TAG, "track Abroad Event");
                                    engineWrapper.logMCCAbroadEvent(currentMCC);
                                }
                            }
                        }
                    }
                } else {
                    RLog.da(TAG, "Cannot extract currrent MCC. tm.getNetworkOperator() is empty");
                }
            }
        }
    }

    /**
     * Starts a new thread per call; the three caught exception types are only logged, so the
     * caller never learns whether the message was delivered.
     */
    private static void sendGeoEvent(final IEngineWrapper engineWrapper) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RLog.da(TAG, "sending GeoEventMessage");
                    engineWrapper.sendGeoEventMessage(new GeoEventMessage("MCC change", FenceType.inout));
                } catch (EngineServerError engineServerError) {
                    RLog.da(TAG, EngineServerError.class.getSimpleName() + " " + engineServerError.getMessage());
                } catch (RequestSentToServerException requestSentToServerException) {
                    RLog.da(TAG, RequestSentToServerException.class.getSimpleName() + " " + requestSentToServerException.getMessage());
                } catch (TalralixEngineException talralixEngineException) {
                    RLog.da(TAG, TalralixEngineException.class.getSimpleName() + " " + talralixEngineException.getMessage());
                }
            }
        }).start();
    }
}
