/*
 * Shows a tablet map screen that loads an advertiser's position groups and their positions from a
 * web API, draws one marker per position, and lets the user pick which groups to show.
 * onCreateView inflates and styles the layout and reads the arguments and the API key.
 * onActivityCreated then starts the MapView and runs GetGrupos. GetGrupos fills the group list and
 * starts one GetPosicionesByGroup per group; each of those parses its positions into the shared
 * mPositions list and adds markers asynchronously, recording each marker in hashMapPosiciones.
 * Marker clicks and info-window clicks look a marker up in that map to fill the detail panel or
 * open the detail activity.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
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
import net.bridario.core.v2.model.Posicion;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.MapInfoMarkTabletDialogActivity;
import net.bridario.core.v2.tablet.adapters.MapGruposAdapter;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.CircleImageView;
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
 * Acts as the map's listener for info-window and marker clicks, and as the group list's item-click
 * listener. Setup is split across lifecycle callbacks: views are bound in onCreateView, and the
 * map is bound in onActivityCreated once the view exists.
 */
public class MapTabletFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, AdapterView.OnItemClickListener, GoogleMap.OnMarkerClickListener {

	/**
	 * The field initializer runs before the fragment is attached, so onCreateView reassigns this
	 * to the attached activity. onItemClick and the contact icon colours read it afterwards.
	 */
	private Context mContext = getActivity();
	private MapView mMapView;
	private TextView mTitleTextView;
	private ViewGroup mLayoutRootNode;
	private LinearLayout layoutAction;
	private RelativeLayout mLayoutInfo;
	private ListView listGrupos;
	private String titulo = "";
	private String mapId = "";
	private RelativeLayout mHeadBar;
	private TextView mTextGruposElegidos;
	private TextView txtNombrePosicion;
	private TextView txtDescripcionPosicion;
	private TextView txtPhoneMapIcon;
	private TextView txtPhoneMap;
	private TextView txtEmailMapIcon;
	private TextView txtEmailMap;
	private TextView txtWebMapIcon;
	private TextView txtWebMap;
	private TextView txtDireccionPosicion;
	private View v;
	GoogleMap map;
	/**
	 * Declared but never filled; markers take their coordinates from mPositions instead.
	 */
	List<LatLng> listLocations = new ArrayList<LatLng>();
	private ArrayList<NotificationLocation> mLocationsAvailable;
	/**
	 * Positions fetched so far, appended to by every GetPosicionesByGroup. It is cleared only in
	 * onCreateView and when the group selection changes. The camera bounds are computed over the
	 * whole list.
	 */
	private ArrayList<Posicion> mPositions = new ArrayList<Posicion>();
	private ArrayList<Grupo> mGrupos = new ArrayList<Grupo>();
	/**
	 * Groups whose positions are shown. GetGrupos adds every group here, and onItemClick adds or
	 * removes the tapped group.
	 */
	private ArrayList<Grupo> mGruposElegidos = new ArrayList<Grupo>();
	/**
	 * Links each map marker to the Posicion it was drawn from. Entries are added only once a
	 * marker's icon is ready, so a marker not yet recorded (or the user's own marker) maps to
	 * null.
	 */
	Map<Marker, Posicion> hashMapPosiciones = new HashMap<Marker, Posicion>();
	private MapGruposAdapter adapter;
	private  multiChoiceListDialogListener dialogInterface;
	/**
	 * Indices into mGrupos, in the order they were chosen; the "seeing" caption lists groups in
	 * this order. GetGrupos first fills it with every index 0..n-1.
	 */
	private ArrayList<Integer> selectedItemsindexList = new ArrayList<Integer>();
	String gruposElegidos = "";
	/**
	 * Sent as the X-API-KEY header on both API requests. It falls back to an empty string when no
	 * preference is stored.
	 */
	private String x_api_key = "";
	private SharedPreferences mPreferences;
	/**
	 * Pixel size that every marker bitmap is scaled to in adjustImage, derived from 52dp. It is
	 * kept across recreation through onSaveInstanceState.
	 */
	private int width, height;
	protected int mDpi = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ProgressDialog progress;
	DisplayImageOptions options;
	/**
	 * Set once the group list has been loaded; nothing in this class reads it.
	 */
	private boolean lastGroup = false;
	private boolean hasToAddGroups=true;
	private ImageView imgSelectedMark;
	private View mHeadBarView;
    private DrawerArrowDrawable drawerArrowDrawable;
    private ImageView imageView;
    // Orientacion de la pantalla
    int rotation;

