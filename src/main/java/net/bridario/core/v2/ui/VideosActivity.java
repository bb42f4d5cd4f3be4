/*
 * Shows the uploads of the YouTube user named in the launching intent as a list with thumbnails,
 * and opens the tapped video in YoutubeTabletDialog. onCreate reads the user name, prepares the
 * shared image loader and the views, and then, if there is a network connection, starts a
 * GetVideosTask on the formatted feed URL. The task downloads the feed on a background thread. On
 * the UI thread it refills mVideos, the same list the VideosAdapter wraps, and then notifies the
 * adapter. Subclasses change only the screen and row layouts, through getLayoutResId and
 * getItemLayoutResId.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import net.bridario.core.v2.tablet.YoutubeTabletDialog;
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
 * Videos de un usuario de YouTube (extra youtube_activity_user, categoria "youtube"): la lista de
 * sus subidas; al pulsar una se reproduce en el reproductor de YouTube (YoutubeTabletDialog).
 */
public class VideosActivity extends Activity implements View.OnClickListener {

	/** Lista de subidas del usuario (API de datos de YouTube v2, formato jsonc); la misma que en tablet. */
	private static final String URL_VIDEOS_USUARIO = "http://gdata.youtube.com/feeds/api/users/%s/uploads?v=2&alt=jsonc&max-results=50";

	private Context mContext = this;

	private ViewGroup mLayoutRootNode;
	private RelativeLayout mHeadBar;
	private View mHeadBarView;
	private TextView mTitleTextView;
	private ListView mVideosListView;
	private View mProgressBarView;
	private TextView mNoDataTextView;

	private String usuario;
	/**
	 * The adapter wraps this exact instance, and the task clears and refills it in place.
	 * Assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<VideoEntry> mVideos = new ArrayList<VideoEntry>();
	private VideosAdapter mVideosAdapter;
	/**
	 * Kept so onDestroy can cancel it. It stays null when there was no network and no task was
	 * started.
	 */
	private GetVideosTask mGetVideosTask;

	/**
	 * Built in setupImageWorker and passed on every thumbnail load. imageLoader is the
	 * process-wide singleton.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			// Keeps the hue and saturation and scales the brightness to 80%, so a value of 1.0
			// becomes 0.8. The status bar gets a darker shade of the main colour.
			hsv[2] *= 0.8f;
			getWindow().setStatusBarColor(Color.HSVToColor(hsv));
		}

		usuario = getIntent().getStringExtra("com.bridario.puublix2.extra.youtube_activity_user");

		// setupImageWorker runs before setupWidgets so the options exist before the adapter can
		// bind rows. usuario is read first because setupWidgets shows it as the title.
		setupImageWorker();
		setupWidgets();

		if (Utils.networkAvailable(mContext)) {
			mGetVideosTask = new GetVideosTask();
			// Uri.encode percent-escapes the user name so it fits safely as one path segment of
			// the feed URL.
			mGetVideosTask.execute(String.format(URL_VIDEOS_USUARIO, Uri.encode(usuario)));
		} else {
			mNoDataTextView.setVisibility(View.VISIBLE);
			Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet_para_obtener_la_informacion,
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Layout de la pantalla (video_list). */
	protected int getLayoutResId() {
		return R.layout.video_list;
	}

	/** Layout de cada video de la lista (video_list_item). */
	protected int getItemLayoutResId() {
		return R.layout.video_list_item;
	}

