/*
 * Shows the items of one RSS feed in a list and opens the link of a tapped item in WebActivity.
 * onCreate reads the feed URL and title from the intent, styles the bar and fonts from the app
 * configuration, and calls loadFeed. When a network is available, loadFeed starts
 * RequestTaskToListView: its background step runs rssParser to fill mListNoticias, and its final
 * step binds an RssAdapter to that list. mListNoticias is shared between the background thread and
 * the main-thread adapter and click listener, and it is cleared before each parse. Tapping the
 * no-data text calls loadFeed again, and the head bar and the back key both close the screen with
 * a transition.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.bridario.core.v1.commons.ui.WebActivity;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.saxrssreader.RssItem;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.TransformDate;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Lector de un canal RSS (categoria "rss"; extras rss_activity_titulo y rss_activity_url): la
 * lista de noticias del canal, la primera con imagen como cabecera; al pulsar una se abre su
 * enlace en WebActivity. Sin noticias, pulsar el texto de "sin datos" vuelve a cargar.
 */
public class RSSActivity extends Activity implements View.OnClickListener {

	private String uriFeed = "";
	private String titulo = "";

	private Context mContext = this;

	/**
	 * Filled on the background thread by rssParser, then read on the main thread by the adapter
	 * and by the item click listener, which both index into it by list position.
	 */
	private ArrayList<RssItem> mListNoticias = new ArrayList<RssItem>();
	/**
	 * Holds the img URLs found in the text of the item being parsed; it is replaced for each item
	 * and used only as the fallback image.
	 */
	private ArrayList<String> mImagenesParaRSS = new ArrayList<String>();
	private View mHeadBarView;
	private TextView mTitleTextView;
	private ViewGroup mLayoutRootNode;
	private RelativeLayout mHeadBar;
	private ListView rssListView;
	private TextView txtNoData;
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getRssActivityLayoutResId(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			// The status bar gets the main colour darkened by scaling its HSV value by 0.8, so a
			// value of 1.0 becomes 0.8 while hue and saturation stay the same.
			hsv[2] *= 0.8f;
			getWindow().setStatusBarColor(Color.HSVToColor(hsv));
		}

		// Both extras are read before setupWidgets, which puts titulo in the title bar.
		uriFeed = getIntent().getStringExtra("com.bridario.puublix2.extra.rss_activity_url");
		titulo = getIntent().getStringExtra("com.bridario.puublix2.extra.rss_activity_titulo");
		setupWidgets();

