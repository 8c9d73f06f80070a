package com.valnonor.haihai.data;

/**
 * A notification about one of the user's trends: type 1 is a comment (content is its text),
 * any other type a like.
 */
public class MyComment {
	private String trendId;
	private int type;
	private String content;
	private String image;
	private long createdAt;
	private User notifier;

	public String getTrendId() {
		return trendId;
	}

	public void setTrendId(String trendId) {
		this.trendId = trendId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public User getNotifier() {
		return notifier;
	}

	public void setNotifier(User notifier) {
		this.notifier = notifier;
	}
}
