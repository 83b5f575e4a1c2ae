/*
 * Read-only holder for one follow-up comment on a post: author name and avatar, time, the user
 * replied to, the text and a path. There are no setters, and the time is kept as a string.
 */
package com.velberel.debude.entity;

/**
 * 帖子的跟帖评论
 */
public class CardFollow {
	private long followId;
	private String userName;
	private String userHead;
	private String followTime;
	private String followUserName;
	private String followContent;
	private String followPath;

	public long getFollowId() {
		return followId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserHead() {
		return userHead;
	}

	public String getFollowTime() {
		return followTime;
	}

	public String getFollowUserName() {
		return followUserName;
	}

	public String getFollowContent() {
		return followContent;
	}

	public String getFollowPath() {
		return followPath;
	}
}
