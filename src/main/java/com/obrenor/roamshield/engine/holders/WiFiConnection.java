package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

/**
 * Restorable Wi-Fi snapshot, serialized as the class tag plus four fields joined by "%$".
 */
public class WiFiConnection implements IRestorable{

    private String name;
    private String BSSID;
    private int signal_strength;
    private long creationTimestamp = 0;

    public WiFiConnection(){
        this.name = null;
        this.BSSID = null;
        this.signal_strength = 0;
        // Creation time is wall-clock milliseconds; deserialize replaces it with the stored time.
        this.creationTimestamp = System.currentTimeMillis();
    }

    public WiFiConnection(String name, String BSSID, int signal_strength){
        this.name = name;
        this.BSSID = BSSID;
        this.signal_strength = signal_strength;
        this.creationTimestamp = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public int getSignal_strength() {
        return signal_strength;
    }

    public void setSignal_strength(int signal_strength) {
        this.signal_strength = signal_strength;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public String serialize(){

        StringBuilder _stringBuilder = new StringBuilder();

        // A null name or BSSID is written as the text "null" and restored as that string.
        _stringBuilder.append(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1))
                .append("%$")
                .append(this.name)
                .append("%$")
                .append(this.BSSID)
                .append("%$")
                .append(Integer.toString(this.signal_strength))
                .append("%$")
                .append(this.creationTimestamp);

        return _stringBuilder.toString();
    }

    @Override
    public void deserialize(String message){

        // Fields are assigned in order, so a bad number in fields[3] or fields[4] throws
        // NumberFormatException after name and BSSID are already replaced.
        String[] fields = message.split("%\\$", -11);

        if (fields != null && fields.length == getSerializableValuesCount()){
            this.name = fields[1];
            this.BSSID = fields[2];
            this.signal_strength = Integer.parseInt(fields[3]);
            this.creationTimestamp = Long.parseLong(fields[4]);
        }
    }

    @Override
    public int getSerializableValuesCount(){
        return 5;
    }

    @Override
    public boolean isInstanceOfThisClass(String message){
        boolean result = false;
        // Only the first field is compared, against the simple class name; split always returns at
        // least one element.
        String[] fields = message.split("%\\$", -11);
        if (fields != null && fields.length > 0){
            String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
            if (fields[0].equals(className)){
                result = true;
            }
        }
        return result;
    }
}
