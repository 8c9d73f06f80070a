package com.valnonor.haihai.hx.data;

/**
 * A chat contact: username is the IM name ("haihai-" + eid), eid the server's user id.
 */
public class HXUser {
	private String username;
	private String eid;
	private String nickname;
	private String avatar;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
