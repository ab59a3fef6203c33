/*
 * Wraps a cloud timeline section and builds signed cloud URLs for a thumbnail at a given time and
 * for playback of the section's channel. Each URL carries an MD5 signature over the product secret
 * and the alphabetically ordered query parameters. The server config decides which id field is
 * used and which download API version applies.
 */
package com.arcsoft.closeli.model;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.utils.MD5Utils;
import com.arcsoft.coreapi.sdk.LecamCloudDef;

public class TimelineSectionInfo extends SectionInfo 
{
	private LecamCloudDef.SectionInfo section;

	public TimelineSectionInfo(LecamCloudDef.SectionInfo section, long channel, String server)
	{
		super(server, channel);

		this.section = section;
	}

	public String getSectionId()
	{
		// Timeline event version 2 uses szCKey as the section id; every other version uses
		// szSectionId.
		if(ServerConfig.getTimelineEventVersion() == 2)
		{
			return this.section.szCKey;
		}
		else
		{
			return this.section.szSectionId;
		}
	}

	public long getStartTime()
	{
		return this.section.llStartTime;
	}

	public long getEndTime()
	{
		return this.section.llEndTime;
	}

	public String getThumbnailPath(long timestamp, String deviceId)
	{
		// The size is fixed at 320x180. The signed string lists channel_id, client_id, device_id,
		// size, timestamp and token in alphabetical order, while the URL uses another order, so
		// both strings have to carry the same parameters and values.
		String sizeStr = "320x180";		
		String queryString = String.format("channel_id=%s&client_id=%s&device_id=%s&size=%s&timestamp=%s&token=%s", this.channel, Closeli.getProductKey(), deviceId, sizeStr, timestamp, CloudManager.getInstance().getToken());
		String sig = MD5Utils.md5(Closeli.getProductSecret() + "&" + queryString);

		return String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s", this.server, Closeli.getProductKey(), CloudManager.getInstance().getToken(), deviceId, this.channel, timestamp, sizeStr, sig);
	}

	public String formatPlayUrl(String deviceId)
	{
		String queryString = String.format("channel_id=%s&client_id=%s&device_id=%s&token=%s", this.channel, Closeli.getProductKey(), deviceId, CloudManager.getInstance().getToken());
		String sig = MD5Utils.md5(Closeli.getProductSecret() + "&" + queryString);

		return String.format(playUrlTemplate(), this.server, Closeli.getProductKey(), CloudManager.getInstance().getToken(), deviceId, this.channel, sig);
	}

	public static String formatPlayUrl(String server, String deviceId)
	{
		// The channel is fixed at 2, the value of SectionInfo.Channel_720p, in both the signed
		// string and the URL.
		String queryString = String.format("channel_id=%s&client_id=%s&device_id=%s&token=%s", 2L, Closeli.getProductKey(), deviceId, CloudManager.getInstance().getToken());
		String sig = MD5Utils.md5(Closeli.getProductSecret() + "&" + queryString);

		return String.format(playUrlTemplate(), server, Closeli.getProductKey(), CloudManager.getInstance().getToken(), deviceId, 2L, sig);
	}

	private static String playUrlTemplate()
	{
		// Only timeline version 1 uses the v1 path; every other value falls through to v2.
		switch(ServerConfig.getTimelineVersion())
		{
		case 1:
			return "ipcamera://%s/lecam/v1/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";

		default:
			return "ipcamera://%s/lecam/v2/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";
		}
	}
}
