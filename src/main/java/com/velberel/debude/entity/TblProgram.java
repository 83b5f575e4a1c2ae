/*
 * Data holder for one program: numeric ids, visitor, collect, reford and play counts, a ranking,
 * and name, intro, type and image strings. Only getters and setters are present, so numbers start
 * at 0 and strings at null.
 */
package com.velberel.debude.entity;

public class TblProgram {
	/**
	 * Counters are long rather than int, so values beyond 2,147,483,647 do not overflow.
	 */
	private long programVisitor;
	private long programCollect;
	private long programReford;
	private long programId;

	public long getProgramVisitor() {
		return programVisitor;
	}

	public void setProgramVisitor(long programVisitor) {
		this.programVisitor = programVisitor;
	}

	public long getProgramCollect() {
		return programCollect;
	}

	public void setProgramCollect(long programCollect) {
		this.programCollect = programCollect;
	}

	public long getProgramReford() {
		return programReford;
	}

	public void setProgramReford(long programReford) {
		this.programReford = programReford;
	}

	public long getProgramId() {
		return programId;
	}

	public void setProgramId(long programId) {
		this.programId = programId;
	}

	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public long getHwId() {
		return hwId;
	}

	public void setHwId(long hwId) {
		this.hwId = hwId;
	}

	private long  contentId;
	private long  hwId;

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramIntro() {
		return programIntro;
	}

	public void setProgramIntro(String programIntro) {
		this.programIntro = programIntro;
	}

	/**
	 * programType is kept as free text, not a number, so any comparison against it must be a
	 * string comparison.
	 */
	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getProgramImage() {
		return programImage;
	}

	public void setProgramImage(String programImage) {
		this.programImage = programImage;
	}

	/**
	 * No range check is applied; any value a caller sets, including a negative one, is returned
	 * unchanged.
	 */
	public long getRanking() {
		return ranking;
	}

	public void setRanking(long ranking) {
		this.ranking = ranking;
	}

	public long getProgramPlay() {
		return programPlay;
	}

	public void setProgramPlay(long programPlay) {
		this.programPlay = programPlay;
	}
	private String programName;
	private String programIntro;
	private String programType;
	private String programImage;
    private long ranking;
	private long programPlay;
}
