/*
 * Wraps a cloud timeline event and builds signed cloud URLs for its thumbnails and its playback.
 * The token, product key and secret are fetched on each call. The server config decides both which
 * id field serves as the event id and which API version the play URL uses.
 */
package com.arcsoft.closeli.model;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.utils.MD5Utils;
import com.arcsoft.coreapi.sdk.LecamCloudDef;

public class TimelineEventInfo extends EventInfo
{
	private LecamCloudDef.EventInfo event;

	public TimelineEventInfo(LecamCloudDef.EventInfo event, long channel, String server)
	{
		super(event.szType, server, channel);

		this.event = event;
	}

	public String getEventId()
	{
		// Timeline event version 2 identifies events by szCKey; every other version uses
		// szEventId.
		if(ServerConfig.getTimelineEventVersion() == 2)
		{
			return this.event.szCKey;
		}
		else
		{
			return this.event.szEventId;
		}
	}

	public String getName()
	{
		return this.event.szName;
	}

	public String getTag()
	{
		return this.event.szTag; 
	}

	public long getStartTime()
	{
		return this.event.llStartTime;
	}

	public long getEndTime()
	{
		return this.event.llEndTime;
	}

	public int getThumbnailCount()
	{
		return this.event.thumbnailInfo != null ? this.event.thumbnailInfo.length : 1;
	}

	public int getStatus()
	{
		return this.event.lStatus;
	}

	public String getThumbnailPath(int index)
	{
		// An index outside the thumbnail array, or no array at all, falls back to the event-level
		// thumbnail URL, which matches getThumbnailCount reporting 1 in that case.
		if(index >= 0 && this.event.thumbnailInfo != null && index < this.event.thumbnailInfo.length)
		{
			return String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&thumbnail_id=%s", this.server, Closeli.getProductKey(), CloudManager.getInstance().getToken(), this.event.thumbnailInfo[index].szThumbnailID); 
		}

		return this.getThumbnailPath();
	}

	public String getThumbnailPath()
	{
		return String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s", this.server, Closeli.getProductKey(), CloudManager.getInstance().getToken(), this.event.szEventId); 
	}

	public String formatPlayUrl(String deviceId)
	{
		// The signature is the MD5 of the product secret, "&" and the parameters in alphabetical
		// order. The signed string is built separately from the URL, which lists the parameters in
		// another order, so a parameter changed in one has to be changed in the other.
		String queryString = String.format("channel_id=%s&client_id=%s&device_id=%s&token=%s", this.channelId, Closeli.getProductKey(), deviceId, CloudManager.getInstance().getToken());
		String sig = MD5Utils.md5(Closeli.getProductSecret() + "&" + queryString);

		return String.format(playUrlTemplate(), this.server, Closeli.getProductKey(), CloudManager.getInstance().getToken(), deviceId, this.channelId, sig);
	}

	public static String formatPlayUrl(String server, String deviceId)
	{
		// Signs the same way as the instance method, but with the channel fixed at 2, the value of
		// SectionInfo.Channel_720p.
		String queryString = String.format("channel_id=%s&client_id=%s&device_id=%s&token=%s", 2L, Closeli.getProductKey(), deviceId, CloudManager.getInstance().getToken());
		String sig = MD5Utils.md5(Closeli.getProductSecret() + "&" + queryString);

		return String.format(playUrlTemplate(), server, Closeli.getProductKey(), CloudManager.getInstance().getToken(), deviceId, 2L, sig);
	}

	private static String playUrlTemplate()
	{
		// Timeline version 1 selects the v1 download path; any other version, including unknown
		// ones, gets v2.
		switch(ServerConfig.getTimelineVersion())
		{
		case 1:
			return "ipcamera://%s/lecam/v1/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";

		default:
			return "ipcamera://%s/lecam/v2/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";
		}
	}
}
