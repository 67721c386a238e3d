/*
 * A hadith category with an id, name and description. The name-only constructor builds a query
 * example whose unset id and description match any value, as HadithTest does with get(new
 * HadithCategory("Znanje")).
 */
package com.valdarel.app.model;

public class HadithCategory {

	private Integer id;
	private String name;
	private String description;

	public HadithCategory() {
	}

	public HadithCategory(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
