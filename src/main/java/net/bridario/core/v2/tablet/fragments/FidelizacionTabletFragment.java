/*
 * Shows a tablet loyalty screen that lists the gifts a user can exchange for points, together with
 * the user's current points and how many gifts those points cover. Work runs in a fixed order:
 * onActivityCreated or refreshData starts GetProducts, whose onPostExecute fills the shared gift
 * list, builds the grid adapter and only then starts GetUserData, which fills the points views.
 * Each grid row's redeem button opens a confirmation dialog that runs BuyProduct, and a successful
 * exchange calls refreshData so the whole chain runs again. The three tasks and the adapter share
 * the fragment's gift list, user, progress dialog and the credentials read from default shared
 * preferences.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Regalo;
import net.bridario.core.v2.model.Usuario;
import net.bridario.core.v2.tablet.BuyedTabletDialogActivity;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.EncodingUtil;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener so the logo view can use it, but onClick has an empty body.
 */
public class FidelizacionTabletFragment extends Fragment implements View.OnClickListener {

	/**
	 * Reassigned in onCreateView; tintLayoutHeader reads this field, so it must run after that
	 * assignment.
	 */
	private Context mContext = getActivity();
	/**
	 * Created only in portrait by setHeadBar; the drawer slide listener drives its flip state and
	 * animation parameter.
	 */
	private DrawerArrowDrawable drawerArrowDrawable;
	private ViewGroup mLayoutParent;

	private TextView mRegalosTotales;
	private TextView mRegalosDisponibles; // REGALOS DISPONIBLES CON LOS PUNTOS DEL USUARIO
	private TextView mTextPoints;
	/**
	 * Shared by GetProducts and GetUserData: each onPreExecute replaces it with a new dialog and
	 * each onPostExecute dismisses whichever one is current, so the second task's dialog is the
	 * one left when the first has finished.
	 */
	private ProgressDialog progress;
	private RegalosTabletAdapter adapter;
	private SharedPreferences mPreferences;
	private GridView mGridViewRegalos;
	/**
	 * The adapter is built over this same list object, so clearing it in refreshData and calling
	 * notifyDataSetChanged empties the grid at once.
	 */
	private ArrayList<Regalo> mListRegalos;
	/**
	 * Stays null until GetUserData parses a response; the adapter is handed the value it holds
	 * when GetProducts finishes, which on the first load is still null because GetUserData only
	 * starts afterwards.
	 */
	private Usuario mUser;
	/**
	 * These three values come from default shared preferences in setupWidgets and default to empty
	 * strings when nothing is stored; the key goes out as the X-API-KEY header and the email and
	 * password as login form fields.
	 */
	private String emailUser = "";
	private String passwordUser = "";
	private String x_api_key = "";
	private ImageView mImageBackGiftGray;
	private ImageView mImageBackGiftColor;
	private TextView mTextPuntosConseguidos;

	private TextView txtBoxGiftIcon;

    // views barra cabecera
    private View mHeadBarView;
    private RelativeLayout mHeadBar;
    private RelativeLayout layoutHeader;

    private RelativeLayout layLeftHeader;
    private TextView mTitleView;

