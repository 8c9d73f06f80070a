package com.valnonor.haihai.data;

import java.io.Serializable;

/**
 * A comment on a trend. simpleUser holds the author as the server's JSON text; the screens parse
 * it into user. replyToId is empty unless the comment answers another user.
 */
public class Comment implements Serializable {
	private String id;
	private String content;
	private String commenterName;
	private String replyToId;
	private String replyToName;
	private long createdAt;
	private String simpleUser;
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommenterName() {
		return commenterName;
	}

	public void setCommenterName(String commenterName) {
		this.commenterName = commenterName;
	}

	public String getReplyToId() {
		return replyToId;
	}

	public void setReplyToId(String replyToId) {
		this.replyToId = replyToId;
	}

	public String getReplyToName() {
		return replyToName;
	}

	public void setReplyToName(String replyToName) {
		this.replyToName = replyToName;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getSimpleUser() {
		return simpleUser;
	}

	public void setSimpleUser(String simpleUser) {
		this.simpleUser = simpleUser;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
