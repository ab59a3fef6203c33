/*
 * Holds the users a device is privately shared with. The getter creates an empty list on first
 * use, so it never returns null, even after the setter stores null.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.esd.ShareDeviceUserInfo;

import java.util.ArrayList;

public class ShareCameraGetShareListResult {
	ArrayList<ShareDeviceUserInfo> privateShareList;

	public ArrayList<ShareDeviceUserInfo> getmPrivateShareList() {
		// After setmPrivateShareList(null), the next call here installs a fresh empty list.
		if (privateShareList == null) {
			privateShareList = new ArrayList<ShareDeviceUserInfo>();
		}
		return privateShareList;
	}

	public void setmPrivateShareList(ArrayList<ShareDeviceUserInfo> mPrivateShareList) {
		this.privateShareList = mPrivateShareList;
	}

}
