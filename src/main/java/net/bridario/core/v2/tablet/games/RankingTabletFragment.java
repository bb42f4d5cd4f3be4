/*
 * Shows a ranked list of game players on a tablet screen. onCreateView inflates the layout and
 * calls setupWidgets. setupWidgets colours the title and head bar from the config, decodes a
 * Base64 background stored in the default shared preferences and, in portrait, ties a drawer-arrow
 * indicator to the activity's navigation drawer. When the network is up it starts RankingTask. The
 * task posts the advertiser id on a background thread and stores an outcome code in
 * opcionDevuelta. onPostExecute reads that code on the UI thread, then either parses, sorts and
 * numbers the users into the list or shows an error toast.
 */
package net.bridario.core.v2.tablet.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.adapters.RankingAdapter;
import net.bridario.core.v2.model.UsuarioRanking;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RankingTabletFragment extends Fragment {
	private Context 						mContext 				= 	getActivity();
	private SharedPreferences mPreferences;
	private RankingAdapter mRankingAdapter;
	ImageView imageBackground;
	private TextView mTitleTextView;
	private View mHeadBarView;
	private RelativeLayout mHeadBar;
	ListView mListView;
	private DrawerArrowDrawable drawerArrowDrawable;
	/**
	 * Compared with the response status in doInBackground; only this status leads to outcome code
	 * 1 and to parsing.
	 */
	private int RESPONSE_OK 				= 200;
	private ImageView imageView;
	ViewGroup                               mRootNode;
	View v = null;
	RankingTask rankingTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setupWidgets looks up every view through v, so v must be assigned before that call.
		v = inflater.inflate(R.layout.ranking_tablet, container, false);
		// Must be set before setupWidgets, because changeBg reads the background from it, and
		// before the task, whose doInBackground reads X-API-KEY from it.
		mPreferences 	= 	PreferenceManager.getDefaultSharedPreferences(getActivity());

		setupWidgets();

		// With no network no task is started and only a toast appears; a duration of 0 is
		// Toast.LENGTH_SHORT.
		if (Utils.networkAvailable(getActivity())) {
			rankingTask = 	new RankingTask();
			rankingTask.execute("https://appserver.example/api/points/ranking");
		} else {
			Toast.makeText(
					getActivity(),
					R.string.error_network_not_available, 0)
					.show();
		}


		return v;
	}

	private void setupWidgets() {

		imageBackground = (ImageView) v.findViewById(R.id.imageBackground);
		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		// Color.parseColor accepts #RRGGBB or #AARRGGBB; a config value in any other form throws
		// IllegalArgumentException here.
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mTitleTextView.setText(getActivity().getResources().getString(R.string.ranking_juegos));
		mHeadBarView = v.findViewById(R.id.logoEmpresa);
		mHeadBar =  (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));


		mListView = (ListView) v.findViewById(R.id.ranking_listview);

		changeBg(imageBackground);

	    // imageView must be found before setHeadBar, which either puts the arrow drawable on it or
	    // hides it.
	    imageView = (ImageView)v.findViewById(R.id.drawer_indicator);

		// 2 = horizontal orientation
		if(UtilTablet.getOrientacionPantalla(getActivity()) == 2){
			mTitleTextView.setVisibility(View.GONE);
		}

		if (isAdded())
		setHeadBar();

	}

	/**
	 * The outer isAdded() guard wraps the whole if/else, so on a detached fragment the indicator
	 * is neither set up nor hidden.
	 */
	private void setHeadBar() {
		if(isAdded())
		// 1 = vertical orientation
		if(UtilTablet.getOrientacionPantalla(getActivity()) == 1){
			drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
			drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
			imageView.setImageDrawable(drawerArrowDrawable);

			// If the drawer chain throws a NullPointerException it is swallowed; the click handler
			// is then left unset as well, because it is attached after the drawer listener.
			try {

				if (isAdded())
					((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
						private float offset;

						private boolean flipped;

						@Override
						public void onDrawerSlide(View drawerView, float slideOffset) {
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
			
			// isDrawerVisible is also true while the drawer is only partly open, so a tap during a
			// slide closes it.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(GravityCompat.START)) {
						((MainActivityTablet) getActivity()).getDrawer().closeDrawer(GravityCompat.START);
					} else {
						((MainActivityTablet) getActivity()).getDrawer().openDrawer(GravityCompat.START);
					}

				}
			});

			} catch (NullPointerException ignore) {

			}
		}else{
			// Any orientation value other than 1 hides the drawer indicator.
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment must be created with an arguments Bundle, or getArguments() returns null
		// and this line throws; a missing key stores null.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");


	}


	/**
	 * Cambia el background a traves de Base64
	 */
	private void changeBg(ImageView imagenBackground) {

		// If the stored text does not decode to an image, decodeByteArray returns null and the
		// view is left without a bitmap.
		String bgBase64 								=  	mPreferences.getString("bgBase64", "");

		byte[] decodedString 							= 	Base64.decode(bgBase64, Base64.DEFAULT);
		Bitmap logoEmpresaBitmap 						= 	BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		imagenBackground.setImageBitmap(logoEmpresaBitmap);

	}


	/**
	 * An inner class, so it reads the fragment's mPreferences and mListView. opcionDevuelta is
	 * written in doInBackground and read in onPostExecute; AsyncTask runs those two steps in that
	 * order.
	 */
	private class RankingTask extends AsyncTask<String, String, String> {

        /**
         * Outcome codes: 0 means the request threw, 1 means status 200, 2 means any other status
         * and 4 means no network; only 1 is parsed.
         */
        private int opcionDevuelta						=	0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Posts the advertiser id to the given uri and returns the response body.
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... uri) {
			// A detached fragment has no activity; returning null sends onPostExecute to its
			// isAdded-guarded toast branch.
			Context context 								= 	getActivity();
			if (context == null) {
				return null;
			}
			HttpClient httpclient 							= 	new DefaultHttpClient();
			HttpPost httppost 								= 	new HttpPost(uri[0]);
			// The API key comes from preferences; if none is stored, an empty header value is
			// sent.
			httppost.addHeader("X-API-KEY", mPreferences.getString("X-API-KEY", ""));
			HttpResponse response;
			String responseString 							= 	null;
			try {
				// Network is checked again because time may have passed since onCreateView. A
				// non-null message with code 4 takes the error-toast branch, not the parser.
				if (!Utils.networkAvailable(context)) {
					opcionDevuelta 							= 	4;
					responseString							=	"No dispone de conexión a internet";
				} else {
					// Only the idAdvertiser pair is sent, form-encoded as UTF-8; the capacity of 2
					// is just an initial size.
					List<NameValuePair> nameValuePairs 		= 	new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(Util.getCfg(context).idAdvertiser)));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				    response                   	            = 	httpclient.execute(httppost);
				    // The body is read before the status is checked, so any completed response,
				    // error pages included, yields a non-null string; only opcionDevuelta tells
				    // them apart.
				    responseString 		   	                =	EntityUtils.toString(response.getEntity());
				    StatusLine statusLine                   =   response.getStatusLine();
				    if(statusLine.getStatusCode() == RESPONSE_OK){
				    	opcionDevuelta 						= 	1;
				    } else {
				    	opcionDevuelta 						= 	2;
				    }
				}
			} catch (ClientProtocolException e) {
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// A new DefaultHttpClient is built on each run; shutting down its connection
					// manager in finally releases its connections on every path.
					httpclient.getConnectionManager().shutdown();
				}
			
			
			// Null when the fragment was detached or the request threw before a body was read.
			return responseString;
		} 

		/**
		 * Parses the ranking, sorts the users by points, numbers their positions
		 * and fills the list; shows an error toast otherwise.
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);		
            ArrayList<UsuarioRanking> mUsers = new ArrayList<UsuarioRanking>();

			 if (result != null) {

					// Only code 1 is parsed; codes 2 and 4 reach the default error toast.
					switch (opcionDevuelta) {
					case 1:
						JSONArray jArray;
						try {
							// Expects a top-level array of objects, each with id, name and an
							// integer points. A missing key or bad type throws, the catch below
							// shows a toast and the list is left unchanged.
							jArray = new JSONArray(result);
															    
							 for (int i=0; i < jArray.length(); ++i) {	
								 JSONObject jsonUser = jArray.getJSONObject(i);
								 UsuarioRanking user = new UsuarioRanking();


							 	String id = jsonUser.getString("id");
								String name = jsonUser.getString("name");
								int points = jsonUser.getInt("points");
								user.setId(id);
								user.setName(name);
								// Points are stored as stars, and the sort below orders users by
								// that value.
								user.setStars(points);

								 mUsers.add(user);
						 }


							// Positions are numbered after this sort, so they follow the order
							// given by UsuarioRanking.DESCENDING_STARS_COMPARATOR.
							Collections.sort(mUsers, UsuarioRanking.DESCENDING_STARS_COMPARATOR);

							// Positions are 1-based strings and unique even for tied points; three
							// users get "1", "2" and "3".
							int positionList = 1;

							for (int z = 0; z < mUsers.size(); z++) {

								mUsers.get(z).setPosition(String.valueOf(positionList));
								positionList++;

							}



							// A new adapter replaces the old one on each run; an empty JSON array
							// gives an empty list.
							mRankingAdapter = new RankingAdapter(getActivity(), mUsers);
							mListView.setAdapter(mRankingAdapter);

						 } catch (Exception e) {

								if (isAdded())
									Toast.makeText(getActivity(),
											R.string.error_ws,
											0).show();
						 }
						break;
					default:
						if (isAdded())
							Toast.makeText(getActivity(),
									R.string.error_ws,
									0).show();
						break;
					}	

		 } else {

			 // isAdded() keeps the toast from running with no activity after the fragment is
			 // detached.
			 if (isAdded())					
					Toast.makeText(getActivity(),
							R.string.error_ws,
							0).show();
		 }
		}
	}}
