/*
 * Shows an RSS feed as a list inside a tablet fragment and opens a tapped item's link in a web
 * fragment. onCreateView reads the feed URL and title from the arguments and sets up the widgets.
 * onActivityCreated, or a tap on the no-data text, then starts RequestTaskToListView when the
 * network is up. Its background step runs rssParser, which downloads the feed, parses it with DOM
 * and appends one RssItem per item element to mListNoticias. That list is shared with
 * onPostExecute, the item-click handler and RssTabletAdapter, which picks a header or regular row
 * layout and loads item images through Universal Image Loader.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.saxrssreader.RssItem;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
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
 * The fragment is its own click listener so the no-data text can retry the download; the logo view
 * also registers here, but onClick only reacts to the no-data text.
 */
public class RSSFragmentTablet extends Fragment implements View.OnClickListener {
	/**
	 * Replaced in onCreateView by the argument values, which are null if the argument keys are
	 * absent.
	 */
	private String uriFeed = "";
	private String titulo = "";
	private DrawerArrowDrawable drawerArrowDrawable;

	private Context mContext = getActivity();

	/**
	 * Parsed items, appended by rssParser on the background thread and read on the UI thread in
	 * onPostExecute; the adapter and the item-click handler use this same list, so a row position
	 * indexes it directly.
	 */
	private ArrayList<RssItem> mListNoticias = new ArrayList<RssItem>();
	/**
	 * Image URLs found in the current item's text; overwritten for each item, and its first entry
	 * is the fallback image when no media image URL qualifies.
	 */
	private ArrayList<String> mImagenesParaRSS = new ArrayList<String>();
	private View mHeadBarView;
	private TextView mTitleTextView;
	private ViewGroup mLayoutRootNode;
	private RelativeLayout mHeadBar;
	private ListView rssListView;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	ProgressDialog progress;

