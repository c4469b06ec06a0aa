package com.obrenor.roamshield.engine.enums;

/**
 * Call events reported to the server. getValue is sent as the "status" of a ReportCall request.
 */
public enum CallStatus {

	RINGING("ringing"),
	ANSWERED("answered"),
	STOPPED_RINGING("stopped_ringing"),
	REJECTED("rejected"),
	COMPLETED("completed"),
	RE_RING("re_ring"),
	GET_RING_LIST("get_ring_list");

	private String value;

	public String getValue() {
		return value;
	}

	private CallStatus(String value) {
		this.value = value;
	}
}
