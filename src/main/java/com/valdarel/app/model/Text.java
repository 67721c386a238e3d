/*
 * A text entry with an id, category id, source id, heading, body, description and date.
 * Text(heading) leaves every other field null, so as a query example it matches by heading alone.
 * Only the heading, body and category id have getters.
 */
package com.valdarel.app.model;

import java.util.Date;

public class Text {

	private Integer id;
	private Integer idCategory;
	private Integer idSource;
	private String heading;
	private String text;
	private String description;
	private Date date;

	public Text() {
	}

	public Text(String heading) {
		this.heading = heading;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdCategory() {
		return idCategory;
	}

	public void setIdCategory(Integer idCategory) {
		this.idCategory = idCategory;
	}

	public void setIdSource(Integer idSource) {
		this.idSource = idSource;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
