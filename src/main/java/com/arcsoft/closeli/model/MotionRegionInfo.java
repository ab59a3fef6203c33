/*
 * Holds one rectangular motion-detection region (id, edges, sensitivity, on/off flag) and converts
 * it to and from the SETTING_MotionRegionInfo form. The SDK form keeps enable as a boolean while
 * this class keeps it as an int, so parse maps true/false to 1/0 and toRegionInfo maps it back.
 */
package com.arcsoft.closeli.model;

import com.arcsoft.esd.SETTING_MotionRegionInfo;

public class MotionRegionInfo 
{
	private int id;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int sensitivity;
	/**
	 * Stored as 1 or 0 by parse; toRegionInfo treats only the value 1 as enabled, so any other
	 * value, such as 2, becomes false.
	 */
	private int enable;

	public MotionRegionInfo(int id, int left, int top, int right, int bottom, int sensitivity, int enable)
	{
		this.id = id;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.sensitivity = sensitivity;
		this.enable = enable;
	}

	/**
	 * Returns null for a null region instead of throwing, so callers must check the result.
	 */
	public static MotionRegionInfo parse(SETTING_MotionRegionInfo region)
	{
		if(region != null) 
		{
			return new MotionRegionInfo(region.ID, region.left, region.top, region.right, region.bottom, region.sensitivity, region.enable ? 1 : 0);
		}

		return null;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public int getLeft() 
	{
		return left;
	}

	public void setLeft(int left) 
	{
		this.left = left;
	}

	public int getTop() 
	{
		return top;
	}

	public void setTop(int top) 
	{
		this.top = top;
	}

	public int getRight() 
	{
		return right;
	}

	public void setRight(int right) 
	{
		this.right = right;
	}

	public int getBottom() 
	{
		return bottom;
	}

	public void setBottom(int bottom) 
	{
		this.bottom = bottom;
	}

	public int getSensitivity() 
	{
		return sensitivity;
	}

	public void setSensitivity(int sensitivity)
	{
		this.sensitivity = sensitivity;
	}

	public int getEnable() 
	{
		return enable;
	}

	public void setEnable(int enable) 
	{
		this.enable = enable;
	}

	public SETTING_MotionRegionInfo toRegionInfo()
	{
		SETTING_MotionRegionInfo info = new SETTING_MotionRegionInfo();
		info.ID = this.id;
		info.left = this.left;
		info.top = this.top;
		info.right = this.right;
		info.bottom = this.bottom;
		info.sensitivity = this.sensitivity;
		info.enable = (this.enable == 1);

		return info;
	}

	/**
	 * A region is valid only with positive width and height: left 10 and right 10 give a width of
	 * 0 and fail, and edges given in reverse order also fail.
	 */
	public boolean IsValid() 
	{		
		return (this.right - this.left > 0 && this.bottom - this.top > 0);
	}

	/**
	 * All fields are ints, so the new instance shares no state with this one.
	 */
	protected MotionRegionInfo copy() 
	{
		MotionRegionInfo region = new MotionRegionInfo(this.id, this.left, this.top, this.right, this.bottom, this.sensitivity, this.enable);
		return region;
	}

	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append(String.format("ID:%s, ", this.id));
		builder.append(String.format("Left:%s, ", this.left));
		builder.append(String.format("Top:%s, ", this.top));
		builder.append(String.format("Right:%s, ", this.right));
		builder.append(String.format("Bottom:%s, ", this.bottom));
		builder.append(String.format("Sensitivity:%s, ", this.sensitivity));
		builder.append(String.format("Enable:%s", this.enable));
		builder.append("]");

		return builder.toString();
	}

	/**
	 * Delegates to copy rather than Object.clone, so no Cloneable check takes place and
	 * CloneNotSupportedException is never raised here.
	 */
	@Override
	protected Object clone()
	{
		return this.copy();
	}
}
