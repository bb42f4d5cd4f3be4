/*
 * Holds a notification category as a name with an optional image number and surname; no setters
 * exist, so values are fixed at construction and unset fields stay null or 0.
 */
package net.bridario.core.v1.commons.model;

/**
 * Representa a una categoría de notificaciones
 * 
 *
 */
public class Category {
	private String mName;
	private String mSurname;
	private int mImage;
	private int mCount;

	public Category(String name) {
		mName = name;
	}
	
	/**
	 * Leaves the surname null, so getSurname returns null for categories built this way.
	 */
	public Category(String name, int img) {
		mName = name;
		mImage = img;
	}

	public Category(String name, int img, String surname) {
		mName = name;
		mImage = img;
		mSurname = surname;
	}

	public String getName() {
		return mName;
	}
	
	public String getSurname() {
		return mSurname;
	}
	
	public int getImage() {
		return mImage;
	}
}
