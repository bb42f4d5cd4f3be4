package net.bridario.core.v1.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * Esta clase almacena un lugar asociado a una notificación. Todos los valores, incluidas las
 * coordenadas, se guardan como texto.
 * </p>
 */
public class NotificationLocation implements Parcelable {

	private String country;
	private String city;
	private String address;
	private String alias;
	private String latitude;
	private String longitude;

	/*--------------
	  * CONSTRUCTORS
	  ---------------*/
	public NotificationLocation() {
	}

	private NotificationLocation(Parcel in) {
		readFromParcel(in);
	}

	/*--------------
	 * GETTERS
	---------------*/
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Joins as "lat,lon", e.g. "40.4,-3.7". A null field prints as "null".
	 */
	public String getStringLatLon() {
		return String.valueOf(latitude) + "," + String.valueOf(longitude);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Recupera los datos del parcel en el orden en que los escribe writeToParcel
	 *
	 * @param in el Parcel del que leer los datos
	 */
	private void readFromParcel(Parcel in) {
		country = in.readString();
		city = in.readString();
		address = in.readString();
		alias = in.readString();
		latitude = in.readString();
		longitude = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(country);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeString(alias);
		dest.writeString(latitude);
		dest.writeString(longitude);
	}

	public static final Creator<NotificationLocation> CREATOR = new Creator<NotificationLocation>() {
		public NotificationLocation createFromParcel(Parcel in) {
			return new NotificationLocation(in);
		}

		public NotificationLocation[] newArray(int size) {
			return new NotificationLocation[size];
		}
	};
}
