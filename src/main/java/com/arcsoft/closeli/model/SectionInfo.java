/*
 * Base for a recorded section tied to a server and a channel; subclasses supply the id and the
 * time range from their own source data.
 */
package com.arcsoft.closeli.model;

public abstract class SectionInfo
{
	public static final long Channel_Qvga = 1;
	public static final long Channel_720p = 2;
	
	/**
	 * The constructor always replaces this 720p default with its channel argument.
	 */
	protected long channel = Channel_720p;
	protected String server;

	public SectionInfo(String server, long channel)
	{
		this.server = server;
		this.channel = channel;
	}

	public String getServer()
	{
		return this.server;
	}

	public abstract String getSectionId();
	public abstract long getStartTime();
	public abstract long getEndTime();
}
