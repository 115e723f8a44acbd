/*
 * Holds a resource's core fields: client id, client-side resource id, expiry as LXT seconds, and a
 * file count. The resource center treats a timestamp of 0 as no expiry given. messageFileSize has
 * only a setter here; element2Entity fills it with the number of files read.
 */
package com.altaza.rescenter.Entity;

/**
 * 资源核心信息，timestamp为LXT时间的过期时间
 */
public class ResCore {

	private short clientID;
	private String clientResourceID;
	private int timestamp;
	private short messageFileSize;

	public short getClientID() {
		return clientID;
	}

	public void setClientID(short clientID) {
		this.clientID = clientID;
	}

	public String getClientResourceID() {
		return clientResourceID;
	}

	public void setClientResourceID(String clientResourceID) {
		this.clientResourceID = clientResourceID;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setMessageFileSize(short messageFileSize) {
		this.messageFileSize = messageFileSize;
	}
}