	/**
	 * Needs fragment arguments holding the category id, and that id must be present in the
	 * config's category map because its title is read directly; a missing id falls back to 0.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A new list per view, so each rebuilt view starts empty until GetProducts fills it.
        mListRegalos = new ArrayList<Regalo>();

        View v = inflater.inflate(Util.getFidelizacionctivityLayoutResId(getActivity()), null);

        mContext = getActivity();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // titulo has to be set before setupWidgets, which writes it into the title view.
        catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
        titulo = Util.getCfg(getActivity()).categoryMapById.get(catId).title;
        setupWidgets(v);
		return v;
	}

	/**
	 * Starts the first gift fetch only while attached and online; offline the user only gets a
	 * toast. Any exception thrown while creating or starting the task is dropped.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isAdded()) {
            if (Utils.networkAvailable(getActivity())) {
                try {
                    // OBTENEMOS LA LISTA DE PRODUCTOS
                    GetProducts getProductos = new GetProducts();
                    getProductos.setShowProgressDialog(true);
                    // The request path embeds the advertiser id from the app config; refreshData
                    // builds the same address.
                    getProductos.execute("https://www.fidelity-service.example/api/points/getitemstoexchange/idAdvertiser/" + Util.getCfg(getActivity()).idAdvertiser + "/format/json");
                } catch (Exception e) {}
            } else {
                Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet_para_obtener_la_informacion, Toast.LENGTH_SHORT).show();
            }
        }
	}

	/**
	 * Dismissing the dialog here keeps it from outliving the fragment's view. The fragment then
	 * removes itself from the activity's manager by its own tag, and any failure in that lookup or
	 * commit is ignored.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		if (progress != null && progress.isShowing()) progress.dismiss();

        try {
            Fragment fragment = getFragmentManager().findFragmentByTag(getTag());
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (Exception e){}

	}

	/**
	 * Stores the "id_fragment" argument in a static field shared through ConstsTablet and pushes
	 * the title back to the host, which must be a MainActivityTablet or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void onResume() {
		super.onResume();

        // ID DEL FRAGMENT ACTUAL
        ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");

        // SETEAMOS EL TITULO DE NUEVO
        ((MainActivityTablet) getActivity()).setTitleScreen(titulo);

	}

    /**
     * Requires mPreferences and titulo to be set first, as onCreateView does; it binds and colours
     * the header views, loads the stored credentials and ends by wiring the drawer indicator.
     */
    private void setupWidgets(View v) {

        mLayoutParent = (ViewGroup) v.findViewById(R.id.rootNode);

        // TITULO DE LA PANTALLA
        mTitleView = (TextView) v.findViewById(R.id.titleScreen);
        mTitleView.setText(titulo); //titulo variable global
        // Config colours are hex strings; Color.parseColor throws IllegalArgumentException for a
        // malformed one.
        mTitleView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
        mTitleView.setTypeface(Util.getRobotoBoldFont(getActivity()));
        if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE)
            mTitleView.setVisibility(View.GONE);

        // LOGO DE LA EMPRESA
        mHeadBarView = v.findViewById(R.id.logoEmpresa);
        mHeadBarView.setOnClickListener(this);

        // BARRA DE CABECERA
        mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

        layLeftHeader = (RelativeLayout) v.findViewById(R.id.layLeftHeader);

        layLeftHeader.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

        // Credentials are read once here; later changes in preferences are not seen until a new
        // view is created.
        emailUser = mPreferences.getString("emailRegistro", "");
        passwordUser = mPreferences.getString("password", "");
        x_api_key = mPreferences.getString("X-API-KEY", "");

        // PUNTOS: DEL USUARIO Y TOTALES Y CONSEGUIDOS
        Util.createRoundedStrokeGradientDrawable(getActivity(),
                Util.getCfg(getActivity()).mainColorHEX,
                Util.getCfg(getActivity()).foregroundHEX, 1f, 14f);

        mTextPoints = (TextView) v.findViewById(R.id.textPoints);

        mTextPuntosConseguidos = (TextView) v.findViewById(R.id.textPointsConseguidos);

        // REGALOS DISPONIBLES
        mRegalosDisponibles = (TextView) v.findViewById(R.id.textRegalosDisponibles);

        mRegalosTotales = (TextView) v.findViewById(R.id.textRegalosTotales);

        // LISTA DE REGALOS
        mGridViewRegalos = (GridView) v.findViewById(R.id.fidelizacionGrid);

        mImageBackGiftGray = (ImageView) v.findViewById(R.id.imageBackGiftGray);
        // SRC_ATOP paints the colour only over the image's opaque pixels, so the gift shape keeps
        // its outline but becomes a flat light gray; the next image gets the brand colour the same
        // way.
        mImageBackGiftGray.setColorFilter(Color.parseColor("#F2F2F2"), PorterDuff.Mode.SRC_ATOP);

