/*
 * Shows the geo-alerts screen on a tablet by fetching the advertiser's active alerts from a web
 * service and displaying the alerts already stored locally. onCreateView sets up the widgets, then
 * either starts the GetGeoAlerts task or, without a network, reads stored alerts straight into the
 * list. When the task succeeds, its parsed alerts act only as the set of active ids, and
 * checkAlertsDeleted removes any stored alert missing from that set. Both the success and failure
 * paths then refill the shared mAlerts field with stored alerts whose is_new column is 0, and
 * rebuild the adapter.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.geomarketing.Alert;
import net.bridario.core.v2.geomarketing.AlertLocation;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.adapters.AlertasTabletAdapter;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.EncodingUtil;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertasTabletFragment extends Fragment {

	private Context mContext = this.getActivity();
    private AlertasTabletAdapter adapter;
    private ListView mListViewAlertas;
	/**
	 * Shared between the offline path, the background task and ObtenerAlertasLeidas, which clears
	 * it and refills it in place, so its contents change whenever that method runs.
	 */
	private ArrayList<Alert> mAlerts = new ArrayList<Alert>();
    private TextView mNoAlerts;
    private TextView mTitleView;
    private ImageView imageView;

    private DrawerArrowDrawable drawerArrowDrawable;
    private ViewGroup mLayoutParent;

	/**
	 * The advertiser id and a "/versioncode/0" suffix are appended to this base when the request
	 * is built.
	 */
	private String url = "https://www.alerts-backend.example/api/positions/getallalerts/format/json/idadvertiser/";
    private SharedPreferences preferences;
    /**
     * Read from default shared preferences in onCreateView and sent as the X-API-KEY request
     * header; it is an empty string when the preference is absent.
     */
    private String x_api_key;

	private View mHeadBarView;
	private RelativeLayout mHeadBar;
    /**
     * Builds the view and fills the list; setupWidgets must run before either branch below,
     * because both branches use mNoAlerts and mListViewAlertas.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(Util.getAlertasActivityLayoutResId(this.getActivity()), container, false);


        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        this.x_api_key = this.preferences.getString("X-API-KEY", "");

        // Assigns every view field, and sets the head bar when the fragment is already added.
        setupWidgets(v);
        if (Utils.networkAvailable(this.getActivity())) {
            try
            {
            	GetGeoAlerts getAlerts = new GetGeoAlerts();
				// The request URL is the base plus the advertiser id plus "/versioncode/0"; any
				// exception from starting the task is ignored, which leaves the list unfilled.
				getAlerts.execute(url+ Util.getCfg(this.getActivity()).idAdvertiser+"/versioncode/"+0);
			}
			catch(Exception ex)
			{
			}
		}
		else 
		{
			// Sin conexion a internet obtenemos las alertas grabadas de la BD
			mAlerts = ObtenerAlertasLeidas();			
			// An empty result shows the "no alerts" text in place of the list, so exactly one of
			// the two views is visible.
			if(mAlerts.size() == 0)
			{
				mNoAlerts.setVisibility(View.VISIBLE);
				mListViewAlertas.setVisibility(View.GONE);
			}
			else
			{
				mNoAlerts.setVisibility(View.GONE);
				mListViewAlertas.setVisibility(View.VISIBLE);
			}
			
			adapter = new AlertasTabletAdapter(this.getActivity(), mAlerts, getChildFragmentManager());
            mListViewAlertas.setAdapter(adapter);
		}

        // Interface type 1 applies Roboto Regular to the whole root layout; any other value keeps
        // the layout's fonts.
        switch (Util.getCfg(this.getActivity()).tipoInterfaz) {
            case 1:
                FontUtils.setTypeFace(this.getActivity(), mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            default:
                break;
        }

        // Setting Custom Fonts
        mTitleView.setTypeface(Util.getRobotoBoldFont(this.getActivity()));


        return v;
    }
    
    /**
     * After the view is torn down, this looks up the fragment registered under this fragment's tag
     * and removes it in a new transaction on the activity's support manager; any exception, such
     * as a missing tag or activity, is ignored.
     */
    @Override 
    public void onDestroyView() {
        super.onDestroyView();
        try {


            Fragment fragment = (getFragmentManager().findFragmentByTag(getTag()));
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();



        }catch (Exception ex)
        {}


    }

	/**
	 * The arguments bundle must be present, because reading "id_fragment" from a null bundle
	 * throws; the hosting activity must be a MainActivityTablet for the cast below.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Records this screen's id in a static shared with the rest of the tablet code.
		ConstsTablet.ID_LAST_FRAGMENT = this.getArguments().getString("id_fragment");
			
		// change the title screen
		((MainActivityTablet) getActivity()).setTitleScreen(this.getActivity().getResources().getString(R.string.menu_geopromo));
	}

    /**
     * Finds and styles the views; the title takes the configured foreground color and the head bar
     * the main color, both parsed from hex strings by Color.parseColor.
     */
    private void setupWidgets(View v) {

        this.mLayoutParent = (ViewGroup) v.findViewById(R.id.rootNode);
        this.mTitleView = (TextView) v.findViewById(R.id.titleScreen);
        this.mTitleView.setTextColor(Color.parseColor(Util.getCfg(this.getActivity()).foregroundHEX));

        this.mTitleView.setText(this.getActivity().getResources().getString(R.string.menu_geopromo));

        //Si esta en horizontal no se muestra el titulo
        if (UtilTablet.getOrientacionPantalla(this.getActivity()) == 2)
        {
            mTitleView.setVisibility(View.GONE);
        }


        this.mTitleView.setTextColor(Color.parseColor(Util.getCfg(this.getActivity()).foregroundHEX));
        this.mNoAlerts = (TextView) v.findViewById(R.id.txtAlerts);
        this.mHeadBarView = v.findViewById(R.id.logoEmpresa);
        this.mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
        this.mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(this.getActivity()).mainColorHEX));
        this.mListViewAlertas = (ListView) v.findViewById(R.id.alertasList);
        this.imageView = (ImageView) v.findViewById(R.id.drawer_indicator);

        // Vertical
        if (UtilTablet.getOrientacionPantalla(this.getActivity()) == 1)
        {
            this.mTitleView.setText(this.getActivity().getResources().getString(R.string.menu_geopromo));
        }

        if(isAdded()) {
            setHeadBar();
        }
    }

    private void setHeadBar() {


        // The fragment must be attached, since every branch below needs the activity.
        if (!isAdded() || ((MainActivityTablet) getActivity()) == null) {
            return;
        }else if (UtilTablet.getOrientacionPantalla(this.getActivity()) == 1)
        {
            // In orientation 1 the indicator shows an arrow drawable that follows the drawer's
            // slide, and tapping it toggles the drawer; in any other orientation the indicator is
            // hidden.
            drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
            drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(this.getActivity()).foregroundHEX));
            imageView.setImageDrawable(drawerArrowDrawable);
            try
            {
                ((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    private float offset;
                    private boolean flipped;

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        // The slide offset runs from 0 (closed) to 1 (open) and is passed straight
                        // to the drawable; the flip state is only switched near either end. For
                        // example, 0.997 sets it to flipped and 0.003 clears it, while 0.5 leaves
                        // it as it was.
                        offset = slideOffset;

                        // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                        if (slideOffset >= .995) {
                            flipped = true;
                            drawerArrowDrawable.setFlip(flipped);
                        } else if (slideOffset <= .005) {
                            flipped = false;
                            drawerArrowDrawable.setFlip(flipped);
                        }

                        drawerArrowDrawable.setParameter(offset);
                    }
                });

                // If getDrawer throws a NullPointerException when the listener is attached, the
                // catch below skips this click listener too.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
                            ((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
                        } else {
                            ((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
                        }
                    }
                });
            }catch (NullPointerException ex)
            {
            }


        }else {
            imageView.setVisibility(View.GONE);
        }
    }

	/**
	 * Replaces the contents of mAlerts with the stored alerts whose is_new is 0, newest insert
	 * date first, and returns that same list object, not a copy.
	 */
	public ArrayList<Alert> ObtenerAlertasLeidas() {
		
		mAlerts.clear();
		
		String[] projection = {
				"_id",
				"version",
				"title",
				"description",
				"range",
				"insert_date_db",
				"is_new",
		};


		// Newest first
		String sortOrder = "insert_date_db desc";

        // Run query
        Cursor c = null;
		try 
		{
			// A failed query or a read error is logged, and the method still returns whatever rows
			// were added before the failure.
			c = getActivity().getContentResolver().query(AlertContract.Alerts.CONTENT_URI, projection,
					"is_new = ?", new String[] {"0"}, sortOrder);


			while (c.moveToNext()) {
				Alert alerta = new Alert();                
                alerta.set_id(c.getString(c.getColumnIndex("_id")));
                alerta.setTitle(c.getString(c.getColumnIndex("title")));
                alerta.setDescription(c.getString(c.getColumnIndex("description")));
                alerta.setRange(c.getString(c.getColumnIndex("range")));
                alerta.setDate_insert_bd(c.getString(c.getColumnIndex("insert_date_db")));
                alerta.setVersionCode(c.getInt(c.getColumnIndex("version")));
				// Because the query keeps only rows with is_new = 0, this flag is false for every
				// alert loaded here.
				alerta.isNew((c.getInt(c.getColumnIndex("is_new")) > 0));
				mAlerts.add(alerta);
    		}
    		
		}
		catch(Exception ex)
		{
			 Debug.LogError(ex);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
				

		return mAlerts;
	}

	/**
	 * Looks up one stored alert by its _id; if no row matches, it returns a new Alert with no
	 * fields set rather than null.
	 */
	public Alert ObtenerAlerta(String idAlerta) {

		Alert alerta = new Alert();

		String[] projection = {
				"_id",
				"version",
				"title",
				"description",
				"range",
				"insert_date_db",
				"is_new",
		};



		// Run query
		Cursor c = null;
		try
		{
			c = getActivity().getContentResolver().query(AlertContract.Alerts.CONTENT_URI, projection,
					"_id = ?", new String[] {idAlerta}, null);


			// If several rows shared an id, the fields from the last row would overwrite the
			// earlier ones.
			while (c.moveToNext()) {
				alerta.set_id(c.getString(c.getColumnIndex("_id")));
				alerta.setTitle(c.getString(c.getColumnIndex("title")));
				alerta.setDescription(c.getString(c.getColumnIndex("description")));
				alerta.setRange(c.getString(c.getColumnIndex("range")));
				alerta.setDate_insert_bd(c.getString(c.getColumnIndex("insert_date_db")));
				alerta.setVersionCode(c.getInt(c.getColumnIndex("version")));
				alerta.isNew((c.getInt(c.getColumnIndex("is_new")) > 0));
			}

		}
		catch(Exception ex)
		{
			Debug.LogError(ex);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}

		return alerta;
	}

	/**
	 * Loads every stored alert into a new list, with no filter and the provider's default order,
	 * leaving mAlerts untouched.
	 */
	public ArrayList<Alert> ObtenerTodasAlertas() {


		ArrayList<Alert> mDataBaseAlerts = new ArrayList<Alert>();
				
		String[] projection = {
				"_id",
				"version",
				"title",
				"description",
				"range",
				"insert_date_db",
				"is_new",
		};

        // Run query
        Cursor c = null;
		try 
		{
			c = getActivity().getContentResolver().query(AlertContract.Alerts.CONTENT_URI, projection,
					null, null, null);

			while (c.moveToNext()) {
                Alert alerta = new Alert();
                alerta.set_id(c.getString(c.getColumnIndex("_id")));
                alerta.setTitle(c.getString(c.getColumnIndex("title")));
                alerta.setDescription(c.getString(c.getColumnIndex("description")));
                alerta.setRange(c.getString(c.getColumnIndex("range")));
                alerta.setDate_insert_bd(c.getString(c.getColumnIndex("insert_date_db")));
                alerta.setVersionCode(c.getInt(c.getColumnIndex("version")));
				alerta.isNew((c.getInt(c.getColumnIndex("is_new")) > 0));
				
				mDataBaseAlerts.add(alerta);
    		}
    		
		}
		catch(Exception ex)
		{
			Debug.LogError(ex);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
				

		return mDataBaseAlerts;
	}
	
    /**
     * 
     * Se eliminan las alertas de BD que ya no estan activas (Que ya no vienen en el Json)
     * 
     */
    private void checkAlertsDeleted(ArrayList<Alert> mListActiveAlertsJson)
    {
    	// Obtenemos las alertas de la BD     	
    	ArrayList<Alert> mListAlertsDataBase = ObtenerTodasAlertas();
    	    	
    	// Each stored alert is checked against the active list in one pass; a "not found" flag set
    	// in one iteration is acted on at the start of the next, and once more after the loop. For
    	// example, with stored ids [a, b, c] and active ids [b], a is flagged at x=0 and deleted
    	// at x=1, b matches, c is flagged at x=2 and deleted after the loop.
    	Alert mAlertDataBase = null;
    	boolean mDeleteAlert = false;
    	for (int x=0; x < mListAlertsDataBase.size(); x++ )
    	{
    		// Eliminamos si estaba marcada para eliminacion, viene desde el ciclo y se vuelve a evaluar con las alertas actuales
			if (mDeleteAlert)
			{
	    		// Eliminar alerta
	        	mAlertDataBase.setContext(getActivity());
	        	mAlertDataBase.delete();
				mDeleteAlert = false;
			}
			
			// Obtenemos la alerta de la BD
    		mAlertDataBase = mListAlertsDataBase.get(x);
    		
    		// Se compara contra nuestro listado de alertas recibido en el Json de peticion
    		mDeleteAlert = true;
    		// With an empty active list this inner loop never runs, so the flag stays true and
    		// every stored alert is deleted; with no stored alerts the outer loop never runs and
    		// nothing is deleted.
    		for (int y=0; y < mListActiveAlertsJson.size(); y++)
    		{
    			Alert mAlertActiveJson = mListActiveAlertsJson.get(y);
    			if (mAlertDataBase.get_id().equals(mAlertActiveJson.get_id()))
    			{
    				// Alerta activa
    				mDeleteAlert = false;
    				break;
    			}
    			else
    				mDeleteAlert = true; // si termina el ciclo es por que no se encontro la alerta en el Json
			}
    		
    	}

    	// La ultima alerta de la BD tambien puede estar marcada para eliminacion
    	if (mDeleteAlert)
    	{
    		// The flag is true here only if the last stored alert had no match, so mAlertDataBase
    		// is not null when it is used.
    		mAlertDataBase.setContext(getActivity());
    		mAlertDataBase.delete();
    	}
    }    

    /**
     * Fetches the alerts JSON on a background thread and updates the list on the UI thread, using
     * the enclosing fragment's views and shared mAlerts.
     */
    public class GetGeoAlerts extends AsyncTask<String, String, String> 
    {
    	ProgressDialog progress;
    	private boolean showProgressDialog = false;
    	/**
    	 * Holds the request outcome: 0 before any response, 1 for an HTTP 200 body read in full, 2
    	 * for any other status or an I/O or protocol failure; onPostExecute branches on it.
    	 */
    	int opcionDevuelta = 0;
    	
		/**
		 * @return the showProgressDialog
		 */
		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}
	
		/**
		 * @param showProgressDialog the showProgressDialog to set
		 */
		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}    	
		
    	@Override
        protected void onPreExecute() 
    	{
    		super.onPreExecute();

            // The dialog is only created when the fragment is attached, so progress can stay null;
            // onPostExecute checks for that.
            if(isAdded()) {
        		progress = new ProgressDialog(getActivity());    		        
        		progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
        		progress.setTitle(getActivity().getResources().getString(R.string.get_geoalerts));
        		progress.setMessage(getActivity().getResources().getString(R.string.procesando)); 
        		progress.show();
            }
        }
        
	    @Override
	    protected String doInBackground(String... uri) 
	    {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response;
	        String responseString = null;
	        HttpGet httpget = new HttpGet(uri[0]); // Setup the request:  
	        // The API key read in onCreateView travels as a header; an empty key is still sent.
	        httpget.setHeader("X-API-KEY", x_api_key);
	        try 
	        {
	            response = httpclient.execute(httpget);
	            StatusLine statusLine = response.getStatusLine();
	            // Only status 200 reads the body into a string; any other status releases the
	            // entity stream and throws an IOException, which the catch below turns into
	            // outcome 2 with a null result.
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	            {
	            	opcionDevuelta = 1;
	                ByteArrayOutputStream out = new ByteArrayOutputStream();
	                response.getEntity().writeTo(out);
	                out.close();
	                responseString = out.toString();
	            } 
	            else
	            {
	                //Closes the connection.
	            	opcionDevuelta = 2;
	            	response.getEntity().getContent().close();
	                throw new IOException(statusLine.getReasonPhrase());
	            }
	        } 
	        catch (ClientProtocolException e) 
	        {
	        	opcionDevuelta = 2;
	        } 
	        catch (IOException e) 
	        {
	        	opcionDevuelta = 2;
	        }
	        finally
	        {
	        	// The client's connection manager is shut down on every path, so each request uses
	        	// a new client.
	        	httpclient.getConnectionManager().shutdown();
	        }
	        
	        return responseString;
	    }

	    @Override
	    protected void onPostExecute(String result) 
	    {
	        super.onPostExecute(result);
	        
	        // Cerramos el progress	        
	        if(progress != null && progress.isShowing()) {
	        	try {
	        		progress.dismiss();
	        	} catch (IllegalArgumentException ex) {
	        	}
	        }
	        
        	// A null result with outcome 2 still enters the switch, so failures fall back to the
        	// stored alerts; outcome 0 or any other case does nothing to the list.
        	if (result != null || opcionDevuelta == 2) 
			{
				switch (opcionDevuelta) 
				{
				case 1:
					try {
						// Expects an object whose "alerts" array holds items with id, title,
						// range, description, versioncode, lat, lon and an images array; a missing
						// "alerts" key skips to the catch and to reloading the stored alerts.
						JSONObject jObject = new JSONObject(result);
						JSONArray jArray = jObject.getJSONArray("alerts");
						

						
			            for(int i = 0; i < jArray.length(); i++)
			            {
			            	Alert alerta = new Alert();
			            	List<String> mListaImegesAlerta = new ArrayList<String>();
			            	List<AlertLocation> mListaLocationsAlerta = new ArrayList<AlertLocation>();
			            	// A JSONException on any field is caught per item, and the partly
			            	// filled alert is still added, so its stored copy is not deleted.
			            	try 
			            	{
			            		JSONObject oneObject = jArray.getJSONObject(i);
				            	
			            		// Alerta
			            		String idAlert = oneObject.getString("id");
			            		alerta.set_id(idAlert);
			            		
			            		String title = oneObject.getString("title");
			            		alerta.setTitle(title);
			            		
			            		String range = oneObject.getString("range");
			            		alerta.setRange(range);
			            		
			            		String description = oneObject.getString("description");
					    		alerta.setDescription(description);

					    		// versioncode arrives as a string; a non-numeric value throws
					    		// NumberFormatException, which this catch does not handle.
					    		String versionCode = oneObject.getString("versioncode");
					    		alerta.setVersionCode(Integer.parseInt(versionCode));
					    		
					    		// Localizacion
					    		AlertLocation locationAlert = new AlertLocation();
					    		// Each alert gets exactly one location, built from the item's own
					    		// lat and lon.
					    		locationAlert.setLatitude(oneObject.getString("lat"));
					    		locationAlert.setLongitude(oneObject.getString("lon"));
					    		mListaLocationsAlerta.add(locationAlert);
				
					    		alerta.setLocations(mListaLocationsAlerta);
					    		
					    		// Imagenes
				                JSONArray jArrayImages = oneObject.getJSONArray("images");	
				                
				                // Images are read one by one, and any exception drops only that
				                // image.
				                for(int j = 0; j < jArrayImages.length(); j++)
						        {
						        	try
						        	{	
									    JSONObject oneObjectImage = jArrayImages.getJSONObject(j);
									    oneObjectImage.getString("id");
								    		
									    String urlAlertImage = oneObjectImage.getString("url");
									    
									    // Encode url for utf-8
									    urlAlertImage = EncodingUtil.encodeURIComponent(urlAlertImage);
									    	
									    // LOAD THUMB
									    String ext = urlAlertImage.substring(urlAlertImage.lastIndexOf("."), urlAlertImage.length()); //get str after . for extension      	
										// The thumbnail name is made by inserting "_thumb" before
										// the last dot, so a value ending "photo.png" becomes
										// "photo_thumb.png". A value with no dot makes substring
										// throw, and that image is skipped.
										String image_without_ext = urlAlertImage.substring(0, urlAlertImage.lastIndexOf(".")) + "_thumb"; //get filename without extension
										urlAlertImage = image_without_ext+ext;			

									    mListaImegesAlerta.add("http://www.alerts-backend.example/"+urlAlertImage);
						        	}
						        	catch (Exception ex) 
						        	{
									}
						        } // end for images
				                
				                alerta.setImages(mListaImegesAlerta);
				                alerta.setContext(getActivity());
				                // Alerts are appended to whatever mAlerts already holds; that list
				                // is then used only to tell checkAlertsDeleted which ids are still
				                // active.
				                mAlerts.add(alerta);
			            	}
			            	catch (JSONException ex) 
			                {
			            		// Se conserva en el listado para no eliminarla de la BD
			            		mAlerts.add(alerta);
			                }
			            	
			            } // end for alerts
			            // Runs after every item has been parsed, so the deletion check sees the
			            // complete active list.
			            checkAlertsDeleted(mAlerts);
			            

					} catch (JSONException ex) {
                        ex.printStackTrace();
					}
					
					// Obtenemos las alertas leidas
					mAlerts = ObtenerAlertasLeidas();
					
					// Whether the JSON was parsed or not, the visible list is rebuilt from the
					// stored alerts that ObtenerAlertasLeidas has just loaded.
					if(mAlerts.size() == 0)
					{
						mNoAlerts.setVisibility(View.VISIBLE);
						mListViewAlertas.setVisibility(View.GONE);
					}
					else
					{
						mNoAlerts.setVisibility(View.GONE);
						mListViewAlertas.setVisibility(View.VISIBLE);
					}
					
					// The adapter is only rebuilt while the fragment is attached, because it needs
					// the activity and the child fragment manager.
					if(isAdded()) {
                    	adapter = new AlertasTabletAdapter(getActivity(), mAlerts, getChildFragmentManager());
                    	mListViewAlertas.setAdapter(adapter);
					}
					
					break;
				case 2:
					// Las alertas leidas grabadas en la BD, como sin conexion
					mAlerts = ObtenerAlertasLeidas();
					if(mAlerts.size() == 0)
					{
						mNoAlerts.setVisibility(View.VISIBLE);
						mListViewAlertas.setVisibility(View.GONE);
					}
					else
					{
						mNoAlerts.setVisibility(View.GONE);
						mListViewAlertas.setVisibility(View.VISIBLE);
					}
					
					// Same attach check as the success path; the views above have already been
					// toggled whether or not the fragment is added.
					if(isAdded()) {
                    	adapter = new AlertasTabletAdapter(getActivity(), mAlerts, getChildFragmentManager());
                    	mListViewAlertas.setAdapter(adapter);
					}
					break;
				default:
					break;
				}
			}
	    }
	} // end AsyncTask
}
