/*
 * Shows a rotating strip of banner images read from the notifications content provider, and opens
 * a banner's video URL when it is tapped. Five seconds after the view is built, a delayed task
 * queries notifications of the configured banner category. It keeps the first image URL and first
 * video URL of each one in two lists aligned by index, adds one ImageView per image to a
 * ViewFlipper, and starts a runnable that reposts itself every six seconds. The click listener
 * maps the flipper's displayed child index back to the video list, so both lists must stay aligned
 * with the flipper's children.
 */
package net.bridario.core.v2.tablet.fragments;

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

public class BannerTabletFragment extends Fragment {

    private ViewFlipper mBannerFlipperView;
    private Context mContext;
    private int positionFlipper;
    private ViewGroup mRootView;
    /**
     * Delay in milliseconds between flips; 6000 gives one banner every six seconds.
     */
    protected static final long TIME_BETWEEN_BANNERS = 6000;
    private boolean active = true; // false cuando se destruye la vista o el fragment

    /**
     * Library singleton; setupImageWorker initialises it before setBanners makes any displayImage
     * call.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Image URLs, one per banner added to the flipper, in the same order as its children.
     */
    private ArrayList<String> listaFotos = new ArrayList<String>();
    /**
     * Video URLs aligned by index with listaFotos; an empty string marks a banner with no link.
     */
    private ArrayList<String> urlVideo = new ArrayList<String>();
    /**
     * Notification ids of the banner category, including ids later skipped because they have no
     * image.
     */
    ArrayList<Integer> listaIdFotos = new ArrayList<Integer>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.banner_tablet_fragment, null);
        mBannerFlipperView = (ViewFlipper) mRootView.findViewById(R.id.banner_flipper);

        // The context must be set before setupImageWorker and the animation loading below use it.
        mContext = getActivity();
        setupImageWorker();

        // Both animations run right to left, so each showNext slides the next banner in from the
        // right.
        mBannerFlipperView.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slidein_right_to_left));
        mBannerFlipperView.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slideout_right_to_left));

        // Obtenemos los datos después de un tiempo
        final Handler handler = mHandler;
        // Loading and the first flip run on the main thread after 5000 ms; onDestroyView clears
        // this handler, so if the view goes first nothing is queried or added.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // One placeholder bound to the configured category id, e.g. an id of 12 becomes
                // the single argument "12".
                NotificationFilter queryFilter = new NotificationFilter();
                queryFilter.setSelection("id_category IN (?)");
                queryFilter.setSelectionArgs(new String[]{String.valueOf(Util.getCfg(mContext).idBannerCategory)});

                // Recogemos las imagenes y los videos de la base de datos
                ObtenerFotos(queryFilter);

                // Añadimos imagenes al flipper
                setBanners();

                // Vamos pasando
                flipController.run();
            }
        },  5000);

        return mRootView;
    }

    private void setupImageWorker() {
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        // Memory-only cache; RGB_565 uses two bytes per pixel instead of four, and EXIF
        // orientation is applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.active = false;
        // Removing every pending message cancels both the delayed first load and the next
        // scheduled flip.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.active = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the flag is reset here; flipController keeps rescheduling itself while it stays
        // true.
        this.active = true;
    }


    private Handler mHandler = new Handler();
    /**
     * Each run advances one banner and then reposts itself, so one call starts an endless cycle
     * until active is false or the handler's callbacks are removed.
     */
    private Runnable flipController = new Runnable() {

        @Override
        public void run() {
            mBannerFlipperView.showNext();

            if (active) {
                mHandler.postDelayed(flipController, TIME_BETWEEN_BANNERS);
            }
        }
    };

    /**
     * Child i of the flipper matches listaFotos i and urlVideo i; all views share one click
     * listener, which finds the banner by displayed index rather than by view.
     */
    private void setBanners() {
        // Recorremos las listas para añadir banners al flipper
        for (int i = 0; i < listaFotos.size(); i++) {
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setClickable(true);
            image.setOnClickListener(mediaClickListener);

            // The image loads asynchronously into the view that is already in the flipper; the
            // listeners do nothing.
            imageLoader.displayImage(Utils.getUriForImageThumb(listaFotos.get(i)), image, options,  new SimpleImageLoadingListener() {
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

            // Añadimos la imagen al flipper
            mBannerFlipperView.addView(image);
        }
    }

    /**
     * Fills the lists in two passes: first the notification ids of the category, then, for each
     * id, its first image and first video.
     */
    private void ObtenerFotos(NotificationFilter queryFilter) {
        // Only the id column is needed for the first pass.
        String [] PROJECTION = new String[] { "_id", };

        // Borramos lo anterior
        listaFotos.clear();
        // Clearing all three lists together keeps their indexes in step.
        urlVideo.clear();
        listaIdFotos.clear();

        try {
            // Obtenemos los banners
            Cursor cursor = mContext.getContentResolver().query(NotificationsContract.Notifications.CONTENT_URI, PROJECTION, queryFilter.getSelection(), queryFilter.getSelectionArgs(), queryFilter.getSortOrder());

            while (cursor.moveToNext()) {
                Notification notification = new Notification();
                notification.set_id(cursor.getString(cursor.getColumnIndex("_id")));

                // The _id column is read as an int and becomes the key for the image and video
                // queries below.
                int idImage = cursor.getInt(cursor.getColumnIndex("_id"));
                listaIdFotos.add(idImage);
            }
            cursor.close();
        } catch(Exception ex) {
            // On a failed query, listaIdFotos holds only the ids read so far, and the loop below
            // uses just those.
            Debug.LogError(ex);
        }

        for (int i = 0; i < listaIdFotos.size(); i++) {
            // Images
            int fotosAntes = listaFotos.size();
            PROJECTION = new String[] {"image_url"};
            String whereClause = "id_notification = ?";

            Cursor c = mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI, PROJECTION, whereClause, new String[] {listaIdFotos.get(i).toString()}, null);
            c.getCount();

            if (c != null && c.getCount() > 0) {
                // The root becomes visible once any notification has at least one image.
                mRootView.setVisibility(View.VISIBLE);
                // Solo la primera imagen de cada banner
                if (c.moveToNext()) {
                    listaFotos.add(c.getString(c.getColumnIndex(PROJECTION[0])));
                }
            }
            if (c != null) {
                c.close();
            }

            // Sin imagen no hay banner en el flipper, así que tampoco enlace
            if (listaFotos.size() == fotosAntes) {
                continue;
            }

            // Videos
            PROJECTION = new String[] {"url_video"};
            whereClause = "id_notification = ?";

            c = mContext.getContentResolver().query(NotificationsContract.Videos.CONTENT_URI, PROJECTION, whereClause, new String[] {listaIdFotos.get(i).toString()}, null);
            // The count is kept so a placeholder can be added when there is no video row.
            int contador = c.getCount();

            if (c != null && c.getCount() > 0) {
                if (c.moveToNext()) {
                    urlVideo.add(c.getString(c.getColumnIndex(PROJECTION[0])));
                }
            }
            if (c != null) {
                c.close();
            }

            // Keeps urlVideo aligned: notifications 4 (image, no video) and 7 (image, video) give
            // listaFotos [img4, img7] and urlVideo ["", vid7].
            if (contador == 0) {
                urlVideo.add("");
            }
        }
    }

    View.OnClickListener mediaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Abrimos el enlace del banner visible, si lo tiene
            int position = mBannerFlipperView.getDisplayedChild();

            try {
                // An index with no entry throws here and ends in the error toast below.
                Uri url_video = Uri.parse(urlVideo.get(position));

                if (!url_video.toString().equals("")) {
                    // Guardamos las visualizaciones de la categoria
                    OpenCategoryTask openCategory = new OpenCategoryTask();
                    openCategory.setIdCategoria(String.valueOf(Util.getCfg(mContext).idBannerCategory));
                    openCategory.setmContext(mContext);
                    // The category view is recorded before the link is opened.
                    openCategory.execute();


                    Intent intentVideo = new Intent(Intent.ACTION_VIEW);
                    intentVideo.setData(url_video);
                    // Any app that handles ACTION_VIEW for this URI opens it, started as a new
                    // task.
                    intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentVideo);
                } else {
                    Toast.makeText(mContext, R.string.este_banner_no_contiene_enlace_asociado, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(mContext, R.string.error_intentando_acceder_al_enlace_asociado, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
