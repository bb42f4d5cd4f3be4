/*
 * Builds each card of a card stack from a CardModel. It loads the card's image URL into an
 * ImageView through the shared Universal Image Loader, shows the title in the configured main
 * color, and shows a photo-count badge for the card's notification. The count and the image list
 * both come from the notifications content provider's Images table, filtered by the model's
 * notification id. The list is fetched only when the image is tapped, and it then opens
 * ImageGalleryActivity. The constructor sets up the loader, the display options and mContext, and
 * getCardView relies on all three.
 */
package net.bridario.core.v2.gallerypush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public final class SimpleCardStackAdapter extends CardStackAdapter {

    /**
     * Process-wide loader singleton, so every adapter instance shares it and its memory and disk
     * caches.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private StateListDrawable colorStateList=new StateListDrawable();
    /**
     * Kept from the constructor. The click handler casts it to Activity for the transition
     * animation, so the adapter must be built with an Activity context or a tap throws
     * ClassCastException.
     */
    private Context mContext;

    public SimpleCardStackAdapter(Context context) {
        super(context);
        // Initialises the shared loader with default settings before getCardView makes any
        // displayImage call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // One placeholder drawable covers loading, empty URI and failed loads, so a card always
        // shows some image. RGB_565 stores two bytes per pixel instead of four, halving bitmap
        // memory at the cost of alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_img) // resource or drawable
                .showImageOnFail(R.drawable.default_img) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        mContext=context;
        this.colorStateList.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(Color.parseColor(Util.getCfg(context).mainColorHEX)));
        this.colorStateList.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor(Util.getCfg(context).mainColorHEX)));
        this.colorStateList.addState(new int[]{}, new ColorDrawable(Color.parseColor(Util.getCfg(context).mainColorHEX)));
    }

    /**
     * Reuses convertView when the list hands back a recycled one and otherwise inflates the
     * gallery item layout. Every call then rebinds the image, click handler, count badge and
     * title, so nothing from a previous card stays on a recycled view.
     */
    @Override
    public View getCardView(final int position, final CardModel model, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.fragment_image_detail_gallery, parent, false);
            assert convertView != null;
        }
        // The model's description field carries the image URL here; what the user sees while
        // loading or on failure comes from the placeholders in options.
        imageLoader.displayImage(model.getDescription(), (ImageView) convertView.findViewById(R.id.imageView),
                options, new SimpleImageLoadingListener() {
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

        ((ImageView) convertView.findViewById(R.id.imageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queried at tap time rather than at bind time, so the gallery sees the current
                // rows. A null list means the notification has no images, and the tap then does
                // nothing.
                ArrayList<String> mPaths = getImagesURL(model.getIdNotification());
                if (mPaths!=null) {
                    Intent intentGallery = new Intent(mContext, ImageGalleryActivity.class);
                    intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mPaths);
                    // The gallery opens on the first entry, which is the row with the highest _id
                    // because of the query's descending order.
                    intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
                    mContext.startActivity(intentGallery);
                    ((Activity) mContext).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
                }
            }
        });

        LinearLayout layoutCount=(LinearLayout)convertView.findViewById(R.id.layoutCount);
        TextView countPhotos=(TextView)convertView.findViewById(R.id.countPhotos);
        TextView photo=(TextView)convertView.findViewById(R.id.photo);
        TextView title=(TextView)convertView.findViewById(R.id.title);

        // Get count
        int numPhotos=getCountImages(model.getIdNotification());
        if (numPhotos==0){
            layoutCount.setVisibility(View.GONE);
        } else {
            layoutCount.setVisibility(View.VISIBLE);
        }

        // Create drawables
        GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(mContext,
                Util.getCfg(mContext).mainColorHEX,Util.getCfg(mContext).mainColorHEX);
        GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(mContext,
                Util.getCfg(mContext).mainColorHEX,Util.getCfg(mContext).mainColorHEX);
        StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);

        // Set values
        photo.setTypeface(Util.getCategoriasFont(mContext));
        countPhotos.setText("x"+String.valueOf(numPhotos));
        layoutCount.setBackgroundDrawable(stateDrawable);
        title.setText(model.getTitle());
        title.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

        return convertView;
    }

    /**
     * Returns the image URLs of one notification, newest _id first, or null when the provider
     * returns no cursor or no rows. An empty list is never returned, which is why the click
     * handler checks only for null. The cursor is closed on both paths.
     */
    private ArrayList<String> getImagesURL(String notificationId){
        ArrayList<String> imgPaths=null;
        String[] projection = {"image_url"};
        Cursor cursor=mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI, projection,
                "id_notification = ?", new String[]{notificationId},
                "_id desc");
        Debug.Log("Recuperar las imagenes de la id "+notificationId);
        if(cursor != null && cursor.getCount() > 0){
            imgPaths=new ArrayList<>();
            while(cursor.moveToNext()){
                imgPaths.add(cursor.getString(cursor.getColumnIndex(projection[0])));
            }
            cursor.close();
            return imgPaths;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return imgPaths;
        }
    }

    /**
     * Counts the same rows as getImagesURL by stepping through the cursor, with no ordering since
     * only the total matters. Returns 0 when the cursor is null or empty, and closes the cursor on
     * both paths.
     */
    private int getCountImages(String notificationId){
        int numPhotos=0;
        String[] projection = {"image_url"};
        Cursor cursor=mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI, projection,
                "id_notification = ?", new String[]{notificationId},null);
        Debug.Log("Recuperar las imagenes de la id "+notificationId);
        if(cursor != null && cursor.getCount() > 0){
            while(cursor.moveToNext()){
                numPhotos++;
            }
            cursor.close();
            return numPhotos;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return numPhotos;
        }
    }
    /**
     * Built once in the constructor and passed to every displayImage call.
     */
    DisplayImageOptions options;
}
