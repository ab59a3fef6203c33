/*
 * Carries the array of shared devices returned after sharing one device with several users, and
 * the setter lets a caller replace it afterwards.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.esd.ShareDeviceInfo;

public class ShareCameraToUsersResult {
	
	private ShareDeviceInfo[] shareDeviceInfos;
	
	public void setShareDeviceInfos(ShareDeviceInfo[] shareDeviceInfos) {
    	this.shareDeviceInfos = shareDeviceInfos;
    }

	public ShareDeviceInfo[] getShareDeviceInfos() {
		return shareDeviceInfos;
	}

	public ShareCameraToUsersResult(ShareDeviceInfo[] shareDeviceInfos) {
	    super();
	    this.shareDeviceInfos = shareDeviceInfos;
    }
	

}
