/*
 * Names the uploadAvatar endpoint with a cache time of 0. It holds the avatar address that Gson
 * reads from the AvatarUrl key, whose capital A the field name lacks.
 */
package com.pelvafen.parking.entity;

import com.google.gson.annotations.SerializedName;

public class UploadAvatar extends BaseJsonEntity<UploadAvatar> {
	
	@SerializedName("AvatarUrl")
	private String avatarUrl;
	
	@Override
	public String getUrl() {
		return "http://parking-api.example:8080/ctict/services/AppService/uploadAvatar";
	}
	
	@Override
	public int getCacheTime() {
		return 0;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
