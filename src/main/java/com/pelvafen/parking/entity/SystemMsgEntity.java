/*
 * Holds one system message as Gson reads it, with the id, title and time all kept as strings.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SystemMsgEntity implements Serializable {
	
	/**
	 * The keys begin with a capital SM, so the SerializedName tags, not the field names, decide
	 * the mapping.
	 */
	@SerializedName("SMId")
	private String smId;
	
	@SerializedName("SMTitle")
	private String smTitle;
	
	@SerializedName("SMTime")
	private String smTime;
	
	/**
	 * Read from the key SMDetails, although the field and its accessors say summary. Callers of
	 * getSmSummary get whatever that key held.
	 */
	@SerializedName("SMDetails")
	private String smSummary;

	public String getSmId() {
		return smId;
	}

	public void setSmId(String smId) {
		this.smId = smId;
	}

	public String getSmTitle() {
		return smTitle;
	}

	public void setSmTitle(String smTitle) {
		this.smTitle = smTitle;
	}

	public String getSmTime() {
		return smTime;
	}

	public void setSmTime(String smTime) {
		this.smTime = smTime;
	}

	public String getSmSummary() {
		return smSummary;
	}

	public void setSmSummary(String smSummary) {
		this.smSummary = smSummary;
	}

}