		// El tipo de interfaz 3 usa la fuente fina; los demas, la normal
		switch (Util.getCfg(mContext).tipoInterfaz) {
		case 3:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
			break;
		case 1:
		case 2:
		case 4:
		case 7:
		case 9:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		default:
			break;
		}
		// This runs last, so whatever font setTypeFace gave this view is replaced with bold.
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(mContext));

		loadFeed();
	}

	/**
	 * Each call starts a new task. With no network it only shows a toast and the no-data text,
	 * which the user can tap to try again.
	 */
	private void loadFeed() {
		if (Utils.networkAvailable(mContext)) {
			txtNoData.setVisibility(View.GONE);
			new RequestTaskToListView().execute();
		} else {
			Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
			txtNoData.setVisibility(View.VISIBLE);
		}
	}

	private void setupWidgets() {
		// This must run after setContentView and after titulo is read. The bar colours come from
		// hex strings in the configuration, converted by Color.parseColor.
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);

		mTitleTextView = (TextView) findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));

		mHeadBarView = findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);
		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		rssListView = (ListView) findViewById(R.id.rssList);

		txtNoData = (TextView) findViewById(R.id.txtNoData);
		txtNoData.setOnClickListener(this);
	}

	/**
	 * Lee el canal y llena mListNoticias. Una respuesta distinta de 200 deja la lista vacia.
	 */
	private void rssParser() {
		Element ielem;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(uriFeed);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Only a 200 response is parsed. Anything else returns with mListNoticias left empty,
			// because doInBackground clears it first.
			int rspCode = urlConnection.getResponseCode();
			if (rspCode == HttpURLConnection.HTTP_OK) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setIgnoringElementContentWhitespace(true);
				// No se resuelven entidades externas declaradas por el canal
				try {
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// el parser no admite estas opciones
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The feed is fetched again here as a stream, separately from the connection used
				// for the response code.
				InputStream stream = url.openStream();
				String rssStr;
				try {
					// The body is read in full as text and trimmed, so that whitespace before the
					// XML declaration, which must come first, does not stop the parse.
					rssStr = Util.getStringFromInputS(stream, 1024).trim();
				} finally {
					stream.close();
				}
				// A third, fresh connection supplies the raw bytes used when the text has no UTF
				// marker.
				URLConnection cn = new URL(uriFeed).openConnection();
				InputStream is = cn.getInputStream();
				InputSource source = new InputSource(is);
				Document doc;
				// Con "UTF" en el texto se analiza el propio texto; si no, un flujo nuevo para que
				// valga la codificacion declarada
				try {
					if (rssStr.contains("UTF") || rssStr.contains("utf")) {
						// getBytes encodes the text with the platform default charset, and the
						// parser reads those bytes.
						doc = db.parse(new ByteArrayInputStream(rssStr.getBytes()));
					} else {
						doc = db.parse(source);
					}
				} finally {
					is.close();
					if (cn instanceof HttpURLConnection) {
						((HttpURLConnection) cn).disconnect();
					}
				}
				// normalize merges adjacent text nodes, which matters because each field below
				// reads only its element's first child node.
				doc.getDocumentElement().normalize();
				NodeList itemLst = doc.getElementsByTagName("item");
				for (int i = 0; i < itemLst.getLength(); i++) {
					Node item = itemLst.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						ielem = (Element) item;
						NodeList title = ielem.getElementsByTagName("title");
						NodeList date = ielem.getElementsByTagName("pubDate");
						NodeList description = ielem.getElementsByTagName("description");
						// The factory is not namespace aware by default, so the prefixed names are
						// matched exactly as written in the feed.
						NodeList content_encoded = ielem.getElementsByTagName("content:encoded");
						NodeList link = ielem.getElementsByTagName("link");
						NodeList media_content = ielem.getElementsByTagName("media:content");
						String urlFinalMediaContent = "";
						String urlMediaContent = null;
						String allContent = ielem.getTextContent();
						// Collects every img src URL in the item's full text content, including
						// escaped HTML inside description, for use as the fallback image.
						mImagenesParaRSS = extractMedia(allContent);
						// Solo se mira el primer media:content con imagen jpg, jpeg o png
						for (int j = 0; j < media_content.getLength(); j++) {
							if (urlMediaContent == null) {
								Element uniqueMediaContent = (Element) media_content.item(j);
								urlMediaContent = uniqueMediaContent.getAttribute("url");
								if (urlMediaContent.endsWith(".jpg") || urlMediaContent.endsWith(".jpeg") || urlMediaContent.endsWith(".png")) {
									urlFinalMediaContent = urlMediaContent;
								}
							} else {
								break;
							}
						}
						// This loop runs only when the item has no media:content at all, since any
						// media:content leaves urlMediaContent non-null; it then reads a url
						// attribute from the first content:encoded element.
						for (int j = 0; j < content_encoded.getLength(); j++) {
							if (urlMediaContent == null) {
								Element uniqueMediaContent = (Element) content_encoded.item(j);
								urlMediaContent = uniqueMediaContent.getAttribute("url");
								if (urlMediaContent.endsWith(".jpg") || urlMediaContent.endsWith(".jpeg") || urlMediaContent.endsWith(".png")) {
									urlFinalMediaContent = urlMediaContent;
								}
							} else {
								break;
							}
						}
						RssItem itemRss = new RssItem();
						// Un campo que falta deja su valor por defecto; la noticia se guarda igual
						try {
							// title.item(0) is null when the tag is absent, and its first child is
							// null when the tag is empty. Both cases end in the
							// NullPointerException caught here.
							itemRss.setTitle(title.item(0).getChildNodes().item(0).getNodeValue());
						} catch (NullPointerException e) {
							Log.w("RSS PARSER", "Noticia sin titulo");
						}

						try {
							itemRss.setPubDate(date.item(0).getChildNodes().item(0).getNodeValue());
						} catch (NullPointerException e) {
							Log.w("RSS PARSER", "Noticia sin fecha");
						}

						try {
							itemRss.setDescription(description.item(0).getChildNodes().item(0).getNodeValue());
						} catch (NullPointerException e) {
							// Sin descripcion se usa el texto del primer media:content
							try {
								itemRss.setDescription(media_content.item(0).getChildNodes().item(0).getNodeValue());
							} catch (NullPointerException e2) {
								Log.w("RSS PARSER", "Noticia sin descripcion");
							}
						}

						try {
							itemRss.setLink(link.item(0).getChildNodes().item(0).getNodeValue());
						} catch (NullPointerException e) {
							Log.w("RSS PARSER", "Noticia sin enlace");
						}
						// Imagen: el media:content, si no la primera img del texto, si no ninguna
						if (!urlFinalMediaContent.equals("")) {
							itemRss.setContent(urlFinalMediaContent);
						} else if (mImagenesParaRSS.size() != 0) {
							itemRss.setContent(mImagenesParaRSS.get(0));
						} else {
							itemRss.setContent("");
						}
						mListNoticias.add(itemRss);
					}
				}
			}

		} catch (MalformedURLException e) {
			// Each failure is only logged, and any items already added stay in the list.
			Log.e("RSS PARSER", "URL no valida", e);
		} catch (DOMException e) {
			Log.e("RSS PARSER", "Error parseando RSS", e);
		} catch (IOException e) {
			Log.e("RSS PARSER", "Error leyendo RSS", e);
		} catch (ParserConfigurationException e) {
			Log.e("RSS PARSER", "Error parseando RSS", e);
		} catch (SAXException e) {
			Log.e("RSS PARSER", "Error parseando RSS", e);
		} finally {
			if (urlConnection != null) {
				// Closes only the first connection; the stream connections are closed above.
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * URLs de las imagenes (img src) de un texto.
	 */
	public ArrayList<String> extractMedia(String paramString) {
		ArrayList<String> mArrayImages = new ArrayList<String>();
		// Inside each src value, this takes each http or https run that ends in jpg, jpeg, gif or
		// png. A src with none of these endings adds nothing.
		String patternInside = "https?:[^)'']+(?:jpg|jpeg|gif|png)";
		// The lazy .*? ends each match at the first quote after src=, and either single or double
		// quotes are accepted.
		Pattern localPattern = Pattern.compile("img.*?src=(\"|')(.*?)(\"|')");
		Matcher localMatcher = localPattern.matcher(paramString);
		while (localMatcher.find()) {
			String urlStr = localMatcher.group(2);
			Matcher localMatcher2 = Pattern.compile(patternInside).matcher(urlStr);
			while (localMatcher2.find()) {
				mArrayImages.add(localMatcher2.group());
			}
		}
		return mArrayImages;
	}

	@Override
	public void onClick(View view) {
		// Views are compared by identity with the two views registered in setupWidgets.
		if (view == mHeadBarView) {
			closeActivity();
		} else if (view == txtNoData) {
			// Reintento de la carga
			loadFeed();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		// overridePendingTransition is called right after finish so that these animations replace
		// the default close transition.
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

	public class RequestTaskToListView extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so that onPostExecute can dismiss it; each load creates a new
			// dialog.
			progress = new ProgressDialog(mContext);
			progress.setIcon(getResources().getDrawable(R.drawable.ic_launcher_app));
			progress.setTitle(titulo);
			progress.setMessage(getResources().getString(R.string.procesando));
			progress.show();
		}

		@Override
		protected String doInBackground(String... uri) {
			// Cleared on the background thread before parsing, so that a retry does not append to
			// the earlier results.
			mListNoticias.clear();
			try {
				rssParser();
			} catch (Exception e) {
				// Runtime exceptions that rssParser does not catch end here, so the task still
				// reaches onPostExecute.
				Log.e("RSS PARSER", "Error parseando RSS", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Once the activity is finishing, no views are touched.
			if (isFinishing()) {
				return;
			}
			if (mListNoticias.size() > 0) {
				txtNoData.setVisibility(View.GONE);
				// Each load builds a new adapter over the same shared list.
				RssAdapter adapter = new RssAdapter(mContext, mListNoticias);
				rssListView.setAdapter(adapter);
				rssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes mListNoticias directly because the list view has no
						// extra header views, so row n is item n.
						RssItem rssItem = mListNoticias.get(position);
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("com.bridario.puublix2.extra.web_activity_titulo", titulo);
						intent.putExtra("com.bridario.puublix2.extra.web_activity_url", rssItem.getLink());
						Util.startActivityWithTransition(RSSActivity.this, intent);
					}
				});
			} else {
				txtNoData.setVisibility(View.VISIBLE);
			}
			if (progress != null) {
				progress.dismiss();
			}
		}
	}

	static class RssAdapter extends ArrayAdapter<RssItem> {
		private Context mContext = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater mInflater;
		DisplayImageOptions options;

		public RssAdapter(Context context, ArrayList<RssItem> values) {
			super(context, R.layout.rss_list_item, values);
			mContext = context;
			mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			}
			// List images are cached in memory only, and RGB_565 stores two bytes per pixel
			// instead of four.
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img)
					.showImageOnFail(R.drawable.default_img).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		}

		/**
		 * Fila blanca que se pinta del color principal al pulsarla.
		 */
		public void setRowSelector(View view) {
			int whiteColor = mContext.getResources().getColor(R.color.white);
			int parsedMainColorHEX = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
			StateListDrawable colorStateList = new StateListDrawable();
			colorStateList.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(parsedMainColorHEX));
			colorStateList.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(parsedMainColorHEX));
			// StateListDrawable uses the first state set that matches, so the empty default set
			// must come last or it would hide the pressed and focused colours.
			colorStateList.addState(new int[] {}, new ColorDrawable(whiteColor));
			view.setBackgroundDrawable(colorStateList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RssItem rssItem = getItem(position);
			// Solo la primera noticia, y solo si tiene imagen, es cabecera (sin descripcion)
			boolean isHeader = position == 0 && !TextUtils.isEmpty(rssItem.getContent());

			RssListItemViewHolder holder = convertView != null ? (RssListItemViewHolder) convertView.getTag() : null;
			// A recycled view is reused only when it was built for the same kind of row. For
			// example, a header view offered for position 3 is dropped and a normal row is
			// inflated.
			if (holder == null || holder.isHeader != isHeader) {
				holder = new RssListItemViewHolder();
				if (isHeader) {
					convertView = mInflater.inflate(R.layout.rss_list_header_item, parent, false);
				} else {
					convertView = mInflater.inflate(R.layout.rss_list_item, parent, false);
					// Only normal rows have a description view, so a header holder leaves it null
					// and the description is set only when the row is not a header.
					holder.rssListItemDescription = (TextView) convertView.findViewById(R.id.rss_list_item_description);
				}
				holder.isHeader = isHeader;
				holder.rssListItemImage = (ImageView) convertView.findViewById(R.id.rss_list_item_image);
				holder.rssListItemTitle = (TextView) convertView.findViewById(R.id.rss_list_item_title);
				holder.rssListItemTimestamp = (TextView) convertView.findViewById(R.id.rss_list_item_timestamp);
				// The header timestamp uses the main colour, while other rows use gray.
				holder.rssListItemTimestamp.setTextColor(isHeader
						? Color.parseColor(Util.getCfg(mContext).mainColorHEX) : Color.parseColor("#BEBEBE"));
				convertView.setTag(holder);
			}

			// Sin imagen, la vista de la imagen se oculta
			if (!TextUtils.isEmpty(rssItem.getContent())) {
				holder.rssListItemImage.setVisibility(View.VISIBLE);
				// With in-memory caching, scrolling back to a row shows its image again without
				// reloading it.
				imageLoader.displayImage(rssItem.getContent(), holder.rssListItemImage, options);
			} else {
				holder.rssListItemImage.setVisibility(View.GONE);
			}
			try {
				// Los titulos llegan a veces escapados dos veces
				holder.rssListItemTitle.setText(Html.fromHtml(Html.fromHtml(rssItem.getTitle()).toString()));
			} catch (Exception e) {
				holder.rssListItemTitle.setText("");
			}

			if (!isHeader) {
				try {
					// Any failure, including a null description, leaves the text empty instead of
					// a stale value from the recycled row.
					holder.rssListItemDescription.setText(Html.fromHtml(Html.fromHtml(rssItem.getDescription()).toString()));
				} catch (Exception e) {
					holder.rssListItemDescription.setText("");
				}
			}
			Date pubDate = rssItem.getPubDate();
			if (pubDate != null) {
				// TransformDate formats the text from the epoch milliseconds, and the text is
				// cleared when the date is missing so that a recycled row does not keep an old
				// one.
				holder.rssListItemTimestamp.setText(TransformDate.getDateDifference(pubDate.getTime(), mContext));
			} else {
				holder.rssListItemTimestamp.setText("");
			}

			// The selector is rebuilt on every bind, so a changed main colour in the configuration
			// shows up on the next scroll.
			setRowSelector(convertView);

			return convertView;
		}
	}

	private static class RssListItemViewHolder {
		ImageView rssListItemImage;
		TextView rssListItemTitle;
		TextView rssListItemDescription;
		TextView rssListItemTimestamp;
		/**
		 * Records which layout the holder was built for, so that getView can reject a recycled
		 * view of the other kind.
		 */
		boolean isHeader;
	}
}
