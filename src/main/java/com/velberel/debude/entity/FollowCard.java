/*
 * Plain holder for one followed card's display data: title, name, author head image and id,
 * content, creation time, reply, collect and visitor counts, the linked program's id, image and
 * title, and one image list. It mirrors part of Card but carries no score, category, big-image
 * list or ownership flag, and it does not implement Serializable.
 */
package com.velberel.debude.entity;

import java.util.ArrayList;

public class FollowCard {
	private String title;
	private String cardname;
	private String headImg;
	private String cardcontent;
	private int programId;
	private String programImage;
	private String  programTitle;

	public String getProgramTitle() {
		return programTitle;
	}

	public void setProgramTitle(String programTitle) {
		this.programTitle = programTitle;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	/**
	 * Starts as an empty raw list, so getCardImg is non-null unless setCardImg is given null; the
	 * declaration does not fix the element type.
	 */
	private ArrayList cardImg=new ArrayList();
	private int replys;
	private int collectsize;
	private int visitors;
	public int getReplys() {
		return replys;
	}

	public void setReplys(int replys) {
		this.replys = replys;
	}

	public int getCollectsize() {
		return collectsize;
	}

	public void setCollectsize(int collectsize) {
		this.collectsize = collectsize;
	}

	public int getVisitors() {
		return visitors;
	}

	public void setVisitors(int visitors) {
		this.visitors = visitors;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getCardrefords() {
		return cardrefords;
	}

	public void setCardrefords(int cardrefords) {
		this.cardrefords = cardrefords;
	}

	public int getCardid() {
		return cardid;
	}

	public void setCardid(int cardid) {
		this.cardid = cardid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	private int userid;
	private int cardrefords;
	private int cardid;
	private String createtime;
	private String username;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getCardcontent() {
		return cardcontent;
	}

	public void setCardcontent(String cardcontent) {
		this.cardcontent = cardcontent;
	}

	/**
	 * Hands out the live list rather than a copy, so edits by the caller show up in this object.
	 */
	public ArrayList getCardImg() {
		return cardImg;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list are visible here.
	 */
	public void setCardImg(ArrayList cardImg) {
		this.cardImg = cardImg;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public String getProgramImage() {
		return programImage;
	}

	public void setProgramImage(String programImage) {
		this.programImage = programImage;
	}

}