        mImageBackGiftColor = (ImageView) v.findViewById(R.id.imageBackGiftColor);
        mImageBackGiftColor.setColorFilter(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX), PorterDuff.Mode.SRC_ATOP);

        txtBoxGiftIcon = (TextView) v.findViewById(R.id.txtIconGiftBox);
        txtBoxGiftIcon.setTypeface(Util.getCategoriasFont(mContext));

        layoutHeader = (RelativeLayout) v.findViewById(R.id.layoutHeader);
        // Reads mContext, which onCreateView assigns before calling setupWidgets.
        tintLayoutHeader();

        // INDICADOR DEL DRAWER; EL TITULO SOLO SE MUESTRA EN PORTRAIT
        imageView = (ImageView) v.findViewById(R.id.drawer_indicator);

        // The title is only visible in portrait, where the drawer indicator is also shown.
        if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            mTitleView.setVisibility(View.VISIBLE);
        } else
            mTitleView.setVisibility(View.GONE);

        // Runs last because it needs imageView, which is looked up just above.
        if (isAdded()) setHeadBar();
    }

    /**
     * Drawer indicator; shown with the arrow drawable in portrait and hidden in landscape.
     */
    private ImageView imageView;
    /**
     * Category id from the arguments, used to look up the screen title in the config.
     */
    private int catId;
    private String titulo = "";

    /**
     * In portrait, installs the arrow drawable and a drawer listener that animates it, and makes
     * the indicator toggle the start-side drawer; setDrawerListener replaces any single listener
     * set earlier on that drawer. A NullPointerException while reaching the drawer is swallowed,
     * leaving the arrow without animation.
     */
    private void setHeadBar(){
        if (isAdded() && (MainActivityTablet) getActivity() != null) {

            if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {

                // AÑADIR ANIMACION FLECHA A LA CABECERA
                drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
                drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
                imageView.setImageDrawable(drawerArrowDrawable);

                try {
                    ((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        // offset holds the latest slide value; flipped holds the arrow's direction
                        // between the two ends of the slide.
                        private float offset;
                        private boolean flipped;

                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                            // slideOffset runs from 0 (closed) to 1 (open). Direction changes only
                            // near the ends: opening from closed, flipped stays false at 0.5 and
                            // turns true once the offset reaches 0.995; closing, it stays true
                            // until 0.005. Between those, only the parameter moves.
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

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the drawer: closes it if any part of it is visible,
                            // otherwise opens it.
                            if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
                                ((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
                            } else {
                                ((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
                            }
                        }
                    });
                } catch (NullPointerException e) {}
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Darkens the main config colour by 20% for the inner header: the HSV value channel is scaled
     * by 0.8 while hue and saturation stay, so #FFFFFF (value 1.0) becomes #CCCCCC (value 0.8, and
     * 0.8 × 255 = 204). HSVToColor with no alpha argument returns an opaque colour, so any alpha
     * in the config value is lost.
     */
    private void tintLayoutHeader() {

        float[] hsv = new float[3];
        int color = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
        Color.colorToHSV(color, hsv);
        // Oscurecemos el color de la cabecera un 20%
        hsv[2] *= 0.8f; // value component
        // Turns the darkened HSV triple back into a packed colour.
        color = Color.HSVToColor(hsv);
        layoutHeader.setBackgroundColor(color);
    }

    /**
     * Target of the logo's click listener; the body is empty, so a tap there has no effect.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Reloads the screen: empties the shared list and grid at once, then runs the same fetch as
     * onActivityCreated, which in turn requests the user data again. BuyProduct calls this after a
     * successful exchange.
     */
    public void refreshData() {
        mListRegalos.clear();
        // The adapter is null until the first GetProducts finishes, hence the check.
        if (adapter != null) adapter.notifyDataSetChanged();
        if (Utils.networkAvailable(getActivity())) {
            try {
                // VOLVEMOS A OBTENER LA LISTA DE PRODUCTOS
                GetProducts getProductos = new GetProducts();
                getProductos.setShowProgressDialog(true);
                getProductos.execute("https://www.fidelity-service.example/api/points/getitemstoexchange/idAdvertiser/" + Util.getCfg(getActivity()).idAdvertiser + "/format/json");
            } catch (Exception e) {}
        } else {
            Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet_para_obtener_la_informacion, Toast.LENGTH_SHORT).show();
        }
    }

	/*
	  	REQUEST PARA OBTENER TODOS LOS PRODUCTOS
	 */
	public class GetProducts extends AsyncTask<String, String, String> {

		/**
		 * Set through the setter before execute; when true, onPreExecute shows a progress dialog
		 * stored in the fragment's progress field.
		 */
		private boolean showProgressDialog = false;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		/**
		 * Stays 0 when the request throws or the status is neither 200 nor 404; then
		 * doInBackground returns null and onPostExecute does nothing visible.
		 */
		int opcionDevuelta = 0;
		//1 = GET PRODUCTOS CORRECTO
		//2 = ERROR NO HAY PRODUCTOS

		@Override
		protected void onPreExecute() {
			// Builds the dialog only while the fragment is attached, since it needs the activity
			// for its context and resources.
			super.onPreExecute();
			if (isAdded())
				if (showProgressDialog) {
					progress = new ProgressDialog(getActivity());
					progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
					progress.setTitle(getActivity().getResources().getString(R.string.geting_products));
					progress.setMessage(getActivity().getResources().getString(R.string.procesando));
					progress.show();
				}
		}

		/**
		 * Sends a GET to uri[0] with the API key header. On 200 it returns the body; on 404 or any
		 * other outcome it returns null. opcionDevuelta tells the two null cases apart.
		 */
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;

			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();

				if (statusLine.getStatusCode() == HttpStatus.SC_OK) { // 200
					opcionDevuelta = 1;
					// The entity is buffered into memory; toString() then decodes those bytes with
					// the platform's default charset.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				} else if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND) { // 404
					//Closes the connection.
					opcionDevuelta = 2;
					// Closing the content stream releases the connection; the IOException thrown
					// next is caught by the empty handler below, so the method returns null with
					// opcionDevuelta set to 2.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {}
			finally {
				// Each task owns its HttpClient, so shutting down its manager here frees the
				// connection whether the request succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is only dismissed while attached; after detach, onDestroyView is where it
			// gets dismissed.
			if (progress != null)
				if (isAdded())
					progress.dismiss();

			// Lets a 404 through even though its result is null, so the error toast in case 2 can
			// show; case 1 needs a non-null body.
			if (result != null || opcionDevuelta == 2) {

				switch (opcionDevuelta) {
					case 1://GET PRODUCTOS CORRECTO
						if (isAdded()) {
							try {

								// The response is one JSON object whose values are product objects
								// under arbitrary keys; each value becomes one Regalo.
								JSONObject jObject = new JSONObject(result);

								// ITERAMOS PARA LLENAR LA LISTA DE PRODUCTOS PARA EL GRID
								Iterator<?> keys = jObject.keys();
								// Walks every key; a value that is not an object, or a product
								// missing any of the fields read below, throws JSONException into
								// the catch, and gifts already added stay in the list.
								while (keys.hasNext()) {

									String key = (String) keys.next();

									JSONObject jObjectProducto = jObject.getJSONObject(key);

									String idProducto = jObjectProducto.getString("id");
									String nameProducto = jObjectProducto.getString("itemName");
									String stockProducto = jObjectProducto.getString("stock");
									String points = jObjectProducto.getString("points");
									String descripcionProducto = jObjectProducto.getString("itemDescription");
									String idAvertiserProducto = jObjectProducto.getString("idAdvertiser");
									String imageUri = jObjectProducto.getString("imageUri");

									// PRODUCTO SIN IMAGEN: IMAGEN POR DEFECTO
									if (imageUri.equals("")) {
										// Products without an image fall back to a fixed default
										// address.
										imageUri = "http://i.imgur.com/g2f7fBT.png";
									} else {
										// AÑADIMOS _thumb ANTES DE LA EXTENSION
										String ext = imageUri.substring(imageUri.lastIndexOf("."), imageUri.length());
										// Inserts "_thumb" before the last dot, e.g.
										// "uploads/gift.png" gives ext ".png" and base
										// "uploads/gift_thumb", so "uploads/gift_thumb.png". A
										// path with no dot makes lastIndexOf return -1, substring
										// throws, and the catch below shows the error toast.
										String image_without_ext = imageUri.substring(0, imageUri.lastIndexOf(".")) + "_thumb";
										imageUri = image_without_ext + ext;
									}

									// CODIFICAMOS LA URI
									imageUri = EncodingUtil.encodeURIComponent(imageUri);

									// Stock and points are kept as strings here; getView parses
									// stock with Integer.parseInt and countRegalosDisponibles
									// parses points as Long.
									Regalo mRegalo = new Regalo();
									mRegalo.setmId(idProducto);
									mRegalo.setmName(nameProducto);
									mRegalo.setmStock(stockProducto);
									mRegalo.setmPoints(points);
									mRegalo.setmDescription(descripcionProducto);
									mRegalo.setmIdAdvertiser(idAvertiserProducto);
									// A relative path is prefixed with the service host; a value
									// equal to the fixed default address is stored unchanged.
									if (!imageUri.equals("http://i.imgur.com/g2f7fBT.png")) {
										mRegalo.setmImage("http://www.fidelity-service.example/" + imageUri);
									} else {
										mRegalo.setmImage(imageUri);
									}
									// AÑADIMOS EL REGALO A MOSTRAR
									mListRegalos.add(mRegalo);
								}
							} catch (Exception e) {
								// After a parse error the code still goes on to show whatever
								// gifts were added before it.
								Toast.makeText(getActivity(), R.string.error_al_obtener_los_productos, Toast.LENGTH_SHORT).show();
							}
							// Checked again because the toast path above may run while the
							// fragment is detaching.
							if (isAdded()) {
								// REGALOS TOTALES EN LISTA
								mRegalosTotales.setText(String.valueOf((mListRegalos.size())));

								// GRID DE REGALOS
								adapter = new RegalosTabletAdapter(getActivity(), mListRegalos, mUser, getChildFragmentManager());
								// A new adapter is built on each successful load, over the same
								// shared list, so it rereads the login flags from preferences each
								// time.
								mGridViewRegalos.setAdapter(adapter);
								adapter.notifyDataSetChanged();

								// PEDIMOS LOS DATOS DEL USUARIO PARA MOSTRAR SUS PUNTOS
								GetUserData getUserData = new GetUserData();
								// Started only after the grid is filled, because GetUserData
								// counts available gifts from mListRegalos and needs the complete
								// list.
								getUserData.setShowProgressDialog(true);
								getUserData.execute("https://www.fidelity-service.example/login/logindevice/format/json");
							}
						}
						break;
					// Reached only on a 404 from the gift request.
					case 2://ERROR AL OBTENER LOS PRODUCTOS
						if (isAdded())
							Toast.makeText(getActivity(), R.string.error_al_obtener_los_productos, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	}

	/*
	  	REQUEST PARA OBTENER USER DATA
	 */
	public class GetUserData extends AsyncTask<String, String, String> {

		/**
		 * Same role as in GetProducts; when set, onPreExecute replaces the fragment's shared
		 * progress dialog.
		 */
		private boolean showProgressDialog = false;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		/**
		 * 1 when the login call answers 200; 2 for any other status or for a protocol or I/O
		 * exception.
		 */
		int opcionDevuelta = 0;
		//1 = DATOS DEL USUARIO CORRECTOS
		//2 = ERROR NO HAY LOS DATOS DEL USUARIO
		int countProductsAvailable = 0;

		/**
		 * Counts gifts whose price is at most the user's points, adding to a counter that starts
		 * at 0 for each task instance. With points "150" and gifts costing "100", "150" and "200",
		 * the result is 2. mUser must be set first and every points value must parse as a whole
		 * number.
		 */
		public void countRegalosDisponibles() {
			for (int i = 0; i < mListRegalos.size(); i++) {
				// A non-numeric points string makes Long.valueOf throw NumberFormatException,
				// which the JSONException handler in onPostExecute does not catch.
				if (Long.valueOf(mUser.getmPoints()) >= Long.valueOf(mListRegalos.get(i).getmPoints())) {
					countProductsAvailable++;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isAdded())
				if (showProgressDialog) {
					progress = new ProgressDialog(getActivity());
					progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
					progress.setTitle(getActivity().getResources().getString(R.string.geting_user));
					progress.setMessage(getActivity().getResources().getString(R.string.procesando));
					progress.show();
				}
		}

		/**
		 * Posts a UTF-8 form with email, password and advertiser id plus the API key header. The
		 * body is read before the status is checked, so an error response's body is also returned;
		 * if the request throws, result stays "" and opcionDevuelta becomes 2.
		 */
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			httppost.addHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String result = "";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", emailUser));
				nameValuePairs.add(new BasicNameValuePair("password", passwordUser));
				// The advertiser id comes from the same config used to build the gift request
				// address.
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(Util.getCfg(getActivity()).idAdvertiser)));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) { // 200
					opcionDevuelta = 1;
				} else {
					opcionDevuelta = 2;
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progress != null)
				if (isAdded())
					progress.dismiss();

			// result starts as "" rather than null, so after an exception the switch is still
			// reached and case 2 shows the error toast.
			if (result != null) {
				switch (opcionDevuelta) {
					case 1:
						try {
							// Every field is read with getString, so a missing one throws
							// JSONException, shows the error toast and leaves mUser and the points
							// views as they were.
							JSONObject jObject = new JSONObject(result);
							// FILLING THE USER DATA
							String idUserDevice = jObject.getString("idUserDevice");
							String nombre = jObject.getString("name");
							String apellido = jObject.getString("surname");
							String email = jObject.getString("email");
							String telefono = jObject.getString("phone_number");
							String puntos_actuales = jObject.getString("currentPoints");

							mUser = new Usuario();
							// USUARIO CON SUS DATOS
							mUser.setmIdUser(idUserDevice);
							mUser.setmName(nombre);
							mUser.setmSurname(apellido);
							mUser.setmEmail(email);
							mUser.setmPhone(telefono);
							mUser.setmPoints(puntos_actuales);

							// ACTUALIZAMOS LA INTERFAZ
							// DATOS DEL USUARIO
							mTextPoints.setText(mUser.getmPoints());
							// Runs after mUser is assigned, since the count reads the user's
							// points.
							countRegalosDisponibles();
							mRegalosDisponibles.setText(String.valueOf(countProductsAvailable));

						} catch (JSONException e) {
							if (isAdded())
								Toast.makeText(getActivity(), R.string.error_al_obtener_los_datos_del_usuario, Toast.LENGTH_SHORT).show();
						}
						break;

					case 2://ERROR AL OBTENER LOS DATOS DEL USUARIO
						if (isAdded())
							Toast.makeText(getActivity(), R.string.error_al_obtener_los_datos_del_usuario, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	}

	/*
		CLASE ADAPTER
	 */
	public class RegalosTabletAdapter extends ArrayAdapter<Regalo> {

		/**
		 * The host activity, used for inflation, resources, dialogs, starting activities and
		 * transition animations.
		 */
		private final Activity mContext;
		private final List<Regalo> mRegalos;
		boolean editModeActivated;
		private Handler mHandler = new Handler();
		private final Usuario mUser;
		private FragmentManager fragmentManager;
		private Bitmap mDefaultCoverBitmap;
		private Bitmap mIconNewBitmap;
		private Bitmap mIconFramesBitmap;
		/**
		 * Shadows the fragment's progress field, so BuyProduct shows and dismisses this adapter's
		 * own dialog.
		 */
		private ProgressDialog progress;
		private SharedPreferences mPreferences;
		public boolean isScrolling;
		/**
		 * Device id, API key and login flag are read once from default shared preferences in the
		 * constructor; an empty device id hides every redeem button.
		 */
		private String idUserDevice = "";
		private String x_api_key = "";
		private boolean isUserLogged = false;
		private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<String, SoftReference<String>>();
		/**
		 * ImageLoader is a process-wide singleton, so its configuration and memory cache are
		 * shared with every other user of it in the app.
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;

		/**
		 * Wraps the fragment's gift list in place, so changes to that list show after
		 * notifyDataSetChanged. ImageLoader keeps its first configuration; later init calls are
		 * ignored with a warning by the library. The display options fall back to default_img for
		 * empty or failed addresses, cache only in memory, and decode as RGB_565, which uses 2
		 * bytes per pixel instead of 4, so a 400×400 thumbnail takes 320,000 bytes instead of
		 * 640,000 and has no alpha.
		 */
		public RegalosTabletAdapter(Activity context, List<Regalo> regalos, Usuario usuario, FragmentManager fm) {
			super(context, R.layout.list_item_m4_fidelizacion, R.id.title, regalos);

			this.mContext = context;
			this.mRegalos = regalos;
			this.mUser = usuario;

			// Create global configuration and initialize ImageLoader with this configuration
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

			// CONFIGURAMOS LAS OPCIONES DE IMAGELOADER
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_img)
					.showImageOnFail(R.drawable.default_img)
					.cacheInMemory(true)
					.cacheOnDisk(false)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer())
					.build();

			mPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);

			idUserDevice = mPreferences.getString("id_device", "");
			x_api_key = mPreferences.getString("X-API-KEY", "");
			isUserLogged = mPreferences.getBoolean("is_user_logged", false);
		}

		@Override
		public Filter getFilter() {
			return super.getFilter();
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, binds the gift at
		 * position, and attaches listeners for the redeem button and the thumbnail.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Regalo regalo = getItem(position);
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RegaloHolder viewHolder = new RegaloHolder();

			View view;
			view = inflater.inflate(R.layout.fidelization_row_tablet_m1, parent, false);

			ViewGroup mLayoutRootNode = (ViewGroup) view.findViewById(R.id.rootNode);
			viewHolder.layoutContainer = (LinearLayout) view.findViewById(R.id.layoutPhoto);

			viewHolder.title = (TextView) view.findViewById(R.id.titleProduct);
			viewHolder.points = (TextView) view.findViewById(R.id.textPoints);
			viewHolder.coverImage = (ImageView) view.findViewById(R.id.imageProduct);
			viewHolder.btnCanjear = (Button) view.findViewById(R.id.btnCanjear);

			// The holder is stored as the tag and read back a few lines below; each row gets its
			// own holder.
			view.setTag(viewHolder);

			// Interface type 1 applies Roboto Regular to every text in the row; other values keep
			// the layout's fonts.
			switch (Util.getCfg(mContext).tipoInterfaz) {
				case 1:
					FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
					break;
			}

			RegaloHolder holder = (RegaloHolder) view.getTag();

			holder.title.setText(regalo.getmName());
			holder.title.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.points.setText(regalo.getmPoints() + mContext.getResources().getString(R.string.points_tablet));
			holder.points.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

			// Normal state uses the main colour and pressed state the hover colour, both stroked
			// with the foreground colour.
			GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX, Util.getCfg(mContext).foregroundHEX);
			GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).hoverColorHEX, Util.getCfg(mContext).foregroundHEX);
			StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);


			holder.btnCanjear.setBackgroundDrawable(stateDrawable);
			holder.btnCanjear.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));


			// Hides the button when stock is "0" or no device id is stored; a stock string that is
			// not an integer makes Integer.parseInt throw NumberFormatException.
			if ((Integer.parseInt(regalo.getmStock())) == 0 || idUserDevice.equals("")) {
				holder.btnCanjear.setVisibility(View.GONE);

			} else {
				holder.btnCanjear.setVisibility(View.VISIBLE);
			}

			holder.btnCanjear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// isUserLogged was read when the adapter was built, so a login after that is
					// not seen until GetProducts builds a new adapter.
					if (isUserLogged) {


						// Stock is checked again at tap time from the same list that getItem
						// reads.
						if ((Integer.parseInt(mRegalos.get(position).getmStock())) != 0) {

							// A title-less dialog on a transparent window, so only the layout's
							// own background is visible.
							final Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

							dialog.setContentView(R.layout.buying_dialog_product_tablet_m1);
							dialog.setCancelable(true);
							dialog.setOwnerActivity(getActivity());
							dialog.show();

							Button btnCanjear = (Button) dialog.findViewById(R.id.btnCanjear);
							btnCanjear.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
							btnCanjear.setTextColor(mContext.getResources().getColor(R.color.white));

							btnCanjear.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The confirmation dialog closes only once the exchange task
									// has started without an exception; when offline it stays open
									// and a toast is shown.
									if (Utils.networkAvailable(mContext)) {
										try {
											BuyProduct buyProduct = new BuyProduct();
											buyProduct.setShowProgressDialog(true);
											// The item id must be set before execute, because
											// doInBackground sends it as idItemToExchange.
											buyProduct.setIdItemExchange(mRegalos.get(position).getmId());
											buyProduct.execute("https://www.fidelity-service.example/api/points/purchaseitem/format/json");
											dialog.dismiss();
										} catch (Exception e) {}
									} else {
										Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet_para_ejecutar_la_accion, Toast.LENGTH_SHORT).show();
									}
								}
							});

							Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
							btnCancelar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							ImageView imgProducto = (ImageView) dialog.findViewById(R.id.imgProductDialog);
							// Shows the gift image in the dialog with the same display options as
							// the grid rows.
							imageLoader.displayImage(Utils.getUriForImageThumb(regalo.getmImage()), imgProducto, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										}
									}, new ImageLoadingProgressListener() {
										@Override
										public void onProgressUpdate(String imageUri, View view, int current, int total) {
										}
									});

							TextView txtTituloProducto = (TextView) dialog.findViewById(R.id.txtTituloProducto);
							txtTituloProducto.setText(regalo.getmName());

							TextView txtDescripcionProducto = (TextView) dialog.findViewById(R.id.txtDescripcionProducto);
							txtDescripcionProducto.setText(regalo.getmDescription());

							TextView txtPuntos = (TextView) dialog.findViewById(R.id.txtPuntos);
							// Points are shown with a "p" suffix, e.g. "150p".
							txtPuntos.setText(regalo.getmPoints() + "p");
							txtPuntos.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));


						} else {
							// SIN STOCK
							Toast.makeText(mContext, mContext.getResources().getString(R.string.canjear_puntos_no_stock), Toast.LENGTH_SHORT).show();
						}
					} else {
						// USUARIO NO LOGEADO
						Toast.makeText(mContext, mContext.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
					}
				}
			});

			// IMAGE THUMB

			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(Utils.convertFromDipToPixels(mContext, 130), Utils.convertFromDipToPixels(mContext, 130));

			// Loads the row thumbnail asynchronously into the cover image view, falling back to
			// default_img for an empty or failed address.
			imageLoader.displayImage(Utils.getUriForImageThumb(regalo.getmImage()), holder.coverImage,
					this.options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
						}
					});

			// Opens the gallery on the full-size image.
			holder.coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ArrayList<String> imagenesParaVista = new ArrayList<String>();
					// Removing every "_thumb" reverses the suffix added in GetProducts, e.g.
					// ".../uploads/gift_thumb.png" becomes ".../uploads/gift.png".
					imagenesParaVista.add(regalo.getmImage().replace("_thumb", ""));

					Intent intentGallery = new Intent(mContext, ImageGalleryActivity.class);
					intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", imagenesParaVista);
					// The gallery gets a single path, so the selected index is 0.
					intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
					mContext.startActivity(intentGallery);
					mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
				}
			});

			return view;
		}

		/**
		 * View holder for one row; getView fills it for each new row.
		 */
		class RegaloHolder {
			LinearLayout layoutContainer;
			TextView title;
			ImageView coverImage;
			TextView points;
			Button btnCanjear;
		}

		/**
		 * Decoded on first call and cached in its field, so later calls return the same Bitmap.
		 */
		private Bitmap getIconNewBitmap() {
			if (mIconNewBitmap == null) {
				mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
			}
			return this.mIconNewBitmap;
		}

		private Bitmap getIconOverlappingFramesBitmap() {
			if (mIconFramesBitmap == null) {
				mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
			}
			return this.mIconFramesBitmap;
		}

		/**
		 * Decodes the app logo once and keeps it in mDefaultCoverBitmap for later calls.
		 */
		private Bitmap getDefaultCoverBitmap() {
			if (mDefaultCoverBitmap == null) {
				mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_app);
			}
			return this.mDefaultCoverBitmap;
		}

		/*
            INICIAMOS PROCESO ASYNCRONO PARA CANJEAR EL PRODUCTO
        */
		public class BuyProduct extends AsyncTask<String, String, String> {

			private boolean showProgressDialog = false;
			/**
			 * Id of the gift to exchange; empty until setIdItemExchange is called before execute.
			 */
			private String idItemExchange = "";

			public boolean isShowProgressDialog() {
				return showProgressDialog;
			}

			public void setShowProgressDialog(boolean showProgressDialog) {
				this.showProgressDialog = showProgressDialog;
			}

			public String getIdItemExchange() {
				return idItemExchange;
			}

			public void setIdItemExchange(String idItemExchange) {
				this.idItemExchange = idItemExchange;
			}

			/**
			 * Stays 0 when the request throws or the status is neither 200 nor 401, in which case
			 * onPostExecute shows nothing.
			 */
			int opcionDevuelta = 0;
			//1 = CANJEO CORRECTO
			//2 = PUNTOS INSUFICIENTES (401)

			@Override
			protected void onPreExecute() {
				// Uses the adapter's activity and its own progress field, with no check that the
				// fragment is still attached.
				super.onPreExecute();
				if (showProgressDialog) {
					progress = new ProgressDialog(mContext);
					progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
					progress.setTitle(mContext.getResources().getString(R.string.canjeando_producto));
					progress.setMessage(mContext.getResources().getString(R.string.procesando_));
					progress.show();
				}
			}

			/**
			 * Posts the stored device id and the item id with the API key header and returns the
			 * response body; on an exception the result stays "".
			 */
			@Override
			protected String doInBackground(String... uri) {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(uri[0]);
				httppost.addHeader("X-API-KEY", x_api_key);
				HttpResponse response;
				String result = "";

				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("idUserDevice", idUserDevice));
					nameValuePairs.add(new BasicNameValuePair("idItemToExchange", getIdItemExchange()));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());

					StatusLine statusLine = response.getStatusLine();

					if (statusLine.getStatusCode() == HttpStatus.SC_OK) { // 200
						opcionDevuelta = 1;
					} else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) { // 401
						opcionDevuelta = 2;
					}
				} catch (ClientProtocolException e) {
				} catch (IOException e) {}
				finally {
					httpclient.getConnectionManager().shutdown();
				}
				return result;
			}

			/**
			 * isAdded here is the fragment's, while progress is the adapter's field. On success it
			 * opens the purchase confirmation activity, shows a toast and calls refreshData, which
			 * reloads both the gifts and the points; a 401 only shows the not-enough-points toast.
			 */
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (progress != null)
					if (isAdded())
						progress.dismiss();

				if (result != null) {
					switch (opcionDevuelta) {
						case 1:// CANJEO CORRECTO
							Intent intentShared = new Intent(mContext, BuyedTabletDialogActivity.class);
							mContext.startActivity(intentShared);
							Toast.makeText(mContext, R.string.buyed_product, Toast.LENGTH_SHORT).show();
							// Reloading after an exchange updates stock, points and the available
							// count, and builds a new adapter that replaces this one.
							refreshData();
							break;

						case 2:// NO TIENE PUNTOS SUFICIENTES
							Toast.makeText(mContext, R.string.no_enough_points, Toast.LENGTH_SHORT).show();
							break;
					}
				}
			}
		}
	}
}
