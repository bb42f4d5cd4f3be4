package net.bridario.core.v2.tablet.fragments;

import android.content.Intent;

import net.bridario.tienda5334id2420.R;

/**
 * Detalle de una notificacion de fidelizacion en tablet: el mismo detalle, pero compartirla en
 * Facebook envia su version para sumar puntos al usuario.
 */
public class DetailFidelizacionNotificationTabletFragment extends DetailNotificationActivityTabletFragment {

	/** Detalle de fidelizacion en pantalla, para terminar de compartir en Facebook. */
	private static DetailFidelizacionNotificationTabletFragment sCurrent;

	public DetailFidelizacionNotificationTabletFragment() {
	}

	/**
	 * Termina de compartir en Facebook tras el inicio de sesion. Sin detalle de fidelizacion en
	 * pantalla lanza IllegalStateException: MainActivityTablet.onActivityResult pasa entonces el
	 * resultado al detalle normal.
	 */
	public static void postWithFacebook(int requestCode, int resultCode, Intent data) {
		if (sCurrent == null) {
			throw new IllegalStateException("No hay un detalle de fidelizacion en pantalla");
		}
		sCurrent.onFacebookResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_detail_fidelizacion_notification_m1_tablet;
	}

	@Override
	protected String getShareVersionCode() {
		return String.valueOf(notification.getVersionCode());
	}

	@Override
	protected void setAsCurrent(boolean current) {
		if (current) {
			sCurrent = this;
		} else if (sCurrent == this) {
			sCurrent = null;
		}
	}
}
