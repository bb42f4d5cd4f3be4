package net.bridario.core.v1.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Datos de una notificación de la app. Gson la rellena desde el JSON de sincronización
 * (ContentSyncService.getNotificationsFromJson), así que cada campo lleva el nombre de su clave:
 * <ul>
 * <li>{@code id}: id numérico como texto; el servicio lo renombra a {@code _id} antes de leerlo</li>
 * <li>{@code versionCode}: entero</li>
 * <li>{@code category}: entero, el idCategory de la categoría en la configuración</li>
 * <li>{@code startDate}, {@code endDate}: segundos desde 1970; el servicio los pasa a
 * milisegundos y descarta las que ya han caducado</li>
 * <li>{@code title}, {@code description}</li>
 * <li>{@code dateCalendar}: fecha "yyyy-MM-dd" del calendario</li>
 * <li>{@code images}: lista de URL absolutas; la última queda como portada</li>
 * <li>{@code videos}: lista de URL</li>
 * <li>{@code locations}: lista de objetos con {@code country}, {@code city}, {@code address},
 * {@code alias}, {@code latitude} y {@code longitude} (textos)</li>
 * <li>{@code silentScheduled}: "0" muestra la notificación en la barra de estado; es obligatoria</li>
 * </ul>
 * {@code creationDate}, {@code coverImage} e {@code isNew} los pone la app al leer de la base de
 * datos. El CREATOR devuelve un {@link Notification}.
 */
public class NotificationBase implements Parcelable {

	/**
	 * Formatos en los que se puede pedir una fecha
	 */
	public enum DATE_FORMAT {
		MILISECONDS
	}

	private String _id;
	private int versionCode;
	private int category;
	private long creationDate;
	private long startDate;
	private long endDate;
	private String title;
	private String description;
	private String dateCalendar;
	private String coverImage;
	private List<String> images;
	private List<String> videos;
	private List<NotificationLocation> locations;
	private String silentScheduled;
	private boolean isNew;

	public NotificationBase() {
	}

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

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	/**
	 * Devuelve la fecha de fin en el formato pedido: MILISECONDS da un Long con el valor guardado.
	 */
	public Object getEndDate(DATE_FORMAT format) {
		switch (format) {
			case MILISECONDS:
				return Long.valueOf(endDate);
		}
		return null;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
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

	public String getDateCalendar() {
		return dateCalendar;
	}

	public void setDateCalendar(String dateCalendar) {
		this.dateCalendar = dateCalendar;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public List<String> getURIImages() {
		return images;
	}

	public List<String> getVideos() {
		return videos;
	}

	public List<NotificationLocation> getLocations() {
		return locations;
	}

	public String getSilentScheduled() {
		return silentScheduled;
	}

	public boolean isNew() {
		return isNew;
	}

	public void isNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lee los campos en el mismo orden en que los escribe writeToParcel. Las listas nulas siguen
	 * siendo nulas.
	 */
	protected void readFromParcel(Parcel in) {
		_id = in.readString();
		versionCode = in.readInt();
		category = in.readInt();
		creationDate = in.readLong();
		startDate = in.readLong();
		endDate = in.readLong();
		title = in.readString();
		description = in.readString();
		dateCalendar = in.readString();
		coverImage = in.readString();
		images = in.createStringArrayList();
		videos = in.createStringArrayList();
		locations = in.createTypedArrayList(NotificationLocation.CREATOR);
		silentScheduled = in.readString();
		isNew = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeInt(versionCode);
		dest.writeInt(category);
		dest.writeLong(creationDate);
		dest.writeLong(startDate);
		dest.writeLong(endDate);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(dateCalendar);
		dest.writeString(coverImage);
		dest.writeStringList(images);
		dest.writeStringList(videos);
		dest.writeTypedList(locations);
		dest.writeString(silentScheduled);
		dest.writeByte((byte) (isNew ? 1 : 0));
	}

	/**
	 * Reconstruye la notificación como {@link Notification}, la clase que usan las pantallas.
	 */
	public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
		@Override
		public Notification createFromParcel(Parcel in) {
			Notification notification = new Notification();
			notification.readFromParcel(in);
			return notification;
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};
}
