/*
 * Turns the LeCam reply to a public-share request into a code and, at most, one PublicCameraInfo.
 * The constructor is private, so parse is the only way to build one, and it returns null for a
 * null reply.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.closeli.model.PublicCameraInfo;
import com.arcsoft.esd.Ret_ShareDevice;

public class ShareCameraPublicResult {

	public static ShareCameraPublicResult parse(Ret_ShareDevice ret) {
		if (ret != null) {
			ShareCameraPublicResult result = new ShareCameraPublicResult();
			result.code = ret.ret;

			// Only the first shared device is used. When there are none, getPublicCameraInfo
			// returns null while getCode still holds the reply's code.
			if (ret.shareDevices != null && ret.shareDevices.length > 0) {
				result.publicCameraInfo = PublicCameraInfo.parse(ret.shareDevices[0]);
			}
			return result;
		} else {
			return null;
		}
	}

	private int code;

	private PublicCameraInfo publicCameraInfo;

	private ShareCameraPublicResult() {

	}

	public int getCode() {
		return code;
	}

	public PublicCameraInfo getPublicCameraInfo() {
		return publicCameraInfo;
	}
}
