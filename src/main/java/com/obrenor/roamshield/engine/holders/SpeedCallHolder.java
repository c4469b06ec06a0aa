package com.obrenor.roamshield.engine.holders;

import android.util.Base64;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;

/**
 * Connection details plus a blob, key and IV held as bytes, persisted to shared preferences as one
 * delimited string.
 */
public class SpeedCallHolder extends AbstractMessage {

    private String speedCallUrl = null;
    private String speedCallPort = null;
    private String speedCallTcpPort = null;
    private byte[] speedCallBlob = null;
    private byte[] speedCallKey = null;
    private byte[] speedCallIV = null;

    /**
     * Used by the restoring init(); fields stay null unless deserialize accepts the stored string.
     */
    protected SpeedCallHolder(){}

    /**
     * Blob, key and IV arrive as Base64 text; one that fails to decode is kept as null.
     */
    protected SpeedCallHolder(String speedCallUrl, String speedCallPort, String speedCallTcpPort,
                        String speedCallBlob, String speedCallKey, String speedCallIV){

        this.speedCallUrl = speedCallUrl;
        this.speedCallPort = speedCallPort;
        this.speedCallTcpPort = speedCallTcpPort;
        this.speedCallBlob = decodeBase64(speedCallBlob);
        this.speedCallKey = decodeBase64(speedCallKey);
        this.speedCallIV = decodeBase64(speedCallIV);
    }

    /**
     * Builds the holder and stores its serialized form before returning it.
     */
    public static SpeedCallHolder init(String speedCallUrl, String speedCallPort, String speedCallTcpPort,
                                       String speedCallBlob, String speedCallKey, String speedCallIV){

        SpeedCallHolder speedCall = new SpeedCallHolder(speedCallUrl, speedCallPort, speedCallTcpPort, speedCallBlob,
                speedCallKey, speedCallIV);
        String serializedString = speedCall.serialize();
        SharedPreferencesManager.getInstance().storeSpeedCallHolder(serializedString);
        // the serialized form carries the key and IV, so only the url is logged
        RLog.da(SpeedCallHolder.class.getName(), "SpeedCallHolder.init() url = " + speedCall.getSpeedCallUrl());
        return speedCall;
    }

    /**
     * Initialize SpeedCallHolder from data stored in shared preferences
     */
    public static SpeedCallHolder init(){
        SpeedCallHolder speedCall = new SpeedCallHolder();
        String serializedString = SharedPreferencesManager.getInstance().restoreSpeedCallHolder();
        // A stored string that does not split into exactly seven fields leaves every field null.
        speedCall.deserialize(serializedString);
        RLog.da(SpeedCallHolder.class.getName(), "SpeedCallHolder.init() url = " + speedCall.getSpeedCallUrl());
        return speedCall;
    }

    public String serialize(){

        StringBuilder _stringBuilder = new StringBuilder();

        // Class tag then six fields joined by "%$". Null strings append as the text "null". Base64
        // output never contains "%" or "$", but the url and ports must not contain "%$" or the
        // field count changes.
        _stringBuilder.append(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1))
                .append("%$")
                .append(speedCallUrl)
                .append("%$")
                .append(speedCallPort)
                .append("%$")
                .append(speedCallTcpPort)
                .append("%$")
                .append(encodeBase64(speedCallBlob))
                .append("%$")
                .append(encodeBase64(speedCallKey))
                .append("%$")
                .append(encodeBase64(speedCallIV));

        return _stringBuilder.toString();
    }

    public void deserialize(String message){
        // A negative limit keeps trailing empty fields, so an empty last field still counts toward
        // the seven.
        String[] fields = message.split("%\\$", -10);
        if (fields != null && fields.length == getSerializableValuesCount()){
            speedCallUrl = fields[1];
            speedCallPort = fields[2];
            speedCallTcpPort = fields[3];
            speedCallBlob = decodeBase64(fields[4]);
            speedCallKey = decodeBase64(fields[5]);
            speedCallIV = decodeBase64(fields[6]);
            // Byte arrays print as type and identity hash, so no key bytes reach the log.
            RLog.da(SpeedCallHolder.class.getName(), "deserialize. this.speedCallUrl = " + speedCallUrl +
                    " this.speedCallPort = " + speedCallPort + " this.speedCallTcpPort = " + speedCallTcpPort +
                    " this.speedCallBlob = " + speedCallBlob +
                    " this.speedCallKey = " + speedCallKey + " this.speedCallIV = " + speedCallIV);
        }
    }

    /**
     * Must equal the count serialize writes: the class tag plus six values.
     */
    public int getSerializableValuesCount(){
        return 7;
    }

    public String getSpeedCallUrl() {
        return speedCallUrl;
    }

    public String getSpeedCallPort() {
        return speedCallPort;
    }

    public String getSpeedCallTcpPort() {
        return speedCallTcpPort;
    }

    public byte[] getSpeedCallBlob() {
        return speedCallBlob;
    }

    public byte[] getSpeedCallKey() {
        return speedCallKey;
    }

    public byte[] getSpeedCallIV() {
        return speedCallIV;
    }

    /**
     * Any exception, including on null or malformed input, yields null instead of propagating.
     */
    private byte[] decodeBase64(String message){

        byte[] result = null;
        try {
            result = Base64.decode(message, Base64.DEFAULT);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String encodeBase64(byte[] message){

        String result = null;
        try {
            result = Base64.encodeToString(message, Base64.DEFAULT);
        } catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }
}
