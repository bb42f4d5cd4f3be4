package net.bridario.core.v2.ui.shop;

import net.bridario.core.v2.tablet.shop.ImageCarritoDialogTablet;

/**
 * Imagen de un producto a tamaño completo (extra "UrlImagen"), desde el carrito y el detalle del
 * producto. Es el mismo dialogo que en tablet (layout dialog_image_cart): se cierra al pulsar.
 */
public class ImageCarritoDialog extends ImageCarritoDialogTablet {
}
