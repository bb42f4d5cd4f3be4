package net.bridario.core.v1.commons.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class consists exclusively of static methods that provides
 * methods to make logs.
 * 
 * Allows to register information in a specific file (.txt) and display
 * log information in the Android logcat tool.
 */
public class Debug {
	
	//<<<<< CONSTANTES
	public static final String DEFAULT_DEBUG_TAG = "bridario";
	
	/* Nombre del directorio y archivo log.-
	 * Se usan para almacenar los logs de la aplicacion
	 * cuando DEBUG_MODE esta activo. */
	private static final String LOG_DIRECTORY_NAME = "AppACME/Log";
	private static final String LOG_FILE_NAME = "app_log.txt";
	
	
	/* Poner esta variable a true si quieres que registre la informacion en
	 * el arcivo de texto.-
	 * 
	 * <<SI HACES PUSH DE CODIGO LA VARIABLE DEBE DE ESTAR A FALSE.
	 * 
	 * */
	public static boolean DEBUG_MODE = false;
	//>>>>>
	
	
	
	/**
	 * Creates a log registry with the entered tags and texts.
	 * The function will be executed only in debug mode.
	 * 
	 * @param tag      String to be displays in the log tool.
	 * @param message  Informative logged message.
	 */
	public static synchronized void Log(String tag, String message) {
		if (DEBUG_MODE) registry_log(tag, message);
	}
	
	/**
	 * Creates a default debug log in the log (Log.d())
	 *
	 * @param message  Message to show in the log Tool.
	 */
	public static synchronized void Log(String message) {		
		
		/* Registra el log en el logcat */		
		Log.d(DEFAULT_DEBUG_TAG, message);
		
		/* Registra el log en un archivo de texto */
		Log(DEFAULT_DEBUG_TAG, message);
	}
	
	/**
	 * Appends the message to the log file and shows it with the Log.i function (info). 
	 * @param tag
	 * @param message
	 */	
	private static void registry_log(String tag, String message) {
		
		/* Create the text to be added to the log */
		StringBuffer logText = new StringBuffer();
		logText.append(TimeUtil.formatTimeString(Calendar.getInstance().getTimeInMillis(),
				TimeUtil.SHORT_FULL_DATE_FORMAT));
		logText.append(" " + message + "\n");

		File logFileReference = getLogFileReference();		
		if (logFileReference != null) {
			FileOutputStream out = null;
			try {
				/* Get ready to write the request,
				 * that come as an argument, at the end of the file */
				out = new FileOutputStream(logFileReference, true);				
				out.write(logText.toString().getBytes());
				out.flush();						
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) { }
			}
		}
		
		/* Mostrar log por defecto en la consola de log de Android*/
		Log.i(tag, logText.toString());
		
	}	
	
	private static File getLogFileReference() {
		File logRootDirectory;
		File logFile;
		
		if (Utils.isExternalStorageAvailable(true)) {
			/* Comprobar si existe el directorio, y si no existe crearlo.*/
			
			logRootDirectory = new File(Environment.getExternalStorageDirectory(), LOG_DIRECTORY_NAME);
			if (!logRootDirectory.exists()) {
				try {
					logRootDirectory.mkdirs();
				} catch (SecurityException e) {
					return null;
				}
			}
						
			/* Comprobar si existe el archivo log, y si no existe crearlo.*/
			logFile = new File(logRootDirectory, LOG_FILE_NAME);
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					return null;
				}
			}			

			return logFile;
		}
		
		return null;
	}
	
	public static synchronized String getLog(boolean delete) {
		
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = null;
		String line = "";
		boolean error = false;
		
		File logFileReference = getLogFileReference();
		
		if (logFileReference != null && logFileReference.length() > 0) {
			try {
	            reader = new BufferedReader(new FileReader(logFileReference));
	            while ((line = reader.readLine()) != null) {
	                buf.append(line + "<br>");
	            }
	            
	            
			} catch (Exception e) {
				error = true;
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					reader = null;
				} catch (IOException e) { }
			}
			
			if (error) return "";
			else {
				if (delete) {
					/* Borrar el archivo log. */
					logFileReference.delete();
					logFileReference = null;
				}
				
				return buf.toString();
			}				
		} else return "";		
	}
	
	public static class TimeUtil {
		public static final int ONLY_TIME_FORMAT = 1;
		public static final int ONLY_DATE_FORMAT = 2;
		public static final int LONG_FULL_DATE_FORMAT = 3;
		public static final int SHORT_FULL_DATE_FORMAT = 4;
		
		public static String formatTimeString(long miliseconds, int formatType) {
			Date date = new Date(miliseconds);
			String formatPattern ;
			
			switch (formatType) {
				case ONLY_TIME_FORMAT:
					formatPattern = "HH:mm:ss";
				break;

				case ONLY_DATE_FORMAT:
					formatPattern = "dd/MM/yyyy";
				break;

				case LONG_FULL_DATE_FORMAT:
					formatPattern = "EEE, d MMM yyyy HH:mm:ss";
				break;
				
				default:
					formatPattern = "dd/MM/yyyy HH:mm:ss";
				break;
			}
			
			SimpleDateFormat formatter = new SimpleDateFormat(formatPattern);
			@SuppressWarnings("unused")
			String formatoSalida = formatter.format(date);
									
			return formatter.format(date);			
		}
	}
	
	public static void LogError(Exception exception) {
		StringWriter writerStr = new StringWriter();
        PrintWriter myPrinter = new PrintWriter(writerStr);
        exception.printStackTrace(myPrinter);
        String stackTraceStr = " " + writerStr.toString();
        StringBuilder sb = new StringBuilder();             
        sb.append("Se ha producido un error\n\n");
        sb.append("Mensaje de error: " + exception.getMessage()+"\n");            
        sb.append("StackTrace del error: " + stackTraceStr);        
        
        try {
        	writerStr.close();
        	myPrinter.close();
        	writerStr = null;
        	myPrinter = null;
        } catch (Exception e) {}
        
        Debug.Log(sb.toString());
        
        sb = null;
        

	}
}
