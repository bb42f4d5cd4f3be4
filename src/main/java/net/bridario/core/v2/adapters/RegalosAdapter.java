/*
 * Binds each Regalo to a list row showing its name, description, point cost and a tappable
 * thumbnail, styled with fonts and colours from the app configuration, and lets a logged-in user
 * redeem it for points. The constructor reads the device id, API key and login flag once from
 * default shared preferences; getView and the BuyProduct task both use those values. Tapping the
 * redeem button asks for confirmation, then BuyProduct posts the device and item ids in the
 * background and reports the outcome on the main thread. On success it opens BuyedDialog and calls
 * refreshData on the hosting FidelizacionActivity, so the Activity passed in must be that class.
 * Tapping the thumbnail opens ImageGalleryActivity on the full-size image.
 */
package net.bridario.core.v2.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Regalo;
import net.bridario.core.v2.model.Usuario;
import net.bridario.core.v2.ui.BuyedDialog;
import net.bridario.core.v2.ui.FidelizacionActivity;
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

public class RegalosAdapter extends ArrayAdapter<Regalo> {

	/**
	 * Kept as an Activity because getView starts activities with overridePendingTransition and
	 * onPostExecute casts it to FidelizacionActivity.
	 */
	private final Activity mContext;
	/**
	 * The same list handed to the superclass; the redeem click handler reads it by position rather
	 * than through getItem.
	 */
	private final List<Regalo> mRegalos;
	private final Usuario mUser;
	boolean editModeActivated;
	private Handler mHandler = new Handler();
	private Bitmap mIconNewBitmap;
	private Bitmap mIconFramesBitmap;
	private Bitmap mDefaultCoverBitmap;
	/**
	 * These three values are a snapshot taken in the constructor, so later preference changes,
	 * such as logging in, reach the adapter only when a new one is built.
	 */
	private String idUserDevice = "";
	private String x_api_key = "";
	private boolean isUserLogged = false;
	private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<String, SoftReference<String>>();
	private SharedPreferences mPreferences;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by onPreExecute, which creates it, and onPostExecute, which dismisses it; a second
	 * concurrent BuyProduct would overwrite the reference.
	 */
	private ProgressDialog progress;
	private FragmentManager fragmentManager;
	
	public boolean isScrolling;

	DisplayImageOptions options;

