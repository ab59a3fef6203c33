package com.arcsoft.closeli.model;

/**
 * A message a camera pushes: its source id, the message type (for example 1819, the camera time)
 * and the value it carries.
 */
public class CameraMessageInfo {
	private String srcId;
	private int type;
	private Object value;

	public CameraMessageInfo(String srcId, int type, Object value) {
		this.srcId = srcId;
		this.type = type;
		this.value = value;
	}

	public String getSrcId() {
		return srcId;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
