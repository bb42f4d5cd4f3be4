package net.bridario.core.v2.ui.shop;

import net.bridario.core.v2.tablet.shop.WebShopTabletFragment;

/**
 * A shop policy (privacy, shipping or sales) in the phone shop's menu; arguments "link" and
 * "titulo". It is the same fragment as on the tablet (layout web_fragment): the text is the one
 * PrincipalActivityShop stores from the shop's config.
 */
public class WebFragment extends WebShopTabletFragment {
}
