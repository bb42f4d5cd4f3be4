/*
 * Loads fonts from the app's assets "fonts/" folder and caches each Typeface by file name in a
 * static map that is created on first use, so a font file is read once per process. The
 * setTypeFace overloads turn a file name or Font value into a Typeface and apply it to a view.
 * When recursive is set, they walk a ViewGroup's children. When fontsInTags is set, a view tag
 * ending in ".ttf" replaces the font for that view and for everything below it. Views tagged
 * "keep-font" keep their current font.
 */
package net.bridario.core.v2.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom tool to assign Fonts from the assets/fonts folder
 *
 */

public class FontUtils extends Activity {
	/**
	 * Maps a font file name to its loaded Typeface. Read it only through getLoadedTypefaces,
	 * because it stays null until that first call.
	 */
	private static Map<String, Typeface> loadedTypefaces;
	/**
	 * Tags are lowercased before this suffix check, so "Logo.TTF" counts as a font tag, while a
	 * tag ending in ".otf" does not.
	 */
	public static final String VALID_FONT_TAG_SUFIX_TTF = ".ttf";
	private static final String FONTS_FOLDER_IN_ASSETS = "fonts/";
	private static final String KEEP_FONT_TAG = "keep-font";
	
	//Add more fonts here
	public static enum Font {
		ARIAL_ROUNDED_BOLD {
			public String toString() {
				return "Arial-Rounded-MT-Bold.ttf";
			}
		},
        CENTURY_GOTHIC_BOLD {
            public String toString() {
                return "Century-Gothic-Bold.ttf";
            }
        },
        CENTURY_GOTHIC_REGULAR {
            public String toString() {
                return "Century-Gothic-Regular.ttf";
            }
        },
        ROBOTO_LIGHT {
            public String toString() {
                return "Roboto-Light.ttf";
            }
        },
        ROBOTO_REGULAR {
            public String toString() {
                return "Roboto-Regular.ttf";
            }
        },
        ROBOTO_MEDIUM {
            public String toString() {
                return "Roboto-Medium.ttf";
            }
        },
        ODIN_REGULAR {
            public String toString() {
                return "Odin-Regular.otf";
            }
        },
		ANOMOLY_REGULAR {
			public String toString() {
				return "Anomoly.ttf";
			}
		}
	}
	
	private static Map<String, Typeface> getLoadedTypefaces() {
		if (loadedTypefaces == null)
			loadedTypefaces = new HashMap<String, Typeface>();
		return loadedTypefaces;
	}

	/**
	 * Get typeface. The fontName refers to a file in the assets!
	 */
	public static Typeface getTypeface(Context context, String fontName) {
		// A cached entry is returned directly. On a miss, "fonts/" + fontName is loaded and
		// stored. If anything throws, the error is logged and Typeface.DEFAULT is returned without
		// being cached, so a failing name is retried on every call.
		Typeface typeFace = null;
		try {
			typeFace = getLoadedTypefaces().get(fontName);
			if (typeFace == null) {
				typeFace = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER_IN_ASSETS
						+ fontName);
				getLoadedTypefaces().put(fontName, typeFace);
			}
		} catch (Exception ex) {
			Log.e("FONT_UTILS", "Error al cargar fuente: " + fontName, ex);
			typeFace = Typeface.DEFAULT;
		}
		return typeFace;
	}

	/**
	 * See getTypeface(Context, String)
	 */
	public static Typeface getTypeface(Context context, Font fontEnumerateValue) {
		return getTypeface(context, fontEnumerateValue.toString());
	}
	
	public static boolean setTypeFace(Context context, View view, Typeface typeface, boolean recursive, boolean fontsInTags) {
		Typeface typefaceToSet = typeface;
		Object tagAux = view.getTag();
		
		// For example, a tag "Roboto-Light.ttf" makes this view, and any children visited from it,
		// use that font instead of the typeface argument.
		if (fontsInTags && tagAux != null) {
			String tagStr = tagAux.toString();
			
			if (tagStr.toLowerCase().endsWith(VALID_FONT_TAG_SUFIX_TTF)) {
				typefaceToSet = getTypeface(context, tagStr);
			}
		}
		
		// The group itself gets no font. Each child receives typefaceToSet, which may already be
		// the tag override, and the children's return values are ignored. This branch returns true
		// even when the group has no children.
		if (recursive && view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View viewChild = viewGroup.getChildAt(i);

				setTypeFace(context, viewChild, typefaceToSet, recursive, fontsInTags);
			}

			return true;
		} else {
			boolean setted = true;
		
			// equals is checked against the tag object, so only a String tag exactly equal to
			// "keep-font" skips the font. Such views, and views that are not text views, make the
			// method return false.
			if (view instanceof TextView && !KEEP_FONT_TAG.equals(tagAux)) {
				TextView textView = (TextView) view;
				textView.setTypeface(typefaceToSet);
			} else
				if (view instanceof Button && !KEEP_FONT_TAG.equals(tagAux)) {
				Button button = (Button) view;
				button.setTypeface(typefaceToSet);			
			} else
				setted = false;
			
			return setted;
		}
	}

	/**
	 * Resolves the name through the cache first, so a name that fails to load applies
	 * Typeface.DEFAULT.
	 */
	public static boolean setTypeFace(Context context, View view,
			String fontName, boolean recursive, boolean fontsInTags) {
		Typeface t = getTypeface(context, fontName);
		return setTypeFace(context, view, t, recursive, fontsInTags);
	}

	public static boolean setTypeFace(Context context, View view,
			Font fontEnumerateValue, boolean recursive, boolean fontsInTags) {
		Typeface t = getTypeface(context, fontEnumerateValue);
		return setTypeFace(context, view, t, recursive, fontsInTags);
	}
}
