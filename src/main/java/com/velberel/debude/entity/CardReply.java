/*
 * Read-only holder for one reply to the user: the post name, reply time, replying user and text,
 * all kept as strings.
 */
package com.velberel.debude.entity;

/**
 * 回复我的
 */
public class CardReply {
	private String cardname;
	private String followtime;
	private String followuser;
	private String followcontent;

	public String getCardname() {
		return cardname;
	}

	public String getFollowtime() {
		return followtime;
	}

	public String getFollowuser() {
		return followuser;
	}

	public String getFollowcontent() {
		return followcontent;
	}
}
