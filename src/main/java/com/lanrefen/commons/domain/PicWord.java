package com.lanrefen.commons.domain;

import java.awt.Color;
import java.awt.Font;

/**
 * Words that ImageUtils draws on a picture: the text, where its baseline starts, its font and
 * colour.
 */
public class PicWord {

	private String content;

	private int x;

	private int y;

	private Font font;

	private Color wordColor;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getWordColor() {
		return wordColor;
	}

	public void setWordColor(Color wordColor) {
		this.wordColor = wordColor;
	}

}
