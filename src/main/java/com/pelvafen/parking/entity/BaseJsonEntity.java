/*
 * Base for server response types. json2Entity checks the status code in the reply and handles the
 * session-expired code. It then has Gson build a new instance of the concrete subclass from the
 * same text. Each subclass passes itself as T, supplies getUrl and getCacheTime, and adds its
 * payload fields. The object json2Entity is called on acts only as the parser, and the data comes
 * back in the returned instance.
 */
package com.pelvafen.parking.entity;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.pelvafen.parking.activity.ParkingApplication;
import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.exception.JsonServerException;
import com.pelvafen.parking.exception.ServerException;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonEntity<T> implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is compared as a string with optString("code"), so a JSON number 0 and the string "0"
	 * both count as success.
	 */
	public static final String CODE_SUCCESS = "0";

	@SerializedName("code")
	private int code;

	@SerializedName("message")
	private String message;

	public abstract String getUrl();

	public abstract int getCacheTime();

	/**
	 * Only json2Entity assigns this, on the object it is called on and not on the entity it
	 * returns.
	 */
	private Class<T> entityClass;

	public T json2Entity(String string) throws ServerException {
		// TextUtils.isEmpty covers both null and empty text. Both are reported as code -9999
		// before any parsing.
		if (TextUtils.isEmpty(string)) {
			throw new ServerException("-9999", "获取数据异常");
		}
		T entity = null;
		// Every pair of adjacent double quotes becomes null. For example, {"name":""} turns into
		// {"name":null}, so Gson leaves such fields null, or at their default when the field is
		// primitive.
		string = string.replace("\"\"", "null");
		JSONObject json = null;
		try {
			json = new JSONObject(string);
			// A missing code gives "" from optString, which also fails here and is thrown with the
			// server message.
			if (!json.optString("code").equals(CODE_SUCCESS)) {
				// 10008: session expired, send the user back to login
				if ("10008".equals(json.optString("code"))) {
					Intent intent = new Intent();
					intent.setClass(BaseApplication.getContext(),
							LoginActivity.class);
					intent.putExtra("error_code", "10008");
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The stored user is cleared, the login screen is requested and push is
					// unregistered, all before the exception reaches the caller.
					AppConfig.writeUser(null);
					BaseApplication.getContext().startActivity(intent);
					((ParkingApplication) ParkingApplication.getContext())
							.unRegJPush();
					throw new ServerException(json.optString("code"), "请重新登录");
				}
				throw new ServerException(json.optString("code"),
						json.optString("message"));
			}
		} catch (JSONException e) {
			// Text that is not a JSON object ends here.
			throw new JsonServerException();
		}

		try {
			// T is read from the direct superclass. For example, AddCarNo extends
			// BaseJsonEntity<AddCarNo>, which gives AddCarNo.class. The cast fails for a class
			// that does not directly extend a parameterized BaseJsonEntity.
			@SuppressWarnings("unchecked")
			Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass()
					.getGenericSuperclass()).getActualTypeArguments()[0];
			this.entityClass = entityClass;
			entity = jsonToBean(string, entityClass);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			throw new JsonServerException();
		}
		return entity;
	}

	/**
	 * This method declares its own T, separate from the class parameter, and builds a new Gson on
	 * each call.
	 */
	private <T> T jsonToBean(String json, Class<T> clas)
			throws JsonSyntaxException {
		Gson gson = new Gson();
		T t = gson.fromJson(json, clas);
		// A null result is raised as a syntax error, so json2Entity maps it to JsonServerException
		// like other parse failures.
		if (t == null) {

			throw new JsonSyntaxException("");
		}
		return t;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
