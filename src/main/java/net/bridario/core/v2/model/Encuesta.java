/*
 * Mutable bean for one survey with no logic of its own: each field stays null until its setter is
 * called, and each getter returns the stored value as is.
 */
package net.bridario.core.v2.model;

import java.util.ArrayList;

/**
 * Encuesta: id, título, descripción, inicio y fin (textos) y sus preguntas.
 */
public class Encuesta {

	private String mIdSurvey;
	private String mTitle;
	private String mDescription;
	private String mStart;
	private String mEnd;
	private ArrayList<Pregunta> mQuestions;

	public String getmIdSurvey() {
		return mIdSurvey;
	}

	public void setmIdSurvey(String mIdSurvey) {
		this.mIdSurvey = mIdSurvey;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getmStart() {
		return mStart;
	}

	public void setmStart(String mStart) {
		this.mStart = mStart;
	}

	public String getmEnd() {
		return mEnd;
	}

	public void setmEnd(String mEnd) {
		this.mEnd = mEnd;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes to that list are seen through this
	 * survey.
	 */
	public void setmQuestions(ArrayList<Pregunta> mQuestions) {
		this.mQuestions = mQuestions;
	}

}
