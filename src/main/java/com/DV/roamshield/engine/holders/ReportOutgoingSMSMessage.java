/*
 * Carries a report flag and a piece of text as a message whose name is the REPORT_OUTGOING_SMS
 * response value, and stores itself as one delimited line. serialize writes the simple class name,
 * id and report, each followed by "%$", and then the text. deserialize accepts only a line that
 * splits into exactly four values and otherwise leaves the object unchanged.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.messages.interfaces.IRestorable;

public class ReportOutgoingSMSMessage extends AbstractMessage implements IRestorable {
	private boolean report;
	private String containingText;
	public ReportOutgoingSMSMessage() {}
	public ReportOutgoingSMSMessage (String id, boolean report, String containingText) {
		super();
		// id and name are inherited from AbstractMessage. The no-arg constructor assigns none of
		// them, nor this class's own fields.
		this.id = id;
		this.name = ServerResponse.REPORT_OUTGOING_SMS.getValue();
		this.report = report;
		this.containingText = containingText;
	}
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
	
	/**
	 * containingText goes last without a trailing delimiter; a null text is written as "" and
	 * reads back as "".
	 */
	public String serialize() {
		String result = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1)+
				"%$";

		String id = this.id+"%$";
		String report = this.report+"%$";
		String containingText = this.containingText == null ? "" : this.containingText;
		
		result = result + id+report+containingText;

		return result;
	}
	
	public void deserialize(String s) {
		// With id "7", report true and text "hi", the line "ReportOutgoingSMSMessage%$7%$true%$hi"
		// splits into four values. Text that contains "%$" produces more values, and the line is
		// ignored.
		String values[] = s.split("%\\$", -this.getSerializableValuesCount());//limit is needed by split to preserve trailing empty fields
		if (values!=null && values.length==this.getSerializableValuesCount()){
			this.id = values[1];
			this.report = Boolean.valueOf(values[2]);
			this.containingText = values[3];
		}
	}
	
	public int getSerializableValuesCount() {
		return 4;
	}
	
	public boolean isInstanceOfThisClass(String s){
		// Splits without a limit, which is enough here because only the first segment is compared.
		String values[] = s.split("%\\$");
		 if (values==null || values.length<=0) return false;
		 if (values[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1))) return true;
		 else return false;
	}
}
