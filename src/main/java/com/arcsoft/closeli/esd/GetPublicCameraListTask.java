/*
 * Requests the publicly shared cameras for this product key in one blocking call and turns the
 * reply into a GetPublicCameraResult via parse. The end-of-call log prints a null code and size 0
 * when there is no result, so logging never dereferences null.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.esd.LeCam;

class GetPublicCameraListTask {

	public GetPublicCameraListTask() {

	}

	/**
	 * Returns null, as parse does, when the native call gives no answer.
	 */
	public GetPublicCameraResult getPublicCameraList() {
		Log.d("GETPUBLICCAMERALISTTASK", "get public camera list start");
		GetPublicCameraResult result = GetPublicCameraResult.parse(LeCam.GetPublicShareDevices(Closeli.getProductKey()));
		Log.d("GETPUBLICCAMERALISTTASK", String.format("get public camera list end, result=[%s], size=[%s]", result == null ? null : result.getCode(), result == null ? 0 : result.getPublicCameraList().size()));
		return result;
	}

}
