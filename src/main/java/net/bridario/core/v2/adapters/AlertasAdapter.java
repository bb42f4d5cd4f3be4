package net.bridario.core.v2.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class AlertasAdapter extends ArrayAdapter<Alert> {

    boolean editModeActivated;
    public boolean isScrolling ;

    /**
     * {@link android.content.Context Contexto}
     */
    private final Activity mContext;
    /**
     * {@link java.util.List List} que contiene los elementos
     */
    private final List<Alert> mAlertas;

    private Handler mHandler = new Handler();

    /**
     * Cache de textos de las miniaturas
     */
    private HashMap<String, SoftReference<String>> thumbTextCache =
            new HashMap<String, SoftReference<String>>();
    /**
     * Bitmap del Icono para indicar "Nuevo" sobre los iconos
     */
    private Bitmap mIconNewBitmap;
    /**
     * Bitmap del Icono de la cobertura multimedia.
     */
    private Bitmap mIconFramesBitmap;
    /**
     * Bitmap por defecto para las coverturas que no recuperan su imagen o por defecto.
     */
    private Bitmap mDefaultCoverBitmap;
    /**
     * El gestor de imagenes.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Separa el tipo y el valor de la etiqueta de la vista pulsada, sin usarlos.
     */
    View.OnClickListener mediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            tag.substring(0, tag.indexOf(":"));
            tag.substring(tag.indexOf(":") + 1);
        }
    };
    /**
     * Las opciones del renderizador de imagenes.
     */
    DisplayImageOptions options;
    /**
     * Dialogo de progreso.
     */
    private ProgressDialog progress;
    /**
     * Preferencias de la aplicación
     */
    private SharedPreferences mPreferences;
    /**
     * El gestor de fragmentos.
     */
    private FragmentManager fragmentManager;

    /**
     * Lista de imagenes para una alerta
     */
    private ArrayList<String> mImages;

    /**
     * Este es el constructor del adaptador tipico.
     *
     * @param context     {@link Context Contexto}
     * @param _listAlerts {@link java.util.List List} de todas las alertas
     * @param fm          El gestor de fragmentos
     */
    public AlertasAdapter(Activity context, List<Alert> _listAlerts, FragmentManager fm) {

        super(context, R.layout.list_item_alerta, R.id.title, _listAlerts);
        this.mContext = context;
        this.fragmentManager = fm;
        this.mAlertas = _listAlerts;

        // ImageLoader is a process-wide singleton, so this configuration is shared with every
        // other user of the loader.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // Empty URIs and failed loads both show default_img. RGB_565 uses 2 bytes per pixel
        // instead of 4 and has no alpha.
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

        /**
         * Construyo la vista aplicándole el layout especificado.
         */
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused. Every call inflates a new row with an empty media
        // container, so images added below never pile up on a recycled row.
        final View view = inflater.inflate(R.layout.list_item_alerta, parent, false);

        /**
         * Preparo el ViewHolder
         */
        final AlertaHolder viewHolder = new AlertaHolder();

        /**
         * Recupero los elementos del view holder para poder generar todos los comportamientos.
         */
        final ViewGroup mLayoutRootNode = (ViewGroup) view.findViewById(R.id.rootNode);
        viewHolder.layoutParentContainer = (LinearLayout) view.findViewById(R.id.layoutParentContainer);
        viewHolder.layoutContainer = (LinearLayout) view.findViewById(R.id.media_container);
        viewHolder.title = (TextView) view.findViewById(R.id.titleAlerta);
        viewHolder.description = (TextView) view.findViewById(R.id.textDescripcion);
        viewHolder.takeMe = (ImageView) view.findViewById(R.id.textTakeMe);

        view.setTag(viewHolder);

        // Interface types 1, 2, 4, 7 and 9 get Roboto Regular and 3 gets Roboto Light. Any other
        // value keeps the fonts from the layout.
        switch (Util.getCfg(mContext).tipoInterfaz) {
            case 1:
            case 9:
            case 7:
            case 4:
            case 2:
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 3:
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
                break;
            default:
                break;
        }

        /**
         * Ahora vamos a clarificar cada uno de los componentes, dejando solamente los que se necesitan en el ViewHolder
         */
        final AlertaHolder holder = (AlertaHolder) view.getTag();

        /**
         * Mostramos los parametros
         */
        holder.title.setText(alert.getTitle());
        holder.description.setText(alert.getDescription());

        // Color.parseColor throws IllegalArgumentException unless mainColorHEX is a valid color
        // string such as "#RRGGBB".
        holder.takeMe.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));


        holder.takeMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first location is used, and with no locations the button does nothing.
                // The query has no sort order, so "first" is whichever row the provider returns
                // first.
                List<AlertLocation> mLocations=loadAlertocations(alert.get_id());
                if (mLocations.isEmpty()) {
                    return;
                }
                // Latitude and longitude are kept as strings and joined as they are, e.g.
                // "40.4,-3.7" gives "google.navigation:q=40.4,-3.7".
                String coordinates=mLocations.get(0).getLatitude()+","+mLocations.get(0).getLongitude();
                Intent intentMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + coordinates));
                try{
                    mContext.startActivity(intentMaps);
                }catch(ActivityNotFoundException ex){
                    Toast.makeText(mContext,R.string.error_not_gps_app_available,Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Create an individual shape and set values
        Util.createRoundedStrokeGradientDrawable(mContext,Util.getCfg(mContext).mainColorHEX,Util.getCfg(mContext).foregroundHEX);

        /**
         * Recuperar todas las imagenes y cargarlas en el layout.
         */
        mImages = getImagesURL(alert.get_id());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertFromDipToPixels(mContext, 150), Utils.convertFromDipToPixels(mContext, 130));
        LinearLayout.LayoutParams paramsBorder = new LinearLayout.LayoutParams(Utils.convertFromDipToPixels(mContext, 160), Utils.convertFromDipToPixels(mContext, 140));
        // Worked numbers: the border is 160x140 dp with a 9 dp right margin, so after it the row
        // cursor sits at 169 dp. The -164 dp left margin pulls the image back to 5 dp. At 150x130
        // dp with a 5 dp top margin, the image leaves a 5 dp frame on every side of the border.
        // The image's own 9 dp right margin puts the next border at 164 dp.
        params.setMargins(Utils.convertFromDipToPixels(mContext, -164),Utils.convertFromDipToPixels(mContext, 5),Utils.convertFromDipToPixels(mContext, 9), 0);
        paramsBorder.setMargins(0,0,Utils.convertFromDipToPixels(mContext, 9), 0);


        // mImages is a field overwritten by every getView call, so it holds only the last row's
        // list. The loop reads it before this call returns.
        if (mImages != null) {

            for (int i = 0; i < mImages.size(); i++) {

                final ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setClickable(true);
                // The tag format "image:<alert id>,<index>" is what the click handler below
                // parses. The alert id must not contain a comma, or the split moves the index.
                imageView.setTag("image:" + alert.get_id() + "," + i);

                imageLoader.displayImage(Utils.getUriForImageThumb(mImages.get(i)),
                        imageView, options, new SimpleImageLoadingListener() {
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

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String tag = (String) v.getTag();
                        // datos[0] is the alert id and datos[1] the image index, both taken after
                        // the first colon.
                        String datos[] = tag.substring(tag.indexOf(":") + 1).split(",");
                        String pos = datos[1];

                        // The list is queried again with the same "_id asc" order, so the index
                        // from the tag points at the same image shown in the row.
                        ArrayList<String> imagenesParaVista=getImagesURL(datos[0]);

                        Intent intentGallery = new Intent(mContext,  ImageGalleryActivity.class);
                        intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", imagenesParaVista);
                        intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", Integer.parseInt(pos));
                        mContext.startActivity(intentGallery);
                        mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
                    }
                });

                ImageView imageViewBorder = new ImageView(mContext);
                imageViewBorder.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViewBorder.setBackgroundColor(Color.TRANSPARENT);

                // Añadimos las imagenes
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The border must be added before the image, because the image's negative
                        // left margin overlaps the view just before it, and the later child is
                        // drawn on top.
                        holder.layoutContainer.addView(imageViewBorder, paramsBorder);
                        holder.layoutContainer.addView(imageView, params);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Ovtiene un icono para sobreponer en la esquina del icono indicando "Nuevo"
     *
     * @return Bitmap con un icono "Nuevo"/"Sucio"
     */
    private Bitmap getIconNewBitmap() {
        // Decoded once and kept for the life of the adapter. getIconOverlappingFramesBitmap
        // decodes the same drawable into a separate bitmap.
        if (mIconNewBitmap == null) {
            mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
        }
        return mIconNewBitmap;
    }

    /**
     * Obtener un icono indicando "Muti Medial"
     *
     * @return Bitmap con icono "Multimedial"
     */
    private Bitmap getIconOverlappingFramesBitmap() {
        if (mIconFramesBitmap == null) {
            mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
        }
        return mIconFramesBitmap;
    }

    /**
     * Obtiene un Bitmap de la covertura por defecto
     *
     * @return Bitmap de la imagen de covertura por defecto
     */
    private Bitmap getDefaultCoverBitmap() {
        if (mDefaultCoverBitmap == null) {
            mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_app);
        }
        return mDefaultCoverBitmap;
    }

    /**
     * Recupera las URLs de las imagenes de una alerta en DB.
     *
     * @param idAlerta La ID de la alerta
     * @return La lista de URLs, o null si no hay imagenes
     */
    private ArrayList<String> getImagesURL(String idAlerta) {

        // Stays null both when the cursor is null and when it has no rows, so callers check for
        // null rather than for an empty list.
        ArrayList<String> imgPaths = null;

        String projection[] = new String[]{
                "image_url"
        };
        Cursor cursor = mContext.getContentResolver().query(
                AlertContract.Images.CONTENT_URI,
                projection,
                "id_alert = ?",
                new String[]{
                        idAlerta
                },
                "_id asc"
        );
        Debug.Log("Recuperar las imagenes de la id " + idAlerta);
        if (cursor != null && cursor.getCount() > 0) {
            imgPaths = new ArrayList<String>();
            while (cursor.moveToNext()) {
                // Stored URLs may name the thumbnail, and removing "_thumb" gives the full image
                // path that the gallery receives.
                imgPaths.add(cursor.getString(cursor.getColumnIndex(projection[0])).replace("_thumb", ""));
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return imgPaths;
    }

    /**
     * Never returns null. The list is empty when the cursor is null or has no rows, and the cursor
     * is closed on both paths.
     */
    private List<AlertLocation> loadAlertocations(String idAlerta){

        List<AlertLocation> mLocationsAvailable=new ArrayList<AlertLocation>();

        String projection[] = new String[]{
                "latitude",
                "longitude"
        };

        Cursor cursor = mContext.getContentResolver().query(
                AlertContract.Locations.CONTENT_URI,
                projection,
                "id_alert = ?",
                new String[]{
                        idAlerta
                },
                null //se pone orden si se necesita
        );

        // Verificar si el cursor no es nulo y existen registros
        if (cursor != null && cursor.getCount() > 0) {
            Debug.Log("Hay localizaciones disponibles");
            //Iterar a traves del recordset
            while (cursor.moveToNext()) {
                AlertLocation location=new AlertLocation();
                location.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                location.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                mLocationsAvailable.add(location);
            }
            // cerrar el cursor porque hemos terminado con el mismo.
            cursor.close();
        }else {
            if (cursor != null) {
                cursor.close();
            }
            Debug.Log("NO hay localizaciones disponibles");
        }
        return mLocationsAvailable;
    }

    /**
     * VIEWHOLDER SERA HECHO COMO CLASE AUXILIAR.
     */
    class AlertaHolder {
        /**
         * El titulo
         */
        TextView title;
        /**
         * La desripcion
         */
        TextView description;
        /**
         * Layout container para multiples vistas
         */
        LinearLayout layoutContainer;
        /**
         * Layout container para toda la vista
         */
        LinearLayout layoutParentContainer;
        /**
         * Boton para navegar hasta la alerta
         */
        ImageView takeMe;
    }

}
