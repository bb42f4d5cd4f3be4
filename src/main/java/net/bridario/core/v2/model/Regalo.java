/*
 * Mutable bean for one gift with no logic of its own; every field stays null until set, and the
 * advertiser id can be set but not read back here.
 */
package net.bridario.core.v2.model;

/**
 * Holds one gift of the loyalty programme: id, name, description, points and stock (as strings),
 * image and advertiser.
 */
public class Regalo {

	private String mId;
	private String mName;
	private String mDescription;
	/**
	 * Points and stock are strings, so any comparison or arithmetic needs a conversion by the
	 * caller, which must cope with null or non-numeric text.
	 */
	private String mPoints;
	private String mStock;
	private String mImage;
	private String mIdAdvertiser;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getmPoints() {
		return mPoints;
	}

	public void setmPoints(String mPoints) {
		this.mPoints = mPoints;
	}

	public String getmStock() {
		return mStock;
	}

	public void setmStock(String mStock) {
		this.mStock = mStock;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}

	public void setmIdAdvertiser(String mIdAdvertiser) {
		this.mIdAdvertiser = mIdAdvertiser;
	}

}
