/*
 * Holds one Quran source entry: its source id, the Arabic text, the Bosnian translator and the two
 * language fields. Only getters and setters are declared, with no validation and no equals or
 * hashCode, so two instances compare equal only when they are the same object.
 */
package com.valdarel.app.model;

public class Quran
{
	private Integer idSource;

	private String arabian;

	private String translatorBosnian;

	private String languageArabian;

	private String languageBosnian;

	public Quran()
	{
	}

	/**
	 * Stores the arguments as given; null values are kept.
	 */
	public Quran(Integer idSource, String arabian, String translatorBosnian, String languageArabian, String languageBosnian)
	{
		this.idSource = idSource;
		this.arabian = arabian;
		this.translatorBosnian = translatorBosnian;
		this.languageArabian = languageArabian;
		this.languageBosnian = languageBosnian;
	}

	public Integer getIdSource()
	{
		return idSource;
	}

	public void setIdSource(Integer idSource)
	{
		this.idSource = idSource;
	}

	public String getArabian()
	{
		return arabian;
	}

	public void setArabian(String arabian)
	{
		this.arabian = arabian;
	}

	public String getTranslatorBosnian()
	{
		return translatorBosnian;
	}

	public void setTranslatorBosnian(String translatorBosnian)
	{
		this.translatorBosnian = translatorBosnian;
	}

	public String getLanguageArabian()
	{
		return languageArabian;
	}

	public void setLanguageArabian(String languageArabian)
	{
		this.languageArabian = languageArabian;
	}

	public String getLanguageBosnian()
	{
		return languageBosnian;
	}

	public void setLanguageBosnian(String languageBosnian)
	{
		this.languageBosnian = languageBosnian;
	}

	/**
	 * Null fields print as the word "null".
	 */
	@Override
	public String toString()
	{
		return "Quran [idSource=" + idSource + ", arabian=" + arabian + ", translatorBosnian=" + translatorBosnian + ", languageArabian=" + languageArabian + ", languageBosnian=" + languageBosnian + "]";
	}

}
