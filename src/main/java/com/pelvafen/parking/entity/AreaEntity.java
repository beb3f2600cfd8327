/*
 * Serializable holder for one area name string.
 */
package com.pelvafen.parking.entity;

import java.io.Serializable;

/**
 * 区域名称
 */
public class AreaEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String area;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

}
