package com.valnonor.haihai.hx;

/**
 * Posted on the event bus when chat data changed, e.g. once an event's group has been stored.
 */
public class MessageEvent {

	private final String message;

	public MessageEvent(String message) {
		this.message = message;
	}
}
