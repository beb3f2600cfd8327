/*
 * Reply to binding a phone number and plate to a third-party account. The entity's url points at
 * the bind endpoint, and its cache time is 0. The fields carry the resulting user profile: token,
 * identity, icon, default car, car list and balance. They match those of Login except pushState,
 * and there are getters only.
 */
package com.pelvafen.parking.entity;

import java.util.List;

/**
 * 第三方账号绑定手机和车牌后的用户信息
 */
public class BindThirdPartyForNewUser extends BaseJsonEntity<BindThirdPartyForNewUser> {

	private String userName;
	private String phoneNum;
	private String token;
	private String identityId;
	private String iconUrl;
	private String defaultCarNum;
	private String carType;
	private List<CarCard> carList;
	private String balance;

	public String getUserName() {
		return userName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getToken() {
		return token;
	}

	public String getIdentityId() {
		return identityId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDefaultCarNum() {
		return defaultCarNum;
	}

	public String getCarType() {
		return carType;
	}

	public List<CarCard> getCarList() {
		return carList;
	}

	public String getBalance() {
		return balance;
	}

	@Override
	public String getUrl() {
		return "http://api.example:8080/ctict/services/AppService/bindThirdPartyForNewUser";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
