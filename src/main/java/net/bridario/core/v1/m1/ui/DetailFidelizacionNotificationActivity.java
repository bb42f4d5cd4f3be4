package net.bridario.core.v1.m1.ui;

import net.bridario.tienda5334id2420.R;

/**
 * Detalle de una notificacion de una categoria de fidelizacion, estilo 1: el mismo detalle, pero
 * compartirla en Facebook envia su version para sumar puntos al usuario (ShareNotificationTask).
 */
public class DetailFidelizacionNotificationActivity extends DetailNotificationActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_detail_fidelizacion_notification_m1;
	}

	@Override
	protected String getShareVersionCode() {
		return String.valueOf(notification.getVersionCode());
	}
}
