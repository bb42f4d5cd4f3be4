package net.bridario.core.v2.ui.shop;

import net.bridario.core.v2.tablet.shop.ChangeStockProductsDialogTablet;

/**
 * Notice that the stock of a product in the cart has changed (extras "Nombre", "Stock" and
 * "Imagen"), from CarritoFragment. It is the same dialog as on the tablet (layout
 * dialog_change_stock).
 */
public class ChangeStockProductsDialog extends ChangeStockProductsDialogTablet {
}
