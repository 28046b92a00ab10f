/*
 * Holds one item as Gson maps it from the JSON keys id, title, content, video and photo.
 * Publish_date and created_at are mapped onto camelCase fields by @SerializedName. Date values are
 * kept as unparsed strings. The no-argument constructor serves Gson, and the full constructor sets
 * every field.
 */
package com.valrilin.beans;

import com.google.gson.annotations.SerializedName;

public class Es2alItem {

	private int id;
	private String title;
	private String content;
	private String video;
	@SerializedName("publish_date")
	private String publishDate;
	@SerializedName("created_at")
	private String createdAt;
	private String photo;

	public Es2alItem() {
	}

	/**
	 * The argument order is video, publishDate, createdAt, then photo last, which differs from
	 * EktanyItem's order. A swapped pair of String arguments compiles without error, so callers
	 * must match this order.
	 */
	public Es2alItem(int id, String title, String content, String video,
			String publishDate, String createdAt, String photo) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.video = video;
		this.publishDate = publishDate;
		this.createdAt = createdAt;
		this.photo = photo;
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
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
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
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
