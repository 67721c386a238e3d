/*
 * A commentary entry tied to a surah number and a source id, with text and a description.
 * Tefsir(surahNumber) leaves the other fields null, so as a query example it matches every entry
 * of that surah.
 */
package com.valdarel.app.model;

public class Tefsir {

	private Integer surahNumber;
	private Integer idSource;
	private String text;
	private String description;

	public Tefsir() {
	}

	public Tefsir(Integer surahNumber) {
		this.surahNumber = surahNumber;
	}

	public void setSurahNumber(Integer surahNumber) {
		this.surahNumber = surahNumber;
	}

	public void setIdSource(Integer idSource) {
		this.idSource = idSource;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
