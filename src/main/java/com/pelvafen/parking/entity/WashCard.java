/*
 * A plain holder for one wash card, built with all three values at once and changeable through
 * setters. Unlike the other entities, it has no Gson tags and is not Serializable.
 */
package com.pelvafen.parking.entity;

public class WashCard {

	private int washcardId;

	private String washcardType;

	/**
	 * The time is a string as given, and nothing parses or checks it.
	 */
	private String washcardTime;

	public WashCard(int washcardId, String washcardType, String washcardTime) {
		this.washcardId = washcardId;
		this.washcardType = washcardType;
		this.washcardTime = washcardTime;
	}

	public int getWashcardId() {
		return washcardId;
	}

	public void setWashcardId(int washcardId) {
		this.washcardId = washcardId;
	}

	public String getWashcardType() {
		return washcardType;
	}

	public void setWashcardType(String washcardType) {
		this.washcardType = washcardType;
	}

	public String getWashcardTime() {
		return washcardTime;
	}

	public void setWashcardTime(String washcardTime) {
		this.washcardTime = washcardTime;
	}

}
