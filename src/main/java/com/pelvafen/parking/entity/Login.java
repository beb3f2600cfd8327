/*
 * Profile of the logged-in user, returned by the phone login endpoint with a cache time of 0. It
 * holds the token, identity, icon, default car number and type, car list, balance and push state.
 * Unlike the other reply entities here it has setters, so a held copy can be updated field by
 * field. The type also extends the base entity, so a stored copy keeps the same url and cache
 * settings.
 */
package com.pelvafen.parking.entity;

import java.util.List;

/**
 * 登录用户信息，由 AppConfig 序列化保存
 */
public class Login extends BaseJsonEntity<Login> {

	/**
	 * A fixed serialVersionUID keeps copies saved earlier readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String userName;
	private String phoneNum;
	private String token;
	private String identityId;
	private String iconUrl;
	private String defaultCarNum;
	private String carType;
	private List<CarCard> carList;
	/**
	 * Balance is a String, so any arithmetic on it needs parsing first.
	 */
	private String balance;
	private String pushState;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIdentityId() {
		return identityId;
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDefaultCarNum() {
		return defaultCarNum;
	}

	public void setDefaultCarNum(String defaultCarNum) {
		this.defaultCarNum = defaultCarNum;
	}

	public List<CarCard> getCarList() {
		return carList;
	}

	public void setCarList(List<CarCard> carList) {
		this.carList = carList;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getPushState() {
		return pushState;
	}

	public void setPushState(String pushState) {
		this.pushState = pushState;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	@Override
	public String getUrl() {
		return "http://api.example:8080/ctict/services/AppService/loginWithPhone";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
