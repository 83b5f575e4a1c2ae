/*
 * Holds one post-reading history entry with read-only ids and texts. The checked and show flags
 * start false and are set by the list screen; because they live on the entry, a row's state
 * survives view recycling.
 */
package com.velberel.debude.entity;

/**
 * 帖子阅读历史; checked and show are the list's batch-mode state, not sent by the server.
 */
public class HistoryCard {
	private long read_c_id;
	private long card_id;
	private String cardname;
	private String read_time;
	private boolean checked;
	private boolean show;

	public long getRead_c_id() {
		return read_c_id;
	}

	public long getCard_id() {
		return card_id;
	}

	public String getCardname() {
		return cardname;
	}

	public String getRead_time() {
		return read_time;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
