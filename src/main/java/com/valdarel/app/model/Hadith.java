/*
 * Hadith record built by ServiceHadith.populateHadith from the server's JSON, one object per array
 * element, through the no-argument constructor and the setters. The fields have no access
 * modifier, so classes in this package can read and write them without the accessors.
 */
package com.valdarel.app.model;

public class Hadith
{
	Integer id, idCategory, idSource;

	String text, textArabian, grade, transliteration, description;

	public Hadith()
	{

	}

	/**
	 * Sets only the id; every other field stays null.
	 */
	public Hadith(Integer id)
	{
		this.id = id;
	}

	/**
	 * Arguments are assigned in the order given, with no checks, so null is kept as null.
	 */
	public Hadith(Integer id, Integer idCategory, Integer idSource, String text, String textArabian, String grade, String transliteration, String description)
	{
		this.id = id;
		this.idCategory = idCategory;
		this.idSource = idSource;
		this.text = text;
		this.textArabian = textArabian;
		this.grade = grade;
		this.transliteration = transliteration;
		this.description = description;
	}

	// Getters and Setters
	//
	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getIdCategory()
	{
		return idCategory;
	}

	public void setIdCategory(Integer idCategory)
	{
		this.idCategory = idCategory;
	}

	/**
	 * Null when the server sent no id_source, because ServiceHadith sets this value only when one
	 * is present.
	 */
	public Integer getIdSource()
	{
		return idSource;
	}

	public void setIdSource(Integer idSource)
	{
		this.idSource = idSource;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getTextArabian()
	{
		return textArabian;
	}

	public void setTextArabian(String textArabian)
	{
		this.textArabian = textArabian;
	}

	public String getGrade()
	{
		return grade;
	}

	public void setGrade(String grade)
	{
		this.grade = grade;
	}

	public String getTransliteration()
	{
		return transliteration;
	}

	public void setTransliteration(String transliteration)
	{
		this.transliteration = transliteration;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Null fields print as the word "null".
	 */
	@Override
	public String toString()
	{
		return "Hadith [id=" + id + ", idCategory=" + idCategory + ", idSource=" + idSource + ", text=" + text + ", textArabian=" + textArabian + ", grade=" + grade + ", transliteration=" + transliteration + ", description=" + description + "]";
	}

}
