/*
 * Lists the uploads of one YouTube user on a tablet screen and opens a player dialog for the
 * tapped video. onCreateView reads the user and title from the arguments and sets up the shared
 * image loader and the widgets. When the network is up it then starts GetVideosTask, which refills
 * mVideos, the same list VideosAdapter wraps, and notifies the adapter. The head bar takes its
 * colours from the app configuration and, in portrait only, shows an arrow that follows and
 * toggles the host activity's drawer. The host must be MainActivityTablet, because onResume and
 * the head bar cast to it.
 */
package net.bridario.core.v2.tablet.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.VideoEntry;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.YoutubeTabletDialog;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Videos de un usuario de YouTube (argumento youtube_activity_user) en tablet; al pulsar uno se
 * reproduce en YoutubeTabletDialog.
 */
public class VideosTabletFragment extends Fragment {

	/** Lista de subidas del usuario (API de datos de YouTube v2, formato jsonc). */
	private static final String URL_VIDEOS_USUARIO = "http://gdata.youtube.com/feeds/api/users/%s/uploads?v=2&alt=jsonc&max-results=50";

	private ViewGroup mLayoutRootNode;
	private ListView mVideosListView;
	private View mProgressBarView;
	private TextView mNoDataTextView;
	private TextView mTitleTextView;
	private ImageView imageView;
	private DrawerArrowDrawable drawerArrowDrawable;

