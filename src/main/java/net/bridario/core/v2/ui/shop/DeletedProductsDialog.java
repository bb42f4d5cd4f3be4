package net.bridario.core.v2.ui.shop;

import net.bridario.core.v2.tablet.shop.DeletedProductsDialogTablet;

/**
 * Notice that the shop has deleted products that were in the cart, from PrincipalActivityShop. It
 * is the same dialog as on the tablet (layout dialog_deleted).
 */
public class DeletedProductsDialog extends DeletedProductsDialogTablet {
}
