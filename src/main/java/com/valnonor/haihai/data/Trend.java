package com.valnonor.haihai.data;

import java.io.Serializable;
import java.util.List;

/**
 * A photo trend. tags and comments hold the JSON text the server sends; the screens parse
 * them into trendTagslist and commentslist.
 */
public class Trend implements Serializable {
	private String id;
	private String image;
	private String content;
	private long createdAt;
	private int likeItCount;
	private String tags;
	private String comments;
	private List<TrendTag> trendTagslist;
	private List<Comment> commentslist;
	private boolean liked;
	private User simpleUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public int getLikeItCount() {
		return likeItCount;
	}

	public void setLikeItCount(int likeItCount) {
		this.likeItCount = likeItCount;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public List<TrendTag> getTrendTagslist() {
		return trendTagslist;
	}

	public void setTrendTagslist(List<TrendTag> trendTagslist) {
		this.trendTagslist = trendTagslist;
	}

	public List<Comment> getCommentslist() {
		return commentslist;
	}

	public void setCommentslist(List<Comment> commentslist) {
		this.commentslist = commentslist;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public User getSimpleUser() {
		return simpleUser;
	}

	public void setSimpleUser(User simpleUser) {
		this.simpleUser = simpleUser;
	}
}
