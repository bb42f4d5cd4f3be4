/*
 * Builds the tablet list rows for geomarketing alerts and wires their three actions: tapping a row
 * opens its detail fragment, tapping the navigation icon launches turn-by-turn navigation, and
 * tapping the thumbnail opens the image gallery. For each row, getView looks up the alert's image
 * URLs and locations in the alert content provider through getImagesURL and loadAlertocations.
 * Thumbnails load asynchronously through the shared Universal Image Loader singleton, which this
 * adapter initialises in its constructor. The hosting Activity must be a MainActivityTablet,
 * because the row click casts it to switch content and set the title.
 */
package net.bridario.core.v2.tablet.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.geomarketing.Alert;
import net.bridario.core.v2.geomarketing.AlertLocation;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.AlertasDetailTabletFragment;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class AlertasTabletAdapter extends ArrayAdapter<Alert> {

    /**
     * Hosting activity, used for inflation, content-provider queries, starting activities and the
     * casts in setAndGoToGeoDetailFragment.
     */
    private final Activity mContext;
    private final List<Alert> mAlertas;
    private Bitmap mIconNewBitmap;
    private Bitmap mIconFramesBitmap;
    private FragmentManager fragmentManager;

    private Bitmap mDefaultCoverBitmap;
    private ArrayList<String> mImages;

    /**
     * Handler bound to the looper of the thread that constructs the adapter; getView posts
     * thumbnail insertion through it, so the views are added after getView has returned.
     */
    private Handler mHandler = new Handler();

    private SharedPreferences mPreferences;
    public boolean isScrolling;

    private ProgressDialog progress;

    // especifica la caché de texto
    private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<String, SoftReference<String>>();
    /**
     * Process-wide loader singleton shared with the rest of the app; its caches survive across
     * adapter instances.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    boolean editModeActivated;

    /**
     * Display settings built once in the constructor and reused for every thumbnail request.
     */
    DisplayImageOptions options;

    /**
     * The layout and text-view ids passed to super are not used when rows are drawn, because
     * getView inflates list_item_tablet_alerta itself.
     */
    public AlertasTabletAdapter(Activity context, List<Alert> lstAlertas, FragmentManager fm) {

        super(context, R.layout.list_item_alerta, R.id.title, lstAlertas);
        mContext = context;
        fragmentManager = fm;
        mAlertas = lstAlertas;


        // Initialises the singleton with a default configuration for this context before any
        // displayImage call in getView.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        // An empty URI or a failed load shows default_img, and results are cached in memory and on
        // disk. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail
        // memory.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)

                .cacheInMemory(true)
                .cacheOnDisk(true)

                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public Filter getFilter() {
        return super.getFilter();
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Alert alert = getItem(position);
        AlertaHolder viewHolder;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_item_tablet_alerta, parent, false);

        viewHolder = new AlertaHolder();
        ViewGroup mLayoutRootNode = (ViewGroup) convertView.findViewById(R.id.rootNode);

        viewHolder.layoutRoot = (LinearLayout) convertView.findViewById(R.id.rootNode);
        viewHolder.layoutParentContainer = (RelativeLayout) convertView.findViewById(R.id.layoutParentContainer);
        viewHolder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.media_container);

        viewHolder.title = (TextView) convertView.findViewById(R.id.titleAlerta);
        viewHolder.description = (TextView) convertView.findViewById(R.id.textDescripcion);
        viewHolder.dateFound = (TextView) convertView.findViewById(R.id.dateFound);
        viewHolder.takeMe = (ImageView) convertView.findViewById(R.id.textTakeMe);


        // The holder is stored as the tag and read straight back below; the final copy lets the
        // click and Handler callbacks reach these views.
        convertView.setTag(viewHolder);

        int configFont = Util.getCfg(mContext).tipoInterfaz;

        // Only interface type 1 overrides the fonts in the whole row tree with Roboto regular; any
        // other value keeps the fonts declared in the layout.
        switch (configFont) {

            case 1://Roboto regular
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;

        }

        final AlertaHolder holder = (AlertaHolder) convertView.getTag();

        setRowSelector(holder.layoutRoot);

        // The listener captures this position's alert, so a tap always opens the alert the row was
        // built for.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAndGoToGeoDetailFragment(alert);

            }
        });


        holder.title.setText(alert.getTitle());
        holder.description.setText(alert.getDescription());
        // date_insert_bd must hold a numeric timestamp string, otherwise parseLong throws and the
        // row is not built. Every occurrence of "de" is then removed from the formatted text.
        holder.dateFound.setText(Utils.formatTimeString5(Long.parseLong(alert.getDate_insert_bd())).replace("de", ""));
        // Tints the navigation icon with the configured main colour; parseColor throws if the
        // configured hex string is not a valid colour.
        holder.takeMe.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
        holder.takeMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Locations are queried only when the icon is tapped, not while the row is built;
                // the method returns an empty list rather than null, so this check is the only
                // guard needed.
                List<AlertLocation> mLocations = loadAlertocations(alert.get_id());

                if (mLocations.isEmpty()) {
                    return;
                }

                // Only the first location is used. For example, latitude "40.4" and longitude
                // "-3.7" produce the URI "google.navigation:q=40.4,-3.7".
                String coordinates = mLocations.get(0).getLatitude() + "," + mLocations.get(0).getLongitude();
                Intent intentMaps = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + coordinates));

                try {
                    mContext.startActivity(intentMaps);
                } catch (ActivityNotFoundException anfe) {
                    // si no existe la aplicación de mapas lanzamos un mensaje
                    Toast.makeText(mContext, R.string.error_not_gps_app_available, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX, Util.getCfg(mContext).foregroundHEX);

        // Returns null when the alert has no images; the null check below leaves the media
        // container empty in that case.
        mImages = getImagesURL(alert.get_id());

        int sizeImgThumb = 130;
        // Thumbnail is 150x130 dp and its border frame 160x140 dp, so the frame extends 10 dp
        // beyond the image in each direction.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertFromDipToPixels(mContext, 150), Utils.convertFromDipToPixels(mContext, sizeImgThumb));
        final LinearLayout.LayoutParams paramsBorder = new LinearLayout.LayoutParams(Utils.convertFromDipToPixels(mContext, 160), Utils.convertFromDipToPixels(mContext, sizeImgThumb + 10));

        // The -164 dp left margin pulls the thumbnail back over the border added just before it.
        // The border ends at 160 dp and its 9 dp right margin puts the next child at 169 dp, so
        // 169 - 164 = 5 dp. Together with the 5 dp top margin, the image sits 5 dp inside the
        // frame on every side.
        params.setMargins(Utils.convertFromDipToPixels(mContext, -164), Utils.convertFromDipToPixels(mContext, 5), Utils.convertFromDipToPixels(mContext, 9), 0);

        paramsBorder.setMargins(0, 0, Utils.convertFromDipToPixels(mContext, 9), 0);

        if (mImages != null) {
            // Solo se muestra la primera imagen como miniatura
            for (int i = 0; i < 1; i++) {
                final ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setClickable(true);
                // The tag encodes the alert id and the image index, for example "image:42,0". The
                // click listener below parses it back instead of capturing the values.
                imageView.setTag("image:" + alert.get_id() + "," + i);


                // The path has already lost "_thumb": the row shows the full-size image.
                imageLoader.displayImage(Utils.getUriForImageThumb(mImages.get(i)), imageView, options, new SimpleImageLoadingListener() {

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


                //Se asigna el evento onClick para que se abra el visualizador de imagenes
                //pasandole el array de imagenes
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taking the text after ":" and splitting on "," turns "image:42,0" into
                        // id "42" and position "0".
                        String tmpTag = (String) v.getTag();
                        String datos = tmpTag.substring(tmpTag.indexOf(":") + 1);
                        String[] tmpDatos = datos.split(",");

                        String idAlertPadre = tmpDatos[0];
                        String pos = tmpDatos[1];

                        // Re-queries the full URL list at click time, so the gallery receives
                        // every image of the alert, not just the thumbnail shown in the row.
                        ArrayList<String> imagenesParaVista = getImagesURL(idAlertPadre);

                        Intent intentGallery = new Intent(mContext, ImageGalleryActivity.class);
                        intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", imagenesParaVista);
                        // The gallery reads both extras by these exact keys; the position is
                        // passed as an int.
                        intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", Integer.parseInt(pos));
                        mContext.startActivity(intentGallery);
                        // Replaces the default activity transition with the app's open/close
                        // animations; it must follow startActivity to apply to that launch.
                        mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);

                    }
                });

                final ImageView imageViewBorder = new ImageView(mContext);

                imageViewBorder.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViewBorder.setBackgroundColor(0x00000000);

                // Se añaden las vistas al contenedor a través del Handler
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.layoutContainer.addView(imageViewBorder, paramsBorder);
                        holder.layoutContainer.addView(imageView, params);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Funci&oacute;n para cambiar la pantalla y mostrar el detalle del elemento seleccionado
     *
     * @param alerta instancia de la alerta de la que se quiere mostrar el detalle
     */
    private void setAndGoToGeoDetailFragment(Alert alerta) {


        // The detail fragment receives the whole alert as a Parcelable, so it needs no further
        // provider lookup to show it.
        AlertasDetailTabletFragment f = new AlertasDetailTabletFragment();
        Bundle b = new Bundle();
        b.putString("id_fragment", "detail_geopromos_fragment");
        b.putParcelable("alert", alerta);

        f.setArguments(b);
        //Asignamos que el fragment actual es el de los detalles de alertas
        ConstsTablet.ID_LAST_FRAGMENT = "detail_geopromos_fragment";

        ((MainActivityTablet) mContext).switchContent(f);

        // The title is updated only in landscape; in portrait the current title is left unchanged.
        if (UtilTablet.getOrientacionPantalla(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            ((MainActivityTablet) mContext).setTitleScreen(alerta.getTitle());
        }


    }

    private Bitmap getIconNewBitmap() {
        if (mIconNewBitmap == null) {
            mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.arrow);
        }
        return mIconNewBitmap;
    }

    /**
     * Colours the row background with the main colour while it is focused or pressed, and white
     * otherwise.
     */
    private void setRowSelector(View view) {

        //Fondo de la fila: color principal al enfocar o pulsar, blanco en reposo
        int colorActivated = mContext.getResources().getColor(R.color.white);

        int colorPermanent = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
        int colorFocused = Color.parseColor(Util.getCfg(mContext).hoverColorHEX);
        int pressedColor = Color.parseColor(Util.getCfg(mContext).foregroundHEX);

        StateListDrawable colorStateList = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches any
        // state, so it must be added last or it would hide the focused and pressed colours.
        colorStateList.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(colorPermanent));
        colorStateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPermanent));
        colorStateList.addState(new int[]{}, new ColorDrawable(colorActivated));

        view.setBackgroundDrawable(colorStateList);
    }

    private Bitmap getIconOverlappingFramesBitmap() {
        if (mIconFramesBitmap == null) {
            mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.arrow);
        }
        return mIconFramesBitmap;
    }

    private Bitmap getDefaultCoverBitmap() {
        if (mDefaultCoverBitmap == null) {
            mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.logo_app);
        }
        return mDefaultCoverBitmap;
    }

    /**
     * Function for recovery all paths for images
     *
     * @param idAlerta - Parameter for recovery all images assigned to this alert
     */
    private ArrayList<String> getImagesURL(String idAlerta) {
        ArrayList<String> imgPaths = null;

        String[] projection = new String[]{"image_url"};
        Cursor cursor = mContext.getContentResolver().query(
                AlertContract.Images.CONTENT_URI,
                projection,
                "id_alert = ?",
                new String[]{idAlerta},
                "_id asc"
        );

        Debug.Log("Recuperar las imagenes de la id " + idAlerta);

        if (cursor != null && cursor.getCount() > 0) {

            imgPaths = new ArrayList<String>();
            while (cursor.moveToNext()) {
                // Because a non-null list always holds at least one row, getView can read index 0
                // without a size check.
                imgPaths.add(cursor.getString(cursor.getColumnIndex(projection[0])).replace("_thumb", ""));


            }
        }
        // Liberamos el recurso.
        if (cursor != null) {
            // The cursor is closed whether or not it had rows.
            cursor.close();
        }

        return imgPaths;
    }


    /**
     * Reads latitude and longitude as strings for every location row of the given alert. Returns
     * an empty list when there are none, and closes the cursor on both branches.
     */
    private List<AlertLocation> loadAlertocations(String idAlerta) {


        List<AlertLocation> mLocationsAvailable = new ArrayList<AlertLocation>();

        //projection -> coger las columnas que se necesiten
        String[] projection = new String[]{
                "latitude",
                "longitude"
        };

        //searchCond ->  Where o Search criteria
        String searchCond = "id_alert = ?";
        Cursor cursor = mContext.getContentResolver().query(
                AlertContract.Locations.CONTENT_URI,
                projection,
                searchCond,
                new String[]{idAlerta},
                null
        );
        if (cursor != null && cursor.getCount() > 0) {

            Debug.Log("Hay localizaciones disponibles");
            while (cursor.moveToNext()) {
                AlertLocation location = new AlertLocation();
                location.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                location.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));

                mLocationsAvailable.add(location);
            }
            cursor.close();

        } else {

            Debug.Log("NO hay localizaciones disponibles");
            if (cursor != null) {
                cursor.close();
            }
        }

        return mLocationsAvailable;

    }

    /**
     * Caches the row's child views, found once per inflation in getView.
     */
    class AlertaHolder {
        LinearLayout layoutRoot;
        RelativeLayout layoutParentContainer;
        LinearLayout layoutContainer;
        TextView title;
        TextView description;
        TextView dateFound;
        ImageView takeMe;
    }

    View.OnClickListener mediaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String tmpTag = (String) v.getTag();

            String type = tmpTag.substring(0, tmpTag.indexOf(":"));
            String datos = tmpTag.substring(tmpTag.indexOf(":") + 1);

        }
    };


}
