/*
 * Keeps a running session-time counter in default shared preferences under "saved_seconds", adding
 * five seconds every five seconds on its own thread until killThread clears the loop flag.
 */
package net.bridario.core.v2.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StorageAnalitycSecondsPerSession extends Thread{	
	
	public Context context;
	public int seconds;
	
	private volatile boolean isAlive;
	public static final int DELAY = 5000;
	public static final int DELAY_TILL_CHECKOUT = 1000;
	private SharedPreferences preferences;
	
	public StorageAnalitycSecondsPerSession(Context context){
		this.context = context;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		seconds = preferences.getInt("saved_seconds", 0);
		isAlive = true;
	}
	
	@Override public void run() {
		
	    // isAlive is volatile so a killThread call from another thread is seen here; the loop ends
	    // only after the current sleep, up to DELAY ms later.
	    while (isAlive){
	    	
	    	try {
				Thread.sleep(DELAY);
				
				// Re-reading the stored value before adding DELAY/1000 (5000/1000 = 5) counts
				// changes made elsewhere, so a stored 20 becomes 25.
				seconds = preferences.getInt("saved_seconds", 0);
				seconds = seconds + (DELAY/1000);
				
				saveSeconds();				
			} catch (InterruptedException e) {
				// An interrupted sleep skips that round's increment and the loop carries on.
				e.printStackTrace();
			}
	    	
	    }
	}
	
	public void saveSeconds(){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("saved_seconds", seconds).commit();
	}
	
	public void killThread(){
		isAlive = false;
	}
}
