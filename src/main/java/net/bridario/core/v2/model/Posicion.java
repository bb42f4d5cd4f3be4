/*
 * Mutable bean for one map point with no logic of its own: each setter stores its argument as is,
 * each getter returns it, and every field stays null until set.
 */
package net.bridario.core.v2.model;

/**
 * Holds one point of interest of the map. Every value, including the coordinates, is kept as a
 * string.
 */
public class Posicion {

	private String mId;
	private String mTitle;
	private String mDescription;
	/**
	 * Holds the group as a plain string, not a Grupo object; no lookup or check happens here.
	 */
	private String mGroup;
	private String mColor;
	private String mImage;
	/**
	 * Latitude and longitude are not parsed here, so a caller that needs numbers must convert the
	 * text and deal with null or badly formed values.
	 */
	private String mLatitude;
	private String mLongitud;
	private String mPhone;
	private String mEmail;
	private String mWeb;

	public void setmId(String mId) {
		this.mId = mId;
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

	public void setmGroup(String mGroup) {
		this.mGroup = mGroup;
	}

	public String getmColor() {
		return mColor;
	}

	public void setmColor(String mColor) {
		this.mColor = mColor;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}

	public String getmLatitude() {
		return mLatitude;
	}

	public void setmLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}

	public String getmLongitud() {
		return mLongitud;
	}

	public void setmLongitud(String mLongitud) {
		this.mLongitud = mLongitud;
	}

	public String getmPhone() {
		return mPhone;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getmEmail() {
		return mEmail;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getmWeb() {
		return mWeb;
	}

	public void setmWeb(String mWeb) {
		this.mWeb = mWeb;
	}

}
