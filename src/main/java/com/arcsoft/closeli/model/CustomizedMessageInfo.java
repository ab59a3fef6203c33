/*
 * Immutable pair of a camera srcId and a message text, both stored as passed.
 */
package com.arcsoft.closeli.model;

public class CustomizedMessageInfo {
	private String srcId;
	private String message;
	
	public CustomizedMessageInfo(String srcId, String message) {
		this.srcId = srcId;
		this.message = message;
	}
	
	public String getSrcId() {
		return srcId;
	}
	
	public String getMessage() {
		return message;
	}
}
