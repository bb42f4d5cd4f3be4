/*
 * Binds notification rows for a list built on GPlusListAdapter, reading display settings from
 * Util.getCfg on every bind. getRowView inflates a row once, keeps its views in a
 * NotificationHolder stored as the row tag, and on each bind fills in the cover image, title,
 * date, colors for the configured item mode and the status icon or checkbox. A checkbox listener
 * writes selection into the Notification held in the checkbox tag, so that tag must point at the
 * current item before the checked state is set. activateEditMode and deactivateEditMode flip the
 * flag that getRowView reads to choose between checkbox and icon. getFilter filters a snapshot of
 * the list and copies each result back into the shared list.
 */
package net.bridario.core.v2.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.TransformDate;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class NotificationsAdapter extends GPlusListAdapter {

    private final Activity mContext;
    /**
     * Same list handed to the superclass; getFilter empties and refills it in place, and
     * activateEditMode clears selection on its items.
     */
    private final List<Notification> mNotifications;
    private SharedPreferences mPreferences;

    /**
     * Each bitmap is decoded on first use by its getter below and then reused for every row; which
     * drawable is used is fixed by the configuration at that first call.
     */
    private Bitmap mIconNewBitmap;
    private Bitmap mIconFramesBitmap;
    private Bitmap mDefaultCoverBitmap;

    /**
     * Bound to the thread that constructs the adapter, so runnables posted from the counting
     * thread in LoadThumnailsText run there and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Maps a notification id, as a string, to "images:videos" counts such as "3:1"; soft
     * references let values be collected under memory pressure, after which the entry is dropped
     * and the counts are queried again.
     */
    private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Read by getRowView on each bind: true shows the delete checkbox in place of the status icon.
     */
    boolean editModeActivated;
    public boolean isScrolling;

	DisplayImageOptions options;

    public NotificationsAdapter(Activity context, SpeedScrollListener listener, List<Notification> notifications) {
        super(context, listener, notifications);
        this.mContext = context;
        this.mNotifications = notifications;
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Configures the shared ImageLoader singleton with default settings before getRowView
        // calls displayImage.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        
        
        // Empty cover URIs show the launcher icon and failed loads show default_img; loaded images
        // are cached in memory and on disk, rotated according to EXIF data, and decoded as
        // RGB_565, which takes 2 bytes per pixel and has no alpha.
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

    /**
     * Views of one inflated row, kept as the row tag so recycled rows skip findViewById;
     * description is left null when the item mode is 3.
     */
    class NotificationHolder {
            
        CheckBox checkbox;    
        ImageView coverImage;
        TextView title;
        TextView description;        
        TextView nueva;
        TextView startDate;
        
        ImageView imageAux;
        LinearLayout layoutContainer;
    }
    
    /**
     * The filter belongs to a new ArrayAdapter over a copy of the list; its results are copied
     * back into this adapter's list and the rows are redrawn.
     */
    public Filter getFilter(int idView){

		// The filter works on a snapshot taken now, so items added to mNotifications later are not
		// seen by it.
		final ArrayAdapter<Notification> adapter = new ArrayAdapter<Notification>(mContext,idView, new ArrayList<Notification>(mNotifications));
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Runs each time a filter pass publishes results: mNotifications is emptied,
				// refilled in the filtered order, and the list redraws from it.
				mNotifications.clear();
				for (int i = 0; i < adapter.getCount(); i++) {
					mNotifications.add(adapter.getItem(i));
				}
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				// Invalidation resyncs as well, so mNotifications does not keep a stale set.
				onChanged();
			}
		});
		// Callers should keep using this Filter; a new getFilter call snapshots mNotifications as
		// it stands then, which may already be a filtered subset.
		return adapter.getFilter();
	}
    
    @Override
    public int getItemViewType(int position) {
            return super.getItemViewType(position);
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {

        final Notification notification = (Notification) getItem(position);

        View row;
        // The instanceof test also rejects null tags and views made by other adapters; those cases
        // fall through to a fresh inflation.
        if (convertView != null && convertView.getTag() instanceof NotificationHolder) {

            row = convertView;
            ((NotificationHolder) row.getTag()).checkbox.setTag(notification);

        } else {

            
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	    row = inflater.inflate(Util.getNotificationHolderLayoutResId(mContext), parent, false);
    	    
            final NotificationHolder viewHolder = new NotificationHolder();
            ViewGroup mLayoutRootNode = ((ViewGroup)row.findViewById(R.id.rootNode));
            
            String colorFinal = Util.getCfg(mContext).mainColorHEX;

            // Modes 1, 2 and 4 look up the description view and modes 2 and 4 also tint the root
            // with the main color; mode 3 binds no description.
            if(Util.getCfg(mContext).tipoItemListaNotificaciones == 1){

                
                viewHolder.description = ((TextView) row.findViewById(R.id.description));
                
                
            }else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 2){
            	
            	// Replacing "#" with "#70" turns "#RRGGBB" into "#70RRGGBB", an ARGB value with
            	// alpha 0x70 (112 of 255, about 44% opaque); "#FF0000" becomes "#70FF0000".
            	mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));
            	
                viewHolder.description = ((TextView) row.findViewById(R.id.description));
                
                
            }else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){
            	// no hacemos nada
            	            	
            }else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 4){

            	mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));
            	
                viewHolder.description = ((TextView) row.findViewById(R.id.description));             	
            	
            }
            
            viewHolder.title = ((TextView) row.findViewById(R.id.title));            
                        
            
            
            viewHolder.coverImage = (ImageView) row.findViewById(R.id.imgCoverNotification);

            viewHolder.imageAux = (ImageView) row.findViewById(R.id.imgAux);

            viewHolder.nueva = (TextView)row.findViewById(R.id.imageNueva);
            // The typeface is set only at inflation; recycled rows keep it.
            viewHolder.nueva.setTypeface(Util.getCategoriasFont(mContext));


            viewHolder.startDate = (TextView) row.findViewById(R.id.textDate);
            
            
    		viewHolder.checkbox = (CheckBox) row.findViewById(R.id.chkDeleteItem);
    		// The notification is read from the checkbox tag when the event fires, not captured
    		// here, because the same row serves many positions.
    		viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
  
    				Notification element = (Notification) viewHolder.checkbox.getTag();
    				if (element != null) element.setSelected(isChecked);
    				
    			}
    		});
    		viewHolder.checkbox.setTag(notification);


            


            
            // Stored as the tag so the recycle test above and the binding below can find the
            // holder.
            row.setTag(viewHolder);

            
            // Dependiendo del tipo de interfaz se usa un tipo de TF

            switch (Util.getCfg(mContext).tipoInterfaz) {
				case 1:
					FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
					break;
				case 2:
					FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
					break;
				case 3:
					FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
					break;
				case 4:
					FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
					break;
				case 7:
					FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
					break;
				case 9:
					FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
					break;
				default:
					break;
				}
            
        }

        NotificationHolder holder = (NotificationHolder) row.getTag();
        
        // A null cover uses the cached default bitmap; a non-null but empty URI still goes to the
        // loader, which shows the launcher icon set in options.
        if (notification.getCoverImage() != null) {
        	// Si hay una imagen para la cabecera la cargamos con el ImageLoader
        	holder.coverImage.setVisibility(View.VISIBLE);
        	// Loads asynchronously into coverImage; every listener callback is empty, so nothing
        	// else reacts to start, failure, completion or progress.
        	this.imageLoader.displayImage(notification.getCoverImage(), holder.coverImage, options, new SimpleImageLoadingListener() {
    			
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
        }else {
        	// Mostramos la imagen por defecto
        	holder.coverImage.setVisibility(android.view.View.VISIBLE);
        	holder.coverImage.setImageBitmap(getDefaultCoverBitmap());
        }
        
        // Mostramos los datos de la notificación

        holder.title.setText(notification.getTitle());
        
        
        // Colors are reapplied on every bind because recycled rows keep earlier colors;
        // Color.parseColor throws IllegalArgumentException if a configured hex string is
        // malformed.
        if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){
        	
        	holder.title.setTextColor(Color.parseColor("#000000"));
        	holder.nueva.setTextColor(Color.parseColor("#000000"));
        	holder.startDate.setTextColor(Color.parseColor("#000000"));
        	
        }
        if(Util.getCfg(mContext).tipoItemListaNotificaciones == 2){
        	
        	holder.title.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        	holder.description.setText(notification.getDescription());
        	holder.description.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        	holder.nueva.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
        	holder.startDate.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        	
        	

        	
        }
        
        if(Util.getCfg(mContext).tipoItemListaNotificaciones == 1){
        	
        	holder.title.setTextColor(Color.parseColor("#1a1a1a"));
        	holder.description.setText(notification.getDescription());
        	holder.description.setTextColor(Color.parseColor("#808080"));
        	holder.nueva.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
        	holder.startDate.setTextColor(Color.parseColor("#B3B3B3"));

        	holder.imageAux.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
        	
        }
                
        if(Util.getCfg(mContext).tipoItemListaNotificaciones == 4){
        	
        	holder.title.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        	holder.description.setText(notification.getDescription());
        	holder.description.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        	holder.nueva.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        	holder.startDate.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        	
        }
        
        if (notification.isNew()) {
        	holder.nueva.setVisibility(View.VISIBLE);
        }else{
        	holder.nueva.setVisibility(View.GONE);
        }
        
        long startDate = notification.getStartDate();     
        
        
        // The date text is built from the start timestamp by TransformDate on each bind.
        holder.startDate.setText(TransformDate.getDateDifference(startDate, mContext));

        // setChecked fires the listener, which writes the same value back into this notification
        // because the tag was retargeted above.
        if (editModeActivated) {
        	holder.imageAux.setVisibility(View.GONE);
        	holder.checkbox.setVisibility(View.VISIBLE);
        	holder.checkbox.setChecked(notification.isSelected());
        }else {
        	holder.imageAux.setVisibility(View.VISIBLE);
        	holder.checkbox.setVisibility(View.GONE);
	        // New and older notifications get their icons from separate cached getters; both pick
	        // the drawable by item mode.
	        if (notification.isNew()) {
	        	holder.imageAux.setImageBitmap(getIconNewBitmap());
	        }else {
	        	holder.imageAux.setImageBitmap(getIconOverlappingFramesBitmap());
	        }
        }
        
        return row;
        
    }
    
    /**
     * Decodes only on the first call: mode 3 uses not_right_black and any other mode uses arrow; a
     * later change of configuration does not replace the cached bitmap.
     */
    private Bitmap getIconNewBitmap() {
    	if (mIconNewBitmap == null) {
    		
    		
    		if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){
    			
    			mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.not_right_black);
    			
    		}else{
    			mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
        		
    		}
        	
    	}
    	return mIconNewBitmap;
    }
    
    private Bitmap getIconOverlappingFramesBitmap() {
    	if (mIconFramesBitmap == null) {
    		
    		if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){
    			
    			mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.not_right_black);
    			
    		}else{
    			
    			mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
    			
    		}
    	}
    	return mIconFramesBitmap;
    }
    
    private Bitmap getDefaultCoverBitmap() {
    	if (mDefaultCoverBitmap == null) {
    		// One bitmap instance from logo_advertiser is shared by every row that has no cover
    		// URI.
    		mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_advertiser);
    	}
    	return mDefaultCoverBitmap;
    }
    
    
    
    
    /**
     * Shows the image and video counts of a notification in two TextViews, from the cache while
     * its soft reference still holds a value and otherwise through a background thread.
     */
    private void LoadThumnailsText(final int idNotification, final TextView images, final TextView videos) {
    	

        SoftReference<String> thumbTextReference = thumbTextCache.get(String.valueOf(idNotification));
        
        
	    if (thumbTextReference != null) {
	    	String thumbText = thumbTextReference.get();
            if (thumbText != null) {
            	// The cached string is split at its first colon: "3:1" gives "3" for images and
            	// "1" for videos.
            	images.setText(thumbText.substring(0, thumbText.indexOf(':')));
            	videos.setText(thumbText.substring(thumbText.indexOf(':') + 1));
                return;
            } else {
                thumbTextCache.remove(String.valueOf(idNotification));
            }
	    }
		final Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Contamos cuantos videos e imagenes hay en esta notificación
		    	String imagesCount = "0";
		    	String videosCount = "0";
                // Counts the rows in the images provider whose id_notification matches; only
                // getCount is used, so a single _id column is enough for the projection.
                Cursor cursor = mContext.getContentResolver().query(
                        NotificationsContract.Images.CONTENT_URI,
                        new String[]{"_id"},
                        "id_notification = ?",
                        new String[]{String.valueOf(idNotification)},
                        null);                    

                // A null cursor leaves the count at "0"; the videos query below follows the same
                // rule.
                if ( cursor != null ) {
                	imagesCount = String.valueOf(cursor.getCount());
                	cursor.close();
                }

		    	cursor = mContext.getContentResolver().query(
		    			NotificationsContract.Videos.CONTENT_URI,
		                  new String[]{"_id"},
		                  "id_notification = ?",
		                  new String[]{String.valueOf(idNotification)},
		                  null);                    

		          if ( cursor != null ) {
		        	  videosCount = String.valueOf(cursor.getCount());
		        	  cursor.close();
		          }
		          
		            final String aux = imagesCount+":"+ videosCount;   
		            // Cached before the post so that a later call finds the counts without running
		            // the queries again.
		            thumbTextCache.put(String.valueOf(idNotification), new SoftReference<String>(aux));
		            
		            // TextViews are set on the handler's thread, and notifyDataSetChanged then
		            // redraws the rows.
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

    public void activateEditMode() {
    	
    	// Every selection is cleared so edit mode starts with nothing checked; rows show their
    	// checkboxes the next time getRowView binds them.
    	editModeActivated = true;
    	for (Notification notification : mNotifications) {
			notification.setSelected(false);
		}
    	
    }
    
    public void deactivateEditMode() {
    	// Selections are left as they are; activateEditMode clears them on the next entry.
    	editModeActivated = false;
    	
    }

 



}
