/*
 * Small helpers for reading screen orientation and choosing the tablet layout.
 */
package net.bridario.core.v2.tablet.util;

import android.content.Context;

import net.bridario.tienda5334id2420.R;

public class UtilTablet {
	
	public static int getOrientacionPantalla(Context context){
    	return context.getResources().getConfiguration().orientation;
    }
	
	public static int getMainActivityLayoutResId(Context context) {		
		// Ignores context; always returns this one layout.
		return R.layout.main_activity_tablet_1; 
	}
	
}
