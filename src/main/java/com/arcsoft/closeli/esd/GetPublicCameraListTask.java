package com.arcsoft.closeli.esd;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.esd.LeCam;

class GetPublicCameraListTask {

	public GetPublicCameraListTask() {

	}

	/**
	 * The end log reads the code and list size, so parse must return a result with a list here.
	 */
	public GetPublicCameraResult getPublicCameraList() {
		Log.d("GETPUBLICCAMERALISTTASK", "get public camera list start");
		GetPublicCameraResult result = GetPublicCameraResult.parse(LeCam.GetPublicShareDevices(Closeli.getProductKey()));
		Log.d("GETPUBLICCAMERALISTTASK", String.format("get public camera list end, result=[%s], size=[%s]", result.getCode(), result.getPublicCameraList().size()));
		return result;
	}

}
