/*
 * Carries a feedback message: category id, sender name, mail, text and an urgency value. It also
 * holds a client timestamp and two flags that have only getters. toString lists every field.
 */
package com.valdarel.app.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Feedback {

	private Integer idCategory;
	private String userName;
	private String mail;
	private String text;
	private Float urgent;
	// Sent with every feedback but set by no screen, so they start with values of their own.
	private String client_date_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	/**
	 * No setter here changes like or approved, so both stay false.
	 */
	private Boolean like = false;
	private Boolean approved = false;

	public Feedback() {
	}

	public Integer getIdCategory() {
		return idCategory;
	}

	public void setIdCategory(Integer idCategory) {
		this.idCategory = idCategory;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Float getUrgent() {
		return urgent;
	}

	public void setUrgent(Float urgent) {
		this.urgent = urgent;
	}

	public String getClient_date_time() {
		return client_date_time;
	}

	public Boolean getLike() {
		return like;
	}

	public Boolean getApproved() {
		return approved;
	}

	@Override
	public String toString() {
		return "Feedback [idCategory=" + idCategory + ", userName=" + userName + ", mail=" + mail + ", text=" + text + ", urgent=" + urgent + ", client_date_time=" + client_date_time + ", like=" + like + ", approved=" + approved + "]";
	}
}
