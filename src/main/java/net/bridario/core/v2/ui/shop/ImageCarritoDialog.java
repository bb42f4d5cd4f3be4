package net.bridario.core.v2.ui.shop;

import net.bridario.core.v2.tablet.shop.ImageCarritoDialogTablet;

/**
 * A product's image at full size (extra "UrlImagen"), from the cart and the product detail. It is
 * the same dialog as on the tablet (layout dialog_image_cart): a tap closes it.
 */
public class ImageCarritoDialog extends ImageCarritoDialogTablet {
}
