/*
 * Holds one program-viewing history entry: ids, title, image, and the playback position against
 * the total length, both kept as strings. The checked and show flags start false and are changed
 * by the list screen. Keeping them on the entry keeps a row's selection right when views are
 * recycled.
 */
package com.velberel.debude.entity;

/**
 * 节目观看历史; checked and show are the list's batch-mode state, not sent by the server.
 */
public class HistoryProgram {
	private long history_id;
	private long program_id;
	private String title;
	private String program_image;
	private String current_time;
	private String total_time;
	private boolean checked;
	private boolean show;

	public long getHistory_id() {
		return history_id;
	}

	public long getProgram_id() {
		return program_id;
	}

	public String getTitle() {
		return title;
	}

	public String getProgram_image() {
		return program_image;
	}

	public String getCurrent_time() {
		return current_time;
	}

	public String getTotal_time() {
		return total_time;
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
