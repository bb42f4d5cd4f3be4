/*
 * Shows the end-of-game screen for the card game: a win or sorry message, the points earned and a
 * replay button. At view creation it reads "Exito" and "Points" from the arguments. When the
 * points are nonzero and a device id is stored in the default preferences, it starts SumPointsTask
 * to POST them. The arePointsAlreadyAdded flag is kept across recreation through
 * onSaveInstanceState, so a rotation does not send the points again. Replay pops this screen off
 * the back stack by its tag and switches to a new CardGameTabletFragment for the same category.
 */
package net.bridario.core.v2.tablet.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CardFinishedGameDialogTabletFragment extends Fragment implements View.OnClickListener {
	
	ImageView mImageReplay; 
	TextView mTextWhat;
	TextView mTextStars;
	
	/**
	 * Set to true before the points request starts and restored from saved state. It is cleared
	 * again by SumPointsTask when the request fails, so a later view creation can resend.
	 */
	private boolean arePointsAlreadyAdded;
	private TextView mTitleTextView;
	
	Typeface typePoetsen;
	
    private Context mContext = getActivity();
    private SharedPreferences mPreferences;
	/**
	 * Comes from the "Exito" argument and only chooses between the win and sorry messages.
	 */
	private boolean success = false;
	private String points = "";
	
	/**
	 * Filled by setupWidgets from the "id_device" preference. While it stays empty, no points
	 * request is made.
	 */
	private String idUserDevice = "";
	
	private Activity activity = getActivity();
	
	View v = null;

	private String tituloCategoria;

	private ImageView mImageBackground;

	private ImageView imageView;

	private DrawerArrowDrawable drawerArrowDrawable;

	private View mHeadBar;

	RelativeLayout mLayoutRootDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		v = inflater.inflate(R.layout.card_finished_game_tablet, container, false);
		
		// Must run before the text and points logic below, because it assigns mTextWhat,
		// mTextStars and idUserDevice, which those steps read.
		setupWidgets(v);
		
		typePoetsen = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Roboto-Regular.ttf");
		
		
		Bundle b = getArguments();
		success = b.getBoolean("Exito", false);
		points =  b.getString("Points");
		
		
		//AYUDA SI GIRA EL DISPOSITIVO
    	if (savedInstanceState != null) {
    		if (savedInstanceState.containsKey("alreadyAdded")) {
    			arePointsAlreadyAdded = savedInstanceState.getBoolean("alreadyAdded");
    		} else {
    			arePointsAlreadyAdded = false;
    		}
    	} else {
    		arePointsAlreadyAdded = false;
    	}
		
		if (success) {
			mTextWhat.setText(getActivity().getResources().getString(R.string.game_win));
		} else {
			mTextWhat.setText(getActivity().getResources().getString(R.string.game_sorry));
		}
		
		
		if (isAdded()) {
			mTextStars.setText(points);
			// Points must be a decimal integer string, for example "15" gives 15. A value of 0
			// skips the request entirely.
			int pointsEarned = Integer.valueOf(points).intValue();
			
			if (points != null && pointsEarned != 0)
			{
				
				// The flag is set before execute rather than in onPostExecute. That way a
				// recreation that happens while the request is still in flight already sees true
				// and does not send a second request.
				if ((points != null && pointsEarned != 0) && (!idUserDevice.equals("")) && (isAdded()) && (!arePointsAlreadyAdded)) {
					SumPointsTask sumPoints = new SumPointsTask();
					sumPoints.setmContext(getActivity());
					sumPoints.setIdUserDevice(idUserDevice);
					sumPoints.setPoints(pointsEarned);
					arePointsAlreadyAdded = true;
					sumPoints.execute(new String[]{"https://points.example/api/points/addPoints"});
				}
				
			}
		}
		

	      // Runs after the texts are set and applies the font to every view under the root layout.
	      FontUtils.setTypeFace(getActivity(), mLayoutRootDialog, FontUtils.Font.ROBOTO_MEDIUM, true, false); 
		
		return v;
		
	}
	

	
	 @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // Stores the guard flag so the next onCreateView can restore it after a configuration
	        // change.
	        outState.putBoolean("alreadyAdded", arePointsAlreadyAdded);
	    }
	
	/**
	 * Reads the preferences and the device id, finds the views, colours the head bar from the app
	 * config and sets the category title. mPreferences must be assigned here before changeBg,
	 * which reads it.
	 */
	private void setupWidgets(View v) {

		if (isAdded()) {
			
			mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			idUserDevice = mPreferences.getString("id_device", "");

			mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
			mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
			
			
			
			mLayoutRootDialog = (RelativeLayout) v.findViewById(R.id.rootNode);
			mImageReplay = (ImageView) v.findViewById(R.id.imageReplay);
			mImageReplay.setOnClickListener(this);
			mTextWhat = (TextView) v.findViewById(R.id.textWhat);
			mTextStars = (TextView) v.findViewById(R.id.textStars);
			
	    	imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
	    	
			mImageBackground = (ImageView) v.findViewById(R.id.imageBackground);
			changeBg(mImageBackground);
			
			// The category name is reused by removeThisFragment and setAndGoToCardGameFragment to
			// build back-stack tags, so it must match the name used when this screen was added.
			tituloCategoria = getArguments().getString("Categoria");

			mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
			mTitleTextView.setText(tituloCategoria);
			mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
			
			//SI ORIENTACION DE DISPOSITIVO HORIZONTAL, QUITAR EL TITULO DE LA BARRARA SUPERIOR
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
				mTitleTextView.setVisibility(View.GONE);
			}
				
			if (isAdded()) {
				setHeadBar();	
			}
			
			
			
			
		}
		
		
	}
	
	
	/**
	 * Decodes the Base64 image stored under "bgBase64" and shows it as the background. If the
	 * stored data is not a decodable image, BitmapFactory returns null and the view shows no
	 * bitmap.
	 */
	private void changeBg(ImageView imagenBackground) {


		if (isAdded()) {
			
			String bgBase64 = mPreferences.getString("bgBase64", "");

			byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
	    	Bitmap bgBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

	    	imagenBackground.setImageBitmap(bgBitmap);
	    	
		}
		
	}



	/**
	 * In portrait, installs an animated arrow whose state follows the main activity's drawer and
	 * which toggles the drawer on tap. In landscape, the arrow is hidden. A NullPointerException
	 * from the activity or drawer lookups is caught, so creation continues without the arrow
	 * behaviour.
	 */
	private void setHeadBar() {

		if (isAdded()) {
			
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {

				drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
	    		drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
	    		imageView.setImageDrawable(drawerArrowDrawable);

				try
	    		{

		    		if (isAdded()) {
		    			((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

		    				private float offset;
		    				private boolean flipped;

		    				@Override
		    				public void onDrawerSlide(View drawerView, float slideOffset) {

		    					offset = slideOffset;

		    					// Sometimes slideOffset ends up so close to but not quite 1 or 0.
		    					if (slideOffset >= .995) {
		    						// The flip state changes only near the ends of the slide. An
		    						// offset of 0.997 sets flipped, 0.003 clears it, and 0.5
		    						// leaves it as it was while still moving the arrow.
		    						flipped = true;
		    						drawerArrowDrawable.setFlip(flipped);
		    					} else if (slideOffset <= .005) {
		    						flipped = false;
		    						drawerArrowDrawable.setFlip(flipped);
		    					}

		    					drawerArrowDrawable.setParameter(offset);
		    				}
		    			});
		    		}

	    			imageView.setOnClickListener(new View.OnClickListener() {
	    				public void onClick(View v) {

	    					// Closes the drawer when any part of it is visible, otherwise opens it
	    					// from the start edge.
	    					if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
	    						((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
	    					} else {
	    						((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
	    					}
	    				}
	    			});
	    		}
	    		catch (NullPointerException exception)
	    		{}

			} else { // en apaisado queremos quitar la flecha del menu
				// Landscape keeps the menu permanently available, so the arrow is removed from the
				// head bar.
				imageView.setVisibility(View.GONE);
			}




		}
		
		
	}


	
	@Override
	public void onResume() {
		// Records this screen's "id_fragment" argument as the last shown fragment each time it
		// resumes.
		super.onResume();
		
		//para guardar el fragment en el que se ha quedado por si se recuerran de memoria los recursos
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
	}
	
	// PARA JUEGO TIPO CARTAS PARA VOLVER A PROBAR SUERTE
    public void goReplay(View v) {
    	
    	// This screen is removed first, then the new game is switched in, so the back stack does
    	// not keep the finished-game entry beneath the new game.
    	if (isAdded()) {
    		removeThisFragment();
    		setAndGoToCardGameFragment();
    	}
    	
    }
    

	private void removeThisFragment() {
		try {
			
			if (isAdded()) {
				FragmentManager fm = ((MainActivityTablet) getActivity()).getSupportFragmentManager();

				//BUSCAR EL FRAGMENT PARA ELIMINARLO
				String id_fragment = "card_finished_game_fragment" + tituloCategoria + ",90012";
				fm.popBackStack(id_fragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			
		
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds a CardGameTabletFragment with its own tag and the category, and records that tag as
	 * the last fragment before switching. It then sets the activity title in landscape or closes
	 * the menu in portrait.
	 */
	private void setAndGoToCardGameFragment() {

		if (isAdded()) {
			CardGameTabletFragment f = new CardGameTabletFragment();
	    	
			Bundle b = new Bundle();
			b.putString("id_fragment", "card_game_fragment" + tituloCategoria + ",90012");
			ConstsTablet.ID_LAST_FRAGMENT = "card_game_fragment" + tituloCategoria + ",90012";
			
			b.putString("Categoria", tituloCategoria);
	    	
			f.setArguments(b);

			((MainActivityTablet) getActivity()).switchContent(f);
			
			//SI ORIENTACION DE DISPOSITIVO HORIZONTAL, PONER EL TITULO DE LA BARRARA SUPERIOR
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
				((MainActivityTablet) getActivity()).setTitleScreen(tituloCategoria);
			}
			
			//SI ES EN VERSTICAL, LUEGO AL USAR EL SWITHCHCONTENT TENEMOS QUE CERRAR EL DRAWER
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {		
				((MainActivityTablet) getActivity()).closeMenu();
			}
			
		}

	}

	@Override
	public void onClick(View v) {


		// Only the replay image is registered with this listener, so other views never reach here.
		if (v == mImageReplay) {
			goReplay(v);
		}
	}
	
	//QUE TENESM QUE PONER EN VEZ DEL STRING PONEMOS EL TIPO DEL RETORNO DEL AsyncTask, YA QUE SI RETORNAMOS UN INT, TENDRIA QUE SER INT LOS DEL INTERFAZ
	private class SumPointsTask extends AsyncTask<String, String, String> {

		Context mContext;
		private String idUserDevice;
		private int points;
		
		private SharedPreferences preferences;
		 
		 /**
		  * The status codes that doInBackground maps into opcionDevuelta.
		  */
		 private int RESPONSE_OK = 200;
		 private int RESPONSE_ERROR = 404;
		 
		 /**
		  * Set to 1 for HTTP 200 and 2 for HTTP 404. Any other status, or an exception, leaves it
		  * at 0, and onPostExecute treats only 1 as success.
		  */
		 private int opcionDevuelta = 0;

		 
		 
		@SuppressWarnings("unused")
		public Context getmContext() {
			return mContext;
		}

		
		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		public String getIdUserDevice() {
			return idUserDevice;
		}

		public void setIdUserDevice(String idUser) {
			this.idUserDevice = idUser;
		}
		
		public int getPoints() {
			return points;
		}


		public void setPoints(int points) {
			this.points = points;
		}
		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (isAdded()) {
				preferences = PreferenceManager.getDefaultSharedPreferences(getmContext());
			}
			
		}
		
		@Override
		protected String doInBackground(String... uri) {
			// Posts idUserDevice, points and a fixed concept as a UTF-8 form to uri[0], then
			// returns the response body. It returns null when an exception occurs before the body
			// is read. The connection manager is shut down in every case.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			String responseString = null;
			
			
			// The header value is read from the enclosing fragment's preferences, which
			// setupWidgets assigned on the main thread.
			httppost.addHeader("X-API-KEY", mPreferences.getString("X-API-KEY", ""));
			
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("idUserDevice", getIdUserDevice()));
				nameValuePairs.add(new BasicNameValuePair("points", String.valueOf(getPoints())));
				nameValuePairs.add(new BasicNameValuePair("concept", "Juego de cartas"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);

				// GET AND PUT RESPONSE
				responseString = EntityUtils.toString(response.getEntity());

				// Status Line
				StatusLine sl = response.getStatusLine();

				if (sl.getStatusCode() == RESPONSE_OK) {
					opcionDevuelta = 1;
				} else if (sl.getStatusCode() == RESPONSE_ERROR) {
					opcionDevuelta = 2;
				}

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs only while the fragment is still attached, so no toast is shown after it has
			// been removed.
			if (isAdded()) {
				JSONObject j_object = null;
				int points = 0;

				if (result != null) {
					switch (opcionDevuelta) {
					case 1:
						try {
							// The JSON must contain an integer "points" field. If parsing fails,
							// the exception is swallowed, no toast appears and the flag stays
							// true.
							j_object = new JSONObject(result);

							//CONTENIDO DE LA CLASE WEBSERVICE
							points = j_object.getInt("points");
							
							// The message reports the amount that was sent, taken from
							// getPoints(), joined with spaces, such as "<has_conseguido> 15
							// <puntos>".
							Toast.makeText(mContext, mContext.getResources().getString(R.string.has_conseguido) + " " + getPoints()
									+ " " + mContext.getResources().getString(R.string.puntos), Toast.LENGTH_SHORT).show();
							
							arePointsAlreadyAdded = true;
							
						} catch (Exception e) {

						}

						break;
					default:
						// Any status other than 200 counts as a failure here, including 404.
						// Clearing the flag allows a later view creation to submit the points
						// again.
						arePointsAlreadyAdded = false;
						Toast.makeText(mContext, mContext.getResources().getString(R.string.error_ws), Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					// A null result means the request threw before the body was read.
					arePointsAlreadyAdded = false;
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_ws), Toast.LENGTH_SHORT).show();
				}
				
			}
		}

		
		
		
		
		
	}

	
}
