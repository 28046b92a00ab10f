/*
 * Holds one item as Gson maps it. Id, title, content, quote and url use keys of the same name, and
 * publish_date and created_at map onto camelCase fields through @SerializedName. Dates are kept as
 * raw strings. Gson creates instances through the no-argument constructor, and the full one fills
 * each field.
 */
package com.valrilin.beans;

import com.google.gson.annotations.SerializedName;

public class Eshba3Blm3rfaItem {

	private int id;
	private String title;
	private String content;
	private String quote;
	private String url;
	@SerializedName("publish_date")
	private String publishDate;
	@SerializedName("created_at")
	private String createdAt;

	public Eshba3Blm3rfaItem() {
	}

	/**
	 * Three String parameters in a row (content, quote, url) can be swapped without a compile
	 * error, so callers must keep this order.
	 */
	public Eshba3Blm3rfaItem(int id, String title, String content, String quote,
			String url, String publishDate, String createdAt) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.quote = quote;
		this.url = url;
		this.publishDate = publishDate;
		this.createdAt = createdAt;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getQuote() {
		return quote;
	}
	public void setQuote(String quote) {
		this.quote = quote;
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

}