	/**
	 * Builds the view and must run before onActivityCreated, which reads v to bind the MapView. It
	 * requires arguments carrying the title, the map id and the "id_fragment" key that onResume
	 * reads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = null;
		v = inflater.inflate(R.layout.map_tablet_fragment_m1, container, false);
		mContext = getActivity();
		// The instance is retained across recreation, but onActivityCreated fetches the groups
		// again each time. Emptying these lists first keeps groups and positions from being listed
		// twice.
		mGrupos.clear();
		mGruposElegidos.clear();
		mPositions.clear();
		
		// Remembered so GetGrupos.onPreExecute can request this same orientation again while
		// loading.
		rotation = ((MainActivityTablet) getActivity()).getRequestedOrientation();

		// Save the width and height of the ImageView, as they're really
		// expensive to compute
		if (savedInstanceState == null) {
			// On a fresh start the 52dp marker size is computed from the display metrics; after
			// recreation the saved pixel values are reused.
			setWidthAndHeightToAdJustImage();
		} else {
			width = savedInstanceState.getInt("adjustedWidth");
			height = savedInstanceState.getInt("adjustedHeight");
		}

		// Allow network access on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Screen density stamped onto scaled marker bitmaps in adjustImage.
		mDpi = getResources().getDisplayMetrics().densityDpi;
		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		x_api_key = mPreferences.getString("X-API-KEY", "");

		// Both keys must be present in the arguments; a missing key yields null, and setText then
		// shows an empty title.
		titulo = getArguments().getString(
				"com.bridario.puublix2.extra.map_activity_titulo");
		mapId = getArguments().getString(
				"com.bridario.puublix2.extra.map_activity_map_id");

		// The image loader is initialised before any marker images are requested in
		// GetPosicionesByGroup.
		setupImageWorker();
		// Use default M1 layout
		setupWidgets(v);

		// Keeps this fragment object, and so its fields, when the activity is recreated; the view
		// hierarchy is still rebuilt through onCreateView.
		setRetainInstance(true);

		return v;
	}

	/**
	 * The map is created here rather than in onCreateView because it needs the inflated view held
	 * in v and the saved state. Group loading starts only after the map exists, since the tasks
	 * add markers to it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isAdded()) {
			setMap(savedInstanceState, v);

			// Without a connection, no task is started and the map stays empty apart from the
			// user's location layer.
			if (Utils.networkAvailable(getActivity())) {
				try {
					GetGrupos getGrupos = new GetGrupos();
					getGrupos.setShowProgressDialog(true);
					getGrupos.execute();
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(getActivity(),
						R.string.no_dispone_de_una_conexion_activa_de_internet,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The MapView is destroyed before super.onDestroyView so the map is released while its view
	 * still exists. The fragment is then removed from the activity's manager under its own tag.
	 * Any exception from that removal is swallowed.
	 */
	@Override
	public void onDestroyView() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroyView();
		try {
			Fragment fragment = (getFragmentManager().findFragmentByTag(getTag()));
			
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
			finalize();
		} catch (Exception e) {

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Only the computed marker size is saved; every other field is rebuilt or retained through
	 * setRetainInstance.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("adjustedWidth", width);
		outState.putInt("adjustedHeight", height);
	}

