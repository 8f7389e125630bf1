/*
 * Holds the target device ids, a settings string and a payload for a push message, and renders the
 * ids and payload as a JSON-style string by plain concatenation; the settings string is stored but
 * neither rendering uses it.
 */
package com.norbevia.dls.cpns.message;

import java.util.List;

public class CPNSMessage {
	
	List<String> targetDeviceIds;
	String settings;
	String gcmPayload;
	
	public CPNSMessage(List<String> targetIds, String gcmPayload){
		setTargetDeviceIds(targetIds);
		setGcmPayload(gcmPayload);
	}
	
	public CPNSMessage(){
		
	}
	
	public String toString(){
	    return (targetDeviceIds + gcmPayload);
	}
	
	public String getTargetDeviceIdsString(){
		return this.targetDeviceIds.toString();
	}
	public List<String> getTargetDeviceIds() {
		return targetDeviceIds;
	}
	public void setTargetDeviceIds(List<String> targetDeviceIds) {
		this.targetDeviceIds = targetDeviceIds;
	}
	public String getSettings() {
		return settings;
	}
	public void setSettings(String settings) {
		this.settings = settings;
	}
	public String getGcmPayload() {
		return gcmPayload;
	}
	public void setGcmPayload(String gcmPayload) {
		this.gcmPayload = gcmPayload;
	}
	
	public String getJsonString(){
		// The ids are rendered by List.toString and the payload is inserted unquoted, so ids a and
		// b with payload {} give { "deviceIds":[a, b], "payload":{} }.
		return "{ \"deviceIds\":"+getTargetDeviceIdsString()+", \"payload\":"+ getGcmPayload() +" }";
	}
	
	public static void main(String args[]){
		CPNSMessage cpns = new CPNSMessage();
		System.out.println(cpns.getJsonString());
	}

}