	private String usuario;
	private String titulo;
	/**
	 * Shared by reference with VideosAdapter, so the task only clears and refills this list and
	 * calls notifyDataSetChanged. Assigning a new list object here would leave the adapter showing
	 * the old one.
	 */
	private ArrayList<VideoEntry> mVideos = new ArrayList<VideoEntry>();
	private VideosAdapter mVideosAdapter;
	/**
	 * Kept so that onDestroyView can cancel a request that is still running when the view goes
	 * away.
	 */
	private GetVideosTask mGetVideosTask;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public VideosTabletFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video_list_tablet, container, false);

		usuario = getArguments().getString("com.bridario.puublix2.extra.youtube_activity_user");
		titulo = getArguments().getString("category");

		setupImageWorker();
		setupWidgets(v);

		// Without network no request is made: the list stays empty, and the no-data text and a
		// toast are shown.
		if (Utils.networkAvailable(getActivity())) {
			mGetVideosTask = new GetVideosTask();
			// The user name is URL-encoded before it fills the %s of the feed address, so spaces
			// or slashes in it do not break the path.
			mGetVideosTask.execute(String.format(URL_VIDEOS_USUARIO, Uri.encode(usuario)));
		} else {
			mNoDataTextView.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet_para_obtener_la_informacion,
					Toast.LENGTH_SHORT).show();
		}

		return v;
	}

	private void setupImageWorker() {
		//Inicializar el imageloader
		if (!imageLoader.isInited()) {
			// ImageLoader is a process-wide singleton shared with other screens, and whichever
			// screen reaches it first initialises it with the default configuration.
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}
		// Loading, empty-URI and failed states all show default_img, so a video stored with "" as
		// its thumbnail still gets a placeholder. RGB_565 uses 2 bytes per pixel instead of 4,
		// which halves the memory the thumbnails take.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	private void setupWidgets(View v) {
		mLayoutRootNode = (ViewGroup) v.findViewById(R.id.rootNode);

		RelativeLayout mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		// Header colours are hexadecimal strings from the app configuration, converted with
		// Color.parseColor.
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		// In landscape the fragment's own title is hidden; onResume still passes the title to the
		// activity through setTitleScreen.
		if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
			mTitleTextView.setVisibility(View.GONE);
		}

		mProgressBarView = v.findViewById(R.id.progressBar);
		mNoDataTextView = (TextView) v.findViewById(R.id.txtNoData);

		mVideosListView = (ListView) v.findViewById(R.id.listVideos);
		mVideosAdapter = new VideosAdapter(getActivity(), mVideos);
		mVideosListView.setAdapter(mVideosAdapter);
		mVideosListView.setOnItemClickListener(videoClickListener);

		FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));

		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		// setHeadBar uses getActivity() and its resources, so it runs only while the fragment is
		// attached, and it repeats that check itself.
		if (isAdded()) {
			setHeadBar();
		}
	}

	private AdapterView.OnItemClickListener videoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mVideos directly, which matches the row tapped because the
			// adapter wraps that same list.
			Utils.vibrate(getActivity());
			// VideoEntry guarda la URL de YouTube; el reproductor quiere solo el id ("v")
			String idVideo = Uri.parse(mVideos.get(position).getVideoId()).getQueryParameter("v");
			Intent intent = new Intent(getActivity(), YoutubeTabletDialog.class);
			intent.putExtra("idVideo", idVideo);
			startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Records the "id_fragment" argument in the static ConstsTablet.ID_LAST_FRAGMENT each time
		// the fragment becomes visible.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
		((MainActivityTablet) getActivity()).setTitleScreen(titulo);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mGetVideosTask != null) {
			// cancel(true) interrupts the background request, and a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so the destroyed views are not updated.
			mGetVideosTask.cancel(true);
		}
	}

	private void setHeadBar() {
		if (isAdded() && ((MainActivityTablet) getActivity()) != null) {

			// Only portrait shows the DrawerArrowDrawable; in landscape the indicator is hidden.
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
				drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
				imageView.setImageDrawable(drawerArrowDrawable);

				// setDrawerListener keeps a single listener, so this one replaces any listener the
				// activity had set on its drawer.
				try {
					((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
						private float offset;
						private boolean flipped;

						@Override
						public void onDrawerSlide(View drawerView, float slideOffset) {
							offset = slideOffset;

							// Sometimes slideOffset ends up so close to but not quite 1 or 0.
							if (slideOffset >= .995) {
								// The flip state changes only at the ends of the slide: 0.995 or
								// more counts as open and 0.005 or less as closed. In between it
								// keeps its last value while setParameter follows the offset.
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
							// Toggles the start-side drawer: it is closed when any part of it is
							// visible and opened otherwise.
							if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START))
								((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
							else
								((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
						}
					});
				} catch (NullPointerException e) {
				}
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pide la lista de videos del usuario y la pinta; sin videos (o con error) se muestra el texto
	 * de "sin datos".
	 */
	private class GetVideosTask extends AsyncTask<String, String, String> {

		/**
		 * Result code read by onPostExecute: 0 means not run, 1 means status 200 with the body
		 * read, and 2 means any other status or an I/O failure. It is written on the background
		 * thread and read on the UI thread after doInBackground returns.
		 */
		private int opcionDevuelta = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBarView.setVisibility(View.VISIBLE);
			mNoDataTextView.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				// Only the first URL passed to execute is used.
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
					opcionDevuelta = 1;
				} else {
					// For a non-200 status the body stream is closed unread and the result stays
					// null.
					response.getEntity().getContent().close();
					opcionDevuelta = 2;
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				// The connection manager is shut down on success and on failure alike, so each
				// task's client releases its connections.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The request can finish after the fragment has been detached; then getActivity()
			// would be null for the toast and the views would belong to a screen that is gone.
			if (!isAdded()) {
				return;
			}
			mProgressBarView.setVisibility(View.GONE);

			// The list is cleared before parsing, so an error or an empty response leaves no stale
			// rows.
			mVideos.clear();
			if (opcionDevuelta == 1) {
				try {
					// {"data":{"items":[{"id":..., "title":..., "thumbnail":{"sqDefault":..., "hqDefault":...}}]}}
					JSONObject data = new JSONObject(result).getJSONObject("data");
					// A missing "items" array is treated as no videos rather than as an error, and
					// the no-data text appears.
					JSONArray items = data.optJSONArray("items");
					if (items != null) {
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.getJSONObject(i);
							JSONObject thumbnail = item.optJSONObject("thumbnail");
							String urlThumb = "";
							if (thumbnail != null) {
								// Prefers the hqDefault thumbnail, then sqDefault, then "", which
								// the loader shows as default_img.
								urlThumb = thumbnail.optString("hqDefault", thumbnail.optString("sqDefault", ""));
							}
							// getString throws when an item lacks "title" or "id", and control
							// goes to the catch below.
							mVideos.add(new VideoEntry(item.getString("title"), item.getString("id"), urlThumb));
						}
					}
				} catch (JSONException e) {
					// A single malformed item drops the whole list, including the items already
					// added, so the no-data text is shown.
					mVideos.clear();
				}
			} else {
				Toast.makeText(getActivity(), R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio,
						Toast.LENGTH_SHORT).show();
			}
			mVideosAdapter.notifyDataSetChanged();

			// This also runs after the connection-error toast, since that path leaves the list
			// empty.
			if (mVideos.isEmpty()) {
				mNoDataTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class VideosAdapter extends ArrayAdapter<VideoEntry> {

		private final LayoutInflater mInflater;

		public VideosAdapter(Context context, List<VideoEntry> videos) {
			// Only the list matters to super here; getView inflates its own rows, so the layout
			// passed is not used to build them.
			super(context, R.layout.video_list_tablet_item, videos);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; a reused row reads the holder back from its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.video_list_tablet_item, parent, false);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title.setTypeface(Util.getRobotoRegularFont(getContext()));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			VideoEntry entry = getItem(position);
			holder.title.setText(entry.getText());
			// Runs on every bind, so a recycled row gets the thumbnail of its new entry; the
			// options decide the placeholder shown.
			imageLoader.displayImage(entry.getUrlThumb(), holder.thumbnail, options);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView thumbnail;
		TextView title;
	}
}
