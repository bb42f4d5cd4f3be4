package net.bridario.core.v2.tablet.fragments;

import java.util.ArrayList;

import net.bridario.core.v2.ui.ImageDetailFragmentM1;

/**
 * Una pagina del visor de imagenes (ViewPager) en tablet: la misma que la del movil, la imagen de
 * su posicion en la lista de rutas con zoom por pellizco.
 */
public class ImageDetailTabletFragmentM1 extends ImageDetailFragmentM1 {

	public static ImageDetailTabletFragmentM1 newInstance(int imageNum, ArrayList<String> imagesPaths) {
		return withImage(new ImageDetailTabletFragmentM1(), imageNum, imagesPaths);
	}
}
