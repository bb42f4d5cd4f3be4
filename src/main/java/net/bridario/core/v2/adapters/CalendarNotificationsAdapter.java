/*
 * Binds a list of Notification objects to rows of a configurable layout, styling each row from the
 * app configuration returned by Util.getCfg. getView either inflates a new row and caches its
 * child views in a NotificationHolder stored as the view tag, or reuses a recycled row, then fills
 * in text, colors, the cover image (loaded asynchronously through Universal Image Loader), the
 * new-item badge and the calendar date. The editModeActivated flag, toggled by activateEditMode
 * and deactivateEditMode, swaps the right-hand icon for a checkbox whose listener writes the
 * selection back into the Notification. Icon bitmaps are decoded lazily, once, and kept for the
 * adapter's lifetime.
 */
package net.bridario.core.v2.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class CalendarNotificationsAdapter extends ArrayAdapter<Notification>
{
  private final Context               mContext;
  private final List<Notification>    mNotifications;
  private Bitmap                      mIconFramesBitmap;
  private Bitmap                      mIconNewBitmap;
  private SharedPreferences           mPreferences;
  private Bitmap                      mDefaultCoverBitmap;
  /**
   * Created on the thread that constructs the adapter, so runnables posted from the background
   * thread in LoadThumnailsText run on that thread's looper.
   */
  private Handler mHandler = new Handler();
  boolean editModeActivated;
  /**
   * Shared by every row and used only from getView; output follows the default locale, so a month
   * index of 2 prints as "Mar" in English.
   */
  private final SimpleDateFormat formatter = new SimpleDateFormat(
      "dd MMM yyyy");
  /**
   * One Calendar is reused for every row's date, and getView clears it before each parse so fields
   * left from the previous row do not carry into the next.
   */
  private Calendar cal;
  /**
   * Maps a notification id, as a string, to "imageCount:videoCount"; soft references let the
   * garbage collector drop entries under memory pressure, after which LoadThumnailsText queries
   * again.
   */
  private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<String, SoftReference<String>>();
  protected ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * Built once in the constructor: empty URIs and failed loads show default_img, results are
   * cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four by dropping
   * alpha.
   */
  DisplayImageOptions options;
  public boolean isScrolling;

  public CalendarNotificationsAdapter( Context context, List<Notification> notifications )
  {
    super( context, Util.getNotificationHolderLayoutResId( context ), notifications );
    mContext = context;
    mNotifications = notifications;
    mPreferences = PreferenceManager.getDefaultSharedPreferences( mContext );
    cal = Calendar.getInstance();
    // Create global configuration and initialize ImageLoader with this configuration
    imageLoader.init( ImageLoaderConfiguration.createDefault( mContext ) );
    // UIL
    options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri( R.drawable.default_img )
        .showImageOnFail( R.drawable.default_img )
        .cacheInMemory( true )
        .cacheOnDisk( true )
        .considerExifParams( true )
        .bitmapConfig( Bitmap.Config.RGB_565 )
        .displayer( new SimpleBitmapDisplayer() )
        .build();
  }

  @Override
  public Filter getFilter()
  {
    return super.getFilter();
  }

  @Override
  public int getItemViewType( int position )
  {
    return super.getItemViewType( position );
  }

  @Override
  public View getView( final int position, View convertView, ViewGroup parent )
  {
    final Notification notification = getItem( position );
    View view;
    // A recycled view is reused only if its tag is a NotificationHolder; anything else is inflated
    // fresh, so the cast when the holder is read back always matches.
    if( convertView == null || !( convertView.getTag() instanceof NotificationHolder ) )
    {
      final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
      view = inflater.inflate( Util.getNotificationHolderLayoutResId( mContext ), parent, false );
      final NotificationHolder viewHolder = new NotificationHolder();
      final ViewGroup mLayoutRootNode = (ViewGroup) view.findViewById( R.id.rootNode );
      final String colorFinal = Util.getCfg( mContext ).mainColorHEX;
      // The row variant decides which child views are looked up: description is found for variants
      // 1, 2 and 4, and variants 2 and 4 also tint the root background.
      if( Util.getCfg( mContext ).tipoItemListaNotificaciones == 1 )
      {// simple
          viewHolder.description = (TextView) view.findViewById(R.id.description);
      }else if (Util.getCfg(mContext).tipoItemListaNotificaciones == 2) {// caja
          // Inserting "70" after the hash turns "#RRGGBB" into "#70RRGGBB", which Color.parseColor
          // reads as ARGB with alpha 0x70 (112 of 255, about 44% opaque).
          mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));
          viewHolder.description = (TextView) view.findViewById(R.id.description);
      }else if (Util.getCfg(mContext).tipoItemListaNotificaciones == 3) {// negro
      }else if (Util.getCfg(mContext).tipoItemListaNotificaciones == 4) {// caja negro
          mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));
          viewHolder.description = (TextView) view.findViewById(R.id.description);
      }
      viewHolder.title = (TextView) view.findViewById( R.id.title );
      viewHolder.coverImage = (ImageView) view.findViewById( R.id.imgCoverNotification );
      viewHolder.imageAux = (ImageView) view.findViewById( R.id.imgAux );
      viewHolder.nueva = (TextView) view.findViewById( R.id.imageNueva );
      // icon
      viewHolder.nueva.setTextColor( Color.parseColor( Util.getCfg( mContext ).foregroundHEX ) );
      viewHolder.nueva.setTypeface( Util.getCategoriasFont( mContext ) );
      viewHolder.checkbox = (CheckBox) view.findViewById( R.id.chkDeleteItem );
      // The listener below reads its item from this tag when the event fires instead of capturing
      // it, so the tag must be updated whenever the view is rebound to another position.
      viewHolder.checkbox.setTag( notification );
      viewHolder.checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
      {

        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
        {
          // setChecked in getView also fires this listener, so rebinding writes the item's current
          // selection back to itself and leaves it unchanged.
          Notification element = (Notification) viewHolder.checkbox.getTag();
          if( element != null )
          {
            element.setSelected( isChecked );
          }
        }
      } );
      // date calendar group
      viewHolder.dateCalendar = (TextView) view.findViewById( R.id.dateCalendar );
      viewHolder.dateCalendar.setVisibility( View.GONE );
      viewHolder.startDate = (TextView) view.findViewById( R.id.textDate );
      viewHolder.startDate.setTextColor( Color.parseColor( Util.getCfg( mContext ).foregroundHEX ) );
      viewHolder.startDate.setVisibility( View.GONE );
      view.setTag( viewHolder );
      // Fonts are applied once per inflated row across the whole root view; interface types not
      // listed keep the layout's own typeface.
      switch( Util.getCfg( mContext ).tipoInterfaz )
      {
        case 1:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          viewHolder.dateCalendar.setVisibility( View.GONE );
          // For interface type 1 the badge color set above is replaced by the main color.
          viewHolder.nueva.setTextColor( Color.parseColor( Util.getCfg( mContext ).mainColorHEX ) );
          viewHolder.startDate = (TextView) view.findViewById( R.id.textDate );
          break;
        case 2:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
        case 3:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false );
          break;
        case 4:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
        case 7:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
        case 9:
          FontUtils.setTypeFace( mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false );
          break;
      }

    }
    else
    {
      // Retargets the recycled checkbox to this position's item before setChecked below fires its
      // listener; otherwise the previous item's selection would be changed.
      view = convertView;
      ( (NotificationHolder) view.getTag() ).checkbox.setTag( notification );
    }
    final NotificationHolder holder = (NotificationHolder) view.getTag();

    // Only a null cover URI hides the image; an empty string still goes to the loader, which then
    // shows default_img as set in the options.
    if( notification.getCoverImage() != null )
    {
      // LOAD WITH UIL
      holder.coverImage.setVisibility( View.VISIBLE );
      imageLoader.displayImage( notification.getCoverImage(), holder.coverImage, options,
          new SimpleImageLoadingListener()
          {

            @Override
            public void onLoadingStarted( String imageUri, View view )
            {
            }

            @Override
            public void onLoadingFailed( String imageUri, View view, FailReason failReason )
            {
            }

            @Override
            public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
            {
            }
          },

          new ImageLoadingProgressListener()
          {
            @Override
            public void onProgressUpdate( String imageUri, View view, int current, int total )
            {
            }
          } );
    }
    else
    {
      holder.coverImage.setVisibility( View.GONE );
    }
    holder.title.setText( notification.getTitle() );
    // Variant 3 forces black title, badge and date text.
    if( Util.getCfg( mContext ).tipoItemListaNotificaciones == 3 )
    {
      holder.title.setTextColor( Color.parseColor( "#000000" ) );
      holder.nueva.setTextColor( Color.parseColor( "#000000" ) );
      holder.startDate.setTextColor( Color.parseColor( "#000000" ) );
    }
    if( Util.getCfg( mContext ).tipoItemListaNotificaciones == 2 )
    {
      holder.title.setTextColor( Color.parseColor( Util.getCfg( mContext ).foregroundHEX ) );
      holder.description.setText( notification.getDescription() );
      holder.description.setTextColor( Color.parseColor( Util.getCfg( mContext ).foregroundHEX ) );
      holder.nueva.setTextColor( Color.parseColor( Util.getCfg( mContext ).mainColorHEX ) );
      holder.startDate.setTextColor( Color.parseColor( Util.getCfg( mContext ).foregroundHEX ) );
    }
    // Variant 1 uses fixed grays: a near-black title, a mid-gray description and a lighter date,
    // with the icon tinted in the main color.
    if( Util.getCfg( mContext ).tipoItemListaNotificaciones == 1 )
    {
      holder.title.setTextColor( Color.parseColor( "#1A1A1A" ) );
      holder.description.setText( notification.getDescription() );
      holder.description.setTextColor( Color.parseColor( "#808080" ) );
      holder.nueva.setTextColor( Color.parseColor( Util.getCfg( mContext ).mainColorHEX ) );
      holder.startDate.setTextColor( Color.parseColor( "#B3B3B3" ) );
      holder.imageAux.setColorFilter( Color.parseColor( Util.getCfg( mContext ).mainColorHEX ) );
    }
    // Visibility is set in both branches because rows are recycled and would otherwise keep the
    // previous item's badge state.
    if( notification.isNew() )
    {
      holder.nueva.setVisibility( View.VISIBLE );
    }
    else
    {
      holder.nueva.setVisibility( View.GONE );
    }

    // In edit mode the checkbox replaces the icon and mirrors the item's selected flag; outside
    // it, the icon shows and the checkbox is hidden.
    if( editModeActivated )
    {
      holder.imageAux.setVisibility( View.GONE );
      holder.checkbox.setVisibility( View.VISIBLE );
      holder.checkbox.setChecked( notification.isSelected() );
    }
    else
    {
      holder.imageAux.setVisibility( View.VISIBLE );
      holder.checkbox.setVisibility( View.GONE );
      if( notification.isNew() )
      {
        holder.imageAux.setImageBitmap( getIconNewBitmap() );
      }
      else
      {
        holder.imageAux.setImageBitmap( getIconOverlappingFramesBitmap() );
      }
    }
    // calendar date, formatted from "yyyy-mm-dd"
    if( notification.getDateCalendar() != null && !TextUtils.isEmpty( notification.getDateCalendar() ) )
    {
      try
      {
        cal.clear();
        StringTokenizer st = new StringTokenizer( notification.getDateCalendar(), "-" );
        String y = st.nextToken();
        String m = st.nextToken();
        String d = st.nextToken();
        // Calendar months are zero-based, so a month token of "3" becomes index 2, which is March.
        cal.set( Integer.parseInt( y ), Integer.parseInt( m ) - 1, Integer.parseInt( d ) );
        holder.dateCalendar.setText( formatter.format( cal.getTime() ) );
        if( Util.getCfg( mContext ).tipoItemListaNotificaciones == 1 )
        {
          holder.imageAux.setColorFilter( Color.parseColor( Util.getCfg( mContext ).mainColorHEX ) );
          holder.startDate.setTextColor( Color.parseColor( "#B3B3B3" ) );
        }
        holder.startDate.setText( formatter.format( cal.getTime() ) );
        // The date header appears only on the first row or when the date differs from the row
        // above, so consecutive items with the same date share one header.
        if( position == 0 || !notification.getDateCalendar().equals( getItem( position - 1 ).getDateCalendar() ) )
        {
          holder.dateCalendar.setVisibility( View.VISIBLE );
        }
        else
        {
          holder.dateCalendar.setVisibility( View.GONE );
        }

      }
      catch( Exception e )
      {
        // Missing tokens raise NoSuchElementException and bad numbers raise NumberFormatException;
        // both end here with the header hidden.
        Log.w( "CALENDARIO", "Error obteniendo dateCalendar", e );
        holder.dateCalendar.setVisibility( View.GONE );
      }

    }
    else
    {
      holder.dateCalendar.setVisibility( View.GONE );
    }

    return view;
  }

  /**
   * Decoded on first use and reused for every row; the drawable is chosen by the row variant at
   * that moment, so a later configuration change does not affect it.
   */
  private Bitmap getIconNewBitmap()
  {
    if( mIconNewBitmap == null )
    {
      if( Util.getCfg( mContext ).tipoItemListaNotificaciones == 3 )
      {
        mIconNewBitmap = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.not_right_black );
      }
      else
      {
        mIconNewBitmap = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.arrow );
      }
    }
    return mIconNewBitmap;
  }

  /**
   * Uses the same lazy pattern as getIconNewBitmap, with its own cached field, and picks the same
   * drawable for each variant.
   */
  private Bitmap getIconOverlappingFramesBitmap()
  {
    if( mIconFramesBitmap == null )
    {
      if( Util.getCfg( mContext ).tipoItemListaNotificaciones == 3 )
      {
        mIconFramesBitmap = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.not_right_black );
      }
      else
      {
        mIconFramesBitmap = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.arrow );
      }
    }
    return mIconFramesBitmap;
  }

  private Bitmap getDefaultCoverBitmap()
  {
    if( mDefaultCoverBitmap == null )
    {
      mDefaultCoverBitmap = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.default_img );
    }
    return mDefaultCoverBitmap;
  }

  /**
   * Fills two TextViews with image and video counts for one notification, from the soft cache when
   * possible and otherwise from two content-provider queries on a background thread; a cached
   * "3:1" splits at the colon into "3" and "1".
   */
  private void LoadThumnailsText( final int idNotification, final TextView images, final TextView videos )
  {
    // search in cache
    SoftReference<String> thumbTextReference = thumbTextCache.get( String.valueOf( idNotification ) );
    if( thumbTextReference != null )
    {
      String thumbText = thumbTextReference.get();
      if( thumbText != null )
      {
        images.setText( thumbText.substring( 0, thumbText.indexOf( ':' ) ) );
        videos.setText( thumbText.substring( thumbText.indexOf( ':' ) + 1 ) );
        return;
      }
      else
      {
        // Drops an entry whose string was already collected, so the lookup falls through to a
        // fresh query.
        thumbTextCache.remove( String.valueOf( idNotification ) );
      }
    }
    // else load from cursor
    new Thread( new Runnable()
    {

      @Override
      public void run()
      {
        // Starts at "0" so a null image cursor still yields a count; a null video cursor appends
        // ":0", which keeps exactly one colon for the split.
        String data = "0";
        Cursor cursor = mContext.getContentResolver().query( NotificationsContract.Images.CONTENT_URI,
            new String[] { "_id" }, "id_notification = ?", new String[] { String.valueOf( idNotification ) }, null );
        if( cursor != null )
        {
          // Only the row count is needed, which is why the projection asks for just _id.
          data = String.valueOf( cursor.getCount() );
          cursor.close();
        }
        cursor = mContext.getContentResolver().query( NotificationsContract.Videos.CONTENT_URI,
            new String[] { "_id" }, "id_notification = ?", new String[] { String.valueOf( idNotification ) }, null );

        if( cursor != null )
        {
          data += ':' + String.valueOf( cursor.getCount() );
          cursor.close();
        }
        else
        {
          data += ":0";
        }
        thumbTextCache.put( String.valueOf( idNotification ), new SoftReference<String>( data ) );
        final String aux = data;
        // View updates happen on the handler's thread, and notifyDataSetChanged then redraws the
        // list.
        mHandler.post( new Runnable()
        {
          @Override
          public void run()
          {
            images.setText( aux.substring( 0, aux.indexOf( ':' ) ) );
            videos.setText( aux.substring( aux.indexOf( ':' ) + 1 ) );
            notifyDataSetChanged();
          }
        } );
      }
    }, "LoadTextsForThumbsThread" ).start();
  }

  /**
   * Clears every item's selection so edit mode starts with nothing checked; getView reads the
   * flag, so rows change only when the list rebinds them.
   */
  public void activateEditMode()
  {
    editModeActivated = true;
    for( Notification notification : mNotifications )
    {
      notification.setSelected( false );
    }
  }

  public void deactivateEditMode()
  {
    editModeActivated = false;
  }

  /**
   * Caches the child views of one row so getView avoids repeated findViewById calls; fields that a
   * row variant does not look up stay null.
   */
  class NotificationHolder
  {
    LinearLayout layoutContainer;
    TextView     dateCalendar;
    TextView     title;
    TextView     description;

    ImageView    imageAux;
    TextView     nueva;
    ImageView    coverImage;
    TextView     startDate;
    CheckBox     checkbox;
  }

}
