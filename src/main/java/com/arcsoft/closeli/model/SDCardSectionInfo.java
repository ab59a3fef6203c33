/*
 * Adapts an SD-card recording section from TimelineDef to SectionInfo: the id, start time and end
 * time come straight from the wrapped section, and the server and channel come from the
 * constructor.
 */
package com.arcsoft.closeli.model;

import com.arcsoft.fullrelayjni.TimelineDef;

public class SDCardSectionInfo extends SectionInfo
{
	private TimelineDef.SectionInfo section;

	public SDCardSectionInfo(TimelineDef.SectionInfo section, long channel, String server)
	{
		super(server, channel);

		this.section = section;
	}

	@Override
	public String getSectionId() 
	{
		return this.section.szSectionId;
	}

	@Override
	public long getStartTime()
	{
		return this.section.llStartTime;
	}

	@Override
	public long getEndTime() 
	{
		return this.section.llEndTime;
	}
}
