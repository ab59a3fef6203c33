/*
 * Makes one camera publicly shared by sending its source id to the LeCam service, and converts the
 * reply through ShareCameraPublicResult.parse. The source id is captured once in the constructor,
 * so later changes to the camera do not affect the request.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.esd.LeCam;

class SharePublicCameraTask {

	private final String srcId;

	public SharePublicCameraTask(CameraInfo camera) {
		// The camera must be non-null, because its source id is read immediately.
		srcId = camera.getSrcId();
	}

	/**
	 * Returns null, as parse does, when the native call gives no answer.
	 */
	public ShareCameraPublicResult sharePublic() {
		Log.d("SHARECAMERAPUBLICTASK", String.format("share camera public start, srcid=[%s]", srcId));
		ShareCameraPublicResult result = ShareCameraPublicResult.parse(LeCam.DevicePublicShare(srcId));
		// Logs a null code when parse gave no result, so logging never dereferences null.
		Log.d("SHARECAMERAPUBLICTASK", String.format("share camera public end, result=[%s]", result == null ? null : result.getCode()));
		return result;
	}

}
