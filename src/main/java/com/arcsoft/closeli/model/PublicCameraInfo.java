/*
 * Builds a shared public camera entry from a ShareDeviceInfo by copying its id, name, share URL,
 * share id and thumbnail list, and reports isPublicCamera as true.
 */
package com.arcsoft.closeli.model;

import com.arcsoft.closeli.Log;
import com.arcsoft.esd.ShareDeviceInfo;

public class PublicCameraInfo extends ICameraInfo
{
	private String publicUrl;
	private String shareId2;
	private String thumbnailList;

	public static PublicCameraInfo parse(ShareDeviceInfo shareDevice)
	{
		if(shareDevice != null)
		{
			PublicCameraInfo camera = new PublicCameraInfo();
			camera.setSrcId(shareDevice.deviceId);
			camera.setName(shareDevice.deviceName);
			// Online only when the status text equals "available", ignoring case; null or any
			// other value means offline.
			camera.setOnline("available".equalsIgnoreCase(shareDevice.onlineStatus));
			camera.publicUrl = shareDevice.shareURL;
			camera.shareId2 = shareDevice.shareId;
			camera.thumbnailList = shareDevice.thumbnailUrlList;
			
			// A missing or non-numeric deviceStatus is logged and skipped, so the camera keeps its
			// default device status and parse still returns it.
			try
			{
				int status = Integer.parseInt(shareDevice.deviceStatus);
				camera.setDeviceStatus(status);			
			}
			catch(Exception e)
			{
				Log.info("PublicCameraInfo", e, "PublicCameraInfo parse error");
			}
			
			return camera;
		}

		return null;
	}

	public PublicCameraInfo()
	{

	}

	public String getPublicUrl()
	{
		return this.publicUrl;
	}

	public String getShareId()
	{
		return this.shareId2;
	}

	public String getThumbnailList()
	{
		return this.thumbnailList;		
	}

	public boolean isPublicCamera() {
		return true;
	}
}
