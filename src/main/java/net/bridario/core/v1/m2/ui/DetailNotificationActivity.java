package net.bridario.core.v1.m2.ui;

import net.bridario.tienda5334id2420.R;

/**
 * Detalle de una notificacion, estilo 2 de Configuration.tipoDetalleNotificaciones: el detalle
 * del estilo 1 con su layout (activity_detail_notification_m2).
 */
public class DetailNotificationActivity extends net.bridario.core.v1.m1.ui.DetailNotificationActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_detail_notification_m2;
	}
}
