package com.arcsoft.closeli.model;

/**
 * The state of a camera's mechanical shutter, as the camera pushes it.
 */
public class MechanicalShutterInfo {
	private String srcId;
	private boolean open;

	public MechanicalShutterInfo(String srcId, boolean open) {
		this.srcId = srcId;
		this.open = open;
	}

	public String getSrcId() {
		return srcId;
	}

	public boolean isOpen() {
		return open;
	}
}
