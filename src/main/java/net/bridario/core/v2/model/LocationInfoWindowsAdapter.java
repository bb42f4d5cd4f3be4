/*
 * Supplies a custom info window for Google Maps markers, filled from the Posicion that the given
 * map holds for each marker. The constructor inflates one layout and caches its text views.
 * getInfoWindow then refills and returns that same view for every marker, hiding empty fields
 * along with any label they have. The caller owns the marker-to-position map, so entries it adds
 * later are seen on the next call.
 */
package net.bridario.core.v2.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

import net.bridario.tienda5334id2420.R;

public class LocationInfoWindowsAdapter implements GoogleMap.InfoWindowAdapter{
	
	private Map<Marker, Posicion> hashMapPosiciones;
	private final View mWindow;
	private final TextView titleUi ;
	private final TextView descripcionUi;
	private final TextView telefonoUi;
	private final TextView emailUi;
	private final TextView webUi;
	private final TextView lblTelefono;
	private final TextView lblEmail;
	private final TextView lblWeb;
	
	public LocationInfoWindowsAdapter(Activity act, Map<Marker, Posicion> hashMapPosiciones){
		this.hashMapPosiciones = hashMapPosiciones;
		mWindow = act.getLayoutInflater().inflate(R.layout.location_info_window, null);
		 titleUi = ((TextView) mWindow.findViewById(R.id.liw_title));
		 descripcionUi = ((TextView) mWindow.findViewById(R.id.liw_description));
		 telefonoUi = ((TextView) mWindow.findViewById(R.id.liw_telefono));
		 emailUi = ((TextView) mWindow.findViewById(R.id.liw_email));
		 webUi = ((TextView) mWindow.findViewById(R.id.liw_web));
		 lblTelefono = ((TextView) mWindow.findViewById(R.id.liw_lblTelefono));
		 lblEmail = ((TextView) mWindow.findViewById(R.id.liw_lblEmail));
		 lblWeb = ((TextView) mWindow.findViewById(R.id.liw_lblWeb));
		
	}

	/**
	 * Google Maps asks getInfoWindow first and falls back to this only when that returns null, so
	 * this null is never reached while a view is returned there.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		String title = marker.getTitle();
		String descripcion="";
		String email ="";
		String telefono="";
		String web = "";
		
		
		// With no map at all, only the marker's own title can be shown, and the other fields stay
		// empty.
		if(hashMapPosiciones!=null){
			final Posicion location = hashMapPosiciones.get(marker);
			
			// A marker missing from the map keeps its own title and empty details.
			if(location != null){
				title = location.getmTitle();
				descripcion = location.getmDescription();
				email = location.getmEmail();
				telefono = location.getmPhone();
				web = location.getmWeb();
			}	
		}else{
			// The cached window view is marked GONE here, and nothing later in this method sets it
			// back to VISIBLE.
			mWindow.setVisibility(View.GONE);
		}
		
		
		// The title comes from the Posicion when one is found, else from the marker; an empty one
		// collapses its view.
		titleUi.setText(title);
		if(TextUtils.isEmpty(title)){
			titleUi.setVisibility(View.GONE);
		}else{
			titleUi.setVisibility(View.VISIBLE);
			titleUi.setText(title);
		}
		
		descripcionUi.setText(descripcion);
		if(TextUtils.isEmpty(descripcion)){
			descripcionUi.setVisibility(View.GONE);
		}else{
			descripcionUi.setVisibility(View.VISIBLE);
			descripcionUi.setText(descripcion);
		}
		
		emailUi.setText(email);
		// The literal text "null" is hidden like an empty value, and the label is hidden with its
		// field so no caption shows without a value.
		if(TextUtils.isEmpty(email) || "null".equals(email)){
			emailUi.setVisibility(View.GONE);
			lblEmail.setVisibility(View.GONE);
		}else{
			emailUi.setVisibility(View.VISIBLE);
			lblEmail.setVisibility(View.VISIBLE);
			emailUi.setText(email);
		}

		telefonoUi.setText(telefono);
		if(TextUtils.isEmpty(telefono) || "null".equals(telefono)){
			telefonoUi.setVisibility(View.GONE);
			lblTelefono.setVisibility(View.GONE);
		}else{
			telefonoUi.setVisibility(View.VISIBLE);
			lblTelefono.setVisibility(View.VISIBLE);
			telefonoUi.setText(telefono);
		}
		
		webUi.setText(web);
		if(TextUtils.isEmpty(web) || "null".equals(web)){
			webUi.setVisibility(View.GONE);
			lblWeb.setVisibility(View.GONE);
		}else{
			webUi.setVisibility(View.VISIBLE);
			lblWeb.setVisibility(View.VISIBLE);
			webUi.setText(web);
		}


		// The same view instance is returned on every call, so it only ever shows the most recent
		// marker's data.
		return mWindow;
	}

}
