/*
 * Holds the outcome of a pan/tilt position query: a result code together with the position info,
 * which may be unset when the query failed.
 */
package com.arcsoft.closeli.ptz;

import com.arcsoft.closeli.model.PtzPositionInfo;

public class GetPtzPositionResult {

	private int code;
	private PtzPositionInfo ptzPositionInfo;
	
	public void setCode(int code){
		this.code = code;
	}
	
	public int getCode(){
		return code;
	}
	
	public void setPtzPositionInfo(PtzPositionInfo ptzPositionInfo){
		this.ptzPositionInfo = ptzPositionInfo;
	}
	
	public PtzPositionInfo getPtzPositionInfo(){
		return ptzPositionInfo;
	}
}
