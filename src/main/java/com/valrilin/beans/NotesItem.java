/*
 * Holds one note with an id, a body and a send date; Gson can fill it through the no-arg
 * constructor, mapping the JSON key send_date to sendDate while id and body bind by field name.
 */
package com.valrilin.beans;

import com.google.gson.annotations.SerializedName;

public class NotesItem {
	
	private int id ;
	private String body;
	@SerializedName("send_date")
	private String sendDate;
	
	public NotesItem(){
		
	}
	public NotesItem(int id, String body, String sendDate) {
		super();
		this.id = id;
		this.body = body;
		this.sendDate = sendDate;
	}
	
	
	public void setBody(String body) {
		this.body = body;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	
	public String getBody() {
		return body;
	}
	public int getId() {
		return id;
	}
	public String getSendDate() {
		return sendDate;
	}
	
	

}
