/*
 * Holds one ayah, placed by surahNumber together with its own number, with its Arabic text,
 * Bosnian translation and description. Only accessors are declared, with no validation or equality
 * methods.
 */
package com.valdarel.app.model;

public class QuranAyah {
	
	private Integer surahNumber;
	private Integer number;
	private String arabian;
	private String bosnianTranslation;
	private String description;
	
	public QuranAyah(){
		
	}
	
	/**
	 * Sets only the surah; number and the text fields stay null until their setters are called.
	 */
	public QuranAyah(Integer surahNumber){
		this.surahNumber = surahNumber;
	}

	/**
	 * Arguments are stored unchecked in the order given.
	 */
	public QuranAyah(Integer surahNumber, Integer number, String arabian, String bosnianTranslation, String description) {
		this.surahNumber = surahNumber;
		this.number = number;
		this.arabian = arabian;
		this.bosnianTranslation = bosnianTranslation;
		this.description = description;
	}

	public Integer getSurahNumber() {
		return surahNumber;
	}
	public void setSurahNumber(Integer surahNumber) {
		this.surahNumber = surahNumber;
	}
	public Integer getNumber() {
		return number;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	public String getArabian() {
		return arabian;
	}
	public void setArabian(String arabian) {
		this.arabian = arabian;
	}
	public String getBosnianTranslation() {
		return bosnianTranslation;
	}
	public void setBosnianTranslation(String bosnianTranslation) {
		this.bosnianTranslation = bosnianTranslation;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Null fields print as the word "null".
	 */
	@Override
	public String toString() {
		return "QuranAyah [surahNumber=" + surahNumber + ", number=" + number + ", arabian=" + arabian + ", bosnianTranslation=" + bosnianTranslation + ", description=" + description + "]";
	}

}
