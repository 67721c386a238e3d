/*
 * A content source with an id, name, URL, reference text and description. It has only setters, so
 * values go in through this class but are not read back through it.
 */
package com.valdarel.app.model;

import java.net.URL;

public class Source {

	private Integer id;
	private String name;
	private URL url;
	private String reference;
	private String description;

	public Source() {
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