	public RegalosAdapter(Activity context, List<Regalo> arrayList, Usuario usuario, FragmentManager fm) {
		super(context, R.layout.list_item_m4_fidelizacion, R.id.title, arrayList);
		mContext = context;
		mRegalos = arrayList;
		mUser = usuario;
		// Create global configuration and initialize Universal Image Loader with this configuration
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// An empty or failing URI shows default_img; bitmaps are cached in memory and on disk, and
		// RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_img)
			.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);				
		// An empty device id (the default) hides every redeem button in getView.
		idUserDevice = mPreferences.getString("id_device", "");
		x_api_key = mPreferences.getString("X-API-KEY", "");
		isUserLogged = mPreferences.getBoolean("is_user_logged", false);
	}

	@Override
	public Filter getFilter() {
		// Delegates unchanged to ArrayAdapter's filter and view-type behaviour, as does
		// getItemViewType below.
		return super.getFilter();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {				
		// Each call inflates a new row instead of reusing convertView, so the holder only groups
		// the views found in this fresh row.
		final Regalo regalo = getItem(position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_m4_fidelizacion, parent, false);
		RegaloHolder holder2 = new RegaloHolder();

		// Grab the root node so that we can apply styles to any elements in it
        ViewGroup mLayoutRootNode = (ViewGroup)view.findViewById(R.id.rootNode);
        holder2.layoutContainer = (LinearLayout)view.findViewById(R.id.layoutPhoto);
        holder2.title = (TextView) view.findViewById(R.id.titleProduct);
        holder2.description = (TextView) view.findViewById(R.id.descriptionProduct);
        holder2.points = (TextView)view.findViewById(R.id.textPoints);
        holder2.btnCanjear = (Button) view.findViewById(R.id.btnCanjear);            
		view.setTag(holder2);
		
		/**
		 * FONT TYPE HANDLER
		 */
		switch (Util.getCfg(mContext).tipoInterfaz) {
		case 1:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 2:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 3:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
			break;	
		case 4:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 7:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 9:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;	
		default:
			break;
		}
		
		// This is the same holder2 just stored in the tag.
		RegaloHolder holder = (RegaloHolder) view.getTag();

		holder.title.setText(regalo.getmName());
		holder.description.setText(regalo.getmDescription());
		// For 150 points this shows "150" followed directly by the _puntos string, with no added
		// separator.
		holder.points.setText(String.valueOf(regalo.getmPoints()) + mContext.getResources().getString(R.string._puntos));
		
		// Color.parseColor throws IllegalArgumentException if the configured hex string is
		// malformed, which would abort getView.
		holder.points.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		
		// The button is drawn in the main colour normally and the hover colour while pressed, both
		// stroked with the foreground colour.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX,  Util.getCfg(mContext).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).hoverColorHEX, Util.getCfg(mContext).foregroundHEX);
		
		StateListDrawable m4ButtonStateList = Util.createM4ButtonStateListDrawable(normalState, pressedState);			

		holder.btnCanjear.setBackgroundDrawable(m4ButtonStateList);
		holder.btnCanjear.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
		//se oculta si el stock es 0 o si no hay id de dispositivo
		if (Integer.parseInt(regalo.getmStock()) == 0 || idUserDevice.equals("")){
			holder.btnCanjear.setVisibility(View.GONE);
		}else{
			holder.btnCanjear.setVisibility(View.VISIBLE);
		}
		
		holder.btnCanjear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login and stock are checked again at click time; login still comes from the
				// constructor snapshot.
				if (isUserLogged){
					if (Integer.parseInt(mRegalos.get(position).getmStock()) != 0){
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle(mContext.getResources().getString(R.string.canjear_puntos));
					alert.setMessage(mContext.getResources().getString(R.string.canjear_puntos_question));
					alert.setPositiveButton(android.R.string.yes, new
					       android.content.DialogInterface.OnClickListener() {
					              public void onClick(DialogInterface dialog, int which) {                  
					              	// The task runs only with a network connection; otherwise a
					              	// toast is shown and nothing is posted.
					              	if (Utils.networkAvailable(mContext)){
					              		try{
						              		// A new task is created for each confirmation because
						              		// an AsyncTask instance can be executed only once.
						              		BuyProduct buyProduct = new BuyProduct();
						        			buyProduct.setShowProgressDialog(true);
						        			buyProduct.setIdItemExchange(mRegalos.get(position).getmId());
						        			buyProduct.execute("https://www.api-host.example/api/points/purchaseitem/format/json");
					              			dialog.dismiss();
					              		}
					              		catch(Exception exc){
					              			
					              		}					                								
					              	}else{
										Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet_para_ejecutar_la_accion, Toast.LENGTH_SHORT).show();
					              	}
					              
					            }
					          })
					         .setNegativeButton(android.R.string.no, new
					                        android.content.DialogInterface.OnClickListener() {
					              public void onClick(DialogInterface dialog, int which) {
					                 dialog.dismiss();
					           }
					       
					   }).setIcon(R.drawable.ic_launcher_app).show(); 
					 	      
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.canjear_puntos_no_stock), Toast.LENGTH_SHORT).show();
				}
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
				}
			    
			}
		});
		
        // The thumbnail is a 130 dp square, converted to pixels for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertFromDipToPixels(mContext, 130), Utils.convertFromDipToPixels(mContext, 130));
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setClickable(true);

        // The image loader fetches the thumbnail URI asynchronously into imageView; the loading
        // and progress listeners take no action.
        imageLoader.displayImage(Utils.getUriForImageThumb(regalo.getmImage()), imageView, options, new SimpleImageLoadingListener() {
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
        
        imageView.setOnClickListener(new View.OnClickListener() {            

            @Override
            public void onClick(View v) {
                ArrayList<String> imagenesParaVista = new ArrayList<String>();
                // The full-size path removes every "_thumb" from the image name, so
                // "gift_thumb.jpg" becomes "gift.jpg".
                imagenesParaVista.add(regalo.getmImage().replace("_thumb", ""));
                Intent intentGallery = new Intent(mContext, ImageGalleryActivity.class);
                intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", imagenesParaVista);
                // Index 0 selects the only image in the list.
                intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", Integer.parseInt("0"));
                mContext.startActivity(intentGallery);
                mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
            }
        });
      
        // Adding the image is posted to the Handler, so it runs after getView returns, on the
        // looper of the thread that built the adapter.
        mHandler.post(new Runnable() {
			@Override
			public void run() {
				holder.layoutContainer.addView(imageView, params);
			}
		});						

		return view;
	}



	/**
	 * Each icon is decoded on first use and cached in its field; this one and the next decode the
	 * same arrow drawable into separate fields.
	 */
	private Bitmap getIconNewBitmap() {
		if (mIconNewBitmap == null) {
			mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
		}
		return mIconNewBitmap;
	}
	private Bitmap getIconOverlappingFramesBitmap() {
		if (mIconFramesBitmap == null) {
			mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
		}
		return mIconFramesBitmap;
	}
	private Bitmap getDefaultCoverBitmap() {
		if (mDefaultCoverBitmap == null) {
			mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_app);
		}
		return mDefaultCoverBitmap;
	}
	
	/**
	 * Groups the views of one row; getView assigns every field except coverImage.
	 */
	class RegaloHolder {
        ImageView coverImage;
		LinearLayout layoutContainer;
		TextView title;
		TextView description;
		TextView points;
		Button btnCanjear;
	}
	
	/**
	 * Posts one redemption request off the main thread; the caller sets the item id and the
	 * progress flag before execute.
	 */
	public class BuyProduct extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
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
		 * Left at 0 for any other status or when the request throws; set in doInBackground and
		 * read in onPostExecute, which AsyncTask orders after it.
		 */
		int opcionDevuelta = 0; // 1 canje correcto, 2 puntos insuficientes (401)

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (showProgressDialog) {
				progress = new ProgressDialog(mContext);
				progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(R.string.canjeando_producto));
				progress.setMessage(mContext.getResources().getString(R.string.procesando_));
				progress.setCancelable(false);
				progress.show();
			}

		}

		@Override
		protected String doInBackground(String... uri) {
			// The request sends the stored API key as a header and posts idUserDevice and
			// idItemToExchange as a UTF-8 form body.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			httppost.addHeader("X-API-KEY", x_api_key);

			String result = "";
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("idUserDevice", idUserDevice));
				nameValuePairs.add(new BasicNameValuePair("idItemToExchange", getIdItemExchange()));				

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse response = httpclient.execute(httppost);
				// The body is read before the status is checked and returned as the result;
				// onPostExecute does not use it.
				result = EntityUtils.toString(response.getEntity());

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					opcionDevuelta = 1;
				} else if (statusLine.getStatusCode() == 401) {
					opcionDevuelta = 2;
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				// Runs on success and on exceptions, releasing the client's connections each time.
				httpclient.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Requires showProgressDialog to have been true so that onPreExecute created progress;
			// the only caller here sets it.
			progress.dismiss();
			// Status 200 opens BuyedDialog, shows a toast and refreshes the activity's data; 401
			// reports too few points; any other outcome shows nothing.
			switch (opcionDevuelta) {
			case 1:
				Intent intentShared = new Intent(mContext, BuyedDialog.class);
				mContext.startActivity(intentShared);
				Toast.makeText(mContext, R.string.buyed_product, Toast.LENGTH_SHORT).show();	
				((FidelizacionActivity)mContext).refreshData();
				break;
			case 2:				
				Toast.makeText(mContext, R.string.no_enough_points, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}
}
