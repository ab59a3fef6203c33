/*
 * Loads the users a device is privately shared with and hands them to a callback, using the
 * project's AsyncTask. doInBackground runs the blocking query, and onPostExecute passes the result
 * on through notifyListEnd. The callback receives null in three cases: the device id is empty, the
 * token is empty, or the service returns no users. A caller therefore cannot tell a failure from a
 * device that has no shares.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Ret_PrivateShareList;
import com.arcsoft.esd.ShareDeviceUserInfo;

public class ShareCameraGetShareListTask extends AsyncTask<Void, Void, ShareCameraGetShareListResult> {

	private final String deviceId;

	private final String token;

	private IShareCameraGetShareListCallback callback;

	public interface IShareCameraGetShareListCallback {
		void onGetListEnd(ShareCameraGetShareListResult result);
	}

	public ShareCameraGetShareListTask(String deviceId, String token, IShareCameraGetShareListCallback cb) {
		this.deviceId = deviceId;
		this.token = token;
		this.callback = cb;
	}

	@Override
	protected ShareCameraGetShareListResult doInBackground(Void... params) {
		return queryShareList(params);
	}

	@Override
	protected void onPostExecute(ShareCameraGetShareListResult result) {
		notifyListEnd(result);
	}

	protected ShareCameraGetShareListResult queryShareList(Void... params) {

		// Returns before any network call when either value is missing.
		if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token)) {
			return null;
		}

		Ret_PrivateShareList retShareList = LeCam.GetPrivateShareList(token, deviceId);
		// Both a null and a zero-length user array are treated as no result.
		if (retShareList.shareUserList != null && retShareList.shareUserList.length > 0) {
			ShareCameraGetShareListResult result = new ShareCameraGetShareListResult();
			for (ShareDeviceUserInfo user : retShareList.shareUserList) {
				// Each call to the getter returns the same lazily created list, so the users are
				// appended in service order.
				result.getmPrivateShareList().add(user);
			}
			return result;
		} else {
			return null;
		}
	}

	protected void notifyListEnd(ShareCameraGetShareListResult result) {
		// Nothing is delivered when no callback was given or the task was cancelled.
		if (callback != null && !isCancelled()) {
			callback.onGetListEnd(result);
		}
	}

}
