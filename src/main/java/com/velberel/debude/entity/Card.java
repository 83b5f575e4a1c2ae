/*
 * Serializable data holder for one card entry. It holds the card's text fields, the author's id
 * and name, and the creation time. It also holds counters such as score, replies, collects and
 * visitors, the linked program's id, image and title, a category number, two image lists and the
 * isMyCard flag. It has only getters and setters, so each value is whatever a caller last set,
 * with ints at 0 and strings at null until then.
 */
package com.velberel.debude.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Card implements Serializable{
	/**
	 * Fixed stream version; changing it makes Card objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String cardname;
	private String headImg;
	private String cardcontent;
	private int score;
	private int programId;
	private String programImage;
	private String  programTitle;
	private int category;
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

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
	 * Both raw lists start empty, so getCardImg and getBigImg return a non-null list until a
	 * setter stores null. Serializing a Card needs every element in them to be Serializable.
	 */
	private ArrayList cardImg=new ArrayList();
	private ArrayList bigImg = new ArrayList();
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
	 * Returns the stored list itself, so items a caller adds or removes change this card.
	 */
	public ArrayList getCardImg() {
		return cardImg;
	}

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

	public boolean isMyCard() {
		return isMyCard;
	}

	/**
	 * Paired with isMyCard() so the boolean field reads as a bean property named myCard.
	 */
	public void setMyCard(boolean isMyCard) {
		this.isMyCard = isMyCard;
	}

	public ArrayList getBigImg() {
		return bigImg;
	}

	public void setBigImg(ArrayList bigImg) {
		this.bigImg = bigImg;
	}

	private boolean isMyCard;
}
