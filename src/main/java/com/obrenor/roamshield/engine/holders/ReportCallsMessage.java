/*
 * Holds the report and reject settings of a REPORT_CALLS message and saves them as one line of
 * nine '%$'-separated fields. serialize writes the simple class name first, then report,
 * rejectnow, udidReject, the reject list joined with ';', commandTimeout, deleteFromCallLog,
 * commandRetryCount and messageOnReject. isInstanceOfThisClass matches the first field, and
 * deserialize reads the rest back by position. The id, the name and the speedCall fields are not
 * in the line, so deserialize keeps whatever the object already had for them.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

import java.util.ArrayList;
import java.util.List;

public class ReportCallsMessage extends AbstractMessage implements IRestorable {
	
	public ReportCallsMessage() {
		super();
	}

	public ReportCallsMessage(String id, 
			boolean report, 
			List<String> rejectionList, 
			boolean rejectNow,
			String udidReject,
			int commandTimeout,
			boolean deleteFromCallLog,
			int commandRetryCount,
			String messageOnReject) {
		super();
		this.id = id;
		this.messageOnReject = messageOnReject;
		this.name = ServerResponse.REPORT_CALLS.getValue();
		this.report = report;
		this.rejectlist = rejectionList;
		this.rejectnow = rejectNow;
		this.udidReject = udidReject;
		this.commandTimeout = commandTimeout;
		this.deleteFromCallLog = deleteFromCallLog;
		this.commandRetryCount = commandRetryCount;
	}
	
	
	/**
	 * Adds the six speedCall strings; the shorter constructor leaves them null.
	 */
	public ReportCallsMessage(String id, boolean report,
			List<String> rejectlist, boolean rejectnow, String udidReject,
			int commandTimeout, boolean deleteFromCallLog,
			int commandRetryCount, String messageOnReject, String speedCallUrl,
			String speedCallPort, String speedCallTcpPort,
			String speedCallBlob, String speedCallKey,
			String speedCallIV) {
		super();
		this.id = id;
		this.messageOnReject = messageOnReject;
		this.name = ServerResponse.REPORT_CALLS.getValue();
		this.report = report;
		this.rejectlist = rejectlist;
		this.rejectnow = rejectnow;
		this.udidReject = udidReject;
		this.commandTimeout = commandTimeout;
		this.deleteFromCallLog = deleteFromCallLog;
		this.commandRetryCount = commandRetryCount;
		this.speedCallUrl = speedCallUrl;
		this.speedCallPort = speedCallPort;
		this.speedCallTcpPort = speedCallTcpPort;
		this.speedCallBlob = speedCallBlob;
		this.speedCallKey = speedCallKey;
		this.speedCallIV = speedCallIV;
	}
	
	private boolean report;
	/**
	 * Starts empty, but a constructor or setRejectlist can replace it with null or with a caller's
	 * list, which is then shared, not copied.
	 */
	private List<String> rejectlist = new ArrayList<String>();
	private boolean rejectnow;
	
	private String udidReject;
	private int commandTimeout;
	private boolean deleteFromCallLog;
	private int commandRetryCount;
	private String messageOnReject;
	
	private String speedCallUrl = null;
	private String speedCallPort = null;
	private String speedCallTcpPort = null;
	private String speedCallBlob = null;
	private String speedCallKey = null;
	private String speedCallIV = null;
	
	/**
	 * Joins the reject entries inside their single field, so it has to differ from the "%$" field
	 * separator.
	 */
	private static final String OPTIONS_SEPARATOR = ";";
	
	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public List<String> getRejectlist() {
		return rejectlist;
	}

	public void setRejectlist(List<String> rejectlist) {
		this.rejectlist = rejectlist;
	}

	public boolean isRejectnow() {
		return rejectnow;
	}

	public void setRejectnow(boolean rejectnow) {
		this.rejectnow = rejectnow;
	}

	@Override
	public String serialize() {
		StringBuilder result = new StringBuilder();
		StringBuilder rejects = new StringBuilder();
		// A null or empty list writes an empty field, which deserialize reads back as an empty
		// list, not null.
		if(rejectlist != null)
			for (int i = 0; i < rejectlist.size(); i++) {
				rejects.append(rejectlist.get(i));
				if (i+1 < rejectlist.size())
					rejects.append(OPTIONS_SEPARATOR);
			}
		
		// Example: report true, rejectnow false, udidReject "u1", list [a, b], timeout 30, delete
		// true, retry 2 and message "hi" give
		// "ReportCallsMessage%$true%$false%$u1%$a;b%$30%$true%$2%$hi". A null string field is
		// written as "null".
		result.append(this.getClass().getName()
				.substring(this.getClass().getName().lastIndexOf(".") + 1) + "%$");
		result.append(report + "%$");
		result.append(rejectnow + "%$");
		result.append(udidReject + "%$");
		result.append(rejects.toString() + "%$");
		result.append(commandTimeout + "%$");
		result.append(deleteFromCallLog + "%$");
		result.append(commandRetryCount + "%$");
		result.append(messageOnReject);

		return result.toString();
	}

	@Override
	public void deserialize(String toDeserialize) {
		// split takes a regex, so '$' is escaped; unescaped, it would match the end of input. The
		// negative limit keeps a trailing empty messageOnReject, so a line from serialize splits
		// into exactly nine fields. A line whose text holds "%$" splits into more and is ignored.
		String[] sVals = toDeserialize.split("%\\$", -getSerializableValuesCount());
		if (sVals != null && sVals.length == getSerializableValuesCount()) {
			
			// Boolean.valueOf gives true only for "true" in any case; anything else, "null"
			// included, gives false.
			report = Boolean.valueOf(sVals[1]);

			rejectnow = Boolean.valueOf(sVals[2]);
			
			udidReject = sVals[3];
			
			// Empty elements are skipped, so an empty field gives an empty list. An entry that held
			// ";" comes back as several entries.
			String[] savedRejectlistElements = sVals[4].split(OPTIONS_SEPARATOR);
			List<String> listToSave = new ArrayList<String>();
			for (String element : savedRejectlistElements)
				if (!element.isEmpty())
					listToSave.add(element);
			rejectlist = listToSave;
			
			// parseInt throws on bad text after report, rejectnow, udidReject and rejectlist have
			// already been replaced.
			commandTimeout = Integer.parseInt(sVals[5]);
			
			deleteFromCallLog = Boolean.parseBoolean(sVals[6]);
			
			commandRetryCount = Integer.parseInt(sVals[7]);
			
			messageOnReject = sVals[8];
		}
	}

	/**
	 * Copies only the other message's reject list, and only when this one's list is null; that
	 * list object is then shared. deserialize always leaves a non-null list.
	 */
	public void mergeWith(ReportCallsMessage another) {
		if (getRejectlist() == null)
			setRejectlist(another.getRejectlist());
	}
	
	@Override
	public int getSerializableValuesCount() {
		// Must equal the number of fields serialize writes, because deserialize ignores a line of
		// any other length.
		return 9;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedString) {
		// Only the first field is compared, so a line with the right name but a wrong field count
		// still matches and is then skipped by deserialize.
		String[] sVals = serializedString.split("%\\$", -getSerializableValuesCount());
		return (sVals != null
				&& sVals.length > 0 && 
				sVals[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1)));
	}

	public String getUdidReject() {
		return udidReject;
	}

	public void setUdidReject(String udidReject) {
		this.udidReject = udidReject;
	}

	public int getCommandTimeout() {
		return commandTimeout;
	}

	public void setCommandTimeout(int commandTimeout) {
		this.commandTimeout = commandTimeout;
	}

	public boolean isDeleteFromCallLog() {
		return deleteFromCallLog;
	}

	public void setDeleteFromCallLog(boolean deleteFromCallLog) {
		this.deleteFromCallLog = deleteFromCallLog;
	}

	public int getCommandRetryCount() {
		return commandRetryCount;
	}

	public void setCommandRetryCount(int commandRetryCount) {
		this.commandRetryCount = commandRetryCount;
	}

	public String getMessageOnReject() {
		return messageOnReject;
	}

	public void setMessageOnReject(String messageOnReject) {
		this.messageOnReject = messageOnReject;
	}

	public String getSpeedCallUrl() {
		return speedCallUrl;
	}

	public void setSpeedCallUrl(String speedCallUrl) {
		this.speedCallUrl = speedCallUrl;
	}

	public String getSpeedCallPort() {
		return speedCallPort;
	}

	public void setSpeedCallPort(String speedCallPort) {
		this.speedCallPort = speedCallPort;
	}

	public String getSpeedCallTcpPort() {
		return speedCallTcpPort;
	}

	public void setSpeedCallTcpPort(String speedCallTcpPort) {
		this.speedCallTcpPort = speedCallTcpPort;
	}

	public String getSpeedCallBlob() {
		return speedCallBlob;
	}

	public void setSpeedCallBlob(String speedCallBlob) {
		this.speedCallBlob = speedCallBlob;
	}

	public String getSpeedCallKey() {
		return speedCallKey;
	}

	public void setSpeedCallKey(String speedCallKey) {
		this.speedCallKey = speedCallKey;
	}

	public String getSpeedCallIV() {
		return speedCallIV;
	}

	public void setSpeedCallIV(String speedCallIV) {
		this.speedCallIV = speedCallIV;
	}
	
	public static final String ANONYMOUS = "anonymous";

}
