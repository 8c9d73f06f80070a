package com.valnonor.haihai.hx.adapter;

/**
 * Tracks the voice message of a chat that is playing, so that recording can stop it first.
 * Chats here carry text only, so nothing plays through it yet.
 */
public class VoicePlayClickListener {

	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;

	public void stopPlayVoice() {
		isPlaying = false;
		currentPlayListener = null;
	}
}
