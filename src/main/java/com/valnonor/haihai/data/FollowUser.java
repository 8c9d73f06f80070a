/*
 * Serializable holder pairing a User with an int code for the follow relation; serializing it also
 * needs User to be serializable.
 */
package com.valnonor.haihai.data;

import java.io.Serializable;

public class FollowUser implements Serializable{
	private int followRelation;
	private User user;
	public int getFollowRelation() {
		return followRelation;
	}
	public void setFollowRelation(int followRelation) {
		this.followRelation = followRelation;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
}
