package net.bridario.core.v2.util.menu.base;

import android.util.Log;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorts category JSON objects in ascending order by the integer value of their "id" string.
 */
public class CategoryJsonComparatorById implements Comparator<JSONObject> {

	
	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		//Ids de las categorías a comparar
		int lhId = 0;
		int rhId = 0;

		try {
			//Obtenemos el Id de las categorías del Json
			lhId = Integer.parseInt(lhs.getString("id"));
			rhId = Integer.parseInt(rhs.getString("id"));
		} catch (JSONException e) {
			Log.e("JSON", "Error", e);
		} catch (NumberFormatException e) {
			Log.e("JSON", "Error", e);
		}

		//Devolvems el comparador de Id's
		return lhId - rhId;
	}

}