	private void setupImageWorker() {
		// The loader is a singleton that outlives this activity, so it is configured only the
		// first time any screen uses it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		// Rows whose feed item has no thumbnail get an empty URL, which shows default_img through
		// showImageForEmptyUri. RGB_565 uses 2 bytes per pixel instead of 4.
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

	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);

		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		mHeadBarView = findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);

		// La categoria no pasa su titulo: se muestra el usuario de YouTube
		mTitleTextView = (TextView) findViewById(R.id.titleScreen);
		mTitleTextView.setText(usuario);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));

		mProgressBarView = findViewById(R.id.progressBar);
		mNoDataTextView = (TextView) findViewById(R.id.txtNoData);

		mVideosListView = (ListView) findViewById(R.id.listVideos);
		mVideosAdapter = new VideosAdapter(mContext, mVideos);
		mVideosListView.setAdapter(mVideosAdapter);
		mVideosListView.setOnItemClickListener(videoClickListener);

		FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(mContext));
	}

	private AdapterView.OnItemClickListener videoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Utils.vibrate(mContext);
			// VideoEntry guarda la URL de YouTube; el reproductor quiere solo el id ("v")
			String idVideo = Uri.parse(mVideos.get(position).getVideoId()).getQueryParameter("v");
			Intent intent = new Intent(mContext, YoutubeTabletDialog.class);
			intent.putExtra("idVideo", idVideo);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mHeadBarView) {
			closeActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGetVideosTask != null) {
			// cancel(true) may interrupt the background request. A cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so the views are not touched after
			// destruction.
			mGetVideosTask.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Back and the logo both close through here so they play the same exit animation.
	 * overridePendingTransition has to follow finish directly to apply to this transition.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

	/**
	 * Pide la lista de videos del usuario y la pinta; sin videos (o con error) se muestra el texto
	 * de "sin datos".
	 */
	private class GetVideosTask extends AsyncTask<String, String, String> {

		/**
		 * 0 means not run yet, 1 means HTTP 200 with a body read, and 2 means any other status or
		 * a protocol or I/O failure. It is set in doInBackground and read in onPostExecute.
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
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
					opcionDevuelta = 1;
				} else {
					// The body of a non-200 response is never read, so its stream is closed to
					// release the connection.
					response.getEntity().getContent().close();
					opcionDevuelta = 2;
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				// Each run creates its own client, so it is shut down on every path, including
				// exceptions.
				httpclient.getConnectionManager().shutdown();
			}
			// This is null on every failure. onPostExecute parses it only when opcionDevuelta is
			// 1.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the activity is already closing, the views are left untouched.
			if (isFinishing()) {
				return;
			}
			mProgressBarView.setVisibility(View.GONE);

			// The list is emptied before parsing. A failed request or bad JSON therefore leaves an
			// empty list, never stale or duplicated rows.
			mVideos.clear();
			if (opcionDevuelta == 1) {
				try {
					// {"data":{"items":[{"id":..., "title":..., "thumbnail":{"sqDefault":..., "hqDefault":...}}]}}
					JSONObject data = new JSONObject(result).getJSONObject("data");
					JSONArray items = data.optJSONArray("items");
					if (items != null) {
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.getJSONObject(i);
							JSONObject thumbnail = item.optJSONObject("thumbnail");
							String urlThumb = "";
							if (thumbnail != null) {
								// hqDefault is preferred, then sqDefault, then "". For example, a
								// thumbnail with only sqDefault uses that URL.
								urlThumb = thumbnail.optString("hqDefault", thumbnail.optString("sqDefault", ""));
							}
							// getString throws if an item lacks "title" or "id". The catch below
							// then drops every item, including those already added.
							mVideos.add(new VideoEntry(item.getString("title"), item.getString("id"), urlThumb));
						}
					}
				} catch (JSONException e) {
					// A JSON failure shows no toast, only the no-data text. The error toast is
					// used only for failed requests.
					mVideos.clear();
				}
			} else {
				Toast.makeText(mContext, R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio,
						Toast.LENGTH_SHORT).show();
			}
			// The adapter is notified even when the list is empty, so rows from an earlier load
			// are removed.
			mVideosAdapter.notifyDataSetChanged();

			// This covers a failed request, unparsable JSON and a feed with no items alike.
			if (mVideos.isEmpty()) {
				mNoDataTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class VideosAdapter extends ArrayAdapter<VideoEntry> {

		private final LayoutInflater mInflater;

		public VideosAdapter(Context context, List<VideoEntry> videos) {
			// The layout passed to super is not used for rows, since getView inflates
			// getItemLayoutResId itself.
			super(context, getItemLayoutResId(), videos);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row builds its holder and sets the font once. A recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(getItemLayoutResId(), parent, false);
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
			// This runs on every bind, so a recycled row always gets the thumbnail of its current
			// entry.
			imageLoader.displayImage(entry.getUrlThumb(), holder.thumbnail, options);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView thumbnail;
		TextView title;
	}
}
