package net.bridario.core.v1.commons.util;

import android.content.SharedPreferences.Editor;

/**
 * Guarda los cambios de un editor de preferencias en segundo plano.
 */
public final class SharedPreferencesCompat {

	private SharedPreferencesCompat() {
	}

	public static void apply(Editor editor) {
		editor.apply();
	}
}
