/*
 * A favourite text with a date; Db4oHelper queries match it by its text.
 */
package com.valdarel.app.model;

import java.util.Date;

public class Favorite {

	private String text;
	private Date date;

	public Favorite() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
