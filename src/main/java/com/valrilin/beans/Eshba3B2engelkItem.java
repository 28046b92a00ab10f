/*
 * Holds one item filled by Gson, whose SerializedName annotations map snake_case JSON keys onto
 * the fields. The header, content and footer subject and body keys land in the title and content
 * field pairs, with the footer pair named titleTraning and contentTraning. id has no annotation,
 * so it binds to a JSON key spelled id. toString returns only the publish date, so anything that
 * prints the object as text shows that date alone.
 */
package com.valrilin.beans;

import com.google.gson.annotations.SerializedName;

public class Eshba3B2engelkItem {
	@SerializedName("updated_at")
	private String updatedAt;
	@SerializedName("content_video")
	private String contentVideo;
	@SerializedName("content_image_file_name")
	private String contentImageFileName;
	 /**
	  * No SerializedName here, so Gson matches the JSON key by the field name.
	  */
	 private int id;
	 @SerializedName("header_subject")
	private String titleHeader;
	 @SerializedName("header_body")
	private String contentHeader;
	 @SerializedName("content_subject")
	private String titleContent;
	 @SerializedName("content_body")
	private String contentContent;
	 /**
	  * footer_subject and footer_body map to the Traning fields, not to fields named after footer.
	  */
	 @SerializedName("footer_subject")
	private String titleTraning;
	 @SerializedName("footer_body")
	private String contentTraning;
	 @SerializedName("publish_date")
	private String publishDate;
	 @SerializedName("created_at")
	private String createdAt;
	 @SerializedName("ehfaz_title")
	private String ehfazTitle;
	 @SerializedName("ehfaz_image")
	private String ehfazImage;
	
	 public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getUpdatedAt() {
			return updatedAt;
		}
		public void setUpdatedAt(String updatedAt) {
			this.updatedAt = updatedAt;
		}
		
		public String getContentVideo() {
			return contentVideo;
		}
		public void setContentVideo(String contentVideo) {
			this.contentVideo = contentVideo;
		}
		public String getContentImageFileName() {
			return contentImageFileName;
		}
		public void setContentImageFileName(String contentImageFileName) {
			this.contentImageFileName = contentImageFileName;
		}
	/**
	 * Gson can build the object through this no-arg constructor and then set fields from the JSON.
	 */
	public Eshba3B2engelkItem() {
	}

	/**
	 * This constructor does not set updatedAt, contentVideo or contentImageFileName, so they stay
	 * null.
	 */
	public Eshba3B2engelkItem(int id, String titleHeader, String contentHeader,
			String titleContent, String contentContent, String titleTraning,
			String contentTraning, String  publishDate , String createdAt , String ehfazTitle ,String ehfazImage) {
		super();
		this.id = id;
		this.titleHeader = titleHeader;
		this.contentHeader = contentHeader;
		this.titleContent = titleContent;
		this.contentContent = contentContent;
		this.titleTraning = titleTraning;
		this.contentTraning = contentTraning;
		this.publishDate = publishDate;
		this.createdAt= createdAt;
		this.ehfazTitle=ehfazTitle;
		this.ehfazImage=ehfazImage;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getTitleHeader() {
		return titleHeader;
	}
	public void setTitleHeader(String titleHeader) {
		this.titleHeader = titleHeader;
	}
	public String getContentHeader() {
		return contentHeader;
	}
	public void setContentHeader(String contentHeader) {
		this.contentHeader = contentHeader;
	}
	public String getTitleContent() {
		return titleContent;
	}
	public void setTitleContent(String titleContent) {
		this.titleContent = titleContent;
	}
	public String getContentContent() {
		return contentContent;
	}
	public void setContentContent(String contentContent) {
		this.contentContent = contentContent;
	}
	public String getTitleTraning() {
		return titleTraning;
	}
	public void setTitleTraning(String titleTraning) {
		this.titleTraning = titleTraning;
	}
	public String getContentTraning() {
		return contentTraning;
	}
	public void setContentTraning(String contentTraning) {
		this.contentTraning = contentTraning;
	}
	/**
	 * Returns null when publishDate was never set.
	 */
	@Override
    public String toString() {
        return publishDate;
    }
	
	public String getEhfazImage() {
		return ehfazImage;
	}
	public String getEhfazTitle() {
		return ehfazTitle;
	}
	public void setEhfazImage(String ehfazImage) {
		this.ehfazImage = ehfazImage;
	}
	public void setEhfazTitle(String ehfazTitle) {
		this.ehfazTitle = ehfazTitle;
	}
	 
}
