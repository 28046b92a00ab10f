/*
 * Pairs a date string with a read flag. The no-argument constructor leaves date null and read
 * false until the setters fill them.
 */
package com.valrilin.beans;

public class E3rafNotificationItem {

	private String date;
	private boolean read;

	public E3rafNotificationItem() {
	}

	public E3rafNotificationItem(String date, boolean read) {
		super();
		this.date = date;
		this.read = read;
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}

}
