/*
 * Turns a list of Notification objects into list rows, each showing a cover image, title, optional
 * description, a "new" label, a relative start date and either an arrow icon or a delete checkbox.
 * New rows are inflated and configured from Util.getCfg and ConstsTablet values, with their views
 * kept in a NotificationHolder stored as the row's tag; recycled rows reuse that holder and are
 * only rebound. Cover images load asynchronously through the Universal Image Loader singleton, and
 * other bitmaps are decoded once and shared. activateEditMode and deactivateEditMode only flip a
 * flag read in getView, so visible rows change the next time they are bound.
 */
package net.bridario.core.v2.tablet.adapters;

import android.app.Activity;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnebex.sugaredlistanimations.GenericBaseAdapter;
import com.velnebex.sugaredlistanimations.SpeedScrollListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.TransformDate;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class NotificationsTabletAdapter extends GenericBaseAdapter {

	/**
	 * Same list handed to the base adapter; getItem reads from it and activateEditMode mutates its
	 * items in place.
	 */
	private final Activity mContext;
	private final List<Notification> mNotifications;

	boolean editModeActivated;

	/**
	 * Icons decoded lazily by their getters and then shared by every row for the adapter's
	 * lifetime.
	 */
	private Bitmap mIconNewBitmap;
	private Bitmap mIconFramesBitmap;
	private Bitmap mDefaultCoverBitmap;

	private SharedPreferences mPreferences;
	private Handler mHandler = new Handler();
	/**
	 * Keyed by notification id as a string, with values in the form "images:videos"; soft
	 * references let the strings be reclaimed under memory pressure, after which the entry is
	 * recounted.
	 */
	private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<String, SoftReference<String>>();

	
	//Donwload images variables
	protected ImageLoader imageLoader;
		DisplayImageOptions options;
		
	public boolean isScrolling;

	public NotificationsTabletAdapter(Activity context, SpeedScrollListener listener,
			List<Notification> list) {
		super(context, listener, list);
		mContext = context;
		mNotifications = list;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// An empty URI shows the launcher icon and a failed load shows default_img; RGB_565 uses 2
		// bytes per pixel instead of ARGB_8888's 4, halving memory for decoded covers.
		options = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(R.drawable.ic_launcher_app)
	        .showImageOnFail(R.drawable.default_img)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .displayer(new SimpleBitmapDisplayer())
	        .build();

	}
	
	// The list's screen reads its rows as notifications (NotificationsListTabletFragment).
	@Override
	public Notification getItem(int position) {
		// Throws IndexOutOfBoundsException when the position is past the list end; getView catches
		// that case.
		return mNotifications.get(position);
	}

	/**
	 * Builds a throwaway ArrayAdapter over mNotifications on each call; idview is the row resource
	 * ArrayAdapter's constructor needs, and the returned filter belongs to that temporary adapter.
	 */
	public Filter getFilter(int idview) {
		ArrayAdapter<Notification> adapter = new ArrayAdapter<Notification>(mContext, idview,  mNotifications);
		   return adapter.getFilter();
	}

	@Override
	public int getItemViewType(int position) {
		
		return super.getItemViewType(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A stale position makes getItem throw, and the catch below then returns a blank row
		// instead of crashing the list.
		try {
		Notification entry = getItem(position);

		View view;
		
		// Rows inflated by the catch branch get no NotificationHolder tag, so they fail this check
		// and are inflated again.
		if (convertView != null && convertView.getTag() instanceof NotificationHolder) {

			view = convertView;
			   ((NotificationHolder) view.getTag()).checkbox.setTag(entry);
		} else {
			LayoutInflater mLayoutInflater;
				mLayoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mLayoutInflater.inflate(Util.getNotificationHolderLayoutResId(mContext),parent, false);
			
			setRowSelector(view);
			final NotificationHolder viewHolder = new NotificationHolder();
			ViewGroup mLayoutRootNode = (ViewGroup) view.findViewById(R.id.rootNode);
	
			// Used as "#RRGGBB": replacing "#" with "#70" turns "#3366CC" into "#703366CC", the
			// same color at alpha 0x70 (112 of 255). A value already carrying alpha would give ten
			// hex digits, which Color.parseColor rejects.
			String colorFinal = Util.getCfg(mContext).mainColorHEX;
			
			// On tablets a positive ConstsTablet value overrides the config, and only value 1
			// binds description; otherwise config types 1, 2 and 4 bind it, 2 and 4 also tint the
			// root, and type 3 leaves description null.
			if(Util.isTabletDevice(mContext)){
				if(ConstsTablet.TIPO_ITEM_LISTA_NOTIFICACIONES_TABLET > 0) {
					switch (ConstsTablet.TIPO_ITEM_LISTA_NOTIFICACIONES_TABLET) {
					case 1:
						viewHolder.description = (TextView) view.findViewById(R.id.description);

						break;
					}
				}else{
					//Comprobamos el tipo de item de la lista para ocultar unos campos u otros.

					if(Util.getCfg(mContext).tipoItemListaNotificaciones == 1){
						viewHolder.description = (TextView) view.findViewById(R.id.description);

					}else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 2){
						mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));

						viewHolder.description = (TextView) view.findViewById(R.id.description);
					}else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){

						//No se muestran datos de la categoria
					}else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 4){
						mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));


						viewHolder.description = (TextView) view.findViewById(R.id.description);
					}
				}
			}else{
				if(Util.getCfg(mContext).tipoItemListaNotificaciones == 1){
					viewHolder.description = (TextView) view.findViewById(R.id.description);

				}else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 2){
					mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));

					viewHolder.description = (TextView) view.findViewById(R.id.description);
				}else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){

					//No se muestran datos de la categoria
				}else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 4){
					mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));


					viewHolder.description = (TextView) view.findViewById(R.id.description);
				}
			}




			// These views are bound for every layout variant, so later code may use them
			// unconditionally.
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.coverImage = (ImageView) view
					.findViewById(R.id.imgCoverNotification);
			viewHolder.imageAux = (ImageView) view.findViewById(R.id.imgAux);
			viewHolder.nueva = (TextView) view.findViewById(R.id.imageNueva);
			viewHolder.nueva.setTypeface(Util.getCategoriasFont(mContext));

			viewHolder.startDate = (TextView) view.findViewById(R.id.textDate);
			
			viewHolder.checkbox = (CheckBox) view.findViewById(
					R.id.chkDeleteItem);

			viewHolder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
								// Reads the tag at event time rather than capturing entry, because
								// this holder is reused for other positions.
								Notification element = (Notification) viewHolder.checkbox.getTag();
                                if(element != null) {
                                	element.setSelected(isChecked);
                                }
						}
					});

			// Storing the holder lets recycled rows skip inflation and this whole configuration
			// block.
			view.setTag(viewHolder);
			viewHolder.checkbox.setTag(entry);
			int tipoInterfaz = Util.getCfg(mContext).tipoInterfaz;
			

			// Types 1, 2, 4, 7 and 9 apply Roboto Regular, type 3 applies Roboto Light, and any
			// other value keeps the layout's own fonts.
			switch (tipoInterfaz) {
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

		NotificationHolder viewHolder = (NotificationHolder) view.getTag();
		
		
			// A null URI shows the shared default bitmap; a non-null one, even if empty, goes to
			// the loader, which shows the empty-URI image from options.
			if (entry.getCoverImage() != null) {
			    viewHolder.coverImage.setVisibility(View.VISIBLE);
			    imageLoader.displayImage(entry.getCoverImage(), viewHolder.coverImage, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
					}
					
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
						
					}
				});

			} else {
			    viewHolder.coverImage.setVisibility(View.VISIBLE);
			    viewHolder.coverImage.setImageBitmap(getDefaultCoverBitmap());
			}
		

		
		viewHolder.title.setText(entry.getTitle());

		// Only type 1 sets description text here; for types 2 and 4 the view is found but its text
		// is not set in this method.
		if(Util.getCfg(mContext).tipoItemListaNotificaciones == 1){
			viewHolder.description.setText(entry.getDescription());
			viewHolder.nueva.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
			viewHolder.startDate.setTextColor(Color.parseColor("#B3B3B3"));
			viewHolder.imageAux.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		}

		if(Util.isTabletDevice(mContext)){

			// setTextSize(float) takes sp units, so title is 18sp, description 14sp and date 12sp.
			if(ConstsTablet.TIPO_ITEM_LISTA_NOTIFICACIONES_TABLET > 0) {
				switch (ConstsTablet.TIPO_ITEM_LISTA_NOTIFICACIONES_TABLET) {
				case 1:
					viewHolder.title.setTypeface(Util.getRobotoMediumFont(mContext));
					viewHolder.title.setTextSize(18);
					viewHolder.description.setTextSize(14);
					viewHolder.startDate.setTextSize(12);
					viewHolder.startDate.setTypeface(Util.getRobotoRegularFont(mContext));
					break;

				default:
					break;
				}
			}
		}


		if (entry.isNew()) {
			viewHolder.nueva.setVisibility(View.VISIBLE);
		} else {
			viewHolder.nueva.setVisibility(View.GONE);
		}
		
		// getDateDifference converts the stored start date into text relative to now.
		long startDate = entry.getStartDate();

        viewHolder.startDate.setText(TransformDate.getDateDifference(startDate,
                mContext));

		if (editModeActivated) {
			viewHolder.imageAux.setVisibility(View.GONE);
			viewHolder.checkbox.setVisibility(View.VISIBLE);
			// setChecked fires the listener; since the tag already points at entry, it writes
			// entry.isSelected() back onto the same item, leaving it unchanged.
			viewHolder.checkbox.setChecked(entry.isSelected());
		} else {
			viewHolder.imageAux.setVisibility(View.VISIBLE);
			viewHolder.checkbox.setVisibility(View.GONE);
			// Both getters decode the same drawable for a given config, so new and read rows get
			// the same icon and differ by the nueva label.
			if (entry.isNew()) {
				viewHolder.imageAux.setImageBitmap(getIconNewBitmap());
			} else {
				viewHolder.imageAux
						.setImageBitmap(getIconOverlappingFramesBitmap());
			}
		}
		return view;
		} catch (IndexOutOfBoundsException exc) {
			// Si la posición ya no existe se devuelve una fila sin rellenar
			LayoutInflater mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows built here are not given a holder tag or any content.
			return mLayoutInflater.inflate(Util.getNotificationHolderLayoutResId(mContext), parent, false);
		}
	}

	@Override
	protected View getAnimatedView(int position, View convertView,
			ViewGroup parent) {
		// Returns no view; rows are built by the getView override above.
		return null;
	}

	@Override
	protected void defineInterpolator() {

	}

	/**
	 * Per-row cache of child views, so binding avoids repeated findViewById calls.
	 */
	class NotificationHolder {

		public ImageView imageAux;
		public TextView title;
		public TextView description;
		public LinearLayout layoutContainer;
		public ImageView coverImage;
		public CheckBox checkbox;
		public TextView startDate;
		public TextView nueva;

	}

	/**
	 * Focused or pressed rows show the main color, and all other states show white.
	 */
	private void setRowSelector(View view) {
		int colorWhite = mContext.getResources().getColor(R.color.white);
		int colorMain = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
		int colorHover = Color.parseColor(Util.getCfg(mContext).hoverColorHEX);
		int colorFont = Color.parseColor(Util.getCfg(mContext).foregroundHEX);

		StateListDrawable mStateListDrawable = new StateListDrawable();

		mStateListDrawable.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(colorMain));
		mStateListDrawable
				.addState(new int[] { android.R.attr.state_pressed },
						new ColorDrawable(colorMain));
		// StateListDrawable picks the first matching entry, and an empty state set matches every
		// state, so this default must be added last.
		mStateListDrawable.addState(new int[] {}, new ColorDrawable(colorWhite));
		view.setBackgroundDrawable(mStateListDrawable);
	}

	private Bitmap getIconNewBitmap() {
		// The config type is read only on the first call; later config changes keep the bitmap
		// already decoded.
		if (mIconNewBitmap == null) {
			
			if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){
				mIconNewBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.not_right_black);
			}else{
				mIconNewBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.arrow);
			}
			
		}
		return mIconNewBitmap;
	}

	private Bitmap getIconOverlappingFramesBitmap() {
		if (mIconFramesBitmap == null) {
			
			if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){
				mIconFramesBitmap= BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.not_right_black);
			}else{
				mIconFramesBitmap= BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.arrow);
			}
			
		}
		return mIconFramesBitmap;
	}

	/**
	 * Decoded once and shared by every row whose notification has no cover URI.
	 */
	private Bitmap getDefaultCoverBitmap() {
		if (mDefaultCoverBitmap == null) {
			mDefaultCoverBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.logo_advertiser);
		}
		return mDefaultCoverBitmap;
	}
	
	/**
	 * Fills two counters for a notification, either from the cache or by counting its image and
	 * video rows on a background thread.
	 */
	private void LoadThumnailsText(final int idNotification, final TextView images,
			final TextView videos) {
		SoftReference<String> thumbTextReference = thumbTextCache.get(String
				.valueOf(idNotification));
		if (thumbTextReference != null) {
			String thumbText = thumbTextReference.get();
			if (thumbText != null) {
				// A cached "3:1" sets images to "3" and videos to "1" by splitting at the colon.
				images.setText(thumbText.substring(0, thumbText.indexOf(':')));
				videos.setText(thumbText.substring(thumbText.indexOf(':') + 1));
				return;
			} else {
				// The referent was reclaimed, so the stale entry is dropped and the counts are
				// queried again below.
				thumbTextCache.remove(String.valueOf(idNotification));
			}
		}
		Thread load = new Thread(new Runnable() {
			@Override
			public void run() {
				String text = "";
				Cursor c = mContext.getContentResolver().query(
						NotificationsContract.Images.CONTENT_URI,
						new String[] { "_id" },
						"id_notification = ?",
						new String[] { String.valueOf(idNotification) }, null);
				// A null cursor is counted as zero, so the cached text always has the "N:M" form
				// the split relies on.
				if (c != null) {
					text = String.valueOf(c.getCount());
					c.close();
				} else {
					text = "0";
				}
				c = mContext.getContentResolver().query(
						NotificationsContract.Videos.CONTENT_URI,
						new String[] { "_id" },
						"id_notification = ?",
						new String[] { String.valueOf(idNotification) }, null);
				if (c != null) {
					text += ":" + String.valueOf(c.getCount());
					c.close();
				} else {
					text += ":0";
				}
				thumbTextCache.put(String.valueOf(idNotification),
						new SoftReference<String>(text));
				final String aux = text;
				// mHandler was created in the constructor, so it posts to that thread's looper;
				// TextView updates and notifyDataSetChanged must run there, not on this worker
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
		load.start();
	}

	public void activateEditMode() {
		// Every notification is unselected first, so a new edit session starts with no row
		// checked.
		editModeActivated = true;
		Iterator<Notification> iterator = mNotifications.iterator();
		while (iterator.hasNext()) {
			iterator.next().setSelected(false);
		}
	}

	public void deactivateEditMode() {
		// Selection flags are left as they are; only the row display switches back to icons.
		editModeActivated = false;
	}

}