	/**
	 * applyDimension converts 52dp to pixels using the screen density, and the cast truncates. For
	 * example, density 1.5 gives 78.0, so both sides are 78 px; density 2.0 gives 104 px.
	 */
	private void setWidthAndHeightToAdJustImage() {
		width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				52, getActivity().getResources().getDisplayMetrics());
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				52, getActivity().getResources().getDisplayMetrics());
	}

	/**
	 * RGB_565 halves memory per pixel compared with ARGB_8888 but drops alpha. Images are cached
	 * on disk and rotated according to their EXIF data.
	 */
	private void setupImageWorker() {

		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * The MapView receives onCreate and onResume itself because it is hosted in a fragment.
	 * onResume and onPause forward later lifecycle changes, and onDestroyView destroys it.
	 */
	private void setMap(Bundle savedInstanceState, View v) {
		mMapView = (MapView) v.findViewById(R.id.map);

		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();

		try {
			// Initialises the Maps SDK so that BitmapDescriptorFactory can be used for the custom
			// marker icons built later.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clicks on markers and info windows are routed to this fragment; see onMarkerClick and
		// onInfoWindowClick.
		map = mMapView.getMap();
		map.setMyLocationEnabled(true);
		map.setOnInfoWindowClickListener(this);
		map.setOnMarkerClickListener(this);
	}

	/**
	 * Binds and styles the header and the marker detail panel using colours from the app
	 * configuration. Color.parseColor throws if a configured hex string is malformed.
	 */
	private void setupWidgets(View v) {
		adapter = null;
		mLayoutRootNode = (ViewGroup) v.findViewById(R.id.rootNode);
		layoutAction = (LinearLayout) v.findViewById(R.id.layoutActions);
		mLayoutInfo = (RelativeLayout) v.findViewById(R.id.layMarkInfo);
		listGrupos = (ListView) v.findViewById(R.id.listMapGrupos);
		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);

		mTitleTextView.setText(titulo);

		mTitleTextView.setTextColor(Color.parseColor(Util
				.getCfg(getActivity()).foregroundHEX));
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));
		// In landscape the title text is hidden.
		if(UtilTablet.getOrientacionPantalla(getActivity())==Configuration.ORIENTATION_LANDSCAPE){
			mTitleTextView.setVisibility(View.GONE);
		}

		mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(
				getActivity()).mainColorHEX));

		GradientDrawable normalState = Util
				.createRoundedStrokeGradientDrawable(getActivity(), Util
						.getCfg(getActivity()).mainColorHEX,
						Util.getCfg(getActivity()).foregroundHEX, 1.0f, 2.0f);
		GradientDrawable pressedState = Util
				.createRoundedStrokeGradientDrawable(getActivity(), Util
						.getCfg(getActivity()).hoverColorHEX,
						Util.getCfg(getActivity()).foregroundHEX, 1.0f, 2.0f);

		Util.createM4ButtonStateListDrawable(normalState, pressedState);

		mTextGruposElegidos = (TextView) v.findViewById(R.id.textGrupos);
		mTextGruposElegidos.setSelected(true);

		// Map mark
		txtNombrePosicion = (TextView) v.findViewById(R.id.textNombrePosicion);
		txtNombrePosicion.setTextColor(getActivity().getResources().getColor(
				R.color.almost_black));
		txtDireccionPosicion = (TextView) v
				.findViewById(R.id.textDireccionPosicion);
		txtDireccionPosicion.setTypeface(Util.getRobotoRegularFont(getActivity()));
		txtDireccionPosicion.setTextColor(getActivity().getResources().getColor(R.color.blue));
		txtDescripcionPosicion = (TextView) v
				.findViewById(R.id.textDescripcionPosicion);
		txtDescripcionPosicion.setTypeface(Util.getRobotoLightFont(getActivity()));
		txtDescripcionPosicion.setTextColor(getActivity().getResources().getColor(R.color.grisaceo4d));

		txtPhoneMap = (TextView) v.findViewById(R.id.textPhoneMap);
		txtPhoneMap.setTypeface(Util.getRobotoLightFont(getActivity()));
		txtEmailMap = (TextView) v.findViewById(R.id.textEmailMap);
		txtEmailMap.setTypeface(Util.getRobotoLightFont(getActivity()));
		txtWebMap = (TextView) v.findViewById(R.id.textWebMap);
		txtWebMap.setTypeface(Util.getRobotoLightFont(getActivity()));

		txtPhoneMapIcon = (TextView) v.findViewById(R.id.textPhoneMapIcon);
		txtPhoneMapIcon.setTypeface(Util.getCategoriasFont(getActivity()));
		txtPhoneMapIcon.setTextColor(Color.parseColor(Util
				.getCfg(mContext).mainColorHEX));
		txtEmailMapIcon = (TextView) v.findViewById(R.id.textEmailMapIcon);
		txtEmailMapIcon.setTypeface(Util.getCategoriasFont(getActivity()));
		txtEmailMapIcon.setTextColor(Color.parseColor(Util
				.getCfg(mContext).mainColorHEX));
		txtWebMapIcon = (TextView) v.findViewById(R.id.textWebMapIcon);
		txtWebMapIcon.setTypeface(Util.getCategoriasFont(getActivity()));
		txtWebMapIcon.setTextColor(Color.parseColor(Util
				.getCfg(mContext).mainColorHEX));
		imgSelectedMark = (ImageView) v.findViewById(R.id.imgSelectedMark);
		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		
		// setHeadBar needs imageView, so it must run after the findViewById calls above.
		if (isAdded()) {
			setHeadBar();
		}
	}

	/**
	 * In portrait, turns the header image into an animated drawer arrow that follows the host
	 * drawer's slide and toggles the drawer on tap. In landscape the indicator is hidden. A host
	 * without a drawer throws a NullPointerException, which is swallowed, leaving the arrow
	 * without behaviour.
	 */
	private void setHeadBar() {
		if (isAdded()) {
			MainActivityTablet activity = (MainActivityTablet) getActivity();

			if (activity != null) {
				if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {

					drawerArrowDrawable = new DrawerArrowDrawable(getActivity()
							.getResources());
					drawerArrowDrawable.setStrokeColor(Color.parseColor(Util
							.getCfg(getActivity()).foregroundHEX));
					imageView.setImageDrawable(drawerArrowDrawable);
					try {
						((MainActivityTablet) getActivity()).getDrawer()
								.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                    private float offset;
                                    private boolean flipped;

                                    @Override
                                    public void onDrawerSlide(View drawerView, float slideOffset) {
                                        // The arrow is only flipped at the ends of the slide; in
                                        // between, flipped keeps its previous value, so the arrow
                                        // animates in one direction per open or close.
                                        offset = slideOffset;
                                        // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                                        if (slideOffset >= .995) {
                                            flipped = true;
                                            drawerArrowDrawable.setFlip(flipped);
                                        } else if (slideOffset <= .005) {
                                            flipped = false;
                                            drawerArrowDrawable.setFlip(flipped);
                                        }
                                        // Drives the arrow-to-burger morph from the current slide
                                        // fraction, 0 for closed and 1 for open.
                                        drawerArrowDrawable.setParameter(offset);
                                    }
								});
						// Closes the start drawer if any part of it is visible, otherwise opens
						// it.
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((MainActivityTablet) getActivity())
										.getDrawer().isDrawerVisible(
												GravityCompat.START)) {
									((MainActivityTablet) getActivity())
											.getDrawer().closeDrawer(
													GravityCompat.START);
								} else {
									((MainActivityTablet) getActivity())
											.getDrawer().openDrawer(
													GravityCompat.START);
								}
							}
						});
					} catch (NullPointerException e) {
					}
				} else {
					// Landscape keeps no drawer toggle in this header.
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Records this fragment's id as the last one shown and sets the activity title every time the
	 * fragment resumes, not only on first display.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ConstsTablet.ID_LAST_FRAGMENT = (getArguments().getString("id_fragment"));
		((MainActivityTablet) getActivity()).setTitleScreen(titulo);
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	/**
	 * The map is paused before the fragment so map rendering stops first.
	 */
	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	/**
	 * Binds the adapter over mGrupos itself, so later changes to that list are seen by the
	 * adapter. GetGrupos calls this only when no adapter exists yet.
	 */
	public void cargarListaGrupos() {
		if (isAdded()) {
			adapter = new MapGruposAdapter(getActivity(), mGrupos);

			listGrupos.setAdapter(adapter);
			listGrupos.setOnItemClickListener(this);
		}
	}

	/**
	 * Opens the detail activity for the tapped info window, passing coordinates as strings plus
	 * the position's contact fields and image.
	 */
	@Override
	public void onInfoWindowClick(Marker mark) {

		Posicion location = new Posicion();
		try {
			// A marker missing from hashMapPosiciones, such as the user's own marker, gives null
			// here. The following getter calls then throw, and the catch leaves the tap without
			// effect.
			location = hashMapPosiciones.get(mark);
			
			Intent intentActivity = new Intent(getActivity(),
					MapInfoMarkTabletDialogActivity.class);
			intentActivity.putExtra("country", "");
			intentActivity.putExtra("city", "");
			intentActivity.putExtra("address", "");
			intentActivity.putExtra("alias", "");
			// Coordinates come from the marker, not from the Posicion, so they match exactly what
			// is drawn.
			intentActivity.putExtra("longitud",
					String.valueOf(mark.getPosition().longitude));
			intentActivity.putExtra("latitud",
					String.valueOf(mark.getPosition().latitude));
			intentActivity.putExtra("telefono", location.getmPhone());
			intentActivity.putExtra("web", location.getmWeb());
			intentActivity.putExtra("email", location.getmEmail());
			intentActivity.putExtra("color", location.getmColor());
			intentActivity.putExtra("image", location.getmImage());
			startActivity(intentActivity);
		} catch (Exception e1) {

		}
	}

	// Downloads and decodes a bitmap from the given URL; null on I/O errors
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			// Runs on the caller's thread, so it must be called off the main thread; the
			// "chinchets" branch calls it from an AsyncTask.
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Scales any marker bitmap to width by height with filtering, then stamps the screen density
	 * on it. For example, a 200×300 pin on a density-2.0 screen becomes 104×104, changing its
	 * aspect ratio.
	 */
	protected Bitmap adjustImage(Bitmap image) {
		Bitmap adjustedImage = Bitmap.createScaledBitmap(image, width, height,
				true);
		adjustedImage.setDensity(mDpi);
		return adjustedImage;
	}

	/**
	 * Maps a group colour name to the hex string used to tint custom pins. Any other name,
	 * including different capitalisation, returns an empty string, which leaves the pin untinted.
	 * A null name throws from the switch.
	 */
	private String passColor(String color) {
		String colorHex = "";
		switch (color) {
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

	/**
	 * Toggles the tapped group, rebuilds the coloured "seeing" caption, then clears the map and
	 * refetches positions for every chosen group. When nothing is chosen, only the user's own
	 * marker is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RelativeLayout view2 = (RelativeLayout) view;
		// The row's tag must be the adapter's GroupMapHolder, and its index must be the group's
		// position in mGrupos. The parallel arrays grupos and isSelectedArray are indexed the same
		// way.
		MapGruposAdapter.GroupMapHolder holder = (MapGruposAdapter.GroupMapHolder) view2.getTag();

		// A second tap on a selected row deselects it. The title goes back to 14sp regular instead
		// of 15sp medium.
		if (holder.clicked) {
			holder.setClicked(false);
			holder.title.setTextSize(14f);
			holder.title.setTypeface(Util.getRobotoRegularFont(mContext));

			selectedItemsindexList.remove(holder.getIndex());
			isSelectedArray[holder.getIndex()] = false;
			mGruposElegidos.remove(mGrupos.get(holder.getIndex()));
		} else {
			holder.setClicked(true);
			holder.title.setTextSize(15f);
			holder.title.setTypeface(Util.getRobotoMediumFont(mContext));
			selectedItemsindexList.add(holder.getIndex());
			isSelectedArray[holder.getIndex()] = true;
			mGruposElegidos.add(mGrupos.get(holder.getIndex()));
		}

		// Resets the caption to the bare prefix first, so with an empty selection it reads only
		// the "seeing" text.
		mTextGruposElegidos.setText(getActivity().getResources().getString(
				R.string.seeing)
				+ " ");

		int i = 0;
		StringBuilder builder = new StringBuilder();
		// Each chosen group becomes either a coloured font tag or its plain title. Entries after
		// the first are joined by ", ", as in "Shops, Parks".
		if (selectedItemsindexList.size() != 0) {
			for (i = 0; i < selectedItemsindexList.size(); i++) {

				// grupos holds titles in mGrupos order, so it must have been filled by GetGrupos
				// before any row can be tapped.
				String grupo = grupos[selectedItemsindexList.get(i)];
				String color = mGrupos.get(selectedItemsindexList.get(i))
						.getmColor();
				// Both placeholders are replaced only for known colour names. For colour "Red" and
				// group "Shops" this yields <font color='#f73139'>Shops</font>. An unknown colour
				// shows the group's title uncoloured.
				String tagColor = "<font color='colorReemplazo'>textoReemplazo</font>";

				switch (color) {
				case "Orange":
					tagColor = tagColor.replace("colorReemplazo", "#ff7a1c")
							.replace("textoReemplazo", grupo);
					break;
				case "Magenta":
					tagColor = tagColor.replace("colorReemplazo", "#ff408c")
							.replace("textoReemplazo", grupo);
					break;
				case "Violet":
					tagColor = tagColor.replace("colorReemplazo", "#ad3cd6")
							.replace("textoReemplazo", grupo);
					break;
				case "Yellow":
					tagColor = tagColor.replace("colorReemplazo", "#ffd333")
							.replace("textoReemplazo", grupo);
					break;
				case "Red":
					tagColor = tagColor.replace("colorReemplazo", "#f73139")
							.replace("textoReemplazo", grupo);
					break;
				case "Blue":
					tagColor = tagColor.replace("colorReemplazo", "#325efc")
							.replace("textoReemplazo", grupo);
					break;
				case "Cyan":
					tagColor = tagColor.replace("colorReemplazo", "#00d6b2")
							.replace("textoReemplazo", grupo);
					break;
				case "Azure":
					tagColor = tagColor.replace("colorReemplazo", "#00bbff")
							.replace("textoReemplazo", grupo);
					break;
				case "Green":
					tagColor = tagColor.replace("colorReemplazo", "#4ee043")
							.replace("textoReemplazo", grupo);
					break;
				default:
					tagColor = grupo;
					break;
				}

				if (i == 0) {
					builder = builder.append(tagColor);
				} else {
					builder = builder.append(", " + tagColor);

				}
			}
			// Html.fromHtml turns the font tags into coloured spans in the caption.
			gruposElegidos = builder.toString();
			mTextGruposElegidos.setText(Html
					.fromHtml(getActivity().getResources().getString(
							R.string.seeing)
							+ " " + gruposElegidos));

			// The map and the position list are emptied before the new requests start. Each task
			// appends to mPositions, and bounds and markers then reflect only the current
			// selection.
			map.clear();
			mPositions.clear();

			// One request per chosen group; these run concurrently, and markers appear as each
			// response and each pin image arrive.
			for (i = 0; i < mGruposElegidos.size(); i++) {
				if (isAdded()) {
					if (Utils.networkAvailable(getActivity())) {
						try {
							GetPosicionesByGroup getPosicionesByGroup = new GetPosicionesByGroup(
									hashMapPosiciones);
							getPosicionesByGroup.setShowProgressDialog(true);
							getPosicionesByGroup
									.setIdGrupo(mGruposElegidos.get(i)
											.getmId());

							getPosicionesByGroup.execute();
						} catch (Exception e1) {
						}
					} else {
						Toast.makeText(
								getActivity(),
								R.string.no_dispone_de_una_conexion_activa_de_internet,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {

			// With no group chosen, only the user's marker is redrawn, and only when a last known
			// network location exists.
			map.clear();
			LatLng myPosition = getLocation();

			// The user's marker uses the same 52dp scaling as the position pins.
			Bitmap bmpYou = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_you);
			bmpYou = adjustImage(bmpYou);
			if (myPosition != null)
			map.addMarker(new MarkerOptions()
					.position(myPosition)
					.title(getActivity().getResources().getString(
							R.string.mi_ubicacion))
					.icon(BitmapDescriptorFactory.fromBitmap(bmpYou)));
		}
	}

	/**
	 * Fetches one group's positions, appends them to mPositions and adds a marker for each new
	 * one. It must be executed on the main thread, since onPostExecute touches the map and the
	 * views.
	 */
	public class GetPosicionesByGroup extends
			AsyncTask<String, String, String> {
		private boolean showProgressDialog = false;
		private String idGrupo = "";
		/**
		 * 1 after a 200 response, 2 after any other status. It stays 0 when the request throws
		 * before a status is read. Only 1 leads to markers being drawn.
		 */
		private int opciondevuelta = 0;
		/**
		 * The marker-to-position map handed in by the fragment; completed markers are recorded
		 * here.
		 */
		private Map<Marker, Posicion> hashMapPosiciones;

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

		public GetPosicionesByGroup(Map<Marker, Posicion> hashMapPosiciones) {
			this.hashMapPosiciones = hashMapPosiciones;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Performs a blocking GET with the API key header and returns the body as a string. Any
		 * non-200 status or I/O failure returns null.
		 */
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(
					"https://www.platform.example/api/positions/getpositiondatabyadv/id/"
							+ Util.getCfg(getActivity()).idAdvertiser + "/idgroup/"
							+ getIdGrupo() + "/walerts/false/format/json");
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				// The body is read fully into memory before the connection manager is shut down in
				// finally.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opciondevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Throwing here sends control to the catch below, so responseString stays null
					// for error statuses.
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

		/**
		 * Parses the "positions" array into Posicion objects, creates markers for the ones this
		 * task added, adds the user's marker and centres the camera on all known positions.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null result covers every failure path, so nothing is drawn and no message is shown
			// for this task.
			if (result != null) {
				switch (opciondevuelta) {
				case 1:// Si se devuelve un json correcto
					// Capturar datos y rellenar listas con los datos
					int firstNew = mPositions.size();
					JSONObject jObject;
					try {
						jObject = new JSONObject(result);
						JSONArray jArray = jObject
								.getJSONArray("positions");
						for (int i = 0; i < jArray.length(); i++) {
							try {
								JSONObject oneObject = jArray.getJSONObject(i);
								String idPosition = oneObject
										.getString("id");

								String title = oneObject.getString("title");
								String latitude = oneObject.getString("lat");
								String longitud = oneObject.getString("lon");
								String email = oneObject.getString("email");
								String phone = oneObject.getString("phone");
								String web = oneObject.getString("web");
								String description = oneObject
										.getString("description");

								String color = "";
								// When a position belongs to several groups, the loop keeps the
								// colour of the last group listed.
								JSONArray jSONArrayGroup = oneObject
										.getJSONArray("group");
								for (int j = 0; j < jSONArrayGroup.length(); j++) {
									JSONObject groupJSON = jSONArrayGroup
											.getJSONObject(j);
									color = groupJSON.getString("color");
								}
								// An entry that lacks any of the required keys throws
								// JSONException and is skipped by the inner catch, while the rest
								// of the array is still parsed.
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
								// The API returns a relative image path, which is prefixed with
								// the image host here.
								pos.setmImage("http://platform.example/"
										+ imagePin);
								pos.setmEmail(email);
								pos.setmPhone(phone);
								pos.setmWeb(web);

								mPositions.add(pos);
							} catch (JSONException e1) {
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// For each new position, the pin image URL decides the marker style. Standard
					// "chinchets" images are used as the icon directly; any other image is placed
					// inside a custom tinted frame.
					for (int i = firstNew; i < mPositions.size(); i++) {
						final Posicion myPosition = mPositions.get(i);
						String urlPin = mPositions.get(i).getmImage();
						String colorPin = passColor(mPositions.get(i)
								.getmColor());
						final String titlePin = mPositions.get(i).getmTitle();
						String descriptionPin = mPositions.get(i)
								.getmDescription();
						String phonePin = mPositions.get(i).getmPhone();
						String emailPin = mPositions.get(i).getmEmail();
						String webPin = mPositions.get(i).getmWeb();
						final FrameLayout mLayoutPins;
						final LatLng positionPin = new LatLng(
								Double.parseDouble(mPositions.get(i)
										.getmLatitude()),
								Double.parseDouble(mPositions.get(i)
										.getmLongitud()));

						// Double.parseDouble above throws NumberFormatException on a malformed
						// coordinate, and that exception is not caught in this loop.
						if (!urlPin.contains("chinchets")) {
							if (isAdded()) {

								// The custom marker is built from a layout that is never attached
								// to a window. It is rendered to a bitmap once its image has
								// loaded.
								mLayoutPins = (FrameLayout) getActivity()
										.getLayoutInflater().inflate(
												R.layout.item_custom_marker,
												null);

								ImageView imageBackPin = (ImageView) mLayoutPins
										.findViewById(R.id.imageBackPin);
								// passColor returns an empty string for unknown colour names, so
								// the background then keeps its own colour.
								if (!colorPin.isEmpty()) {
									imageBackPin.setColorFilter(Color
											.parseColor(colorPin));
								}
								final CircleImageView imagePin = (CircleImageView) mLayoutPins
										.findViewById(R.id.imagePin);
								String imageUrl = urlPin;
								// Loads the pin image asynchronously into the circular view. Only
								// onLoadingComplete acts, so a failed load adds no marker for that
								// position.
								imageLoader.displayImage(imageUrl, imagePin,
										options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingStarted(
													String imageUri, View view) {

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
											}

											// The layout has no parent, so it is measured
											// unconstrained and laid out at its natural size
											// before its drawing cache can be captured.
											@Override
											public void onLoadingComplete(
													String imageUri,
													View view, Bitmap loadedImage) {
												mLayoutPins
														.setDrawingCacheEnabled(true);
												mLayoutPins.measure(
														View.MeasureSpec
																.makeMeasureSpec(
																		0,
																		View.MeasureSpec.UNSPECIFIED),
														View.MeasureSpec
																.makeMeasureSpec(
																		0,
																		View.MeasureSpec.UNSPECIFIED));
												mLayoutPins.layout(
														0,
														0,
														mLayoutPins
																.getMeasuredWidth(),
														mLayoutPins
																.getMeasuredHeight());
												mLayoutPins
														.buildDrawingCache(true);
												// Copies the cache before it is disabled, since
												// disabling the cache frees the bitmap it returned.
												Bitmap bmpReturn = Bitmap
														.createBitmap(mLayoutPins
																.getDrawingCache());
												mLayoutPins
														.setDrawingCacheEnabled(false);

												// The rendered frame is scaled to the same 52dp
												// square as every other pin.
												BitmapDescriptor bitmapFactoryCustomPin = BitmapDescriptorFactory.fromBitmap(adjustImage(bmpReturn));
												Marker mark = map
														.addMarker(new MarkerOptions()
																.position(
																		positionPin)
																.title(titlePin)
																.icon(bitmapFactoryCustomPin));

												// Recorded only now, so taps on this marker before
												// this line runs find no Posicion.
												hashMapPosiciones.put(mark,
														myPosition);
											}
										},
										new ImageLoadingProgressListener() {
											@Override
											public void onProgressUpdate(
													String imageUri, View view,
													int current, int total) {
											}
										});

							}
						} else {
								// Standard pins ("chinchets"): the pin image is downloaded
								// in the background, and the marker added once it is in.
								new AsyncTask<Void, Void, Bitmap>() {
									@Override
									protected Bitmap doInBackground(Void... params) {
										return getBitmapFromURL(urlPin);
									}

									@Override
									protected void onPostExecute(Bitmap myMarker) {
										// If the download returned null, adjustImage throws and
										// the exception is swallowed. The marker is then added
										// with a null icon.
										BitmapDescriptor bitmapFactoryPin = null;
										try {
											bitmapFactoryPin = BitmapDescriptorFactory
													.fromBitmap(adjustImage(myMarker));
										} catch (Exception e1) {
										}

										Marker mark = map.addMarker(new MarkerOptions()
												.position(positionPin).title(titlePin)
												.icon(bitmapFactoryPin));

										hashMapPosiciones.put(mark, myPosition);
									}
								}.execute();
						}
					}
					// Runs once per task, after this task's markers have been queued. Each task
					// adds the user's marker and recomputes the camera over every position
					// collected so far. It then lets the sensor choose orientation again,
					// releasing the orientation GetGrupos requested while loading.
					if (isAdded()) {
						LatLng myPosition = getLocation();

						Bitmap bmpYou = BitmapFactory.decodeResource(
								getResources(), R.drawable.map_you);
						bmpYou = adjustImage(bmpYou);
						if (myPosition != null)
						map.addMarker(new MarkerOptions()
								.position(myPosition)
								.title(getActivity().getResources().getString(
										R.string.mi_ubicacion))
								.icon(BitmapDescriptorFactory.fromBitmap(bmpYou)));

						// The builder is created only when a position exists, because
						// LatLngBounds.Builder.build throws when no point has been included.
						LatLngBounds.Builder builder = null;

						for (int h = 0; h < mPositions.size(); h++) {
							if (builder == null) {
								builder = LatLngBounds.builder();
							}
							builder.include(new LatLng(Double.parseDouble(mPositions
									.get(h).getmLatitude()), Double
									.parseDouble(mPositions.get(h)
											.getmLongitud())));
						}

						LatLngBounds latLngBounds = null;
						if (builder != null) {
							latLngBounds = builder.build();

							if (latLngBounds != null) {

								// The camera is centred on the middle of the bounds at a fixed
								// zoom of 5 rather than fitted to the bounds, so distant positions
								// can fall outside the view.
								CameraUpdate center = CameraUpdateFactory
										.newLatLng(latLngBounds.getCenter());
								CameraUpdate zoom = CameraUpdateFactory
										.zoomTo(5);
								map.moveCamera(center);
								map.animateCamera(zoom);
							}
						}

						((MainActivityTablet) getActivity())
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

					}

					break;
				case 2:// Si el servidor responde con error
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Selection flags in mGrupos order; GetGrupos sizes this array and onItemClick updates it.
	 */
	boolean[] isSelectedArray;

	/**
	 * Group titles in mGrupos order, used to build the "seeing" caption.
	 */
	String[] grupos;

	/**
	 * Fetches the advertiser's group list and then starts a position request for every group. It
	 * must run before any row click, because it creates grupos and isSelectedArray.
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

			// Clears any earlier selection before the list is refilled, and requests the
			// orientation read in onCreateView while loading. The position tasks later switch this
			// to sensor.
			selectedItemsindexList.clear();
			((MainActivityTablet) getActivity())
			.setRequestedOrientation(rotation);
		}

		/**
		 * Same request pattern as GetPosicionesByGroup.doInBackground, but exceptions also set
		 * opciondevuelta to 2 so that onPostExecute can report the failure.
		 */
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(
					"https://www.platform.example/api/positions/getlistofgroupsbyadv/id/"
							+ Util.getCfg(getActivity()).idAdvertiser + "/format/json");
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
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
			} catch (IOException e) {
				opciondevuelta = 2;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;
		}

		/**
		 * Parses the "groups" array into mGrupos, marks every group as chosen, starts one position
		 * request per group and binds the list adapter. On failure it shows a toast instead.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Lets a null result through only when the request failed, so the error toast still
			// appears.
			if (result != null || opciondevuelta == 2) {
				switch (opciondevuelta) {
				case 1:// Si se devuelve un json correcto
					// Capturar datos y rellenar listas con los datos

					if (isAdded()) {

						// Parse JSOn que guarda todos los grupos del mapa.
						JSONObject jObject;
						try {
							jObject = new JSONObject(result);
							JSONArray jArray = jObject.getJSONArray("groups");
							for (int i = 0; i < jArray.length(); i++) {

								// The index is added before the entry is parsed, so an entry
								// skipped for missing keys still leaves its index in the
								// selection. Later indices then no longer line up with mGrupos.
								selectedItemsindexList.add(i);
								try {
									JSONObject oneObject = jArray
											.getJSONObject(i);
									String idGrupo = oneObject.getString("id");
									String title = oneObject.getString("title");
									String description = oneObject
											.getString("description");
									String color = oneObject.getString("color");
									String idAdvertiser = oneObject
											.getString("idAdvertiser");

									Grupo grupo = new Grupo();

									grupo.setmId(idGrupo);
									grupo.setmTitle(title);
									grupo.setmDescription(description);
									grupo.setmColor(color);
									grupo.setmIdAdvertiser(idAdvertiser);

									mGrupos.add(grupo);
									mGruposElegidos.add(grupo);
								} catch (JSONException e1) {
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Both arrays are sized to the groups actually parsed, and each slot
						// mirrors mGrupos at the same index.
						grupos = new String[mGrupos.size()];
						isSelectedArray = new boolean[mGrupos.size()];
						for (int i = 0; i < mGrupos.size(); i++) {
							if (isAdded()) {
								isSelectedArray[i] = false;
								grupos[i] = mGrupos.get(i).getmTitle();
								// One request per group, each added to the shared mPositions list.
								// No task clears that list; each task's onPostExecute places
								// markers only for the positions it added itself.
								GetPosicionesByGroup getPosicionesByGroup = new GetPosicionesByGroup(
										hashMapPosiciones);
								getPosicionesByGroup
										.setShowProgressDialog(true);
								getPosicionesByGroup.setIdGrupo(mGrupos
										.get(i).getmId());
								getPosicionesByGroup.execute();
							}
						}

						// The adapter holds mGrupos itself, so it is created only once per view.
						// Later loads reuse it.
						if (adapter == null) {
							cargarListaGrupos();
						}
						lastGroup = true;
					}

					break;
				case 2:// Si el servidor responde con error
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.no_info_maps),
								Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Callback contract for a multiple-choice dialog; onOkay receives the chosen indices. The
	 * dialogInterface field is typed by it.
	 */
	public interface multiChoiceListDialogListener{
		public void onCancel();
		public void onOkay(ArrayList<Integer> selectedItems);
	}

	/**
	 * Shows the bottom detail panel for a tapped position marker, or hides it for the user's own
	 * marker.
	 */
	@Override
	public boolean onMarkerClick(Marker mark) {

		// The user's marker is recognised by its title, so a position whose title equals that
		// string is treated the same way.
		if (mark.getTitle().equals(
				getActivity().getResources().getString(R.string.mi_ubicacion))) {

			mLayoutInfo.setVisibility(View.GONE);
			imgSelectedMark.setImageResource(R.drawable.map_you);
		} else {

			// The panel is shown before the lookup. If the marker has no Posicion yet, the getter
			// calls throw, the catch swallows it, and the panel keeps the previous marker's
			// details.
			mLayoutInfo.setVisibility(View.VISIBLE);
			Posicion location = new Posicion();
				try{
				location = hashMapPosiciones.get(mark);

				txtNombrePosicion.setText(mark.getTitle());

				txtDescripcionPosicion.setText(location.getmDescription());

				// An unknown colour name gives an empty string. parseColor then throws, and
				// because this happens early in the try block, the contact fields below are not
				// updated.
				imgSelectedMark.setColorFilter(Color
						.parseColor(getRealColor(location.getmColor())));

				// A null field leaves both its text and icon as they were. An empty field hides
				// the icon and shows empty text.
				if (location.getmPhone() != null) {
					if (location.getmPhone().equals("")) {
						txtPhoneMapIcon.setVisibility(View.GONE);
					} else {
						txtPhoneMapIcon.setVisibility(View.VISIBLE);
					}

					txtPhoneMap.setText(location.getmPhone());
				}

				if (location.getmWeb() != null) {
					if (location.getmWeb().equals("")) {
						txtWebMapIcon.setVisibility(View.GONE);
					} else {
						txtWebMapIcon.setVisibility(View.VISIBLE);
					}
					txtWebMap.setText(location.getmWeb());
				}

				if (location.getmEmail() != null) {
					if (location.getmEmail().equals("")) {
						txtEmailMapIcon.setVisibility(View.GONE);
					} else {
						txtEmailMapIcon.setVisibility(View.VISIBLE);
					}

					txtEmailMap.setText(location.getmEmail());
				}
			} catch (Exception e2) {

			}

		}

		// Returning false keeps the map's default behaviour, which moves the camera to the marker
		// and opens its info window.
		return false;
	}

	/**
	 * Same name-to-hex table as passColor, used to tint the selected-marker image. An unknown name
	 * returns an empty string, and a null name throws.
	 */
	public String getRealColor(String color) {
		String realColor = "";
		switch (color) {
		case "Orange":
			realColor = "#ff7a1c";
			break;
		case "Magenta":
			realColor = "#ff408c";
			break;
		case "Violet":
			realColor = "#ad3cd6";
			break;
		case "Yellow":
			realColor = "#ffd333";
			break;
		case "Red":
			realColor = "#f73139";
			break;
		case "Blue":
			realColor = "#325efc";
			break;
		case "Cyan":
			realColor = "#00d6b2";
			break;
		case "Azure":
			realColor = "#00bbff";
			break;
		case "Green":
			realColor = "#4ee043";
			break;
		}

		return realColor;
	}

	/**
	 * Uses only the last known fix from the "network" provider without requesting a new one. It
	 * returns null when the fragment is detached or no fix is cached, and callers then skip the
	 * user's marker.
	 */
	private LatLng getLocation() {
		LatLng myPosition = null;
		if (isAdded()) {
			String provider = "network";
			LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			Location fastLocation = locationManager
					.getLastKnownLocation(provider);
			if (fastLocation != null) {
				double latitude = fastLocation.getLatitude();
				double longitude = fastLocation.getLongitude();
				myPosition = new LatLng(latitude, longitude);
			}
		}

		return myPosition;
	}
}
