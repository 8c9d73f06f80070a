package com.valnonor.haihai.data;

import java.io.Serializable;

/**
 * A tag on a trend's picture at (x, y): type 1 is a text tag, 2 a voice tag whose recording is
 * at audio. imageName tells which way the bubble points.
 */
public class TrendTag implements Serializable {
	private float x;
	private float y;
	private int type;
	private String text;
	private String audio;
	private String imageName;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
