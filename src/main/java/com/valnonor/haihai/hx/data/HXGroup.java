package com.valnonor.haihai.hx.data;

/**
 * A group chat: the event's or circle's server id, its IM group id, title and picture. isEvent is
 * 0 for an event's group and 1 for a circle's.
 */
public class HXGroup {
	private String id;
	private String imGroupId;
	private String title;
	private String avatar;
	private int isEvent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImGroupId() {
		return imGroupId;
	}

	public void setImGroupId(String imGroupId) {
		this.imGroupId = imGroupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getIsEvent() {
		return isEvent;
	}

	public void setIsEvent(int isEvent) {
		this.isEvent = isEvent;
	}
}
