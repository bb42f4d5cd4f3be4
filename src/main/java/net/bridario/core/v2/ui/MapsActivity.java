/*
 * Shows an advertiser's positions as map markers, grouped by category, and lets the user narrow
 * the map to chosen groups. onCreate styles the screen and starts GetGrupos, which loads the group
 * list and then starts one GetPosicionesByGroup per group. Each of those tasks parses positions
 * into the shared mPositions list, builds marker icons and records every marker with its Posicion
 * in hashMapPosiciones. The group dialog on btnSeleccionar either reloads only the ticked groups
 * or, with none ticked, clears everything and repeats the full GetGrupos load. Tapping an info
 * window opens MapInfoMarkDialog with the Posicion behind that marker.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bridario.core.v1.commons.model.NotificationLocation;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Grupo;
import net.bridario.core.v2.model.LocationInfoWindowsAdapter;
import net.bridario.core.v2.model.Posicion;
import net.bridario.core.v2.util.CircleImageView;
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

/**
 * Activity hosting the map fragment; it handles clicks on the header logo and selection button
 * itself, and is registered as the map's info window click listener in setUpMapIfNeeded.
 */
public class MapsActivity extends FragmentActivity implements View.OnClickListener,
	GoogleMap.OnInfoWindowClickListener {

    // Google Map
    GoogleMap map;
    static double myLat = 0;
    static double myLng = 0;
    private RelativeLayout mHeadBar;
    private View mHeadBarView;
    private Context mContext = this;
    private ViewGroup mLayoutRootNode;
    private String titulo = "";
    private String mapId = "";
    List<LatLng> listLocations = new ArrayList<LatLng>();
    /**
     * Every position parsed so far, in arrival order across all group tasks; GetPosicionesByGroup
     * appends to it and uses its size to find which entries came from the current response.
     */
    private ArrayList<Posicion> mPositions = new ArrayList<Posicion>();
    /**
     * All groups from the last GetGrupos response; index i here matches grupos[i] and
     * isSelectedArray[i] in the choice dialog.
     */
    private ArrayList<Grupo> mGrupos = new ArrayList<Grupo>();
    /**
     * Groups ticked in the dialog, in tick order; the Accept button starts one positions request
     * per entry.
     */
    private ArrayList<Grupo> mGruposElegidos = new ArrayList<Grupo>();
    /**
     * Links each marker added to the map to the Posicion it was built from; the info window
     * adapter and onInfoWindowClick both look positions up through it.
     */
    Map<Marker, Posicion> hashMapPosiciones = new HashMap<Marker, Posicion>();
    /**
     * Dialog indices in the order they were ticked; the Accept button builds the label in this
     * order, so ticking 2 then 0 lists group 2 first.
     */
    private ArrayList<Integer> selectedItemsindexList = new ArrayList<Integer>();
    String[] grupos;
    /**
     * Checked state per dialog row, passed to setMultiChoiceItems so ticks show again when the
     * dialog is reopened.
     */
    boolean[] isSelectedArray;
    private Button btnSeleccionar;
    String gruposElegidos = "";
    private TextView mTitleTextView;
    private multiChoiceListDialogListener dialogInterface;
    /**
     * Read from default preferences in onCreate and sent as the X-API-KEY header on both server
     * requests; empty when no key is stored.
     */
    private String x_api_key = "";
    private TextView mTextGruposElegidos;
    private ArrayList<NotificationLocation> mLocationsAvailable;
    private SharedPreferences mPreferences;
    private LinearLayout layoutAction;
    /**
     * Screen density in dpi, stamped onto resized marker bitmaps by adjustImage.
     */
    protected int mDpi = 0;
    /**
     * Shared ImageLoader singleton; setupImageWorker initialises it before any pin image is
     * requested.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    ProgressDialog progress;

    /**
     * Order matters: the layout comes first so setupWidgets can find views, titulo is read before
     * setupWidgets shows it, and the image loader is set up before any task can request pin
     * images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setContentView(Util.getMapsActivityLayoutResId(this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Darkens the configured main colour for the status bar by scaling its HSV value to 80
			// percent; a colour with value 1.0 becomes 0.8, keeping hue and saturation.
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.8f;
			color = Color.HSVToColor(hsv);
			window.setStatusBarColor(color);
		}
	// Permits every operation on the main thread under StrictMode, so disk or network calls made
	// there are not reported or blocked.
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	.permitAll().build();
	StrictMode.setThreadPolicy(policy);
	mDpi = getResources().getDisplayMetrics().densityDpi;
	mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	x_api_key = mPreferences.getString("X-API-KEY", "");
	titulo = getIntent().getStringExtra(
		"com.bridario.puublix2.extra.map_activity_titulo");
	mapId = getIntent().getStringExtra(
		"com.bridario.puublix2.extra.map_activity_map_id");
	setupImageWorker();
	setupWidgets();
	// Group loading, and through it every position request, starts only when a connection is
	// available; otherwise only a toast is shown.
	if (Utils.networkAvailable(mContext)) {
	    try {
		GetGrupos mGetGrupos = new GetGrupos();
		mGetGrupos.setShowProgressDialog(true);
		mGetGrupos.execute();
	    } catch (Exception e) {
	    }
	} else {
					Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
	}
	// Interface type 3 uses the light Roboto face and types 1, 2, 4, 7 and 9 the regular face
	// across the whole root view tree; any other type keeps the layout's fonts.
	switch (Util.getCfg(mContext).tipoInterfaz) {
	case 1:
	    FontUtils.setTypeFace(mContext, mLayoutRootNode,
				FontUtils.Font.ROBOTO_REGULAR, true, false);
	    break;
	case 2:
	    FontUtils.setTypeFace(mContext, mLayoutRootNode,
				FontUtils.Font.ROBOTO_REGULAR, true, false);
	    break;
	case 3:
	    FontUtils.setTypeFace(mContext, mLayoutRootNode,
				FontUtils.Font.ROBOTO_LIGHT, true, false);
	    break;
	case 4:
	    FontUtils.setTypeFace(mContext, mLayoutRootNode,
				FontUtils.Font.ROBOTO_REGULAR, true, false);
	    break;
	case 7:
	    FontUtils.setTypeFace(mContext, mLayoutRootNode,
				FontUtils.Font.ROBOTO_REGULAR, true, false);
	    break;
	case 9:
	    FontUtils.setTypeFace(mContext, mLayoutRootNode,
				FontUtils.Font.ROBOTO_REGULAR, true, false);
	    break;

	default:
	    break;
	}

    }

    /**
     * Sets up the global ImageLoader and the display options used for the circular pin photos;
     * RGB_565 stores two bytes per pixel with no alpha channel.
     */
    private void setupImageWorker() {
	// Create global configuration and initialize ImageLoader with this
	// configuration
	imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	// DisplayImageOptions is a setting for an image so that the same image
	// can be used in multiple ImageViews
	options = new DisplayImageOptions.Builder().cacheOnDisk(true)// cache image
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)// configuration image!
			.displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * function to load map. If map is not created it will create it for you
     * */
    private void setUpMapIfNeeded() {
	// Do a null check to confirm that we have not already instantiated the
	// map.
	if (map == null) {
	    // Try to obtain the map from the SupportMapFragment.
	    map = ((SupportMapFragment) getSupportFragmentManager()
	    .findFragmentById(R.id.map)).getMap();
	    // Check if we were successful in obtaining the map.
	    if (map != null) {
		map = ((SupportMapFragment) getSupportFragmentManager()
		.findFragmentById(R.id.map)).getMap();
		// Shows the device location layer and routes info window taps to onInfoWindowClick.
		map.setMyLocationEnabled(true);
		map.setOnInfoWindowClickListener(this);
	    }
	}
    }

    /**
     * Binds header, title, selection button and groups label, colouring them from the app
     * configuration returned by Util.getCfg.
     */
    private void setupWidgets() {
	mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		layoutAction = (LinearLayout)findViewById(R.id.layoutActions);
	mTitleTextView = (TextView) findViewById(R.id.titleScreen);
	mTitleTextView.setText(titulo);
	mTitleTextView.setTextColor(Color
		.parseColor(Util.getCfg(this).foregroundHEX));

	mHeadBarView = findViewById(R.id.logoEmpresa);
	mHeadBarView.setOnClickListener(this);
	mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
	mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(this).mainColorHEX));
	btnSeleccionar = (Button) findViewById(R.id.btnSeleccionar);
	btnSeleccionar.setOnClickListener(this);
	btnSeleccionar.setTextColor(Color.parseColor(
		Util.getCfg(this).foregroundHEX));
	// The button background is a state list switching between a normal drawable filled with the
	// main colour and a pressed one filled with the hover colour, both stroked with the foreground
	// colour.
	GradientDrawable mGradientDrawableNormal = Util
		.createRoundedStrokeGradientDrawable(mContext,
			Util.getCfg(mContext).mainColorHEX,
			Util.getCfg(mContext).foregroundHEX, 1.0f, 2.0f);

	GradientDrawable mGradientDrawablePressed = Util
		.createRoundedStrokeGradientDrawable(mContext,
			Util.getCfg(mContext).hoverColorHEX,
			Util.getCfg(mContext).foregroundHEX, 1.0f, 2.0f);

	StateListDrawable mStateListDrawable = Util
		.createM4ButtonStateListDrawable(mGradientDrawableNormal,
			mGradientDrawablePressed);

	btnSeleccionar.setBackgroundDrawable(mStateListDrawable);
	mTextGruposElegidos = (TextView) findViewById(R.id.textGrupos);
	// The selected state is what lets a TextView with marquee ellipsizing scroll, so a long list
	// of chosen groups can run across the label.
	mTextGruposElegidos.setSelected(true);
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	closeActivity();
    }

    /**
     * Shared exit path for the back key and the header logo: finish, play the custom close
     * animations, then vibrate.
     */
    private void closeActivity() {
	finish();
	overridePendingTransition(R.anim.activity_close_enter,
		R.anim.activity_open_exit);
	Utils.vibrate(this);
    }

	/**
	 * The map is obtained here on each resume while still null; the main-thread callbacks of the
	 * tasks started in onCreate draw on it.
	 */
	@Override
    protected void onResume() {
	super.onResume();
	setUpMapIfNeeded();
    }
	
	/**
	 * The header logo closes the screen; the selection button opens a multi-choice dialog over
	 * grupos whose ticks keep selectedItemsindexList, isSelectedArray and mGruposElegidos in step.
	 */
	@Override
    public void onClick(View v) {
	if (v == mHeadBarView) {
	    closeActivity();
	} else if (v == btnSeleccionar) {

	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setTitle(mContext.getResources().getString(R.string.groups))
				.setMultiChoiceItems(grupos, isSelectedArray,
					new DialogInterface.OnMultiChoiceClickListener() {

					    public void onClick(
					    DialogInterface dialog,
					    int which, boolean isChecked) {
						// Ticking appends the index and group; unticking removes them only if
						// previously ticked, and removes the index by value through
						// Integer.valueOf so List.remove(Object) is called rather than removal by
						// position.
						if (isChecked) {
						    selectedItemsindexList
							    .add(which);
						    isSelectedArray[which] = true;
						    mGruposElegidos
							    .add(mGrupos
								    .get(which));
						} else if (selectedItemsindexList
							.contains(which)) {
						    // Else, if the item is already
						    // in the array, remove it
						    selectedItemsindexList
							    .remove(Integer
								    .valueOf(which));
						    isSelectedArray[which] = false;
						    mGruposElegidos.remove(mGrupos
							    .get(which));
						}
					    }
					})
					// Set the action buttons
					.setPositiveButton(
						mContext.getResources().getString(
							R.string.aceptar),
						new DialogInterface.OnClickListener() {

						    // Accept rebuilds the label and the map: with at least one group
						    // ticked only those groups are fetched again; with none, all state is
						    // cleared and the full group load repeats.
						    @Override
						    public void onClick(
								    DialogInterface dialog,
								    int which) {
							// Placeholder label shown until one of the branches below replaces it.
							mTextGruposElegidos
								.setText(new StringBuilder(
									mContext.getResources()
										.getString(
											R.string.seeing))
										.append(" ")
										.toString());
							StringBuilder plain = new StringBuilder();
							if (selectedItemsindexList
									.size() != 0) {
							    for (int i = 0; i < selectedItemsindexList
								    .size(); i++) {
								// Each chosen title is wrapped in a font tag whose colour comes
								// from the group's colour name; an unknown name leaves the plain
								// title. Ticking 2 (Red) then 0 (an unlisted colour) gives "<font
								// color='#f73139'>title2</font>, title0".
								String r = grupos[selectedItemsindexList
									.get(i)];
											String newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
								String color = mGrupos.get(selectedItemsindexList.get(i)).getmColor();
										switch (color){
											case "Orange":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#ff7a1c");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											case "Magenta":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#ff408c");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											case "Violet":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#ad3cd6");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											case "Yellow":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#ffd333");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											case "Red":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#f73139");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											case "Blue":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#325efc");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											case "Cyan":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#00d6b2");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											case "Azure":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#00bbff");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											case "Green":
												newGroup = "<font color='colorReemplazo'>textoReemplazo</font>";
												newGroup = newGroup.replace("colorReemplazo", "#4ee043");
												newGroup = newGroup.replace("textoReemplazo", r);
												break;
											default:
												newGroup = r;
												break;
										}
										// The first entry is appended bare and later ones after a
										// comma and space, so no separator leads the list.
										if(i == 0){
											plain = plain.append(newGroup);
										}else{
											plain = plain.append(", "+newGroup);
										}
							    }

								gruposElegidos = plain.toString();

								// Html.fromHtml turns the font tags into coloured spans in the
								// label.
								mTextGruposElegidos.setText(Html.fromHtml(new StringBuilder(
										mContext.getResources()
												.getString(
														R.string.seeing))
										.append(" ").append(gruposElegidos)
										.toString()));
								// Clearing the map removes every marker and emptying mPositions
								// resets the camera bounds, so only the chosen groups' positions
								// are drawn and framed.
								map.clear();
								mPositions.clear();

							    // One request per chosen group; each runs on its own and adds its
							    // markers when it completes, in whatever order they finish.
							    for (int j = 0; j < mGruposElegidos
								    .size(); j++) {

								if (Utils.networkAvailable(mContext)) {
								    try {
											GetPosicionesByGroup mGetPosicionesByGroup = new GetPosicionesByGroup(hashMapPosiciones);
											mGetPosicionesByGroup.setShowProgressDialog(true);
											mGetPosicionesByGroup
													.setIdGrupo(mGruposElegidos
															.get(j).getmId());
											mGetPosicionesByGroup.execute();
								    } catch (Exception e) {
								    }
								} else {
											Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet,
													Toast.LENGTH_SHORT)
										.show();
								}

							    }
									// Installs the info window adapter over the shared
									// marker-to-position map, which the tasks fill as their
									// markers appear.
									map.setInfoWindowAdapter(new LocationInfoWindowsAdapter(MapsActivity.this, hashMapPosiciones));
							}else{
								// No group ticked: lists and grupos are reset before GetGrupos,
								// because GetGrupos appends to mGrupos and rebuilds grupos and
								// isSelectedArray from it.
								map.clear();
								mPositions.clear();
								mGrupos.clear();
								mGruposElegidos.clear();
								grupos = null;
								mTextGruposElegidos
										.setText(mContext.getResources()
												.getString(
														R.string.seeing_all_groups));
								if (Utils.networkAvailable(mContext)) {
									try {
										GetGrupos mGetGrupos = new GetGrupos();
										mGetGrupos.setShowProgressDialog(true);
										mGetGrupos.execute();
									} catch (Exception e) {
									}
								} else {
									Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet,
											Toast.LENGTH_SHORT)
											.show();
								}
							}
							dialog.dismiss();
						    }
						});
	    builder.show();

	}
    }
	
	/**
	 * Opens MapInfoMarkDialog for the tapped marker with its coordinates as strings plus the
	 * contact fields, colour name and image URL of its Posicion; country, city, address and alias
	 * are sent empty. A marker missing from hashMapPosiciones gives a null Posicion, whose first
	 * getter throws inside the try, so nothing opens.
	 */
	@Override
	public void onInfoWindowClick(Marker mark) {
		Posicion myPosition = new Posicion();
		try{
			myPosition = hashMapPosiciones.get(mark);
			Intent startNewActivity = new Intent(mContext, MapInfoMarkDialog.class);
			startNewActivity.putExtra("country", "");
			startNewActivity.putExtra("city", "");
			startNewActivity.putExtra("address", "");
			startNewActivity.putExtra("alias", "");
			startNewActivity.putExtra("longitud", String.valueOf(mark.getPosition().longitude));
			startNewActivity.putExtra("latitud", String.valueOf(mark.getPosition().latitude));
			startNewActivity.putExtra("telefono", myPosition.getmPhone());
			startNewActivity.putExtra("web", myPosition.getmWeb());
			startNewActivity.putExtra("email", myPosition.getmEmail());
			startNewActivity.putExtra("color", myPosition.getmColor());
			startNewActivity.putExtra("image", myPosition.getmImage());
			startActivityForResult(startNewActivity, 1);
		}catch (Exception e){}

    }

	/**
	 * Fetches the advertiser's group list in the background; opciondevuelta records success (1) or
	 * failure (2) so onPostExecute, on the main thread, can branch on it.
	 */
	public class GetGrupos extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;

		private int opciondevuelta = 0;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			// The advertiser id from the configuration is part of the request path.
			HttpGet httpget = new HttpGet("https://www.positions-server.example/api/positions/getlistofgroupsbyadv/id/"
					+ Util.getCfg(mContext).idAdvertiser + "/format/json");
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				// Only HTTP 200 counts as success; any other status closes the body stream and
				// throws so the catch below marks failure.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opciondevuelta = 1;

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				} else {
					opciondevuelta = 2;
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				opciondevuelta = 2;
				// Failure returns an empty string rather than null, so onPostExecute still reaches
				// its failure branch.
				responseString = "";
			} catch (IOException e) {
				opciondevuelta = 2;
				responseString = "";
			} finally {
				// The connection manager is shut down on every path, whatever the outcome.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Success parses the "groups" array into mGrupos; a failed request shows a toast and
			// disables the selection button.
			if (result != null) {
				switch (opciondevuelta) {
				case 1: {
					try {
						JSONObject jObject = new JSONObject(result);
						JSONArray jArray = jObject.getJSONArray("groups");

						for (int i = 0; i < jArray.length(); i++) {
							// An entry missing any of its five fields throws here and is skipped
							// alone; a missing "groups" array or bad JSON goes to the outer catch
							// and adds none.
							try {

								JSONObject oneObject = jArray.getJSONObject(i);
								// Pulling items from the array
								String idGrupo = oneObject.getString("id");
								String title = oneObject.getString("title");
								String description = oneObject
										.getString("description");
								String color = oneObject.getString("color");
								String idAdvertiser = oneObject
										.getString("idAdvertiser");
								Grupo mGrupo = new Grupo();
								mGrupo.setmId(idGrupo);
								mGrupo.setmTitle(title);
								mGrupo.setmDescription(description);
								mGrupo.setmColor(color);
								mGrupo.setmIdAdvertiser(idAdvertiser);
								mGrupos.add(mGrupo);
							} catch (JSONException e) {
							}
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
					// Dialog arrays are sized from mGrupos after parsing, every row starts
					// unticked, and each group at once gets its own positions request, so the
					// first screen shows all groups.
					grupos = new String[mGrupos.size()];
					isSelectedArray = new boolean[mGrupos.size()];
					for (int j = 0; j < mGrupos.size(); j++) {
						isSelectedArray[j] = false;
						grupos[j] = mGrupos.get(j).getmTitle();
						GetPosicionesByGroup mGetPosicionesByGroup = new GetPosicionesByGroup(hashMapPosiciones);
						mGetPosicionesByGroup.setShowProgressDialog(true);
						mGetPosicionesByGroup.setIdGrupo(mGrupos.get(j)
								.getmId());
						mGetPosicionesByGroup.execute();
					}
						// The adapter is set before any marker exists and reads hashMapPosiciones
						// as markers are added.
						map.setInfoWindowAdapter(new LocationInfoWindowsAdapter(MapsActivity.this,hashMapPosiciones));
					break;
				}
				case 2: {
								Toast.makeText(mContext, mContext.getResources().getString( R.string.no_info_maps),
										Toast.LENGTH_SHORT).show();
					btnSeleccionar.setEnabled(false);
					break;
				}
				}
			}
		}
	}

	/**
	 * Loads one group's positions, chosen through setIdGrupo before execute, adds a marker for
	 * each and recentres the camera. The map passed in is the activity's hashMapPosiciones, so
	 * every task records markers in the same place.
	 */
	public class GetPosicionesByGroup extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;

		private String idGrupo = "";

		private int opciondevuelta = 0;

		private Map<Marker, Posicion> hashMapPosiciones;

		public GetPosicionesByGroup(Map<Marker, Posicion> hashMapPosiciones)
		{
			this.hashMapPosiciones = hashMapPosiciones;
		}

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		public String getIdGrupo() {
			return idGrupo;
		}

		public void setIdGrupo(String idGrupo) {
			this.idGrupo = idGrupo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			// Advertiser id and group id are both path segments; the walerts segment is fixed to
			// false.
			HttpGet httpget = new HttpGet("https://www.positions-server.example/api/positions/getpositiondatabyadv/id/"
					+ Util.getCfg(mContext).idAdvertiser + "/idgroup/"
					+ getIdGrupo() + "/walerts/false/format/json");
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				// A non-200 status or any I/O failure leaves responseString null, so onPostExecute
				// does nothing for this group.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opciondevuelta = 1;

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				} else {
					opciondevuelta = 2;
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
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

			if (result != null) {
				switch (opciondevuelta) {
				case 1: {
					// Records where this response's positions start in the shared list, since
					// other group tasks may already have appended theirs; only indices from here
					// on get markers.
					int inicio = mPositions.size();
					try {
						JSONObject jObject = new JSONObject(result);
						JSONArray jArray = jObject.getJSONArray("positions");

						for (int i = 0; i < jArray.length(); i++) {
							try {

								JSONObject oneObject = jArray.getJSONObject(i);
								// Pulling items from the array
								String idPosition = oneObject.getString("id");
								String title = oneObject.getString("title");
								String latitude = oneObject.getString("lat");
								String longitud = oneObject.getString("lon");
								String email = oneObject.getString("email");
								String phone = oneObject.getString("phone");
								String web = oneObject.getString("web");
								String description = oneObject.getString("description");
								String color = "";
								// The colour comes from the position's "group" array, the last
								// entry winning when there are several; an empty array leaves it
								// empty.
								JSONArray jSONArrayGroup = oneObject.getJSONArray("group");

								for(int j = 0; j < jSONArrayGroup.length(); j++){
									JSONObject groupJSON = jSONArrayGroup.getJSONObject(j);
									color = groupJSON.getString("color");
								}

								// The same "group" value is read again as a string; Android's
								// org.json coerces the array to its JSON text.
								String group = oneObject.getString("group");
								String imagePin = oneObject.getString("image");
								Posicion pos = new Posicion();
								pos.setmId(idPosition);
								pos.setmLatitude(latitude);
								pos.setmLongitud(longitud);
								pos.setmTitle(title);
								pos.setmDescription(description);
								pos.setmGroup(group);
								pos.setmColor(color);
								// The image path from the response is prefixed with the server
								// root to form the pin image URL.
								pos.setmImage("http://positions-server.example/"+imagePin);
								pos.setmEmail(email);
								pos.setmPhone(phone);
								pos.setmWeb(web);

								mPositions.add(pos);
							} catch (JSONException e) {
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					for (int k = inicio; k < mPositions.size(); k++) {

						// Values are copied to locals because the callbacks below run later, after
						// k has moved on, and may only capture effectively final variables.
						final Posicion myPosition = mPositions.get(k);
						String urlPin = mPositions.get(k).getmImage();
						String colorPin = passColor(mPositions.get(k).getmColor());
						String titlePin = mPositions.get(k).getmTitle();
						String descriptionPin = mPositions.get(k).getmDescription();
						String phonePin = mPositions.get(k).getmPhone();
						String emailPin = mPositions.get(k).getmEmail();
						String webPin = mPositions.get(k).getmWeb();

						LatLng positionPin = new LatLng(Double.parseDouble(mPositions.get(k).getmLatitude()), Double.parseDouble(mPositions.get(k).getmLongitud()));
						// Image URLs containing "chinchets" are drawn as downloaded; any other URL
						// is loaded into a circular image over a pin background tinted with the
						// group's colour.
						if(!urlPin.contains("chinchets")) {
							LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
							final FrameLayout mLayoutPins = (FrameLayout)layoutInflater.inflate(R.layout.item_custom_marker, null);
							ImageView imageBackPin = (ImageView) mLayoutPins.findViewById(R.id.imageBackPin);
							// passColor returns an empty string for unknown colour names, and the
							// pin background then keeps its own colour.
							if (!colorPin.isEmpty()) {
								imageBackPin.setColorFilter(Color.parseColor(colorPin));
							}
							CircleImageView imagePin = (CircleImageView) mLayoutPins.findViewById(R.id.imagePin);
							// The marker is added only in onLoadingComplete; if the image fails to
							// load this position gets no marker.
							imageLoader.displayImage(urlPin, imagePin, options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// The inflated pin view is never attached to a window, so it
									// is measured and laid out by hand and its drawing cache
									// copied into a standalone bitmap before the cache is
									// released.
									mLayoutPins.setDrawingCacheEnabled(true);

									// Without it the view will have a dimension of 0,0 and the bitmap will be null
									mLayoutPins.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
											View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
									mLayoutPins.layout(0, 0, mLayoutPins.getMeasuredWidth(), mLayoutPins.getMeasuredHeight());

									mLayoutPins.buildDrawingCache(true);
									Bitmap bmpReturn = Bitmap.createBitmap(mLayoutPins.getDrawingCache());
									mLayoutPins.setDrawingCacheEnabled(false); // clear drawing cache
									// The snapshot is scaled to a 52 dp square as the marker icon;
									// the snippet puts description, phone, email and web on
									// separate lines.
									BitmapDescriptor bitmapFactoryCustomPin = BitmapDescriptorFactory.fromBitmap(adjustImage(bmpReturn));
									Marker mark = map.addMarker(new MarkerOptions()
											.position(positionPin)
											.title(titlePin)
											.snippet(descriptionPin + "\n Teléfono: " + phonePin+"\n Email:"+emailPin+"\n Web:"+webPin)
											.icon(bitmapFactoryCustomPin));
									hashMapPosiciones.put(mark, myPosition);
								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total) {

								}
							});
						}else {
							// These pins use a blocking download on a separate background task;
							// the marker is then added on the main thread.
							new AsyncTask<Void, Void, Bitmap>() {
								@Override
								protected Bitmap doInBackground(Void... params) {
									return getBitmapFromURL(urlPin);
								}

								@Override
								protected void onPostExecute(Bitmap myMarker) {
									BitmapDescriptor bitmapFactoryPin = null;
									try {
										// A failed download yields a null bitmap, adjustImage then
										// throws, and the catch leaves the icon descriptor null
										// for addMarker.
										bitmapFactoryPin = BitmapDescriptorFactory.fromBitmap(adjustImage(myMarker));
									} catch (Exception e) {
									}
									Marker mark = map.addMarker(new MarkerOptions().position(positionPin)
											.title(titlePin)
											.snippet(descriptionPin + "\n Teléfono: " + phonePin+"\n Email:"+emailPin+"\n Web:"+webPin)
											.icon(bitmapFactoryPin));
									hashMapPosiciones.put(mark, myPosition);
								}
							}.execute();
						}
					}
					// Bounds cover every entry in mPositions, not only this group's, so each
					// finishing task recentres on all positions loaded so far; the builder is
					// created lazily so an empty list skips the camera move.
					com.google.android.gms.maps.model.LatLngBounds.Builder boundsBuilder = null;
					for (int h = 0; h < mPositions.size(); h++) {

						if (boundsBuilder == null) {
							boundsBuilder = LatLngBounds.builder();
						}

						boundsBuilder.include(new LatLng(Double.parseDouble(mPositions.get(h).getmLatitude()), Double.parseDouble(mPositions.get(h).getmLongitud())));

					}
					if (boundsBuilder != null) {
						final LatLngBounds latLngBounds = boundsBuilder.build();
						if (latLngBounds != null) {

							// Only the bounds' centre is used; the camera moves there and the zoom
							// is animated to level 5, whatever the spread of the points.
							final CameraUpdate center = CameraUpdateFactory.newLatLng(latLngBounds.getCenter());
							final CameraUpdate zoom = CameraUpdateFactory.zoomTo(5);

							map.moveCamera(center);
							map.animateCamera(zoom);

					}
					}

					break;
				}
				}
			}
		}
	}

    /**
     * Downloads and decodes an image synchronously, so it is called here only from a background
     * task. Returns null when the connection or read throws IOException or when BitmapFactory
     * cannot decode the stream; the connection is disconnected either way.
     */
    public static Bitmap getBitmapFromURL(String src) {
	Bitmap        myBitmap = null;
	HttpURLConnection connection = null;
	try {
	    URL url = new URL(src);
	    connection = (HttpURLConnection) url
		    .openConnection();
	    connection.setDoInput(true);
	    connection.connect();
	    InputStream input = connection.getInputStream();
	    try {
		myBitmap = BitmapFactory.decodeStream(input);
	    } finally {
		input.close();
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (connection != null) {
		connection.disconnect();
	    }
	}
	return myBitmap;
    }

    /**
     * Scales any bitmap to a 52 by 52 dp square in pixels, ignoring its aspect ratio, with
     * filtering; at density 2.0 both sides become 104 pixels, at 1.5 they become 78. The result is
     * tagged with mDpi.
     */
    protected Bitmap adjustImage(Bitmap icon) {

	int height = (int) TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		52,
		getResources().getDisplayMetrics());
	int width = (int) TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		52,
		getResources().getDisplayMetrics());
	Bitmap resizedBitmap = Bitmap.createScaledBitmap(icon, width, height, true);

	resizedBitmap.setDensity(mDpi);

	return resizedBitmap;
    }

    public interface multiChoiceListDialogListener {

	public void onOkay(ArrayList<Integer> selectedItemsindexList2);

	public void onCancel();
    }
	
	/**
	 * Maps the server's colour names to the hex strings used for pin tinting, the same palette as
	 * the group label in onClick; "Blue" gives "#325efc". Any other name, including a different
	 * letter case, gives an empty string.
	 */
	private String passColor(String color){

		String colorHex = "";
		switch (color){
			case "Orange":
				colorHex = "#ff7a1c";
				break;
			case "Magenta":
				colorHex = "#ff408c";
				break;
			case "Violet":
				colorHex = "#ad3cd6";
				break;
			case "Yellow":
				colorHex = "#ffd333";
				break;
			case "Red":
				colorHex = "#f73139";
				break;
			case "Blue":
				colorHex = "#325efc";
				break;
			case "Cyan":
				colorHex = "#00d6b2";
				break;
			case "Azure":
				colorHex = "#00bbff";
				break;
			case "Green":
				colorHex = "#4ee043";
				break;
		}
		
		return colorHex;
	}
}
