/*
 * Declares one handler for a received file, given its name.
 */
package com.rennero.common.fw.comm.template;

public interface CommunicationInterface{

	public void processReceivedFileRequest(String attachedFileName) throws Exception;
	
}
