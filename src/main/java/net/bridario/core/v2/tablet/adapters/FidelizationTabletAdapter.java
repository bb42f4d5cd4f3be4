/*
 * Fills a grid with notification cells, each sized from the grid's width and column count and
 * showing the notification's cover image. getRowView inflates a cell only when no reusable one is
 * passed in, and keeps its image view in a NotificationHolder tag. Cover URLs are loaded
 * asynchronously through the Universal Image Loader singleton with memory and disk caching; a
 * notification with no cover gets a default bitmap decoded once and then reused. A helper counts a
 * notification's stored images and videos on a background thread, caches the "images:videos" text
 * in soft references and posts it back through a Handler. Edit mode is a flag whose activation
 * clears every notification's selection.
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
import java.util.HashMap;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class FidelizationTabletAdapter extends GPlusListAdapter {

    private final Activity mContext;
    private final List<Notification> mNotifications;
    private GridView gridView;


    private SharedPreferences mPreferences;

    /**
     * new Handler() binds to the Looper of the thread that builds the adapter, so posted results
     * run there; this is the UI thread when the adapter is created from the activity.
     */
    private Handler mHandler = new Handler();
    private Bitmap mIconNewBitmap;
    private Bitmap mIconFramesBitmap;
    private Bitmap mDefaultCoverBitmap;

    /**
     * Keyed by the notification id as a string; each value is "imageCount:videoCount", held softly
     * so the garbage collector may drop it under memory pressure.
     */
    private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<String, SoftReference<String>>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    boolean editModeActivated;
    public boolean isScrolling;

    public FidelizationTabletAdapter(Activity context, SpeedScrollListener scrollListener, List<Notification> notifications, GridView grid) {
        super(context, scrollListener, notifications);

        this.mContext = context;
        this.mNotifications = notifications;
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // UNIVERSAL IMAGE LOADER SETUP
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        // Empty URIs show ic_launcher_app and failed loads show default_img. RGB_565 uses 2 bytes
        // per pixel instead of 4 for ARGB_8888, so a 300x240 cover takes about 144 KB rather than
        // 288 KB in the memory cache.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher_app)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();

        // The grid is needed later by setRootViewSize to size each cell.
        this.gridView = grid;
    }

    /**
     * The filter belongs to a new ArrayAdapter wrapped around the same notification list, so each
     * call creates a fresh adapter; the layout id is only used to construct it.
     */
    public Filter getFilter(int layout) {
        ArrayAdapter<Notification> adapter = new ArrayAdapter<Notification>(mContext, layout,
                mNotifications);
        return adapter.getFilter();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final Notification notification = (Notification) this.getItem(position);

        // reuse views
        if (rowView != null && rowView.getTag() instanceof NotificationHolder) {
            // do nothing
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.gallery_row_tablet_m1, parent, false);

            setRowSelector(rowView);

            NotificationHolder viewHolder = new NotificationHolder();

            ViewGroup mLayoutRootNode = (ViewGroup) rowView.findViewById(R.id.rootNode);
            // The grid must already be laid out, because the cell width is derived from its
            // current width.
            setRootViewSize(mLayoutRootNode);

            String mainColor = Util.getCfg(mContext).mainColorHEX;

            viewHolder.coverImage = (ImageView) rowView.findViewById(R.id.imgCover);

            rowView.setTag(viewHolder);

            // Only interface type 1 changes the font here; every other value keeps the layout's
            // fonts.
            switch (Util.getCfg(mContext).tipoInterfaz){
                case 1:
                    FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                    break;
            }
        }

        // fill data
        NotificationHolder holder = (NotificationHolder) rowView.getTag();

        // A non-null but empty URI still goes through displayImage, which shows the
        // showImageForEmptyUri drawable.
        if (notification.getCoverImage() != null){
            holder.coverImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(notification.getCoverImage(), holder.coverImage, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String url, View view) {
                }

                @Override
                public void onLoadingFailed(String url, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                }
            },
            new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
        } else {
            // Visibility is set in both branches so a recycled cell shows its image either way.
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverImage.setImageBitmap(getDefaultCoverBitmap());
        }
        return rowView;
    }

    /**
     * Splits the grid width evenly between columns and gives a 10:8 aspect. For example, 900 px
     * and 3 columns give 300 x 240; with 305 px the integer division gives 30 * 8 = 240, so the
     * height is rounded down to a multiple of 8.
     */
    public void setRootViewSize(ViewGroup mLayoutRootNode) {
        ViewGroup.LayoutParams params = mLayoutRootNode.getLayoutParams();
        int width = gridView.getWidth()/gridView.getNumColumns();
        params.width = width;
        params.height = (width/10)*8;
        mLayoutRootNode.requestLayout();
    }

    /**
     * The first matching state set wins, so focused beats pressed, and the empty set last is the
     * white fallback.
     */
    private void setRowSelector(View list_item) {
        int mDisabledColor = mContext.getResources().getColor(R.color.white);
        int mColorPressed = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
        int mColorFocused = Color.parseColor(Util.getCfg(mContext).hoverColorHEX);
        int mColorTextCounterFocused = Color.parseColor(Util.getCfg(mContext).foregroundHEX);

        StateListDrawable colorStateList = new StateListDrawable();
        colorStateList.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(mColorFocused));
        colorStateList.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(mColorPressed));
        colorStateList.addState(new int[] { }, new ColorDrawable(mDisabledColor));

        list_item.setBackgroundDrawable(colorStateList);
    }

    /**
     * The bitmap is decoded once and cached, so the choice between not_right_black (list item type
     * 3) and arrow follows the config at the first call only.
     */
    private Bitmap getIconNewBitmap() {
        if (mIconNewBitmap == null) {
            if (Util.getCfg(mContext).tipoItemListaNotificaciones == 3) {
                mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.not_right_black);
            } else {
                mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
            }
        }

        return mIconNewBitmap;
    }

    /**
     * Same lazy decode and same resource choice as getIconNewBitmap, but cached in its own field.
     */
    private Bitmap getIconOverlappingFramesBitmap() {
        if (mIconFramesBitmap == null) {
            if (Util.getCfg(mContext).tipoItemListaNotificaciones == 3) {
                mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.not_right_black);
            } else {
                mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
            }
        }

        return mIconFramesBitmap;
    }

    /**
     * Decoded on first use and then shared by every cell whose notification has no cover URL.
     */
    private Bitmap getDefaultCoverBitmap() {
        if (mDefaultCoverBitmap == null) {
            mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.logo_advertiser);
        }

        return mDefaultCoverBitmap;
    }

    /**
     * Holds the cell's image view so it is looked up only once per inflated cell.
     */
    class NotificationHolder {
        ImageView coverImage;
        LinearLayout layoutContainer;
    }

    // Counts images and videos of a notification off the UI thread, caches "images:videos" and shows it
    private void LoadThumnailsText(final int idNotification,
                                   final TextView images, final TextView videos) {
        // A cleared soft reference leaves its map entry behind, so that entry is removed and the
        // counts are queried again.
        SoftReference<String> thumbTextReference = thumbTextCache.get(String.valueOf(idNotification));
        if (thumbTextReference != null) {

            String thumbText = thumbTextReference.get();
            if (thumbText != null) {
                // The text is split at the first colon; for example "3:1" shows 3 images and 1
                // video.
                images.setText(thumbText.substring(0, thumbText.indexOf(':')));
                videos.setText(thumbText.substring(thumbText.indexOf(':') + 1));
                return;
            } else {
                thumbTextCache.remove(String.valueOf(idNotification));
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both queries count the rows whose id_notification matches, asking only for _id
                // since just the count is used.
                Cursor imagesCur = mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI,
                        new String[]{"_id"},
                        "id_notification = ?",
                        new String[]{String.valueOf(idNotification)},
                        null);
                String aux = "";
                // A null cursor counts as zero, so the cached text always has the "n:m" form.
                if (imagesCur != null) {
                    aux = String.valueOf(imagesCur.getCount());
                    imagesCur.close();
                } else {
                    aux = "0";
                }

                imagesCur = mContext.getContentResolver().query(NotificationsContract.Videos.CONTENT_URI,
                        new String[]{"_id"},
                        "id_notification = ?",
                        new String[]{String.valueOf(idNotification)},
                        null);
                if (imagesCur != null) {
                    aux += ":" + String.valueOf(imagesCur.getCount());
                    imagesCur.close();
                } else {
                    aux += ":0";
                }
                // The cache is filled from the worker thread before the UI update is posted.
                thumbTextCache.put(String.valueOf(idNotification), new SoftReference<String>(aux));
                final String database_data = aux;
                // Views may only be touched on their own thread, so setting the text and
                // refreshing the adapter is posted through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        images.setText(database_data.substring(0, database_data.indexOf(':')));
                        videos.setText(database_data.substring(database_data.indexOf(':') + 1));
                        notifyDataSetChanged();
                    }
                });
            }
        }, "LoadTextsForThumbsThread").start();
    }

    /**
     * Entering edit mode also clears the selection of every notification in the list, so it starts
     * empty.
     */
    public void activateEditMode() {
        editModeActivated = true;

        for (Notification notification: mNotifications) {
            notification.setSelected(false);
        }
    }

    /**
     * Leaving edit mode only clears the flag; any selections made while editing stay on the
     * notifications.
     */
    public void deactivateEditMode() {
        editModeActivated = false;
    }
}
