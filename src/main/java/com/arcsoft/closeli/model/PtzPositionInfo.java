/*
 * Mutable holder for a tilt and pan pair; both stay 0 until set.
 */
package com.arcsoft.closeli.model;

public class PtzPositionInfo
{
	private int tilt;
	private int pan;

	public void setTilt(int tilt) { this.tilt = tilt; }
	public int getTilt() { return this.tilt; }
	public void setPan(int pan) { this.pan = pan; }
	public int getPan() { return this.pan; }
}
