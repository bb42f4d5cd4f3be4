package net.bridario.core.v2.model;

/**
 * Holds one user of the loyalty programme: id, name, surname, e-mail, phone and points (as a
 * string).
 */
public class Usuario {

	private String mIdUser;
	private String mName;
	private String mSurname;
	private String mEmail;
	private String mPhone;
	private String mPoints;

	public void setmIdUser(String mIdUser) {
		this.mIdUser = mIdUser;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public void setmSurname(String mSurname) {
		this.mSurname = mSurname;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getmPoints() {
		return mPoints;
	}

	public void setmPoints(String mPoints) {
		this.mPoints = mPoints;
	}

}
