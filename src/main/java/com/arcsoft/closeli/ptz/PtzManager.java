/*
 * Static entry points for pan/tilt control. Each call builds a new single-use task and returns its
 * execute result, which is either an ErrorDef code or the camera's response. A move started with
 * doPtzContinuos keeps going until stopPtzContinuos is called for the same camera.
 */
package com.arcsoft.closeli.ptz;

import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.PtzPositionInfo;

public class PtzManager {

	public static int doPtzOnce(CameraInfo cameraInfo, int direction){
		return new PtzOnceMoveTask(cameraInfo, direction).execute();
	}
	
	public static int doPtzContinuos(CameraInfo cameraInfo, int direction){
		return new PtzContinuousMoveTask(cameraInfo, direction).execute();
	}
	
	public static int stopPtzContinuos(CameraInfo cameraInfo){
		return new PtzStopTask(cameraInfo).execute();
	}
	
	public static GetPtzPositionResult getCurrentPtzPosition(CameraInfo cameraInfo){
		return new PtzGetPositionTask(cameraInfo).execute();
	}
	
	public static int setPtzPosition(CameraInfo cameraInfo, PtzPositionInfo ptzPositionInfo){
		return new PtzSetPositionTask(cameraInfo, ptzPositionInfo).execute();
	}
	
	public static int resetPtzPosition(CameraInfo cameraInfo){
		return new PtzResetTask(cameraInfo).execute();
	}
}
