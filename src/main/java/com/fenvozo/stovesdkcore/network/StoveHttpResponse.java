package com.fenvozo.stovesdkcore.network;

/**
 * Raw reply of StoveUrlRequest's send methods: the HTTP status and the response body text.
 */
public class StoveHttpResponse {

	private int returnCode;
	private String returnMessage;

	public StoveHttpResponse() {
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * The response body (null when the server sent an error status without one).
	 */
	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
}
