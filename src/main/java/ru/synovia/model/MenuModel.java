/*
 * Serializable menu entry holding two int resource ids, one for an image and one for text, with
 * getters and setters.
 */
package ru.synovia.model;

import java.io.Serializable;

public class MenuModel implements Serializable {
	private int imgResId;

	private int textResId;

	public MenuModel(int imgResId, int text) {
		this.imgResId = imgResId;
		this.textResId = text;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	/**
	 * Returns the text resource id, not the text itself.
	 */
	public int getText() {
		return textResId;
	}

	public void setText(int textResId) {
		this.textResId = textResId;
	}

}
