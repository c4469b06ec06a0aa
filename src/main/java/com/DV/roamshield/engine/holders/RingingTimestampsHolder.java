/*
 * Records three timestamps for one call, keyed by callUdid, and stores them as one delimited line
 * through IRestorable. The constructor fills callUdid and onReceiveIncomingCall, and the other two
 * timestamps stay 0 until their setters run. serialize writes the simple class name and the three
 * longs, each followed by "%$", and then callUdid. deserialize accepts only a line that splits
 * into exactly five values; otherwise it logs the line through RLog and leaves the fields
 * unchanged.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.messages.interfaces.IRestorable;

public class RingingTimestampsHolder implements IRestorable {
	private long onReceiveIncomingCall=0;
	private long beforeRequestConnection=0;
	private long beforeExecutePost=0;
	private String callUdid="";
	
	public RingingTimestampsHolder () {}
	public RingingTimestampsHolder (String callUdid, long onReceiveIncomingCall) {
		super();
		this.callUdid = callUdid;
		this.onReceiveIncomingCall = onReceiveIncomingCall;
	}

	@Override
	public String serialize() {
		String result = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1)+
				"%$";

		String onReceiveIncomingCall = this.onReceiveIncomingCall+"%$";
		String beforeRequestConnection = this.beforeRequestConnection+"%$";
		String beforeExecutePost = this.beforeExecutePost+"%$";
		// callUdid goes last with no delimiter after it. It defaults to "", and a null would be
		// written as the text null.
		String callUdid = this.callUdid;
		
		
		result = result + onReceiveIncomingCall+beforeRequestConnection+beforeExecutePost+callUdid;

		
		return result;
	}

	@Override
	public void deserialize(String s) {
		// Default values give "RingingTimestampsHolder%$0%$0%$0%$", which still splits into five
		// values because a negative limit keeps the trailing empty callUdid.
		String values[] = s.split("%\\$", -this.getSerializableValuesCount());//limit is needed by split to preserve trailing empty fields      
		if (values!=null && values.length==this.getSerializableValuesCount()){
			// parseLong throws NumberFormatException on non-numeric text, and any field assigned
			// before the failure keeps its new value.
			this.onReceiveIncomingCall = Long.parseLong(values[1]);
			this.beforeRequestConnection = Long.parseLong(values[2]);
			this.beforeExecutePost = Long.parseLong(values[3]);
			this.callUdid = values[4];
		} else
		{RLog.da(getClass().getSimpleName(), "!!! cannot deserialize: "+s);}
		
	}

	@Override
	public int getSerializableValuesCount() {
		return 5;
	}

	@Override
	public boolean isInstanceOfThisClass(String s) {
		// Only the first segment is compared with the simple class name, so the limit does not
		// affect the result.
		String values[] = s.split("%\\$", -this.getSerializableValuesCount());//limit is needed by split to preserve trailing empty fields
		if (values==null || values.length<=0) return false;
		 if (values[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1))) return true;
		 else return false;
	}

	public long getOnReceiveIncomingCall() {
		return onReceiveIncomingCall;
	}

	public void setOnReceiveIncomingCall(long onReceiveIncomingCall) {
		this.onReceiveIncomingCall = onReceiveIncomingCall;
	}

	public long getBeforeRequestConnection() {
		return beforeRequestConnection;
	}

	public void setBeforeRequestConnection(long beforeRequestConnection) {
		this.beforeRequestConnection = beforeRequestConnection;
	}

	public long getBeforeExecutePost() {
		return beforeExecutePost;
	}

	public void setBeforeExecutePost(long beforeExecutePost) {
		this.beforeExecutePost = beforeExecutePost;
	}

	public String getCallUdid() {
		return callUdid;
	}

	public void setCallUdid(String callUdid) {
		this.callUdid = callUdid;
	}

	
	

}
