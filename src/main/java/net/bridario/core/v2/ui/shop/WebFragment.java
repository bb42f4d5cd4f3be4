package net.bridario.core.v2.ui.shop;

import net.bridario.core.v2.tablet.shop.WebShopTabletFragment;

/**
 * Politica de la tienda (privacidad, envio o ventas) en el menu de la tienda del movil;
 * argumentos "link" y "titulo". Es el mismo fragmento que en tablet (layout web_fragment): el
 * texto es el que PrincipalActivityShop guarda de la configuracion de la tienda.
 */
public class WebFragment extends WebShopTabletFragment {
}
