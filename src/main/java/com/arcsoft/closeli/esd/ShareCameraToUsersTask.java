/*
 * Shares one device with a batch of users through the project's AsyncTask and reports the result
 * to a callback. queryShareToUsers joins the user ids into a single comma-separated string and
 * makes one batch request. On a return code of 0 it wraps the shared devices. Bad input and any
 * non-zero return code both give the callback null.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Ret_ShareDevice;

public class ShareCameraToUsersTask extends AsyncTask<Void, Void, ShareCameraToUsersResult> {

	private final String deviceId;

	private final String token;
	
	private final String[] userIds;

	private IShareCameraToUsersCallback callback;

	public interface IShareCameraToUsersCallback {
		void onShareEnd(ShareCameraToUsersResult result);
	}

	public ShareCameraToUsersTask(String deviceId, String token, String[] userIds, IShareCameraToUsersCallback cb) {
		this.deviceId = deviceId;
		this.token = token;
		this.userIds = userIds;
		this.callback = cb;
	}
	
	@Override
	protected ShareCameraToUsersResult doInBackground(Void... params) {
		return queryShareToUsers(params);
	}

	@Override
	protected void onPostExecute(ShareCameraToUsersResult result) {
		notifyShareEnd(result);
	}

	protected ShareCameraToUsersResult queryShareToUsers(Void... params) {

		// This guard guarantees at least one id, so the last-index access below is valid.
		if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token) || userIds == null || userIds.length == 0) {
			return null;
		}
		String sUserIds = "";
		// Appends a comma after every id except the last: {"a","b","c"} becomes "a,b,c", and {"a"}
		// becomes "a". A null element is joined as the text "null".
		for(int i = 0; i < userIds.length - 1; i++){
			sUserIds += userIds[i] + ",";
		}
		sUserIds += userIds[userIds.length - 1];
		Ret_ShareDevice ret = LeCam.DevicePrivateShareBatch(token, deviceId, sUserIds);
		// Only a return code of 0 counts as success, and the shared devices are passed on even if
		// that array is null.
		if (ret.ret == 0) {
			return new ShareCameraToUsersResult(ret.shareDevices);
		} else {
			return null;
		}
	}

	protected void notifyShareEnd(ShareCameraToUsersResult result) {
		// Nothing is delivered when no callback was given or the task was cancelled.
		if (callback != null && !isCancelled()) {
			callback.onShareEnd(result);
		}
	}

}
