/*
 * Serializable wrapper pairing a list of TblProgram results with a list of AdDomain entries; both
 * stay null until set.
 */
package com.velberel.debude.entity;

import java.io.Serializable;
import java.util.List;

public class ListData implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<TblProgram> result;
	private List<AdDomain> adList;
	public List<TblProgram> getResult() {
		return result;
	}

	public void setResult(List<TblProgram> result) {
		this.result = result;
	}

	public List<AdDomain> getAdList() {
		return adList;
	}

	public void setAdList(List<AdDomain> adList) {
		this.adList = adList;
	}
}
