/*
 * Holds one item as Gson maps it. Id, title, content and photo match JSON keys of the same name,
 * and the three date fields take snake_case keys through @SerializedName. The dates stay raw
 * strings and are never parsed. Gson creates an instance through the no-argument constructor
 * before filling its fields, while the full constructor sets every field at once.
 */
package com.valrilin.beans;

import com.google.gson.annotations.SerializedName;

public class E3rafItem {

	private int id;
	private String title;
	private String content;
	private String photo;
	/**
	 * Gson reads and writes this field under the key "publish_date", and the other two annotated
	 * fields follow the same pattern.
	 */
	@SerializedName("publish_date")
	private String publishDate;
	@SerializedName("remove_date")
	private String removeDate;
	@SerializedName("created_at")
	private String createdAt;

	public E3rafItem() {
	}

	public E3rafItem(int id, String title, String content, String photo,
			String publishDate, String removeDate, String createdAt) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.photo = photo;
		this.publishDate = publishDate;
		this.removeDate = removeDate;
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
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getRemoveDate() {
		return removeDate;
	}
	public void setRemoveDate(String removeDate) {
		this.removeDate = removeDate;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

}
