/*
 * Turns a list of notifications into a flat sequence of grid cells and renders each one. The
 * constructor asks the content provider for each notification's images and appends to
 * imgGalleryPaths a title entry, its image URLs, and "Blanket" filler entries that keep each title
 * at a multiple of four. getCount and getItemViewType read that sequence by position. getRowView
 * inflates one of three layouts for each entry: an image cover loaded through Universal Image
 * Loader that opens ImageGalleryActivity when tapped, a title text, or an empty filler. Each cell
 * is sized from the supplied GridView's width and column count.
 */
package net.bridario.core.v2.tablet.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnebex.sugaredlistanimations.GPlusListAdapter;
import com.velnebex.sugaredlistanimations.SpeedScrollListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class GalleryTabletAdapter extends GPlusListAdapter {

	private final Activity mContext;
	private final List<Notification> mNotifications;
	private SharedPreferences mPreferences;

	private Bitmap mIconNewBitmap;
	private Bitmap mIconFramesBitmap;
	private Bitmap mDefaultCoverBitmap;

	/**
	 * Created on the thread that builds the adapter, so runnables posted to it run on that
	 * thread's looper; LoadThumnailsText uses it to bring counts back from its worker thread.
	 */
	private Handler mHandler = new Handler();

	boolean editModeActivated;

	protected ImageLoader imageLoader;

	DisplayImageOptions options;

	public boolean isScrolling;

	/**
	 * Holds every cell in display order, not only URLs: a null or URL is an image cell, a "Nombre:
	 * …" string is a title cell and "Blanket" is a filler cell; getItemViewType tells them apart
	 * by these prefixes.
	 */
	ArrayList<String> imgGalleryPaths = new ArrayList<String>(); // ArrayList of img path URL for gallery

	/**
	 * Read each time a cell is inflated, so cell size follows the grid's width at that moment.
	 */
	private GridView gridView;
	/******* Aux para el TextView de Imgs y Videos ******/

	private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<String, SoftReference<String>>();

	public GalleryTabletAdapter(final Activity context, SpeedScrollListener scrollListener, final List<Notification> notifications, GridView gridView) {

		super(context, scrollListener, notifications);

		this.mContext = context;
		this.mNotifications = notifications;

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		this.imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this configuration is shared by every caller
		// of getInstance().
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext)); // initializing imageLoader on constructor

		// Empty URIs show the launcher icon and failed loads show default_img; results are cached
		// in memory and on disk, EXIF orientation is applied, and RGB_565 uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher_app)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		this.gridView = gridView;

		// The cell list is built only here, with one provider query per notification on the
		// constructing thread, so positions are fixed from this point on.
		getImagesURLFromListNotifications();
	}

	/**
	 * Returns the filter of a new ArrayAdapter over the same notification list, with id as its
	 * layout resource; that filter works on the new adapter's data, not on these cells.
	 */
	public Filter getFilter(int id) {

		return new ArrayAdapter<Notification>(mContext, id, mNotifications).getFilter();
	}

	@Override
	public int getItemViewType(int position) {

		// Tests run in order: null gives 1 and is later shown with the default cover, a "Blanket"
		// prefix gives 3 (filler), a "Nombre:" prefix gives 2 (title), and anything else gives 1;
		// so "Nombre: Sale NumeroFotos: 3" is 2 and an image URL is 1.
		return (imgGalleryPaths.get(position) == null ? 1 : imgGalleryPaths.get(position).startsWith("Blanket") ? 3 : (imgGalleryPaths.get(position).startsWith("Nombre:") ? 2 : 1));
	}


	/**
	 * Stored as the tag of an image cell, so the instanceof test in getRowView can tell a
	 * recyclable image row from a title or filler row.
	 */
	class GalleryHolder {
		ImageView coverImage;
		LinearLayout layoutContainer;
		String urlPath;
	}

	class GalleryTitleHolder {
		TextView galleryTitle;
		LinearLayout layoutContainer;
	}

	/**
	 * Image and title cells reuse convertView only when its tag is the matching holder type, and
	 * otherwise inflate, size and tag a new view; filler cells are inflated on every call.
	 */
	@Override
	public View getRowView(final int position, View convertView, ViewGroup parent) {

		View rowView = null;

		final String urlPath = imgGalleryPaths.get(position);

		if (getItemViewType(position) == 1) {

			GalleryHolder viewHolder = null;

			if (convertView != null && convertView.getTag() instanceof GalleryHolder) {
				rowView = convertView;
			}

			else {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.gallery_row_tablet_m1, parent, false);

				setRowSelector(rowView);

				viewHolder = new GalleryHolder();

                //USAR PARA AJUSTAR EL TAMAÑO DEL GRID AL 80 %
				ViewGroup mLayoutRootNode = (ViewGroup) rowView.findViewById(R.id.rootNode);
                // The size is set right after inflation, before the row is returned and attached.
                setRootViewSize(mLayoutRootNode);

				final String mainColorHEX = Util.getCfg(mContext).mainColorHEX;

				viewHolder.coverImage = (ImageView) rowView.findViewById(R.id.imgCover);
				viewHolder.urlPath = urlPath;

				rowView.setTag(viewHolder);

				///////  Aplica los Fonts al Row si se usan ////////////

				switch(Util.getCfg(mContext).tipoInterfaz){
					case 1:
					{
						FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
					}
					break;
				}
			}

            // Either the holder just stored above or the one left on the recycled view.
            GalleryHolder holder = (GalleryHolder) rowView.getTag();
			final Intent intentGallery = new Intent(mContext, ImageGalleryActivity.class);

			// The listener is replaced on every bind, so a recycled row opens the URL of its
			// current position rather than the one it was first inflated for.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ArrayList<String> images = new ArrayList<String>();

					images.add(urlPath);

					// The gallery receives a one-element list holding this cell's URL, so selected
					// position 0 is that image.
					intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", images);
					intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", Integer.parseInt("0"));
					mContext.startActivity(intentGallery);

					// overriding animation transitions from GalleryItem to ImageGallery
					mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
				}
			});

			if (urlPath != null) {

				holder.coverImage.setVisibility(View.VISIBLE);

				imageLoader.displayImage(urlPath, holder.coverImage, options, new SimpleImageLoadingListener() {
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
					public void onProgressUpdate(String imageUri, View view, int current,
												 int total) {

					}
				});	
			}
			else{

				// A null URL shows the shared default cover directly, without going through the
				// image loader.
				holder.coverImage.setVisibility(View.VISIBLE);
				holder.coverImage.setImageBitmap(getDefaultCoverBitmap());
			}
		} 

		else if (getItemViewType(position) == 2) {

			GalleryTitleHolder viewHolder = null;

			if (convertView != null && convertView.getTag() instanceof GalleryTitleHolder) {

				rowView = convertView;

			}

			else {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.gallery_row_title_tablet_m1, parent, false);

				viewHolder = new GalleryTitleHolder();

				ViewGroup mLayoutRootNode = (ViewGroup) rowView.findViewById(R.id.rootNode);
                setRootViewSize(mLayoutRootNode);

				viewHolder.galleryTitle = (TextView) rowView.findViewById(R.id.txtGalleryTitle);

				rowView.setTag(viewHolder);

				switch(Util.getCfg(mContext).tipoInterfaz){
					case 1:
					{
						FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
					}
					break;
				}

			}

            GalleryTitleHolder holder = (GalleryTitleHolder) rowView.getTag();

			// Title cells show the whole header string, including its "Nombre:" and "NumeroFotos:"
			// labels.
			holder.galleryTitle.setText(urlPath);
		}
		else if (getItemViewType(position) == 3) {

			// Filler views get no tag, so neither reuse check above ever matches them and each
			// filler is inflated anew.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.gallery_blanket_row_tablet_m1, parent, false);

			GalleryTitleHolder viewHolder = new GalleryTitleHolder();
			ViewGroup mLayoutRootNode = (ViewGroup) rowView.findViewById(R.id.rootNode);
            setRootViewSize(mLayoutRootNode);
		}

		return rowView;
	}	//Fin getRowView


    /**
     * Sizes a cell to one grid column with a 10:8 width-to-height ratio using integer division: a
     * 1200-pixel grid with 4 columns gives width 300 and height 300 / 10 * 8 = 240, and width 305
     * also gives 240 because 305 / 10 truncates to 30. The params object is changed in place.
     */
    public void setRootViewSize (ViewGroup mLayoutRootNode){

        //Obtener dimensiones de la columnas y setearlas para que ocupe esas medidas

        ViewGroup.LayoutParams params = mLayoutRootNode.getLayoutParams();
        params.width = gridView.getWidth() / gridView.getNumColumns();
        params.height = params.width / 10 * 8;
    }

	/**
	 * Focused and pressed cells show the configured main color and every other state shows white.
	 * StateListDrawable uses the first state set that matches, so the empty set, which matches
	 * everything, has to be added last. Color.parseColor throws IllegalArgumentException for a
	 * malformed configured hex string.
	 */
	@SuppressWarnings("deprecation")
	private void setRowSelector(View rowView) {

		int pressedColor;

		int parsedMainColorHEX;
		int parsedHoverColorHEX;
		int parsedForegroundHEX;

		pressedColor = mContext.getResources().getColor(R.color.white);

		parsedMainColorHEX = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
		parsedHoverColorHEX = Color.parseColor(Util.getCfg(mContext).hoverColorHEX);
		parsedForegroundHEX = Color.parseColor(Util.getCfg(mContext).foregroundHEX);

		StateListDrawable colorStateList = new StateListDrawable();
		colorStateList.addState(new int[]{
		               android.R.attr.state_focused}, new ColorDrawable(parsedMainColorHEX));
		colorStateList.addState(new int[]{
				android.R.attr.state_pressed}, new ColorDrawable(parsedMainColorHEX));
		colorStateList.addState(new int[] {}, new ColorDrawable(pressedColor));

		rowView.setBackgroundDrawable(colorStateList);
	}


	private Bitmap getIconNewBitmap() {

		if (mIconNewBitmap == null) {

			if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3)
				mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.not_right_black);
			else
				mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
		}
		return mIconNewBitmap;
	}

	private Bitmap getIconOverlappingFramesBitmap() {

		if (mIconFramesBitmap == null) {

			if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3)
				mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.not_right_black);
			else
				mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
		}
		return mIconFramesBitmap;
	}

	/**
	 * Decodes logo_advertiser on first use and keeps it, so every null-URL cell shares one Bitmap.
	 */
	private Bitmap getDefaultCoverBitmap() {

		if (mDefaultCoverBitmap == null) {

			mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_advertiser);
		}
		return mDefaultCoverBitmap;
	}

	@Override
	public int getCount() {

		// Counts cells, titles and fillers included, not notifications.
		return imgGalleryPaths.size();
	}

	  							/********* TEXTVIEW IMGS/VIDEOS *********************/

	private void LoadThumnailsText(final int idNotification,
								   final TextView images, final TextView videos) {

		// Keys are notification ids as strings and values are "images:videos" counts, split at the
		// first colon.
		SoftReference<String> thumbTextReference = thumbTextCache.get(String.valueOf(idNotification));
		if(thumbTextReference != null) {

			final String thumbText = thumbTextReference.get();

			if(thumbText != null) {

				images.setText(thumbText.substring(0, thumbText.indexOf(':')));
				videos.setText(thumbText.substring(thumbText.indexOf(':') + 1));

				return;
			} 

			else {
				// The soft reference was cleared by the garbage collector, so the stale entry is
				// dropped and the counts are queried again below.
				thumbTextCache.remove(String.valueOf(idNotification));
			}
		}

		// The provider queries run off the calling thread; each one fetches only _id and uses the
		// cursor's row count.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor mCursor = null;
				String data = "";

				mCursor = mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI, new String[] { "_id" }, "id_notification = ?", 
								new String[] { String.valueOf(idNotification) }, null);

				if(mCursor != null) {

					data = String.valueOf(mCursor.getCount());
				} 
				else {
					// A null cursor counts as 0, so data always takes the form "n:m", and the
					// substring calls below always find a colon.
					data = "0";
				}

				if(mCursor != null)
					mCursor.close();

				mCursor = mContext.getContentResolver().query(NotificationsContract.Videos.CONTENT_URI, new String[] { "_id" },
							"id_notification = ?", new String[] { String.valueOf(idNotification) }, null);

				if(mCursor != null) {

					data += ":" + String.valueOf(mCursor.getCount());
				}
				else {

					data += ":0";
				}

				if(mCursor != null)
					mCursor.close();

				thumbTextCache.put(String.valueOf(idNotification),
						new SoftReference<String>(data));

				final String aux = data;
				// The TextViews are changed only inside the posted runnable, on the handler's
				// thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						images.setText(aux.substring(0, aux.indexOf(':')));
						videos.setText(aux.substring(aux.indexOf(':') + 1));

						notifyDataSetChanged();
					}
				});
			}
		}, "LoadTextsForThumbsThread");

		thread.start();
	}

	/***********************************************************************************************************/

	public void activateEditMode() {
		editModeActivated = true;
		// Entering edit mode starts with no notification selected.
		for (Notification not : mNotifications) {
			not.setSelected(false);
		}
	}
	
	public void deactivateEditMode() {
		editModeActivated = false;
	}

	/*** Obtener los Paths de las imgs que corresponden a una notificación*********/

	private void getImagesURLFromListNotifications(){

		// Starts from an empty list so the padding arithmetic begins at size 0.
		imgGalleryPaths = new ArrayList<String>();
		String[] projection = { "image_url" };

		for (int i = 0; i < mNotifications.size(); i ++){

			// Fetches only image_url for one notification, with the highest _id first.
			Cursor mImageCursor = mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI, projection, 
					"id_notification = ?",
					new String[] { mNotifications.get(i).get_id() }, "_id desc");

			// A notification with no images, or with a null cursor, adds nothing, not even a
			// title.
			if(mImageCursor != null && !(mImageCursor.getCount() == 0)){

				// Pads to a multiple of four before the title. Example: A has 2 images and B has
				// 5. A's title goes at 0, fillers 1–3, images 4–5; B gets fillers 6–7, its title
				// at 8, fillers 9–11 and images 12–16, for 17 cells.
				drawBlanketViews();

				addHeaderRowTitle(mImageCursor,i);

				// After the title the size is one past a multiple of four, so exactly three
				// fillers follow and the title fills a whole group of four.
				drawBlanketViews();

				while(mImageCursor.moveToNext()){

					String imgUrlPath = mImageCursor.getString(mImageCursor.getColumnIndex(projection[0]));

					imgGalleryPaths.add(imgUrlPath);
				}

			}
			if(mImageCursor != null)
				mImageCursor.close();
		}
	}


	// adds "Blanket" placeholder cells around the header row
	private void drawBlanketViews(){

		// The bound size % 4 is read again on each pass while the list grows, so the loop stops
		// exactly when the size reaches a multiple of four: size 5 gains three (to 8), size 6
		// gains two, size 7 gains one, and sizes 0 and 4 gain none.
		for (int i = 0 ; i < imgGalleryPaths.size()% 4 ; i ++){
			String header = "Blanket";
			imgGalleryPaths.add(header);
		}
	}
	private void addHeaderRowTitle(Cursor imgCursor, int index){

		// The "Nombre:" prefix is what getItemViewType keys on; the count is the cursor's row
		// count, which equals the number of image entries that follow.
		String header = "Nombre: " + mNotifications.get(index).getTitle() + " NumeroFotos: "  
				+ imgCursor.getCount();
		imgGalleryPaths.add(header);

	}
}
