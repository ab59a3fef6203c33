/*
 * Holds a zoom ratio with x and y offsets, and only the ratio is range-checked.
 */
package com.arcsoft.closeli.model;

public class MagicZoomInfo {
	public static final int Ratio_Min = 1000;
	public static final int Ratio_Max = 8000;

	private int ratio;

	private int xOffset;

	private int yOffset;

	public MagicZoomInfo(int ratio, int xOffset, int yOffset) {
		setRatio(ratio);
		setXOffset(xOffset);
		setYOffset(yOffset);
	}

	/**
	 * Accepts 1000 to 8000 inclusive. A value such as 500 or 9000 throws IllegalArgumentException
	 * and keeps the previous ratio. The constructor goes through this setter, so an out-of-range
	 * ratio fails construction.
	 */
	public void setRatio(int ratio) {
		if (ratio >= Ratio_Min && ratio <= Ratio_Max) {
			this.ratio = ratio;
		} else {
			throw new IllegalArgumentException(String.format(
					"Invalid magic zoom ratio: %s, the value should be "
							+ "between %s and %s.", ratio, Ratio_Min, Ratio_Max));
		}
	}

	public int getRatio() {
		return ratio;
	}

	/**
	 * Offsets are stored without any bounds check.
	 */
	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public int getXOffset() {
		return this.xOffset;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

	public int getYOffset() {
		return this.yOffset;
	}
}
