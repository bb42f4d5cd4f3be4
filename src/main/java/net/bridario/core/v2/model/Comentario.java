package net.bridario.core.v2.model;

/**
 * Comentario de un usuario sobre una notificación: id, nick, fecha (milisegundos en texto) y
 * texto.
 */
public class Comentario {

	private String mId;
	private String mNick;
	private String mDate;
	private String mComment;

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmNick() {
		return mNick;
	}

	public void setmNick(String mNick) {
		this.mNick = mNick;
	}

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public String getmComment() {
		return mComment;
	}

	public void setmComment(String mComment) {
		this.mComment = mComment;
	}

}
