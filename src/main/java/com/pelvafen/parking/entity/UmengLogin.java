/*
 * Third-party login reply from its endpoint, uncached, with getters only. Apart from thirdPartyId,
 * its fields match BindThirdPartyForNewUser: token, identity, icon, default car number and type,
 * car list and balance. So a user who needs no binding arrives with the same profile data as one
 * who just bound.
 */
package com.pelvafen.parking.entity;

import java.util.List;

/**
 * 第三方登录：thirdPartyId 非空时需先绑定手机和车牌
 */
public class UmengLogin extends BaseJsonEntity<UmengLogin> {

	private String thirdPartyId;
	private String userName;
	private String phoneNum;
	private String token;
	private String identityId;
	private String iconUrl;
	private String defaultCarNum;
	private String carType;
	private List<CarCard> carList;
	private String balance;

	public String getThirdPartyId() {
		return thirdPartyId;
	}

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
		return "http://api.example:8080/ctict/services/AppService/umengLogin";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
