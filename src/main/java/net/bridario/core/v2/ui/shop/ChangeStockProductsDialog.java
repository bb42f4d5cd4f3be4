package net.bridario.core.v2.ui.shop;

import net.bridario.core.v2.tablet.shop.ChangeStockProductsDialogTablet;

/**
 * Aviso de que las existencias de un producto del carrito han cambiado (extras "Nombre", "Stock"
 * e "Imagen"), desde CarritoFragment. Es el mismo dialogo que en tablet (layout
 * dialog_change_stock).
 */
public class ChangeStockProductsDialog extends ChangeStockProductsDialogTablet {
}
