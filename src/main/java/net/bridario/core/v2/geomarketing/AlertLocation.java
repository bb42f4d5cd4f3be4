package net.bridario.core.v2.geomarketing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * Esta clase almacena información asociada a una notificación geolocalizada.
 * </p>
 */
public class AlertLocation implements Parcelable {

    /**
     * Coordinates are kept as strings and passed to the provider as given.
     */
    private String lat;
    private String lon;


    /*--------------
      * CONSTRUCTORS
      ---------------*/
    public AlertLocation() {
    }

    private AlertLocation(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Country, city, address and alias are accepted but not stored; only lat and lon are kept.
     */
    public AlertLocation(String country, String city, String address, String lat, String lon,
                         String alias) {
        this.lat = lat;
        this.lon = lon;
    }

    /*--------------
     * GETTERS
	---------------*/
    public String getLatitude() {
        return lat;
    }

    public void setLatitude(String latitude) {
        this.lat = latitude;
    }

    public String getLongitude() {
        return lon;
    }

    public void setLongitude(String longitude) {
        this.lon = longitude;
    }

    /**
     * Joins as "lat,lon", e.g. "40.4,-3.7". A null field prints as "null".
     */
    public String getStringLatLon() {
        return String.valueOf(lat) + "," + String.valueOf(lon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Recupera los datos del parcel y los asocia a la informacion del AlertLocation
     *
     * @param in el Parcel del que leer los datos
     */
    private void readFromParcel(Parcel in) {
        // Reads must follow the order of writeToParcel: lat, then lon.
        lat = in.readString();
        lon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(lat);
        dest.writeString(lon);
    }

    /**
     * Cuando se crea un Parcelable se necesita asociar un objeto Creator que
     * este objeto Creator sea de parcelable
     */
    public static final Creator<AlertLocation> CREATOR = new Creator<AlertLocation>() {
        public AlertLocation createFromParcel(Parcel in) {
            return new AlertLocation(in);
        }

        public AlertLocation[] newArray(int size) {
            return new AlertLocation[size];
        }
    };

    @Override
    public String toString() {
        return "LocationInfo [lat=" + lat + ", lon=" + lon + "]";
    }
}
