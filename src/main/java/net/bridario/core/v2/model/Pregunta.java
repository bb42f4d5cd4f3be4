/*
 * Plain bean with string getters and setters for a question's id, poll type, text, max select and
 * NSNC values, plus a list of option strings. No field is validated or given a default.
 */
package net.bridario.core.v2.model;

import java.util.ArrayList;

public class Pregunta {
	
	private String mIdQuestion;
	private String mIdPollType;
	private String mQuestion;
	private String mMaxSelect;
	private String mNSNC;
	private ArrayList<String> mOptions;

	public String getmIdQuestion() {
		return mIdQuestion;
	}

	public void setmIdQuestion(String mIdQuestion) {
		this.mIdQuestion = mIdQuestion;
	}

	public String getmIdPollType() {
		return mIdPollType;
	}

	public void setmIdPollType(String mIdPollType) {
		this.mIdPollType = mIdPollType;
	}

	public String getmQuestion() {
		return mQuestion;
	}

	public void setmQuestion(String mQuestion) {
		this.mQuestion = mQuestion;
	}

	public String getmMaxSelect() {
		return mMaxSelect;
	}

	public void setmMaxSelect(String mMaxSelect) {
		this.mMaxSelect = mMaxSelect;
	}

	public String getmNSNC() {
		return mNSNC;
	}

	public void setmNSNC(String mNSNC) {
		this.mNSNC = mNSNC;
	}

	/**
	 * Returns the held list itself, so changes made by the caller show here; it stays null until
	 * setmOptions is called.
	 */
	public ArrayList<String> getmOptions() {
		return mOptions;
	}

	public void setmOptions(ArrayList<String> mOptions) {
		this.mOptions = mOptions;
	}

}
