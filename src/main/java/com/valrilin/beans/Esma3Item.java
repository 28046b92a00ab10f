/*
 * Holds one item as Gson maps it, with the same shape as Eshba3BknestakItem. Id, title, body and
 * url are read by their own names, and publish_date, created_at and remove_date are mapped by
 * @SerializedName onto camelCase fields. Dates stay unparsed strings, and Gson uses the
 * no-argument constructor to create instances.
 */
package com.valrilin.beans;

import com.google.gson.annotations.SerializedName;

public class Esma3Item {

	private int id;
	private String title;
	private String body;
	private String url;
	@SerializedName("publish_date")
	private String publishDate;
	@SerializedName("created_at")
	private String createdAt;
	/**
	 * Gson maps the "remove_date" key here. A JSON object that lacks the key leaves this field
	 * null.
	 */
	@SerializedName("remove_date")
	private String removeDate;

	public Esma3Item() {
	}

	/**
	 * As in Eshba3BknestakItem, createdAt comes before removeDate, and a swap between these String
	 * arguments is not caught at compile time.
	 */
	public Esma3Item(int id, String title, String body, String url,
			String publishDate, String createdAt, String removeDate) {
		super();
		this.id = id;
		this.title = title;
		this.body = body;
		this.url = url;
		this.publishDate = publishDate;
		this.createdAt = createdAt;
		this.removeDate = removeDate;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getRemoveDate() {
		return removeDate;
	}
	public void setRemoveDate(String removeDate) {
		this.removeDate = removeDate;
	}

}
