/*
 * Holds one item as Gson maps it. Id, title, content, photo and video use JSON keys of the same
 * name, and the two date fields use the snake_case keys given by @SerializedName. Dates stay as
 * raw strings. Gson creates instances through the no-argument constructor, and the seven-argument
 * one sets all fields in declaration order.
 */
package com.valrilin.beans;

import com.google.gson.annotations.SerializedName;

public class EktanyItem {

	private int id;
	private String title;
	private String content;
	private String photo;
	private String video;
	/**
	 * Renaming this Java field does not change the JSON key, which stays "publish_date" because of
	 * the annotation.
	 */
	@SerializedName("publish_date")
	private String publishDate;
	@SerializedName("created_at")
	private String createdAt;

	public EktanyItem() {
	}

	public EktanyItem(int id, String title, String content, String photo,
			String video, String publishDate, String createdAt) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.photo = photo;
		this.video = video;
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
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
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

}
