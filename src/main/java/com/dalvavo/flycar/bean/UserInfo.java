/*
 * Holds the logged-in account as one shared, mutable object: every caller of getInstance gets the
 * same instance and sees what other callers set. Before anything is set, the strings read as null
 * and status reads as 0.
 */
package com.dalvavo.flycar.bean;

/**
 * The logged-in account, one per process; LoginActivity fills it, and HomeActivity refills it from
 * the "sp" preferences when the app starts logged in.
 */
public class UserInfo {
	private String id;
	private String mobilePhone;
	private String token;
	private String deviceToken;
	private String registerTime;
	private int status;
	private int accountType;
	private String nickname;
	private String pic;
	private String code;

	private static UserInfo instance;

	/**
	 * synchronized so that two threads calling it for the first time at once cannot each create an
	 * instance; the setters are not synchronized.
	 */
	public static synchronized UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * deviceToken, registerTime, accountType and code have setters only, so they are stored but
	 * not read back through this class.
	 */
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
