package net.bridario.core.v1.m4.ui;

import net.bridario.tienda5334id2420.R;

/**
 * Detalle de una notificacion de fidelizacion, estilo 4 de
 * Configuration.tipoDetalleNotificaciones: el del estilo 1 con su layout
 * (activity_detail_fidelizacion_notification_m4).
 */
public class DetailFidelizacionNotificationActivity extends net.bridario.core.v1.m1.ui.DetailFidelizacionNotificationActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_detail_fidelizacion_notification_m4;
	}
}
