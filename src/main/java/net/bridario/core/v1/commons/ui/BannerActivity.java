/*
 * Shows a rotating top banner built from notification images. Five seconds after its view is
 * created, it queries the notifications provider for the configured banner category. For each
 * notification it takes one image URL and one link, adds an ImageView per image to a ViewFlipper,
 * and starts a loop that advances the flipper every six seconds. The image list and the link list
 * are kept index-aligned, so a click on the displayed child can look up its link. onDestroyView
 * clears every pending callback, which stops both the delayed load and the flip loop.
 */
package net.bridario.core.v1.commons.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class BannerActivity extends Fragment {

	private Context mContext;

	private ViewGroup mRootView;

	private ViewFlipper mBannerFlipperView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// Uris de las imágenes de las notificaciones
	private ArrayList<String> listaFotos = new ArrayList<String>();

	/**
	 * Holds one link per banner at the same index as listaFotos; an empty string marks a banner
	 * with no link.
	 */
	private ArrayList<String> urlVideo = new ArrayList<String>();

	DisplayImageOptions options;

	/**
	 * Holds the ids of every matching notification, including ones that turn out to have no image,
	 * so its indexes do not line up with listaFotos.
	 */
	ArrayList<Integer> listaIdFotos = new ArrayList<Integer>();

	private int positionFlipper;

	/**
	 * Sets the delay between flips in milliseconds; 6000 ms is six seconds.
	 */
	protected static final long TIME_BETWEEN_BANNERS = 6000l;

	private Handler mHandler = new Handler();

	/**
	 * Shows the next banner and reposts itself on mHandler, so it repeats until onDestroyView
	 * clears that handler's queue.
	 */
	private Runnable flipController = new Runnable() {

		@Override
		public void run() {
			mBannerFlipperView.showNext();
			mHandler.postDelayed(flipController, TIME_BETWEEN_BANNERS);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.activity_banner, container, false);

		mBannerFlipperView = (ViewFlipper) mRootView.findViewById(R.id.banner_flipper);

		mContext = getActivity();
		setupImageWorker();

		mBannerFlipperView.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slidein_right_to_left));
		mBannerFlipperView.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slideout_right_to_left));

		// The load is delayed by 5000 ms and runs on mHandler's thread, so both provider queries
		// below also run there.
		Handler handler = mHandler;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NotificationFilter filter = new NotificationFilter();
				// Usamos la categoria BANNER para los anuncios sticky del
				// banner superior
				filter.setSelection("id_category IN (?)");
				// Only notifications whose id_category equals the configured idBannerCategory
				// match. The value is bound as a selection argument, not concatenated into the
				// SQL.
				filter.setSelectionArgs(new String[] { String.valueOf(Util.getCfg(mContext).idBannerCategory) });
				ObtenerFotos(filter);
				// Order matters here: setBanners reads the lists that ObtenerFotos filled.
				// flipController.run() then flips at once and schedules the next flip.
				setBanners();
				flipController.run();
			}
		}, 5000);

		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Passing null removes every pending callback on this handler, both the delayed load and
		// the flip loop, so neither touches the view after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void setupImageWorker() {

		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		// Display options for the banner images
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	private void setBanners() {
		// Creates one ImageView per image URL in listaFotos order, so flipper child i matches
		// urlVideo entry i. Every view shares mediaClickListener, which reads the displayed child
		// rather than the clicked view.
		for (int i = 0; i < listaFotos.size(); i++) {
			ImageView image = new ImageView(mContext);
			// FIT_XY stretches each image to fill the banner and ignores its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setClickable(true);
			image.setOnClickListener(mediaClickListener);
			// Loads the thumbnail URI derived from the stored URL asynchronously into the view;
			// all the listener callbacks are empty.
			imageLoader.displayImage(Utils.getUriForImageThumb(listaFotos.get(i)), image, options, new SimpleImageLoadingListener() {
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
			mBannerFlipperView.addView(image);
		}		
	}

	/**
	 * Clears the lists so repeated calls don't duplicate entries. Collects matching notification
	 * ids in ascending order, then the first image URL for each id and, for ids with an image,
	 * the first video URL.
	 */
	private void ObtenerFotos(NotificationFilter queryFilter) {

		listaFotos.clear();
		urlVideo.clear();
		listaIdFotos.clear();

		Notification element;
		Cursor notificationsCursor = null;
		Cursor imagesCursor = null;

		// Only the _id column is requested, and the ascending _id order fixes the banner order.
		String[] projection = new String[] { "_id" };
		try {
			notificationsCursor = mContext.getContentResolver().query(NotificationsContract.Notifications.CONTENT_URI, projection, queryFilter.getSelection(),
					queryFilter.getSelectionArgs(), "_id asc");
			while (notificationsCursor.moveToNext()) {
				element = new Notification();
				element.set_id(notificationsCursor.getString(notificationsCursor.getColumnIndex("_id")));
				Integer idImage = notificationsCursor.getInt(notificationsCursor.getColumnIndex("_id"));
				listaIdFotos.add(idImage);
			}
		} catch (Exception ex) {
			Debug.LogError(ex);
		} finally {
			if (notificationsCursor != null)
				notificationsCursor.close();
		}

		// Runs a separate images query for each id. Ids with no image hit continue before the
		// video lookup, so they add nothing to either list.
		for (int i = 0; i < listaIdFotos.size(); i++) {
			String[] projectionImages = new String[] { "image_url" };
			imagesCursor = mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI, projectionImages, "id_notification = ?",
					new String[] { listaIdFotos.get(i).toString() }, null);

			int numCursor = imagesCursor.getCount();

			if (imagesCursor != null && imagesCursor.getCount() > 0) {
				// Show banner if enabled in configuration
				if (Util.getCfg(mContext).showMainBanner) {
					mRootView.setVisibility(View.VISIBLE);
				} else {
					mRootView.setVisibility(View.GONE);
				}
				// Only the first image row is used, even when a notification has several.
				if (imagesCursor.moveToNext()) {
					// Obtenemos la imagen
					listaFotos.add(imagesCursor.getString(imagesCursor.getColumnIndex(projectionImages[0])));
				}
				imagesCursor.close();
			} else {
				imagesCursor.close();
				continue;
			}

			// The same cursor variable is reused for the videos query; the images cursor was
			// already closed above.
			String[] projectionVideos = new String[] { "url_video" };
			imagesCursor = mContext.getContentResolver().query(NotificationsContract.Videos.CONTENT_URI, projectionVideos, "id_notification = ?",
					new String[] { listaIdFotos.get(i).toString() }, null);

			numCursor = imagesCursor.getCount();

			if (imagesCursor != null && imagesCursor.getCount() > 0) {
				if (imagesCursor.moveToNext()) {
					urlVideo.add(imagesCursor.getString(imagesCursor.getColumnIndex(projectionVideos[0])));
				}
				if (imagesCursor != null)
					imagesCursor.close();
			} else {
				imagesCursor.close();
			}
			// When no video row exists, an empty string is appended so urlVideo stays the same
			// length as listaFotos. Example: ids 3, 5 and 8, where 5 has no image and 8 no video,
			// give listaFotos [img3, img8] and urlVideo [vid3, ""].
			if (numCursor == 0)
				urlVideo.add("");

		}
	}

	View.OnClickListener mediaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Controlamos el click en el anuncio
			int position = mBannerFlipperView.getDisplayedChild();
			Uri url_video;
			try {
				// The displayed child's index selects the link. An index outside urlVideo throws,
				// and the catch below turns that into the error toast.
				url_video = Uri.parse(urlVideo.get(position));
				if (!url_video.toString().equals("")) {

					// For a non-empty link, this first starts OpenCategoryTask with the banner
					// category id, then opens the link in any app that handles ACTION_VIEW for it,
					// in a new task.
					OpenCategoryTask openCategory = new OpenCategoryTask();
					openCategory.setIdCategoria(String.valueOf(Util.getCfg(mContext).idBannerCategory));
					openCategory.setmContext(mContext);
					openCategory.execute();

					Intent intentVideo = new Intent(Intent.ACTION_VIEW);
					intentVideo.setData(url_video);
					intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentVideo);

				} else {
					Toast.makeText(mContext, R.string.este_banner_no_contiene_enlace_asociado, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any exception here, including having no app for the link, ends in this toast.
				Toast.makeText(mContext, R.string.error_intentando_acceder_al_enlace_asociado, Toast.LENGTH_SHORT).show();
			}

		}
	};

}
