package com.arcsoft.closeli.model;

/**
 * Whether a camera runs on battery, and the battery value it reports.
 */
public class BatteryModeInfo {
	private String srcId;
	private boolean enable;
	private int value;

	public BatteryModeInfo(String srcId, boolean enable, int value) {
		this.srcId = srcId;
		this.enable = enable;
		this.value = value;
	}

	public String getSrcId() {
		return srcId;
	}

	public boolean isEnable() {
		return enable;
	}

	public int getValue() {
		return value;
	}
}
