package com.valnonor.haihai.hx;

/**
 * Posted on the event bus when the user left a group: its conversation goes away.
 */
public class DeleteEvent {

	private final String imGroupId;

	public DeleteEvent(String imGroupId) {
		this.imGroupId = imGroupId;
	}

	public String getImGroupId() {
		return imGroupId;
	}
}
