package net.bridario.core.v2.ui.shop;

import net.bridario.core.v2.tablet.shop.DeletedProductsDialogTablet;

/**
 * Aviso de que la tienda ha borrado productos que estaban en el carrito, desde
 * PrincipalActivityShop. Es el mismo dialogo que en tablet (layout dialog_deleted).
 */
public class DeletedProductsDialog extends DeletedProductsDialogTablet {
}