	private ImageView imageView;
	private TextView txtNoData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Util.getRssActivityLayoutResId(getActivity()), null);
		uriFeed = getArguments().getString("com.bridario.puublix2.extra.rss_activity_url");
		titulo = getArguments().getString("com.bridario.puublix2.extra.rss_activity_titulo");
		// Runs after titulo is read because setupWidgets copies it into the title view.
		setupWidgets(v);

		// The configured interface type picks the font applied to the whole view tree: type 3 uses
		// Roboto Light, types 1, 2, 4, 7 and 9 use Roboto Regular, and any other type keeps the
		// layout's own fonts.
		switch (Util.getCfg(getActivity()).tipoInterfaz) {
		case 1:
			FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 2:
			FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 3:
			FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
			break;
		case 4:
			FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 7:
			FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 9:
			FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;

		default:
			break;
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only while attached; without a network the toast and the visible no-data text let
		// the user retry through onClick.
		if (isAdded()) {
			if (Utils.networkAvailable(getActivity())) {
				try {
					txtNoData.setVisibility(View.GONE);
					// The no-data text is hidden before the task starts, so it reappears only if
					// the task ends with an empty list.
					new RequestTaskToListView().execute();
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
				txtNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After its view is destroyed, the fragment looks itself up by its own tag and removes
		// itself in a new transaction; any exception from the lookup or commit is swallowed.
		if (isAdded()) {
			try {
				if (getFragmentManager().findFragmentByTag(getTag()) != null) {
					Fragment fragment = getFragmentManager().findFragmentByTag(getTag());
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.remove(fragment);
					ft.commit();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Runs on the background thread: it fetches uriFeed and, only on HTTP 200, parses it and
	 * appends items to mListNoticias; any other status adds nothing. Network and parse errors are
	 * printed and leave whatever was appended before the failure. The streams and the connection
	 * are closed in finally.
	 */
	private void rssParser() {
		Element ielem;
		HttpURLConnection urlConnection = null;
		InputStream stream = null;
		InputStream is = null;
		try {
			URL url = new URL(uriFeed);
			urlConnection = (HttpURLConnection) url.openConnection();
			int rspCode = urlConnection.getResponseCode();
			if (rspCode == HttpURLConnection.HTTP_OK) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setIgnoringElementContentWhitespace(true);
				// Do not resolve external entities declared by the feed
				try {
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// the parser does not support these features
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The feed is read here as trimmed text, which decides the parse path and is also
				// the parse input on the UTF branch.
				stream = url.openStream();
				String rssStr = Util.getStringFromInputS(stream, 1024).trim();
				URL cnurl = new URL(uriFeed);
				// A second connection supplies the raw stream used on the branch where the text
				// has no UTF marker.
				URLConnection cn = cnurl.openConnection();
				is = cn.getInputStream();
				InputSource source = new InputSource(is);
				Document doc;
				// Any "UTF" or "utf" anywhere in the text, typically in the XML declaration,
				// selects parsing from the already-read string, re-encoded with the platform
				// default charset; otherwise the parser reads the raw bytes and takes the encoding
				// from the document itself.
				if (rssStr.contains("UTF") || rssStr.contains("utf")) {
					doc = db.parse(new ByteArrayInputStream(rssStr.getBytes()));
				} else {
					doc = db.parse(source);
				}
				// normalize merges adjacent text nodes, so each field below can be read as the
				// first text child of its element.
				doc.getDocumentElement().normalize();
				NodeList itemLst = doc.getElementsByTagName("item");
				for (int i = 0; i < itemLst.getLength(); i++) {
					Node item = itemLst.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						ielem = (Element) item;
						NodeList title = ielem.getElementsByTagName("title");
						NodeList date = ielem.getElementsByTagName("pubDate");
						NodeList description = ielem.getElementsByTagName("description");
						// The factory is not namespace-aware, so these tag names match the
						// qualified names literally, and only feeds using exactly the content: and
						// media: prefixes are found.
						NodeList content_encoded = ielem.getElementsByTagName("content:encoded");
						NodeList link = ielem.getElementsByTagName("link");
						NodeList media_content = ielem.getElementsByTagName("media:content");
						String urlFinalMediaContent = "";
						String urlMediaContent = null;
						// The item's whole text content turns escaped HTML inside the description
						// into literal markup, so extractMedia can find img tags in it.
						String allContent = ielem.getTextContent();
						mImagenesParaRSS = extractMedia(allContent);
						// Only the first media:content element is examined: getAttribute returns
						// an empty string rather than null when url is missing, so urlMediaContent
						// becomes non-null and the next pass breaks. For example, a first url
						// ending in .gif leaves urlFinalMediaContent empty even if a later element
						// ends in .jpg.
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
						// urlMediaContent is still null here only when the item has no
						// media:content; then the url attribute of the first content:encoded
						// element is checked the same way.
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
						// Each field is the first text child of the first matching element; a
						// missing or empty element throws NullPointerException, which is printed
						// and leaves that field unset.
						try {
							itemRss.setTitle(title.item(0).getChildNodes().item(0).getNodeValue());
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						try {
							itemRss.setPubDate(date.item(0).getChildNodes().item(0).getNodeValue());
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

						// Without a description, the text of the first media:content element is
						// used instead; if that also fails, the original exception is printed.
						try {
							itemRss.setDescription(description.item(0).getChildNodes().item(0).getNodeValue());
						} catch (NullPointerException e) {
							try {
								itemRss.setDescription(media_content.item(0).getChildNodes().item(0).getNodeValue());
							} catch (NullPointerException e2) {
								e.printStackTrace();
							}
						}

						try {
							itemRss.setLink(link.item(0).getChildNodes().item(0).getNodeValue());
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						// Image choice: a qualifying media:content or content:encoded URL first,
						// otherwise the first img URL from the item's text, otherwise an empty
						// string, which the adapter treats as having no image.
						if (!urlFinalMediaContent.equals("")) {
							itemRss.setContent(urlFinalMediaContent);
						} else {
							if (mImagenesParaRSS.size() != 0) {
								itemRss.setContent(mImagenesParaRSS.get(0));
							} else {
								itemRss.setContent("");
							}
						}
						mListNoticias.add(itemRss);
					}
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(stream);
			closeQuietly(is);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Ignores close errors so that one failing close does not stop the remaining cleanup in
	 * rssParser's finally block.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public ArrayList<String> extractMedia(String paramString) {
		ArrayList<String> mArrayImages = new ArrayList<String>();
		String patternInside = "https?:[^)'']+(?:jpg|jpeg|gif|png)";
		Pattern localPattern = Pattern.compile("img.*?src=(\"|')(.*?)(\"|')");
		Matcher localMatcher = localPattern.matcher(paramString);
		while (localMatcher.find()) {
			String urlStr = localMatcher.group(2);
			Pattern localPatternInside = Pattern.compile(patternInside);
			Matcher localMatcher2 = localPatternInside.matcher(urlStr);
			while (localMatcher2.find()) {
				String urlStrFinal = localMatcher2.group();
				mArrayImages.add(urlStrFinal);
			}
		}
		return mArrayImages;
	}

	/**
	 * Collects the quoted url value of each media:content tag in raw text; the pattern requires
	 * the closing quote to be followed by one character and then an image extension.
	 */
	public ArrayList<String> extractMediaContent(String paramString) {
		ArrayList<String> mArrayImages = new ArrayList<String>();
		Pattern localPattern = Pattern.compile("media:content.*?url=(\"|')(.*?)(\"|').(?:jpg|bmp|jpeg|gif|png)");
		Matcher localMatcher = localPattern.matcher(paramString);
		while (localMatcher.find()) {
			String urlStr = localMatcher.group(2);
			mArrayImages.add(urlStr);
		}
		return mArrayImages;
	}

	/**
	 * Looks up the views and colors them from the app configuration; the title is hidden in
	 * landscape, and the drawer indicator is set up only while the fragment is attached.
	 */
	private void setupWidgets(View v) {
		mLayoutRootNode = (ViewGroup) v.findViewById(R.id.rootNode);

		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));

		if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
			mTitleTextView.setVisibility(View.GONE);
		}

		mHeadBarView = v.findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);
		mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		rssListView = (ListView) v.findViewById(R.id.rssList);
		
		txtNoData = (TextView) v.findViewById(R.id.txtNoData);
		txtNoData.setOnClickListener(this);

		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		if (isAdded()) {
			setHeadBar();
		}
	}

	@Override
	public void onResume() {
		// Each resume records this fragment's id as the last one shown and pushes the title to the
		// host, which must be a MainActivityTablet.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
		((MainActivityTablet) getActivity()).setTitleScreen(titulo);
		super.onResume();
	}
	
	/**
	 * In portrait, draws the drawer arrow in the foreground color, animates it as the drawer
	 * slides and toggles the drawer on tap; in landscape the indicator is hidden. A
	 * NullPointerException while wiring the drawer is swallowed and leaves the arrow static.
	 */
	private void setHeadBar() {
		if (isAdded()) {
			if ((MainActivityTablet) getActivity() != null) {

				if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {

					drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
					int arrowDrawableColor = 0;
					arrowDrawableColor = Color.parseColor(Util.getCfg(getActivity()).foregroundHEX);
					drawerArrowDrawable.setStrokeColor(arrowDrawableColor);
					imageView.setImageDrawable(drawerArrowDrawable);
					try {
						((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							// Last slide offset and arrow direction; the direction changes only
							// near either end of the slide.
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

								// Runs on every slide event, so the arrow shape follows the drawer
								// position between 0 and 1.
								drawerArrowDrawable.setParameter(offset);
							}
						});

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// isDrawerVisible is true even for a partly open drawer, so a tap
								// during a slide closes it.
								if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
									((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
								} else {
									((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
								}
							}
						});
					} catch (NullPointerException e1) {
					}
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(view == txtNoData){
			if (Utils.networkAvailable(getActivity())) {
				try {
					txtNoData.setVisibility(View.GONE);
					new RequestTaskToListView().execute();
				} catch (Exception e) {
	
				}
			} else {
				Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
				txtNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Wraps rssParser between a progress dialog and the list binding; it is started with no
	 * arguments.
	 */
	public class RequestTaskToListView extends AsyncTask<String, String, String> {
		private boolean showProgressDialog = false;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog uses the fragment's activity, so it is only built and shown while
			// attached.
			if (isAdded()) {
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(titulo);
				progress.setMessage(getActivity().getResources().getString(R.string.procesando));
				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... uri) {
			// rssParser handles its own checked exceptions, so only an unexpected runtime
			// exception reaches this catch and yields "Error"; null means the parser returned,
			// even if it added no items.
			try {
				rssParser();
			} catch (Exception e) {
				Log.e("RSS PARSER", "Error parseando RSS", e);
				return "Error";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isAdded()) {
				// An error result becomes the no-data text, which is shown only if the list is
				// still empty.
				if (result != null) {
					txtNoData.setText(result);
				}
				// Binding depends on the list size, not on the result, so items parsed before a
				// failure are still shown.
				if (mListNoticias.size() > 0) {
					txtNoData.setVisibility(View.GONE);
					RssTabletAdapter adapter = new RssTabletAdapter(getActivity(), mListNoticias);
					rssListView.setAdapter(adapter);
					rssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							setAndGoToWebFragment(position);
						}

						// Opens the tapped item's link in a WebFragmentTablet, passing the feed
						// title, the link and the web_fragment id, and records that id before
						// switching content.
						private void setAndGoToWebFragment(int position) {
							RssItem rssItem = mListNoticias.get(position);
							WebFragmentTablet f = new WebFragmentTablet();
							Bundle b = new Bundle();
							b.putString("com.bridario.puublix2.extra.web_activity_titulo", titulo);
							b.putString("com.bridario.puublix2.extra.web_activity_url", rssItem.getLink());
							b.putString("id_fragment", "web_fragment");
							f.setArguments(b);
							ConstsTablet.ID_LAST_FRAGMENT ="web_fragment";
							((MainActivityTablet) getActivity()).switchContent(f);
						}
					});
				} else {
					txtNoData.setVisibility(View.VISIBLE);
				}
			}
			// The dialog is dismissed only while the fragment is attached.
			if (progress != null) {
				if (isAdded())
					progress.dismiss();
			}
		}
	}

	/**
	 * Row adapter over the parsed items: position 0 becomes a header row when its item has an
	 * image, and every other row uses the tablet item layout with a description.
	 */
	static class RssTabletAdapter extends ArrayAdapter<RssItem> {
		private Context mContext = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private final ArrayList<RssItem> values;
		private LayoutInflater mInflater;
		DisplayImageOptions options;

		public RssTabletAdapter(Context context, ArrayList<RssItem> values) {
			super(context, R.layout.rss_list_tablet_item, values);
			mContext = context;
			this.values = values;
			mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// The shared ImageLoader is initialized with the default configuration each time an
			// adapter is built.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			// Rows with no URL, or whose download fails, show default_img; bitmaps are cached only
			// in memory and decoded as RGB_565, which uses two bytes per pixel instead of four for
			// ARGB_8888.
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img)
					.showImageOnFail(R.drawable.default_img).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
					.build();
		}

		/**
		 * Gives a row the main color when focused or pressed and white otherwise; the empty state
		 * set is added last because a StateListDrawable uses the first matching entry and an empty
		 * set matches every state.
		 */
		public void setRowSelector(View view) {
			int whiteColor = mContext.getResources().getColor(R.color.white);
			int parsedMainColorHEX = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
			Color.parseColor(Util.getCfg(mContext).hoverColorHEX);
			Color.parseColor(Util.getCfg(mContext).foregroundHEX);
			StateListDrawable colorStateList = new StateListDrawable();
			colorStateList.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(parsedMainColorHEX));
			colorStateList.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(parsedMainColorHEX));
			colorStateList.addState(new int[] {}, new ColorDrawable(whiteColor));

			view.setBackgroundDrawable(colorStateList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the first row can be a header, and only when its item has a non-empty image
			// URL; for example, a feed whose first item has no image shows every row in the
			// regular layout.
			boolean isHeader = false;
			RssItem rssItem = getItem(position);
			if (position == 0 && !TextUtils.isEmpty(rssItem.getContent()))
				isHeader = true;
			RsstListItemViewHolder holder;
			// A new row gets a holder caching its views; the header layout has no description
			// view, so the holder's description stays null.
			if (convertView == null) {
				holder = new RsstListItemViewHolder();
				View _convertView;
				if (isHeader) {
					_convertView = mInflater.inflate(R.layout.rss_list_header_item, parent, false);
					holder.rssListItemDescription = null;
				} else {
					_convertView = mInflater.inflate(R.layout.rss_list_tablet_item, parent, false);
					holder.rssListItemDescription = (TextView) _convertView.findViewById(R.id.rss_list_item_description);
				}
				holder.isHeader = isHeader;
				holder.rssListItemImage = (ImageView) _convertView.findViewById(R.id.rss_list_item_image);
				holder.rssListItemTitle = (TextView) _convertView.findViewById(R.id.rss_list_item_title);
				holder.rssListItemTimestamp = (TextView) _convertView.findViewById(R.id.rss_list_item_timestamp);
				if (isHeader) {
					holder.rssListItemTimestamp.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
				} else {
					holder.rssListItemTimestamp.setTextColor(Color.parseColor("#BEBEBE"));
				}
				_convertView.setTag(holder);
				convertView = _convertView;
			} else {
				holder = (RsstListItemViewHolder) convertView.getTag();

				// A recycled row whose layout kind differs from the one needed is replaced by a
				// newly inflated row of the right kind.
				if ((holder.isHeader && !isHeader) || (!holder.isHeader && isHeader)) {
					holder = new RsstListItemViewHolder();
					View _convertView;
					if (isHeader) {
						_convertView = mInflater.inflate(R.layout.rss_list_header_item, parent, false);
						holder.rssListItemDescription = null;
					} else {
						_convertView = mInflater.inflate(R.layout.rss_list_tablet_item, parent, false);
						holder.rssListItemDescription = (TextView) _convertView.findViewById(R.id.rss_list_item_description);
					}
					holder.isHeader = isHeader;
					holder.rssListItemImage = (ImageView) _convertView.findViewById(R.id.rss_list_item_image);
					holder.rssListItemTitle = (TextView) _convertView.findViewById(R.id.rss_list_item_title);
					holder.rssListItemTimestamp = (TextView) _convertView.findViewById(R.id.rss_list_item_timestamp);
					if (isHeader) {
						holder.rssListItemTimestamp.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
					} else {
						holder.rssListItemTimestamp.setTextColor(Color.parseColor("#BEBEBE"));
					}
					_convertView.setTag(holder);
					convertView = _convertView;
				} else {
					View _convertView;
					if (isHeader) {
						_convertView = mInflater.inflate(R.layout.rss_list_header_item, parent, false);
						holder.rssListItemDescription = null;
					} else {
						_convertView = mInflater.inflate(R.layout.rss_list_tablet_item, parent, false);
						holder.rssListItemDescription = (TextView) _convertView.findViewById(R.id.rss_list_item_description);
					}
					holder.isHeader = isHeader;
					holder.rssListItemImage = (ImageView) _convertView.findViewById(R.id.rss_list_item_image);
					holder.rssListItemTitle = (TextView) _convertView.findViewById(R.id.rss_list_item_title);
					holder.rssListItemTimestamp = (TextView) _convertView.findViewById(R.id.rss_list_item_timestamp);
					if (isHeader) {
						holder.rssListItemTimestamp.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
					} else {
						holder.rssListItemTimestamp.setTextColor(Color.parseColor("#BEBEBE"));
					}
					_convertView.setTag(holder);
					convertView = _convertView;
				}
			}

			// If the article has no image, set to GONE and don't try to load it
			if (!TextUtils.isEmpty(rssItem.getContent())) {
				holder.rssListItemImage.setVisibility(View.VISIBLE);
				// The listeners are empty, so failure handling comes only from the display options
				// set in the constructor.
				imageLoader.displayImage(rssItem.getContent(), holder.rssListItemImage, options, new SimpleImageLoadingListener() {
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
			} else {
				holder.rssListItemImage.setVisibility(View.GONE);
			}
			try {
				// Titles are decoded twice: the first pass turns escaped markup into tags and the
				// second renders it, e.g. "&amp;amp;" becomes "&amp;" and then "&". A null title
				// throws, which leaves the row title empty.
				holder.rssListItemTitle.setText(Html.fromHtml(Html.fromHtml(rssItem.getTitle()).toString()));
			} catch (Exception e) {
				holder.rssListItemTitle.setText("");
			}

			// Only regular rows have a description view; a null description throws, and the text
			// is cleared.
			if (!isHeader) {
				try {
					holder.rssListItemDescription.setText(Html.fromHtml(Html.fromHtml(rssItem.getDescription()).toString()));
				} catch (Exception e) {
					holder.rssListItemDescription.setText("");
				}
			}
			// Rows without a publish date get an empty timestamp; otherwise the epoch milliseconds
			// are passed to TransformDate for formatting.
			Date pubDate = rssItem.getPubDate();
			if (pubDate != null) {
				long date = pubDate.getTime();
				holder.rssListItemTimestamp.setText(TransformDate.getDateDifference(date, mContext));
			} else {
				holder.rssListItemTimestamp.setText("");
			}

			// The selector is reapplied on every bind, so new and recycled rows share the same
			// state colors.
			setRowSelector(convertView);

			return convertView;
		}
	}

	/**
	 * Holds a row's cached views and the layout kind they came from; getView compares that kind to
	 * decide whether a recycled row can serve the current position.
	 */
	private static class RsstListItemViewHolder {
		ImageView rssListItemImage;
		TextView rssListItemTitle;
		TextView rssListItemDescription;
		TextView rssListItemTimestamp;
		boolean isHeader;
	}
}
