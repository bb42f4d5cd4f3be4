/*
 * Feeds a list view with calendar notifications grouped under date headers. The constructor sets
 * up the shared image loader, then rewrites the given list in place: before each new dateCalendar
 * value it inserts a synthetic Notification whose id is "header". getItemViewType tells those
 * entries apart from real ones, and getView builds either a header row or a notification row,
 * keeping each row's view holder in the view's tag so recycled views can reuse it. Row styling
 * depends on config values read through Util.getCfg. Edit mode, set by activateEditMode and
 * cleared by deactivateEditMode, swaps the trailing icon for a checkbox that writes its state back
 * to the bound notification.
 */
package net.bridario.core.v2.tablet.adapters;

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
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class CalendarNotificationsTabletAdapter extends ArrayAdapter<Notification> {

    /**
     * View type codes returned by getItemViewType and switched on in getView; header rows are
     * those whose id is the "header" marker set in addHeaderRows.
     */
    private static final int TYPE_ITEM_NOTIFICATION = 0;
    private static final int TYPE_ROW_HEADER = 1;

    private final Context mContext;
    public boolean isScrolling;
    /**
     * Read on every bind in getView to choose between showing the checkbox and showing the arrow
     * icon, so rows only change after they are bound again.
     */
    boolean editModeActivated;

    private SharedPreferences mPreferences;

    /**
     * The same list object handed to ArrayAdapter, so the header entries inserted by addHeaderRows
     * become adapter items, and the caller's list changes with them.
     */
    private final List<Notification> mNotifications;

    private Bitmap mIconNewBitmap;
    private Bitmap mIconFramesBitmap;
    private Bitmap mDefaultCoverBitmap;
    private Handler mHandler = new Handler();
    /**
     * Formats parsed calendar dates for notification rows in the default locale; header rows use
     * formatearFecha and its Spanish month names instead.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Maps a notification id to an "images:videos" count string, held softly so the memory can be
     * reclaimed and the counts queried again.
     */
    private HashMap<String, SoftReference<String>> thumbTextCache = new HashMap<String, SoftReference<String>>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * One Calendar reused for every row's date parse; getView clears it before each set so no
     * field from an earlier row remains.
     */
    private Calendar cal;

    /**
     * Builds the adapter over data and then mutates data by adding header entries, so the list
     * must be modifiable and must not already contain header entries, or a second set would be
     * added.
     */
    public CalendarNotificationsTabletAdapter(final Context context, final List<Notification> data) {
        super(context, Util.getNotificationHolderLayoutResId(context), data);

        mContext = context;
        mNotifications = data;

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        cal = Calendar.getInstance();


        // Sets up the singleton ImageLoader with a default configuration before the display
        // options below are used for cover images.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // Cover images that have no URI or fail to load show default_img, and they are cached both
        // in memory and on disk; RGB_565 uses two bytes per pixel rather than four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Has to run after mNotifications is assigned, since it walks and grows that list.
        addHeaderRows();

    }



    @Override
    public Filter getFilter() {
        return super.getFilter();
    }

    @Override
    public int getItemViewType(int position) {
        // Header entries are recognised only by the literal id "header", so a real notification
        // whose id is "header" would be drawn as a header row.
        if(getItem(position).get_id().equals("header")){
            return TYPE_ROW_HEADER;
        }
        return TYPE_ITEM_NOTIFICATION;
    }

    // Inserts a header row before each run of notifications sharing the same calendar date
    private void addHeaderRows(){
        // Starts empty, but at i == 0 it is set to the first item's date before the comparison, so
        // the first item never gets a second header.
        String lastDateCalendar = "";
        // The size is re-read on each pass because inserts grow the list. Each insert puts the
        // header at the current index, and the dated item moves to i + 1, where it matches
        // lastDateCalendar. Example: dates [A, A, B] become [H(A), A, A, H(B), B].
        for (int i = 0; i < mNotifications.size(); i++) {
            if(i == 0){
                Notification noti = new Notification();
                noti.set_id("header");
                noti.setDateCalendar(mNotifications.get(i).getDateCalendar());
                mNotifications.add(0, noti);
                // Index 0 is now the header just added; it carries the same date as the original
                // first item.
                lastDateCalendar = mNotifications.get(i).getDateCalendar();
            }
            // TextUtils.equals treats two nulls as equal, so consecutive items with no date stay
            // under one header.
            if(!TextUtils.equals(mNotifications.get(i).getDateCalendar(), lastDateCalendar)){
                Notification noti = new Notification();
                noti.set_id("header");
                noti.setDateCalendar(mNotifications.get(i).getDateCalendar());
                mNotifications.add(i, noti);
                lastDateCalendar = mNotifications.get(i).getDateCalendar();
            }
        }
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        View view = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Notification notification = getItem(position);

        switch (type) {

            case TYPE_ITEM_NOTIFICATION:
                // A fresh holder is filled only when a view is inflated; when a view is recycled,
                // the holder from its tag is used instead.
                final NotificationHolder viewHolder = new NotificationHolder();
                if (convertView != null && convertView.getTag() instanceof NotificationHolder) {
                    view = convertView;
                    // The checkbox's tag points to the notification currently bound, so the
                    // checked listener updates the right item after the view is recycled.
                    if (view.getTag() instanceof NotificationHolder)
                        ((NotificationHolder) view.getTag()).checkbox.setTag(notification);
                } else {
                    view = inflater.inflate(Util.getNotificationHolderLayoutResId(mContext), parent, false);

                    // The pressed/focused background is only installed on tablets whose menu type
                    // constant is positive.
                    if(Util.isTabletDevice(mContext) && ConstsTablet.TIPO_MENU_TABLET > 0) {
                        setRowSelector(view);
                    }

                    // Root container that gets the tinted background in item styles 2 and 4 and
                    // the Roboto font in interface type 1.
                    ViewGroup mLayoutRootNode = (ViewGroup) view.findViewById(R.id.rootNode);

                    String colorFinal = Util.getCfg(mContext).mainColorHEX;
                    // Item style decides whether a description view is looked up. In style 3 it
                    // stays null, so later code only touches description in styles 1 and 2 or
                    // after a null check.
                    if(Util.getCfg(mContext).tipoItemListaNotificaciones == 1){
                        viewHolder.description = (TextView) view.findViewById(R.id.description);
                    }else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 2){
                        // Replacing "#" with "#70" turns a "#RRGGBB" colour into "#70RRGGBB",
                        // which Color.parseColor reads as the same colour with an alpha byte of
                        // 0x70, making it partly transparent.
                        mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));
                        viewHolder.description = (TextView) view.findViewById(R.id.description);
                    }else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3){

                    }else if(Util.getCfg(mContext).tipoItemListaNotificaciones == 4){
                        mLayoutRootNode.setBackgroundColor(Color.parseColor(colorFinal.replace("#", "#70")));
                        viewHolder.description = (TextView) view.findViewById(R.id.description);
                    }

                    viewHolder.title = (TextView) view.findViewById(R.id.title);

                    viewHolder.coverImage = (ImageView) view.findViewById(R.id.imgCoverNotification);
                    viewHolder.imageAux = (ImageView) view.findViewById(R.id.imgAux);

                    viewHolder.nueva = (TextView) view.findViewById(R.id.imageNueva);
                    viewHolder.nueva.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
                    viewHolder.nueva.setTypeface(Util.getCategoriasFont(mContext));
                    viewHolder.checkbox = (CheckBox)view.findViewById(R.id.chkDeleteItem);
                    // The listener reads the checkbox tag when the change happens rather than
                    // capturing a notification, so it keeps working after the row is rebound to
                    // another item.
                    viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Notification element = (Notification) viewHolder.checkbox.getTag();
                            if(element != null){
                                element.setSelected(isChecked);
                            }

                        }
                    });

                    viewHolder.dateCalendar = (TextView) view.findViewById(R.id.dateCalendar);
                    // Hidden by default; the date bind below shows it only briefly and ends with
                    // it hidden again.
                    viewHolder.dateCalendar.setVisibility(View.GONE);
                    viewHolder.startDate = (TextView) view.findViewById(R.id.textDate);
                    viewHolder.startDate.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
                    viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.almost_black));
                    viewHolder.title.setTypeface(Util.getRobotoMediumFont(mContext));
                    viewHolder.title.setTextSize(18);

                    if (viewHolder.description != null) {
                        viewHolder.description.setTextColor(mContext.getResources().getColor(R.color.grisaceo4d));
                        viewHolder.description.setTextSize(14);
                    }

                    viewHolder.startDate.setTextSize(12);
                    viewHolder.startDate.setTypeface(Util.getRobotoRegularFont(mContext));


                    // Interface type 1 switches the whole row to Roboto Regular, recolours the
                    // "new" label with the main colour, and makes sure the start date is visible.
                    switch (Util.getCfg(mContext).tipoInterfaz) {

                        case 1:

                            FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);

                            viewHolder.dateCalendar.setVisibility(View.GONE);

                            viewHolder.nueva.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
                            viewHolder.startDate = (TextView) view.findViewById(R.id.textDate);
                            viewHolder.startDate.setVisibility(View.VISIBLE);
                            view.setTag(viewHolder);

                            break;

                        default:
                            break;
                    }
                    view.setTag(viewHolder);

                }

                final NotificationHolder holder = (NotificationHolder) view.getTag();
                // Set before setChecked further down, so the listener that setChecked fires writes
                // the value back to this same notification.
                holder.checkbox.setTag(notification);

                // With no cover URI the image is not loaded and the view is hidden.
                if (notification.getCoverImage() != null) {
                    holder.coverImage.setVisibility(View.VISIBLE);
                    // The four empty listener callbacks do nothing; the display options above
                    // already handle the placeholder shown on empty or failed URIs.
                    imageLoader.displayImage(notification.getCoverImage(), holder.coverImage, options, new SimpleImageLoadingListener() {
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
                } else {
                    // Cancelling matters on recycled views, or an earlier row's pending load could
                    // still draw into this hidden ImageView.
                    imageLoader.cancelDisplayTask(holder.coverImage);
                    holder.coverImage.setVisibility(View.GONE);
                }

                holder.title.setText(notification.getTitle());
                // Style-specific colours are set again on every bind, after the inflate-time
                // defaults, so a recycled view follows the current config values.
                if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3) {
                    holder.title.setTextColor(Color.parseColor("#000000"));
                    holder.nueva.setTextColor(Color.parseColor("#000000"));
                    holder.startDate.setTextColor(Color.parseColor("#000000"));

                }
                if(Util.getCfg(mContext).tipoItemListaNotificaciones == 2){
                    holder.title.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
                    // Styles 1 and 2 are the only ones that fill description text, and both look
                    // up description at inflate time.
                    holder.description.setText(notification.getDescription());
                    holder.description.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
                    holder.nueva.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
                    holder.startDate.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
                }

                if(Util.getCfg(mContext).tipoItemListaNotificaciones == 1){
                    holder.title.setTextColor(Color.parseColor("#1A1A1A"));
                    holder.description.setText(notification.getDescription());
                    holder.description.setTextColor(Color.parseColor("#808080"));
                    holder.nueva.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
                    holder.startDate.setTextColor(Color.parseColor("#B3B3B3"));
                    holder.imageAux.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
                }

                if (notification.isNew()) {
                    holder.nueva.setVisibility(View.VISIBLE);
                } else {
                    holder.nueva.setVisibility(View.GONE);
                }

                // In edit mode the checkbox takes the icon's place and shows the stored selection.
                // Otherwise the icon is the arrow bitmap, or the black variant in item style 3.
                if(editModeActivated){
                    holder.imageAux.setVisibility(View.GONE);
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.checkbox.setChecked(notification.isSelected());
                }else{
                    holder.imageAux.setVisibility(View.VISIBLE);
                    holder.checkbox.setVisibility(View.GONE);
                    if (notification.isNew()){
                        // Both getters decode the same resource chosen by item style, so new and
                        // old items show the same icon, and only the "nueva" label tells them
                        // apart.
                        holder.imageAux.setImageBitmap(this.getIconNewBitmap());
                    }
                    else{
                        holder.imageAux.setImageBitmap(this.getIconOverlappingFramesBitmap());
                    }
                }

                // The null check runs first because TextUtils.isEmpty alone would not make
                // getDateCalendar's result safe for StringTokenizer.
                if(notification.getDateCalendar() != null && !TextUtils.isEmpty(notification.getDateCalendar())){


                    // Every item sits under its date's header, so the date is formatted on every bind.
                        try {
                            cal.clear();
                            // Expects "year-month-day". Calendar months start at zero, so the
                            // month token is reduced by one: "…-03-…" becomes month index 2, which
                            // the formatter prints as March in the default locale.
                            StringTokenizer st = new StringTokenizer(notification.getDateCalendar(), "-");
                            String y = st.nextToken();
                            String m = st.nextToken();
                            String d = st.nextToken();
                            cal.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
                            holder.dateCalendar.setText(formatter.format(cal.getTime()));
                            holder.dateCalendar.setVisibility(View.VISIBLE);
                            if(Util.getCfg(mContext).tipoItemListaNotificaciones == 1){
                                holder.imageAux.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
                                holder.startDate.setTextColor(Color.parseColor("#B3B3B3"));

                            }
                            // The formatted date ends up in startDate. dateCalendar is shown and
                            // hidden again within this block, so it ends up GONE.
                            holder.startDate.setText(formatter.format(cal.getTime()));
                            holder.dateCalendar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Log.w("CALENDARIO", "Error obteniendo dateCalendar", e);
                            holder.dateCalendar.setVisibility(View.GONE);
                        }
                }else{
                    holder.dateCalendar.setVisibility(View.GONE);
                }
                break;

            case TYPE_ROW_HEADER:
                HeaderHolder headerHolder = new HeaderHolder();
                // Header rows reuse only views whose tag is a HeaderHolder, so notification row
                // views are never rebound as headers.
                if(convertView != null && convertView.getTag() instanceof HeaderHolder){
                    view = convertView;
                    headerHolder = (HeaderHolder)view.getTag();
                }else{
                    view = inflater.inflate(R.layout.calendar_header_row, parent, false);

                    headerHolder.textDateHeader = (TextView)view.findViewById(R.id.textFechaCalendarRow);
                    headerHolder.textDateHeader.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
                    headerHolder.textDateHeader.setTypeface(Util.getRobotoBoldFont(mContext));
                    headerHolder.textWhenDay = (TextView)view.findViewById(R.id.textDayWhenCalendarRow);
                    // Replaces the bold typeface set two lines above, so header dates show in
                    // Roboto Medium.
                    headerHolder.textDateHeader.setTypeface(Util.getRobotoMediumFont(mContext));
                    headerHolder.textHoyManyDays = (TextView)view.findViewById(R.id.textHowManyEventsCalendarRow);
                    view.setTag(headerHolder);
                }

                // Header entries always carry the date of the item that follows them, so
                // formatearFecha gets the same year-month-day string as the rows.
                headerHolder.textDateHeader.setText(formatearFecha(notification.getDateCalendar()));




                break;
        }

        return view;
    }

    /**
     * Splits on "-" and builds "day de Month de year"; for example the parts [y, "03", d] give "d
     * de Marzo de y". Fewer than three parts throws ArrayIndexOutOfBoundsException, and a null
     * input throws before splitting.
     */
    public String formatearFecha(String fecha){
        String [] fechaArray = fecha.split("-");
        return (fechaArray[2]+" de "+getMes(fechaArray[1])+" de "+ fechaArray[0]);
    }

    /**
     * Matches only the two-digit forms "01" to "12"; "3" or "13" gives an empty string, leaving a
     * blank month in the header.
     */
    public String getMes(String mes){
        String mesX = "";
        switch (mes){
            case "01":
                mesX = "Enero";
                break;
            case "02":
                mesX = "Febrero";
                break;
            case "03":
                mesX = "Marzo";
                break;
            case "04":
                mesX = "Abril";
                break;
            case "05":
                mesX = "Mayo";
                break;
            case "06":
                mesX = "Junio";
                break;
            case "07":
                mesX = "Julio";
                break;
            case "08":
                mesX = "Agosto";
                break;
            case "09":
                mesX = "Septiembre";
                break;
            case "10":
                mesX = "Octubre";
                break;
            case "11":
                mesX = "Noviembre";
                break;
            case "12":
                mesX = "Diciembre";
                break;
        }
        return mesX;
    }



    /**
     * Decoded once and then kept. The item style at the first call decides the drawable, so a
     * later config change does not reach this bitmap.
     */
    private Bitmap getIconNewBitmap() {
        if (mIconNewBitmap == null){
            if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3)
                mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.not_right_black);
            else
                mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
        }

        return mIconNewBitmap;
    }

    private Bitmap getIconOverlappingFramesBitmap() {
        if (mIconFramesBitmap == null){
            if(Util.getCfg(mContext).tipoItemListaNotificaciones == 3)
                mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.not_right_black);
            else
                mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
        }

        return mIconFramesBitmap;
    }

    /**
     * Lazily decodes and keeps default_img, the same drawable the image loader options use for
     * empty or failed covers.
     */
    private Bitmap getDefaultCoverBitmap() {
        if (mDefaultCoverBitmap == null)
            mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_img);

        return mDefaultCoverBitmap;
    }

    /**
     * Fills two TextViews with the image and video counts for a notification. A cached
     * "images:videos" string is used at once; otherwise a background thread queries both content
     * providers and posts the result back through mHandler.
     */
    private void LoadThumnailsText(final int idNotification, final TextView images, final TextView videos) {
        SoftReference<String> thumbTextReference = thumbTextCache.get(String.valueOf(idNotification));
        if (thumbTextReference != null) {
            String thumbText = thumbTextReference.get();
            if (thumbText != null) {
                // The cached string always holds one ':' separating the image count from the video
                // count, as built by the worker thread below.
                images.setText(thumbText.substring(0, thumbText.indexOf(':')));
                videos.setText(thumbText.substring(thumbText.indexOf(':') + 1));
                return;
            } else thumbTextCache.remove(String.valueOf(idNotification));
        }

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                String data;

                Cursor cursor = mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI, new String[] {"_id"}, "id_notification = ?", new String[] { String.valueOf(idNotification)}, null);
                // A null cursor counts as zero, so the string always has a number on each side of
                // the ':'.
                if (cursor != null)
                    data = String.valueOf(cursor.getCount());
                else
                    data = "0";
                if (cursor != null)
                    cursor.close();

                cursor = mContext.getContentResolver().query(NotificationsContract.Videos.CONTENT_URI, new String[] {"_id"}, "id_notification = ?", new String[] { String.valueOf(idNotification)}, null);
                if (cursor != null)
                    data += ":"+ String.valueOf(cursor.getCount());
                else
                    data += ":0";
                if (cursor != null)
                    cursor.close();

                // Cached on the worker thread before the UI update, so binds that follow can skip
                // the queries.
                thumbTextCache.put(String.valueOf(idNotification), new SoftReference<String>(data));

                final String aux = data;
                // mHandler was created on the thread that built the adapter, so the view updates
                // and notifyDataSetChanged run there rather than on the worker.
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

        t.start();
    }

    /**
     * Clears selection on every entry, header rows included, so edit mode starts with nothing
     * checked. Neither method refreshes the views itself.
     */
    public void activateEditMode(){

        editModeActivated = true;
        for(Notification notification : mNotifications)
            notification.setSelected(false);
    }

    public void deactivateEditMode(){
        editModeActivated = false;
    }



    /**
     * View holders kept in each row's tag; getView checks the tag's class to decide whether a
     * recycled view fits the row type.
     */
    class HeaderHolder{
        TextView textDateHeader;
        TextView textWhenDay;
        TextView textHoyManyDays;
        LinearLayout layoutContainer;
    }

    class NotificationHolder {
        TextView title;
        TextView nueva;
        TextView description;
        TextView dateCalendar;
        TextView startDate;
        ImageView coverImage;
        ImageView imageAux;
        LinearLayout layoutContainer;
        CheckBox checkbox;
    }

    /**
     * Gives a row a background that shows the main colour when focused or pressed and white
     * otherwise.
     */
    private void setRowSelector(View view){


        int colorBlanco = mContext.getResources().getColor(R.color.white);
        int colorFondoArrays = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
        int colorTextoArrays = Color.parseColor(Util.getCfg(mContext).hoverColorHEX);
        int colorPressedArrays = Color.parseColor(Util.getCfg(mContext).foregroundHEX);

        StateListDrawable sld = new StateListDrawable();

        sld.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(colorFondoArrays));
        sld.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(colorFondoArrays));
        // The empty state set matches any state, and a StateListDrawable uses the first entry that
        // matches, so this white default has to be added last.
        sld.addState(new int[] {},
                new ColorDrawable(colorBlanco));
        view.setBackgroundDrawable(sld);
    }

}
