/*
 * Holds one record of id, content, feeling, quote and creation time, which Gson fills by reading
 * the fields directly. JSON keys therefore follow the field names, except createdAt, which is read
 * from created_at.
 */
package com.valrilin.beans;

import com.google.gson.annotations.SerializedName;

public class EtamenItem {

	private int id;
	private String content;
	/**
	 * The feeling id, 1 to 8, that this message answers. getFeelingId and setFeelingId reach this
	 * field.
	 */
	private int feeling;
	private String quote;
	/**
	 * Without this annotation Gson would match only a createdAt key, and a created_at key in the
	 * JSON would leave this field null.
	 */
	@SerializedName("created_at")
	private String createdAt;

	public EtamenItem() {
	}

	public EtamenItem(int id, String content, int feeling, String quote,
			String createdAt) {
		super();
		this.id = id;
		this.content = content;
		this.feeling = feeling;
		this.quote = quote;
		this.createdAt = createdAt;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Gson uses the field name, so the JSON key for this value is feeling, not feelingId.
	 */
	public int getFeelingId() {
		return feeling;
	}
	public void setFeelingId(int feelingId) {
		this.feeling = feelingId;
	}
	public String getQuote() {
		return quote;
	}
	public void setQuote(String quote) {
		this.quote = quote;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

}
