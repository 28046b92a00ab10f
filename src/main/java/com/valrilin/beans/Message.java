/*
 * Holds one received message as plain fields with getters and setters: two ids, title, text,
 * arrival time, and read and deleted flags. A new instance starts with zero ids, null strings and
 * both flags false.
 */
package com.valrilin.beans;

public class Message {

	private long id;
	private long uniqueId;
	private String title;
	private String message;
	private String receivedAt;
	private boolean isRead;
	private boolean isDeleted;

	public Message() {
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getReceivedAt() {
		return receivedAt;
	}
	public void setReceivedAt(String receivedAt) {
		this.receivedAt = receivedAt;
	}
	/**
	 * Named getIsRead rather than isRead, so JavaBeans introspection sees a property called
	 * isRead, not read.
	 */
	public boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
	public boolean getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

}
