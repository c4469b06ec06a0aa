/*
 * Holds a report flag and an optional text for a REPORT_OUTGOING_SMS message and saves them as
 * four '%$' fields: the simple class name, the id, report and the text.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

public class ReportOutgoingSMSMessage extends AbstractMessage implements IRestorable {
	
	public ReportOutgoingSMSMessage() {
		super();
	}

	public ReportOutgoingSMSMessage(String id, boolean report, String containingText) {
		super();
		this.id = id;
		this.name = ServerResponse.REPORT_OUTGOING_SMS.getValue();
		this.report = report;
		this.containingText = containingText;
	}
	
	private boolean report = false;
	private String containingText;


	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}


	public String getContainingText() {
		return containingText;
	}

	public void setContainingText(String containingText) {
		this.containingText = containingText;
	}

	@Override
	public String serialize() {
		String result = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "%$";
		result += id + "%$";
		result += report + "%$";
		// containingText is last and is written as "" when null, which System also reads as no
		// filter. Text holding "%$" makes deserialize skip the line.
		result += containingText == null ? "" : containingText;
		return result;
	}

	@Override
	public void deserialize(String toDeserialize) {
		// With the negative limit, a trailing empty text still yields the fourth field. (m1, true,
		// null) writes "ReportOutgoingSMSMessage%$m1%$true%$", which reads back with
		// containingText "" rather than null.
		String[] sVals = toDeserialize.split("%\\$", -getSerializableValuesCount());
		if (sVals != null && sVals.length == getSerializableValuesCount()) {
			id = sVals[1];
			// Any value other than "true", ignoring case, reads as false.
			report = Boolean.valueOf(sVals[2]);
			containingText = sVals[3];
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 4;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedString) {
		// Only the first field is compared, so leaving out the split limit does not change the
		// result.
		String[] sVals = serializedString.split("%\\$");
		return (sVals != null
				&& sVals.length > 0 && 
				sVals[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1)));
	}
}
