/*
 * Holds one home-carousel ad: its image, its title and the program it opens. Only the image URL
 * can be changed after creation.
 */
package com.velberel.debude.entity;

/**
 * 首页轮播广告
 */
public class AdDomain {
	private int id;
	private String imgUrl;
	private String title;
	private long programId;

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public long getProgramId() {
		return programId;
	}
}
