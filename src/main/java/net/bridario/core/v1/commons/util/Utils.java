package net.bridario.core.v1.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class consists exclusively of static helper methods: connectivity, device id,
 * dates, images, mails and small view effects.
 */
public final class Utils {

	private static final Locale LOCALE_ES = new Locale("es", "ES");

	private Utils() {
	}

	/** La app ha caducado cuando la fecha de caducidad guardada (segundos) ya ha pasado. */
	public static boolean isAppExpired(Context context) {
		String expDate = PreferenceManager.getDefaultSharedPreferences(context).getString(Consts.ADV_EXPIRATION_DATE, "0");
		try {
			return Long.parseLong(expDate.trim()) * 1000L < System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public static int convertFromDipToPixels(Context context, int dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}

	/** Antes de Froyo, reutilizar conexiones HTTP podia corromper las respuestas. */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	public static boolean isExternalStorageAvailable(boolean needWrite) {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| (!needWrite && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	/** Fecha y hora de un comentario, p. ej. 17/12/2026 10:30. */
	public static String formatTimeString2(long millis) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", LOCALE_ES).format(new Date(millis));
	}

	/** Fecha corta, p. ej. 17/12/2026. */
	public static String formatTimeString3(long millis) {
		return new SimpleDateFormat("dd/MM/yyyy", LOCALE_ES).format(new Date(millis));
	}

	/** Fecha del servidor (yyyy-MM-dd HH:mm:ss) como fecha corta; si no se entiende, tal cual. */
	public static String formatTimeString4(String serverDate) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(serverDate);
			return formatTimeString3(date.getTime());
		} catch (ParseException e) {
			return serverDate;
		}
	}

	/** Fecha larga, p. ej. 17 de diciembre de 2026. */
	public static String formatTimeString5(long millis) {
		return new SimpleDateFormat("d 'de' MMMM 'de' yyyy", LOCALE_ES).format(new Date(millis));
	}

	public static void hideAndAnimateView(Context context, final View view) {
		Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		view.startAnimation(fadeOut);
		view.setVisibility(View.GONE);
	}

	public static boolean networkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void requestSendMail(Context context, String email, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (body != null) {
			intent.putExtra(Intent.EXTRA_TEXT, body);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Identificador del dispositivo. */
	public static String getUDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** La URI que se muestra como miniatura: la que da quien llama (la de un regalo ya lleva "_thumb"). */
	public static String getUriForImageThumb(String imageUri) {
		return imageUri;
	}

	public static void vibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
	}
}
