/*
 * Mutable holder for the integer result code of a clip deletion.
 */
package com.arcsoft.closeli.cloud;

public class DeleteClipsResult {

	private int code;
	
	public DeleteClipsResult(int result) {
		code = result;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
