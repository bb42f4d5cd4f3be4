package net.bridario.core.v2.ui;

import net.bridario.core.v2.tablet.UpdateDialogTablet;

/**
 * Aviso de nueva version de la aplicacion en el movil (push de actualizacion, GcmIntentService).
 * Es el mismo dialogo que en tablet (layout update_dialog): "Aceptar" abre la ficha de la tienda
 * guardada en la preferencia "market".
 */
public class UpdateDialog extends UpdateDialogTablet {
}
