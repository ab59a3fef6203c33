/*
 * Adapts an SD-card timeline event from TimelineDef to the EventInfo interface, reading each field
 * straight from the wrapped event.
 */
package com.arcsoft.closeli.model;

import com.arcsoft.fullrelayjni.TimelineDef;

public class SDCardEventInfo extends EventInfo {

	private TimelineDef.EventInfo event;

	/**
	 * The event must not be null, because its type is read before anything else.
	 */
	public SDCardEventInfo(TimelineDef.EventInfo event, long channel, String server) {
		super(event.szType, server, channel);

		this.event = event;
	}

	@Override
	public String getEventId() {
		return this.event.szEventId;
	}

	@Override
	public String getName() {
		return this.event.szName;
	}

	@Override
	public String getTag() {
		return this.event.szTag;
	}

	@Override
	public long getStartTime() {
		return this.event.llStartTime;
	}

	@Override
	public long getEndTime() {
		return this.event.llEndTime;
	}

	/**
	 * With no thumbnail array, the event still counts as having one thumbnail.
	 */
	@Override
	public int getThumbnailCount() {
		return this.event.thumbnailInfo != null ? this.event.thumbnailInfo.length
				: 1;
	}

	public int getStatus() {
		return this.event.lStatus;
	}
}
