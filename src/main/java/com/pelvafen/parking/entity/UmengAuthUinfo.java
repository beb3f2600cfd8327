/*
 * Carries a third-party login profile as a ksoap2 KvmSerializable, so a SOAP request can handle
 * its seven values by index. getPropertyCount returns 7. ksoap2 asks getPropertyInfo for each
 * index's name and type and getProperty for its value, and setProperty fills fields by the same
 * index. Index order 0 to 6 must match across all three switches.
 */
package com.pelvafen.parking.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UmengAuthUinfo implements KvmSerializable {

	/**
	 * Kept as an int, and getProperty hands it out boxed as an Integer.
	 */
	private int DsfptCode;// 三方平台的代码
	private String Dsfuid;// 三方平台UID
	private String Openid;// 微信[openid]
	private String ScreenName;// 用户名称
	private String Gendar;// 用户性别
	private String AccessToken;// 用户令牌
	private String ProfileImageUrl;// 用户头像路径

	
	public int getDsfptCode() {
		return DsfptCode;
	}

	public void setDsfptCode(int dsfptCode) {
		DsfptCode = dsfptCode;
	}

	public String getDsfuid() {
		return Dsfuid;
	}

	public void setDsfuid(String dsfuid) {
		Dsfuid = dsfuid;
	}

	public String getOpenid() {
		return Openid;
	}

	public void setOpenid(String openid) {
		Openid = openid;
	}

	public String getScreenName() {
		return ScreenName;
	}

	public void setScreenName(String screenName) {
		ScreenName = screenName;
	}

	public String getGendar() {
		return Gendar;
	}

	public void setGendar(String gendar) {
		Gendar = gendar;
	}

	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}

	public String getProfileImageUrl() {
		return ProfileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		ProfileImageUrl = profileImageUrl;
	}
	
	/**
	 * Returns the field for index 0 to 6, and any other index gives null.
	 */
	@Override
	public Object getProperty(int index) {
		Object result = null;
		switch (index) {
			case 0:
				result = DsfptCode;
				break;
			case 1:
				result = Dsfuid;
				break;
			case 2:
				result = Openid;
				break;
			case 3:
				result = ScreenName;
				break;
			case 4:
				result = Gendar;
				break;
			case 5:
				result = AccessToken;
				break;
			case 6:
				result = ProfileImageUrl;
				break;
		}
		return result;
	}

	@Override
	public int getPropertyCount() {
		return 7;
	}

	/**
	 * Converts each value with toString, so a null value throws NullPointerException. Index 0
	 * parses that text with Integer.valueOf, so "12" becomes 12 while "abc" throws
	 * NumberFormatException. Indexes outside 0 to 6 are ignored.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			DsfptCode = Integer.valueOf(value.toString());
			break;
		case 1:
			Dsfuid = value.toString();
			break;
		case 2:
			Openid = value.toString();
			break;
		case 3:
			ScreenName = value.toString();
			break;
		case 4:
			Gendar = value.toString();
			break;
		case 5:
			AccessToken = value.toString();
			break;
		case 6:
			ProfileImageUrl = value.toString();
			break;
		}
	}

	/**
	 * Gives the SOAP element name and type for each index. The names equal the field names, and
	 * only index 0 is typed INTEGER_CLASS. An unknown index leaves info unchanged.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "DsfptCode";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Dsfuid";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Openid";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ScreenName";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Gendar";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AccessToken";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ProfileImageUrl";
			break;
		}
	}

}
