/*
 * Mutable bean for one group with no logic of its own; each field stays null until set, and only
 * id, title and colour can be read back.
 */
package net.bridario.core.v2.model;

/**
 * Holds one group of map points: id, title, description, hexadecimal colour and advertiser.
 */
public class Grupo {

	private String mId;
	private String mTitle;
	private String mDescription;
	/**
	 * Kept exactly as given; nothing here checks or parses the colour text.
	 */
	private String mColor;
	private String mIdAdvertiser;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getmColor() {
		return mColor;
	}

	public void setmColor(String mColor) {
		this.mColor = mColor;
	}

	public void setmIdAdvertiser(String mIdAdvertiser) {
		this.mIdAdvertiser = mIdAdvertiser;
	}

}
