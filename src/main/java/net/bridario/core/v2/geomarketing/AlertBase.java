/*
 * Keeps one alert's fields and converts them to and from a Parcel. writeToParcel and
 * readFromParcel must keep the same field order and matching types, because a Parcel holds values
 * without names, so a new field goes in at the same place in both. Unpacking runs through CREATOR,
 * which creates an Alert and lets readFromParcel fill it.
 */
package net.bridario.core.v2.geomarketing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * <p>
 * Datos de una alerta de geomarketing: id, versión, título, descripción, radio, fecha de
 * inserción, estado de leída, imágenes, vídeos y ubicaciones. El CREATOR devuelve un
 * {@link Alert}.
 * </p>
 */
public class AlertBase implements Parcelable {

    private String _id;
    private int versionCode;
    private String title;
    private String description;
    private String range;
    private String date_insert_bd;
    private boolean isNew;
    private List<String> images;
    private List<String> videos;
    /**
     * Parcelled as a typed list, so AlertLocation must be Parcelable with its own CREATOR.
     */
    private List<AlertLocation> locations;

    /*--------------
     * GETTERS
	---------------*/
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getDate_insert_bd() {
        return date_insert_bd;
    }

    public void setDate_insert_bd(String date_insert_bd) {
        this.date_insert_bd = date_insert_bd;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Setter that shares the getter's name; only the boolean argument tells the two apart.
     */
    public void isNew(boolean isNew) {
        this.isNew = isNew;
    }

    public List<String> getURIImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * Within this class, only readFromParcel fills videos.
     */
    public List<String> getVideos() {
        return videos;
    }

    public List<AlertLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<AlertLocation> locations) {
        this.locations = locations;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    /**
     * Lee los campos en el orden de writeToParcel. Las listas nulas siguen siendo nulas.
     */
    protected void readFromParcel(Parcel in) {
        _id = in.readString();
        versionCode = in.readInt();
        title = in.readString();
        description = in.readString();
        range = in.readString();
        date_insert_bd = in.readString();
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        isNew = in.readByte() != 0;
        images = in.createStringArrayList();
        videos = in.createStringArrayList();
        // Must mirror writeTypedList in writeToParcel; reading the lists in any other order would
        // hand each field the wrong data.
        locations = in.createTypedArrayList(AlertLocation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(_id);
        dest.writeInt(versionCode);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(range);
        dest.writeString(date_insert_bd);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeStringList(images);
        dest.writeStringList(videos);
        dest.writeTypedList(locations);
    }

    /**
     * Reconstruye la alerta como {@link Alert}, la clase que usan las pantallas.
     */
    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        public Alert createFromParcel(Parcel in) {
            // Needs Alert's no-argument constructor, since all fields come from readFromParcel.
            Alert alert = new Alert();
            alert.readFromParcel(in);
            return alert;
        }

        // Used when the platform unpacks an array of alerts.
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };
}
