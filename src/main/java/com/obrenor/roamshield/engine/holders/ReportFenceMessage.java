/*
 * Holds a list of Fence objects as a REPORT_FENCE message and saves it as three '%$' fields: the
 * simple class name, the id, and each fence's own ';' line joined with "@#". deserialize rebuilds
 * each Fence by passing its piece to Fence.deserialize, so the Fence text must not contain "@#" or
 * "%$".
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

import java.util.ArrayList;
import java.util.List;

public class ReportFenceMessage extends AbstractMessage implements IRestorable {
	
	public ReportFenceMessage() {
		super();
	}

	public ReportFenceMessage(String id, List<Fence> fence) {
		super();
		this.id = id;
		this.fence = fence;
		this.name = ServerResponse.REPORT_FENCE.getValue();
	}
	
	private List<Fence> fence = new ArrayList<Fence>();	
	private static final String OPTIONS_SEPARATOR = "@#";
	
	public List<Fence> getFence() {
		return fence;
	}

	public void setFence(ArrayList<Fence> fence) {
		this.fence = fence;
	}

	@Override
	public String serialize() {
		StringBuilder result = new StringBuilder();
		StringBuilder fenceElements = new StringBuilder();
		// Example: id "m1" with fences a and b gives
		// "ReportFenceMessage%$m1%$Fence;a;...@#Fence;b;...", and an empty list leaves the third
		// field empty.
		for (int i = 0; i < fence.size(); i++) {
			fenceElements.append(fence.get(i).serialize());
			if (i+1 < fence.size())
				fenceElements.append(OPTIONS_SEPARATOR);
		}
		
		result.append(this.getClass().getName()
				.substring(this.getClass().getName().lastIndexOf(".") + 1) + "%$");
		result.append(id + "%$");
		result.append(fenceElements.toString());

		return result.toString();
	}

	@Override
	public void deserialize(String toDeserialize) {
		// The escaped '$' makes the regex match the literal "%$". The negative limit keeps an
		// empty fence field, so a message with no fences still has three fields.
		String[] sVals = toDeserialize.split("%\\$", -getSerializableValuesCount());
		if (sVals != null && sVals.length == getSerializableValuesCount()) {
			
			id = sVals[1];
			
			// An empty third field gives an empty list. A fence line that fails its own check is
			// kept, with default values.
			String[] savedFenceElements = sVals[2].isEmpty() ? new String[0] : sVals[2].split(OPTIONS_SEPARATOR);
			ArrayList<Fence> listToSave = new ArrayList<Fence>();
			for (String element : savedFenceElements) {
				Fence fence = new Fence();
				// A bad number inside a fence throws from Fence.deserialize, after id is already
				// set.
				fence.deserialize(element);
				listToSave.add(fence);
			}
			fence = listToSave;
		}
	}
	
	@Override
	public int getSerializableValuesCount() {
		return 3;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedString) {
		String[] sVals = serializedString.split("%\\$");
		return (sVals != null
				&& sVals.length > 0 && 
				sVals[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1)));
	}

}
