package net.bridario.core.v2.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.bridario.tienda5334id2420.R;

@SuppressLint("SimpleDateFormat")
public class TransformDate {
	/**
	 * Turns thenDate (epoch milliseconds) into a short label for the time elapsed since then.
	 * Under one minute, or any future date, gives hace_un_momento. After that come minutes, then
	 * hours, then days. 30 days or more gives month_ago.
	 */
	public static String getDateDifference(long thenDate, Context mContext) {
		//Creamos un objeto de calendario para almacenar la fecha actual
		Calendar now = Calendar.getInstance();
		//y otro con la fecha que queremos convertir
		Calendar then = Calendar.getInstance();
		//Almacenamos la fecha actual en el calendario
		now.setTime(new Date());

		//Transformamos la fecha que recibimos en milisegundos a tipo Date
		Date convertedDate = new Date(thenDate);
		//Y la almacenamos en el calendario
		then.setTime(convertedDate);

		//Fecha actual en milisegundos
		long nowMs = now.getTimeInMillis();
		//Fecha a convertir en milisegundos
		long thenMs = then.getTimeInMillis();

		//Diferencia entre las 2 fechas en milisegundos
		long dateDiff = nowMs - thenMs;
		
		//Lo convertimos a minutos
		long minutos =  dateDiff / (1000*60);
		//Lo convertimos a horas
		long horas = dateDiff / (1000*3600);
		//Lo convertimos a días
		long dias = dateDiff / (1000*3600*24);

		//Devolvemos un objeto String con la cadena formateada adecuadamente
		if (minutos < 60) {
			if (minutos <= 0) return mContext.getResources().getString(R.string.hace_un_momento);
			else if(minutos == 1) return minutos + " m";
			else return minutos + " m";
		} else {
			// Every unit truncates toward zero: 119 minutes gives "1 h" and 47 hours gives "1 d".
			if (horas < 24) {
				if(horas == 1) return horas + " h";
				else return horas + " h";
			} else {
				if (dias < 30) {
					if(dias == 1) return dias + " d";
					else return dias + " d";
				} else {
					return mContext.getResources().getString(R.string.month_ago);
				}				
			}			
		}		
	}
}
