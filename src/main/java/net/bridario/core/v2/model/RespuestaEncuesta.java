/*
 * Plain bean pairing a question id with its answer text, both strings with no validation or
 * defaults.
 */
package net.bridario.core.v2.model;

public class RespuestaEncuesta {

	private String mIdQuestion;
	private String mAnswer;
	
	public String getmIdQuestion() {
		return mIdQuestion;
	}
	public void setmIdQuestion(String mIdQuestion) {
		this.mIdQuestion = mIdQuestion;
	}
	public String getmAnswer() {
		return mAnswer;
	}
	public void setmAnswer(String mAnswer) {
		this.mAnswer = mAnswer;
	}
	
}
