/*
 * Shows the stored notifications that match a filter passed in by the launching intent, and keeps
 * that list current. Each time the screen resumes it starts ContentSyncService, or reads the local
 * provider when there is no network. The service's result broadcast is routed into
 * onActivityResult, which reloads the rows through LoadNotificationsTask. Push add/update/delete
 * broadcasts also trigger a reload. mNotificationsList is the one list that both adapters, the
 * load task and the delete task read and change. Tapping a row opens a gallery, a loyalty detail
 * screen or a plain detail screen, chosen from its category.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnebex.sugaredlistanimations.SpeedScrollListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.xtify.sdk.api.XtifySDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bridario.core.v1.commons.adapters.NotificationsTitleAdapter;
import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.quickaction.ActionItem;
import net.bridario.core.v1.commons.quickaction.QuickAction;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.adapters.NotificationsAdapter;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * The layout variant tipoListaNotificaciones, read from Util.getCfg, decides which widgets exist.
 * For variant 3 the footer text and the search button are never looked up, so those fields stay
 * null. Later uses of them are guarded by the same variant checks, or can only be reached through
 * those widgets.
 */
public class NotificationsListActivity extends Activity implements
        View.OnClickListener {
    /**
     * Status codes that LoadNotificationsTask.doInBackground returns and onPostExecute matches.
     * Only FOUND builds adapters and shows the list. FILTER_DESTROYED ends the activity, and
     * INTERNAL_ERROR shows the retry controls.
     */
    private final int LOAD_TASK_FILTER_DESTROYED = -2;
    private final int LOAD_TASK_INTERNAL_ERROR = -1;
    private final int LOAD_TASK_NO_NOTIFICATIONS = 0;
    private final int LOAD_TASK_FOUND_NOTIFICATIONS = 1;

    /**
     * Dialog ids handled by onCreateDialog; both map to the one shared ProgressDialog.
     * SYNC_PROGRESSBAR_DIALOG doubles as the request code that ContentSyncReceiver hands to
     * onActivityResult, so changing its value changes both paths.
     */
    private final int SYNC_PROGRESSBAR_DIALOG = 1;
    private final int DELETE_PROGRESSBAR_DIALOG = 2;

    /**
     * Bundle key under which mCurPosition is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private final String EXTRA_CUR_POSITION = "listview_cur_position";

    /**
     * Ids given to the quick-action items in createQuickAction and compared in
     * quickActionOnItemClickListener; they only need to differ from each other.
     */
    private static final int QA_ID_REFRESH = 1;
    private static final int QA_ID_SEARCH = 2;
    private static final int QA_ID_ORGANIZE = 3;

    // Banner
    protected static final long TIME_BETWEEN_BANNERS = 6000;

    private SharedPreferences mPreferences;

    /**
     * Supplies the selection and arguments for the provider query. It is read once from the
     * launching intent, and if it is null the load task closes the screen instead of querying.
     */
    private NotificationFilter queryFilter;
    // Dialogo de progreso para sincronización/borrado
    private ProgressDialog mProgressDialogView;

    // Lista de notificaciones
    private List<Notification> mNotificationsList;

    // Componentes UI
    private int catId;
    /**
     * One SpeedScrollListener instance is passed to every NotificationsAdapter built here. It
     * receives each scroll event through the wrapper listener installed in setupWidgets.
     */
    private SpeedScrollListener listener;
    private ListView mNotificationsListView;
    private View btnSearch, mNoDataView, mEditControlsView, mCancelEditView,
            mDeleteView, mLoadingProgressbarView, mRetryLoadingDataView,
            mContainerErrorControl, mSearchContainerView, mCloseHelpView,
            mMenuMoreover, mHeadBarLogoView, mHelpContainerView;

    private ImageView mCancelSearchView;
    private TextView mRefreshView, mTitleTextView, mFooterLeyendTextView,
            mHelpTextView;
    private AutoCompleteTextView mSearchTextBoxView;

    private ViewGroup mLayoutRootNode;

    // Recibir el resultado de sincronización del servicio de sincronización de
    // contenidos
    private ContentSyncReceiver mContentSyncReceiver = new ContentSyncReceiver();

    // Animaciones...
    private Animation mRotationRefresh;

    // Adaptador para el listado de notificacionaes
    private NotificationsAdapter mNotificationsAdapter;
    private NotificationsTitleAdapter mNotificationsTitleAdapter;


    // Quick-action (menu lateral)
    private QuickAction mQuickAction;

    /**
     * Alias of the activity itself, used where a Context is needed and, by cast, where an Activity
     * is needed for transitions.
     */
    private Context mContext = this;

    /**
     * Index of the first visible row when scrolling last came to rest. It is restored from saved
     * state and reapplied with setSelection after each successful load and after each delete.
     */
    private int mCurPosition;

    /**
     * Registered in onResume and unregistered in onPause, together with mContentSyncReceiver, so
     * neither receives broadcasts while the screen is paused.
     */
    private ContentUpdateReceiver mContentUpdateReceiver = new ContentUpdateReceiver();

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread. They can safely touch views and the adapter.
     */
    private Handler mHandler = new Handler();
    /**
     * The open/closed state of the search and edit bars. Callers flip the flag inside the argument
     * to changeViewVisibleState, so the flag always equals the visibility just requested.
     */
    private boolean isSearchBarOpen = false, isEditBarOpen = false,
            isAdvertiseBarOpen = true;

    private RelativeLayout mHeadBar;
    private ImageView mImagenBackground;

    private int offset=0;

    /**
     * Set by the two item-click listeners before they pick a destination. These are fields, so
     * when a click finds no matching category they keep the values from the previous click.
     */
    private Boolean isLoyalty = false;
    private Boolean has_comments = false;
    private Boolean isGallery = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource depends on configuration, so every findViewById in setupWidgets runs
        // against whichever layout Util picks here.
        setContentView(Util.getNotificationsListActivityLayoutResId(this));

        // On API 21 and above the status bar takes the main colour with its HSV value scaled by
        // 0.8. For example, a value of 0.5 becomes 0.4, darkening it while keeping hue and
        // saturation.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float[] hsv = new float[3];
            int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f; // value component
            color = Color.HSVToColor(hsv);
            getWindow().setStatusBarColor(color);
        }


        // Acceder a las preferencias compartidas
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //Inicio Image Worker
        setupImageWorker();

        // Read with a default of 0 when the launching intent carries no category id.
        catId = getIntent().getIntExtra("com.bridario.puublix2.extra.category_id", 0);

        // Must exist before setupWidgets, which attaches it to the list view.
        listener = new SpeedScrollListener();
        // Obtener filtro de consulta pasado por otra actividad
        queryFilter = (NotificationFilter) getIntent().getSerializableExtra(
                "com.bridario.puublix2.extra.notification_filter");

        // Intentar recuperar la posición enlistview de notificaciones
        if (savedInstanceState != null) {
            // Only set when the activity is being recreated. Otherwise it stays 0, and the first
            // successful load scrolls to the top.
            mCurPosition = savedInstanceState.getInt(EXTRA_CUR_POSITION);
        }

        // Obtener componentes de la interfaz y asignar listeners...
        setupWidgets();

        // QuickAction
        createQuickAction();

    }

    /**
     * Initialises the shared ImageLoader with a default configuration and builds the display
     * options. The background drawable is used for empty or failed image URIs. Images are cached
     * in memory and on disk, EXIF orientation is honoured, and RGB_565 decoding uses two bytes per
     * pixel instead of four.
     */
    private void setupImageWorker() {
        // UNIVERSAL IMAGE LOADER SETUP
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bg)
                .showImageOnFail(R.drawable.bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // END - UNIVERSAL IMAGE LOADER SETUP
    }

    /**
     * Looks up the widgets, colours them from configuration, wires the click listeners, chooses
     * dividers and fonts by variant, and shows the first-run help once. It runs from onCreate
     * before createQuickAction, so mMenuMoreover exists when the menu is anchored to it.
     */
    private void setupWidgets() {

        mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(
                Color.parseColor(Util.getCfg(this).mainColorHEX));

        // The background image only exists outside variant 1; changeBg fills it from a stored
        // preference.
        if(Util.getCfg(this).tipoListaNotificaciones!=1){
            mImagenBackground = (ImageView) findViewById(R.id.background);
            changeBg(mImagenBackground);
        }

        mLayoutRootNode = (ViewGroup) findViewById(2131296310+offset);

        // Campo de búsqueda
        mSearchTextBoxView = (AutoCompleteTextView) findViewById(R.id.txtSearch);

        // Buscar el componente ListView que mostrará la lista de notificaciones
        mNotificationsListView = (ListView) findViewById(R.id.notificationsList);

        // A ListView holds a single scroll listener, so the wrapper installed further down
        // replaces this one. The wrapper forwards each event to this same listener.
        mNotificationsListView.setOnScrollListener(listener);

        // View de la ayuda
        mHelpTextView = (TextView) findViewById(R.id.txt_help);
        mTitleTextView = (TextView) findViewById(R.id.titleScreen);

        if(Util.getCfg(this).tipoListaNotificaciones!=3){
            // Looked up only outside variant 3, so for variant 3 this field stays null.
            mFooterLeyendTextView = (TextView) findViewById(R.id.txtFooterLeyend);
        }


        mCancelSearchView = (ImageView) findViewById(R.id.btnCancelSearch);
        // Tints the cancel icon with the configured foreground colour so it stays visible on the
        // main-colour search bar.
        mCancelSearchView.setColorFilter(Color.parseColor(Util
                .getCfg(mContext).foregroundHEX));

        // View del contenedor de búsqueda
        mSearchContainerView = findViewById(R.id.searchContainer);
        mSearchContainerView.setBackgroundColor(Color.parseColor(Util
                .getCfg(mContext).mainColorHEX));
        mEditControlsView = findViewById(R.id.editControlsContainer);

        // Views especiales
        mLoadingProgressbarView = findViewById(R.id.loadingProgressbar);
        mNoDataView = findViewById(R.id.txtNoData);
        // Controles de error
        mRetryLoadingDataView = findViewById(R.id.btnRetryLoadingData);
        mContainerErrorControl = findViewById(R.id.containerErrorControl);
        // Header de Empresa
        mHeadBarLogoView = (View) findViewById(R.id.logoEmpresa);

        // View contenedor de la ayuda
        mHelpContainerView = (View) findViewById(R.id.help_container);


        mCloseHelpView = (View) findViewById(R.id.btn_close_help);

        // View ImageButton que elimina las notificaciones seleccionadas
        mDeleteView = findViewById(R.id.btnDelete);

        // View ImageButton que descarta la edición de las notificaciones
        mCancelEditView = findViewById(R.id.btnCancelEdit);

        // View ImageButton utilizado por "QuickAction"
        mMenuMoreover = (View) findViewById(R.id.qa_menu);
        // Outside variant 3 the menu view is treated as a TextView and styled with the tools font.
        // In variant 3 it is only used as a plain View.
        if(Util.getCfg(this).tipoListaNotificaciones!=3){
            ((TextView) mMenuMoreover).setTextColor(Color.parseColor(Util
                    .getCfg(this).foregroundHEX));
            ((TextView) mMenuMoreover).setTypeface(Util.getToolsFont(this));
        }

        // View que informa "refrescar"

        mRefreshView = (TextView) findViewById(R.id.btnRefresh);
        mRefreshView.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
        mRefreshView.setTypeface(Util.getToolsFont(this));

        if(Util.getCfg(this).tipoListaNotificaciones!=3){
            // The search button exists only outside variant 3. In variant 3, search is offered as
            // a quick-action item instead.
            btnSearch = findViewById(R.id.btnSearch);
            ((TextView)btnSearch).setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
            ((TextView)btnSearch).setTypeface(Util.getToolsFont(this));
        }


        // Listeners (los componentes de arriba implementan la interfaz "interface
        // View.OnClickListener")
        mCancelSearchView.setOnClickListener(this);
        mMenuMoreover.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mCancelEditView.setOnClickListener(this);
        mNoDataView.setOnClickListener(this);
        mRetryLoadingDataView.setOnClickListener(this);
        mHeadBarLogoView.setOnClickListener(this);
        mCloseHelpView.setOnClickListener(this);
        if(Util.getCfg(this).tipoListaNotificaciones!=3){
            btnSearch.setOnClickListener(this);
        }

        // Animación para informar "Refrescar"
        mRotationRefresh = AnimationUtils.loadAnimation(this, R.anim.rotation_refresh);

        // Crear varios (botones) con estilo condicional basado en la versión de
        // la API
        if (Build.VERSION.SDK_INT > 10) {
            // Above API 10 the delete and cancel buttons get left- and right-rounded backgrounds,
            // so together they look like one split button.
            mDeleteView.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
            mCancelEditView.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
        }

        // Ayuda "Primera ejecución"
        if (mPreferences.getBoolean(
                "notification_list_first_run", true)) {

            // The flag defaults to true, so the help panel shows on the first creation of this
            // screen. The flag is then stored as false, and later launches skip the panel.
            mHelpContainerView.setVisibility(View.VISIBLE);

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("notification_list_first_run", false);
            SharedPreferencesCompat.apply(editor);
        }

        // Listener para los elementos de "Sugerencia" del Campo de Búsqueda
        mSearchTextBoxView.setOnItemClickListener(titleSuggestionsClickListener);

        // Divider colour follows the foreground colour. Variant 2 hides dividers with height 0,
        // variant 4 draws 2-pixel dividers, and variants 1 and 3 keep the layout's own.
        ColorDrawable colorDivider = new ColorDrawable(
                Color.parseColor(Util.getCfg(this).foregroundHEX));

        if(Util.getCfg(this).tipoListaNotificaciones!=1){
            if(Util.getCfg(this).tipoListaNotificaciones==2){
                mNotificationsListView.setDivider(colorDivider);
                mNotificationsListView.setDividerHeight(0);
            }else if ( Util.getCfg(this).tipoListaNotificaciones!=3 ){
                if( Util.getCfg(this).tipoListaNotificaciones==4 ){
                    mNotificationsListView.setDivider(colorDivider);
                    mNotificationsListView.setDividerHeight(2);
                }
            }
        }

        // Listener para las notificaciones
        mNotificationsListView.setOnItemClickListener(notificationClickListener);

        // Propiedades especiales de ListView
        mNotificationsListView.setTextFilterEnabled(true);

        // Listener especiales de ListView
        mNotificationsListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    // Tells the adapter whether the list is moving. When scrolling stops, it
                    // stores the first visible row; for example, stopping with row 12 at the top
                    // sets mCurPosition to 12 for later restores and for saved state.
                    @Override
                    public void onScrollStateChanged(AbsListView parent,
                                                     int scrollState) {

                        listener.onScrollStateChanged(parent, scrollState);
                        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            mNotificationsAdapter.isScrolling = true;
                        } else {
                            mCurPosition = parent.getFirstVisiblePosition();
                            mNotificationsAdapter.isScrolling = false;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Passes every scroll callback on, so the SpeedScrollListener keeps seeing
                        // the same events the replaced listener would have had.
                        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                });




        // Especificar qué view será respondiente del QuickActionMenu
        mMenuMoreover.setVisibility(View.VISIBLE);

        // Asignar título
        mTitleTextView.setText(getIntent().getStringExtra("Categoria"));

        // Title text comes from the "Categoria" intent extra and is coloured with the foreground
        // colour.
        mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(this)
                .foregroundHEX));

        // Asignar mensaje de ayuda
        mHelpTextView.setText(R.string.notifications_list_help);

        // Applies a font across the whole view tree under mLayoutRootNode by interface type. Type
        // 3 uses Roboto Light, types 1, 2, 4, 7 and 9 use Roboto Regular, and any other value
        // leaves the layout fonts unchanged.
        switch (Util.getCfg(getApplicationContext()).tipoInterfaz) {
            case 1:
                FontUtils.setTypeFace(
                        getApplicationContext(),
                        mLayoutRootNode,
                        FontUtils.Font.ROBOTO_REGULAR,
                        true,
                        false
                );
                break;
            case 2:
                FontUtils.setTypeFace(
                        getApplicationContext(),
                        mLayoutRootNode,
                        FontUtils.Font.ROBOTO_REGULAR,
                        true,
                        false
                );
                break;

            case 3:
                FontUtils.setTypeFace(
                        getApplicationContext(),
                        mLayoutRootNode,
                        FontUtils.Font.ROBOTO_LIGHT,
                        true,
                        false
                );
                break;

            case 4:

                FontUtils.setTypeFace(
                        getApplicationContext(),
                        mLayoutRootNode,
                        FontUtils.Font.ROBOTO_REGULAR,
                        true,
                        false
                );
                break;
            case 7:

                FontUtils.setTypeFace(
                        getApplicationContext(),
                        mLayoutRootNode,
                        FontUtils.Font.ROBOTO_REGULAR,
                        true,
                        false
                );
                break;

            case 9:
                FontUtils.setTypeFace(
                        mContext,
                        mLayoutRootNode,
                        FontUtils.Font.ROBOTO_REGULAR,
                        true,
                        false
                );
                break;
        }

    }
    // Cuadros de diálogo (sincronización y borrado)
    @Override
    protected Dialog onCreateDialog(int id) {

        // Called by the framework the first time showDialog is used for an id, and again after
        // removeDialog discards it. Unknown ids return null.
        Dialog dialog = null;

        switch (id) {
            case SYNC_PROGRESSBAR_DIALOG:
            case DELETE_PROGRESSBAR_DIALOG:
                // The dialog object is created once and kept in the field, so sync and delete
                // share it and only its message changes. It cannot be cancelled, so the back key
                // does not dismiss it while work runs.
                if (mProgressDialogView == null) {
                    mProgressDialogView = new ProgressDialog(this);
                    mProgressDialogView.setCancelable(false);
                    mProgressDialogView.setIndeterminate(true);
                }

                if (id == SYNC_PROGRESSBAR_DIALOG) {
                    mProgressDialogView.setMessage(getResources().getString(
                            R.string.synchronizing));
                } else if (id == DELETE_PROGRESSBAR_DIALOG) {
                    mProgressDialogView.setMessage(getResources().getString(R.string.deleting));
                }

                dialog = mProgressDialogView;
                break;

            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Builds the side menu anchored to mMenuMoreover. Items are added in order: refresh, search
     * (variant 3 only, where no search button exists) and organize. Clicks go to
     * quickActionOnItemClickListener.
     */
    private void createQuickAction() {
        // Acceder al conjunto de recursos
        Resources res = getResources();

        // Crear items para el menú lateral (moreover)
        ActionItem refreshItem = new ActionItem(QA_ID_REFRESH, res.getString(R.string.qa_refresh),
                res.getDrawable(R.drawable.ic_menu_refresh_blanco));

        ActionItem searchItem=null;

        if(Util.getCfg(this).tipoListaNotificaciones==3){
            searchItem = new ActionItem(QA_ID_SEARCH, res.getString(R.string.qa_seacrh),
                    res.getDrawable(R.drawable.ic_menu_search_blanco));
        }




        ActionItem organizeItem = new ActionItem(QA_ID_ORGANIZE, res.getString(R.string.qa_organize),
                res.getDrawable(R.drawable.ic_menu_delete_blanco));

        // Añadir items de menú
        mQuickAction = new QuickAction(this, 1);

        mQuickAction.addActionItem(refreshItem);

        if(Util.getCfg(this).tipoListaNotificaciones==3){
            mQuickAction.addActionItem(searchItem);
        }

        mQuickAction.addActionItem(organizeItem);

        // Escuchar los eventos invocados
        mQuickAction.setOnActionItemClickListener(quickActionOnItemClickListener);






    }

    // Listener para los eventos "QuickAction"
    private QuickAction.OnActionItemClickListener quickActionOnItemClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {

            // Refresh follows the same path as resuming: it syncs when online, or reloads from the
            // database when offline.
            if (actionId == QA_ID_REFRESH) {
                requestUpdateDataToServer();

            } else if (actionId == QA_ID_SEARCH) {

                // The "no data" toast appears only when a loaded list exists and is empty. A null
                // list, meaning nothing has loaded yet, falls through and opens the search bar.
                if (mNotificationsList != null && mNotificationsList.size() == 0) {
                    showToast(R.string.no_data_2);
                } else {

                    // This only opens the bar and never closes it. Focus is requested in either
                    // case, so repeated taps just return focus to the text box.
                    if (!isSearchBarOpen) {
                        changeViewVisibleState(mSearchContainerView,
                                isSearchBarOpen = !isSearchBarOpen, true);
                    }

                    mSearchTextBoxView.requestFocus();
                }

            } else if (actionId == QA_ID_ORGANIZE) {

                // Organize needs a non-empty list. Edit mode is switched on only when the edit bar
                // is closed, so a second tap while it is open changes nothing.
                if (mNotificationsList != null && mNotificationsList.size() != 0) {

                    if (!isEditBarOpen) {
                        switchFooterBar();
                        mNotificationsAdapter.activateEditMode();
                        mNotificationsAdapter.notifyDataSetChanged();
                    }

                } else {
                    showToast(R.string.no_data_2);
                }

            }
        }
    };

    // Método que vuelve a recuperar los datos desde el servidor
    private void requestUpdateDataToServer() {
        // Comprobar si hay disponible red
        if (!Utils.networkAvailable(this)) {
            // With no network, no sync is started and the refresh indicator is not shown. The
            // stored notifications are loaded instead.
            showToast(R.string.error_network_not_available);
            new LoadNotificationsTask().execute();

        } else {
            // Vuelve a lanzar el servicio de sincronización...
            Intent intent = new Intent(this, ContentSyncService.class);
            // Marks the sync as asked for by this screen. The result comes back as a broadcast
            // caught by ContentSyncReceiver, not as a return value.
            intent.putExtra("intent.extra.activity_request", true);
            startService(intent);

            // The spinning refresh indicator replaces the menu button until onActivityResult
            // handles the sync result and restores them.
            mMenuMoreover.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
            mRefreshView.startAnimation(mRotationRefresh);
        }
    }

    // Método utilizado para ocultar o mostrar el Footer (menú edición de
    // notificaciones)
    private void switchFooterBar() {
        // Closing the edit bar happens at once. Opening waits 600 ms, and the flag flips only when
        // the delayed runnable runs, so isEditBarOpen reads false during that delay.
        if (isEditBarOpen) {
            changeViewVisibleState(mEditControlsView, isEditBarOpen = !isEditBarOpen, false);

        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    changeViewVisibleState(mEditControlsView, isEditBarOpen = !isEditBarOpen, false);
                }
            }, 600);

        }
    }

    // Método utilizado para ocultar o mostrar componentes sobre la actividad
    // principal

    private void changeViewVisibleState(final View view, boolean isVisible, boolean applyFade) {
        // Shows or hides a view with a fade or a vertical slide. When showing, the view becomes
        // VISIBLE before the animation, so the animation has something to draw. When hiding, it
        // becomes GONE only after the animation ends.
        Animation anim;

        if (isVisible) {
            view.setVisibility(View.VISIBLE);
            // Preparar animación de aparición

            if (applyFade) {
                anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            } else {
                // Slides in from its own height below its final place. For example, an 80-pixel
                // footer starts 80 pixels down and moves up to 0. The height is only known after
                // the view has been laid out at least once.
                anim = new TranslateAnimation(0, 0, view.getHeight(), 0);
            }

        } else {
            // Preparar animación de desaparición
            if (applyFade) {
                anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            } else {
                // The reverse slide moves the view down by its own height, out of its area, before
                // it becomes GONE.
                anim = new TranslateAnimation(0, 0, 0, view.getHeight());
            }

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Nothing to do
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Nothing to do
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Deferring GONE to the end of the animation keeps the view on screen while it
                    // fades or slides out. Setting it earlier would make it vanish at once.
                    view.setVisibility(View.GONE);
                }
            });
        }

        // Slides get a fixed 500 ms and speed up as they go. Fades keep the timing of the platform
        // animation resources.
        if (!applyFade) {
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator(1.0f));
        }

        view.startAnimation(anim);
    }

    @Override
    public void onClick(View view) {

        // Cancelar búsqueda

        if (view == mCancelSearchView) {

            // Flipping the flag closes the bar when it was open. The text is cleared and the
            // filter reset to an empty string, so the adapter shows the full list again.
            changeViewVisibleState(mSearchContainerView, isSearchBarOpen = !isSearchBarOpen, true);
            mSearchTextBoxView.setText("");

            if (mNotificationsAdapter != null) {
                // Guarded because the adapter exists only after a load that found notifications.
                mNotificationsAdapter.getFilter(mSearchContainerView.getId())
                        .filter("");
            }

            // Restores the footer by variant: variant 1 shows it, variants 2 and 4 keep it hidden,
            // and variant 3 has no footer view.
            if(Util.getCfg(this).tipoListaNotificaciones==1){
                mFooterLeyendTextView.setVisibility(View.VISIBLE);
            }else if(Util.getCfg(this).tipoListaNotificaciones==2){
                mFooterLeyendTextView.setVisibility(View.GONE);
            }else if(Util.getCfg(this).tipoListaNotificaciones!=3){
                if(Util.getCfg(this).tipoListaNotificaciones==4){
                    mFooterLeyendTextView.setVisibility(View.GONE);
                }
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard that the search box may have opened, using the box's window
            // token.
            imm.hideSoftInputFromWindow(mSearchTextBoxView.getWindowToken(), 0);

        } else if (view == mDeleteView) {
            // Borrar notificaciones seleccionadas
            new DeleteNotificationsTask().execute();

        } else if (view == mMenuMoreover) {
            // Mostrar QuickActionMenu
            mQuickAction.show(view);

        } else if (view == mCancelEditView) {

            switchFooterBar();
            mNotificationsAdapter.deactivateEditMode();
            mNotificationsAdapter.notifyDataSetChanged();

        } else if (view == mNoDataView) {
            // Si no hay notificaciones se llama al método para recuperar datos
            // desde el servidor
            requestUpdateDataToServer();

        } else if (view == mRetryLoadingDataView) {
            // En caso de existir algún error, intenta recuperar los datos desde
            // la base de datos
            new LoadNotificationsTask().execute();

        }else if (view == mHeadBarLogoView) {
            // The logo in the head bar acts as a back button, with the same closing transition as
            // the back key.
            closeActivity();

        } else if (view == mCloseHelpView) {
            // Dismisses the first-run help panel with the animation in Utils.
            Utils.hideAndAnimateView(this, mHelpContainerView);

        }else if (view == btnSearch){

            // Same empty-list rule as the quick-action search item. Opening the bar also hides the
            // footer so the two do not overlap.
            if (mNotificationsList != null && mNotificationsList.size() == 0) {
                showToast(R.string.no_data_2);
            } else {
                if (!isSearchBarOpen) {
                    changeViewVisibleState(mSearchContainerView, isSearchBarOpen = !isSearchBarOpen, true);
                    mFooterLeyendTextView.setVisibility(View.GONE);
                }

                mSearchTextBoxView.requestFocus();
            }

        }

    }

    // Manejar el resultado de "sincronización de datos"
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Called directly by ContentSyncReceiver with SYNC_PROGRESSBAR_DIALOG and RESULT_OK, so
        // any other request code is ignored.
        switch (requestCode) {
            case SYNC_PROGRESSBAR_DIALOG:

                if (resultCode == RESULT_OK) {

                    // The sync has finished, so the spinner stops and the menu button comes back
                    // before the result is examined.
                    mRotationRefresh.cancel();
                    mRefreshView.clearAnimation();
                    mRefreshView.setVisibility(View.GONE);
                    mMenuMoreover.setVisibility(View.VISIBLE);

                    // The action is read without a null check, so the intent passed in must carry
                    // an action.
                    if (data.getAction().equals("com.bridario.puublix2.action.ACTION_SYNC_RESULT")) {

                        Bundle extras = data.getExtras();

                        if (extras != null) {
                            ContentSyncService.SyncResult syncResult = (ContentSyncService.SyncResult) extras.getSerializable("com.bridario.puublix2.extra.sync_service_result");

                            if (syncResult == ContentSyncService.SyncResult.NEW_NOTIFICATIONS) {
                                // getQuantityString picks the plural form for the count and
                                // substitutes it. For example, 3 new notifications yields the form
                                // for 3 with 3 filled in. The toast is centred on screen.
                                int numNotifications = extras
                                        .getInt("com.bridario.puublix2.extra.num_notifications");
                                String notificationFoundMsg = getResources()
                                        .getQuantityString(R.plurals.notifications_available,
                                                numNotifications, numNotifications);

                                Toast customToast = Toast.makeText(this,
                                        notificationFoundMsg, Toast.LENGTH_SHORT);
                                customToast.setGravity(Gravity.CENTER, 0, 0);
                                customToast.show();

                            } else if (syncResult == ContentSyncService.SyncResult.NO_UPDATES) {
                                // Sin actualizaciones: no se muestra mensaje

                            } else if (syncResult == ContentSyncService.SyncResult.INFO_NOT_AVAILABLE) {
                                // NO_UPDATES shows nothing, INFO_NOT_AVAILABLE shows a centred
                                // toast. Every result with extras present then reloads the list.
                                showToast(R.string.info_not_available, Gravity.CENTER);
                            }
                            // Actualizar ListView y mostrar las últimas
                            // notificaciones...
                            new LoadNotificationsTask().execute();

                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    // Actualizar mensaje del footer (texto informativo en la parte inferior de
    // la actividad)
    private void updateFooterLeyend() {

        // Counts all loaded notifications and the unread ones, then builds the footer text from
        // two plural strings. For example, 5 loaded with 2 unread gives the "5" total text
        // followed by the "2 new" text. With no unread items, only the total is shown.
        int totalNumberOfNotifications = 0, numberOfNewNotifications = 0;

        if (mNotificationsList != null) {
            for (int i = 0; i < mNotificationsList.size(); i++) {

                // Contar el número de notificaciones
                totalNumberOfNotifications++;
                Notification notification = mNotificationsList.get(i);
                // Contar notificaciones nuevas (no leídas)
                if (notification.isNew()) {
                    numberOfNewNotifications++;
                }
            }
        }

        // The empty-state view is shown when the count is zero. This method never hides it; the
        // load task does that.
        if (totalNumberOfNotifications == 0) {
            mNoDataView.setVisibility(View.VISIBLE);

        }

        // Adaptar mensaje según valores obtenidos
        String footerLeyend = getResources().getQuantityString(R.plurals.totalNumberOfNotifications,
                totalNumberOfNotifications, totalNumberOfNotifications);

        if (numberOfNewNotifications > 0) {
            footerLeyend += getResources().getQuantityString(R.plurals.numberOfNewNotifications,
                    numberOfNewNotifications, numberOfNewNotifications);
        }

        // Variant 3 has no footer view, so the text is computed but not shown there.
        if(Util.getCfg(this).tipoListaNotificaciones!=3){
            mFooterLeyendTextView.setText(footerLeyend);
        }

    }

    // Mostrar un mensaje tipo tostada
    public void showToast(int msgRes) {
        // Toasts default to the bottom of the screen; the two-argument form takes any Gravity
        // value.
        showToast(msgRes, Gravity.BOTTOM);
    }

    // Mostrar un mensaje tipo tostada con posicionamiento
    public void showToast(int msgRes, int gravity) {
        Toast customToast = Toast.makeText(this, msgRes, Toast.LENGTH_SHORT);
        customToast.setGravity(gravity, 0, 0);
        customToast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume starts a sync, or loads locally when offline, so this also performs the
        // first load after onCreate.
        requestUpdateDataToServer();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
        intentFilter.addAction("com.bridario.puublix2.action.remote_update_notification");
        intentFilter.addAction("com.bridario.puublix2.action.remote_delete_notification");

        // Registration here is matched by unregistration in onPause. Unregistering a receiver that
        // was never registered throws IllegalArgumentException, so the two calls must stay in
        // paired callbacks.
        registerReceiver(mContentUpdateReceiver, intentFilter);
        registerReceiver(mContentSyncReceiver, new IntentFilter(
                "com.bridario.puublix2.action.ACTION_SYNC_RESULT"));

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cerrar los receptores de broadcast
        unregisterReceiver(mContentUpdateReceiver);
        unregisterReceiver(mContentSyncReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The Xtify SDK starts only when text has been stored under the "xtify" preference. A
        // missing key falls back to the default and skips the start.
        if (!mPreferences.getString("xtify", "").equals("")) {
            XtifySDK.start(getApplicationContext(),
                    Util.getCfg(this).xtifyKey, "YOUR_GCM_PROJECT_NUMBER");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the row index tracked by the scroll listener, so recreation can scroll back to it.
        super.onSaveInstanceState(outState);

        // Guardar la posicion p la que ver este en el listview
        outState.putInt(EXTRA_CUR_POSITION, mCurPosition);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Interceptar pulsación de tecla MENÚ
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The hardware menu key opens the same quick-action menu as the on-screen button. The
            // event still goes to the superclass.
            mQuickAction.show(mMenuMoreover);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through closeActivity so the custom close transition plays.
        closeActivity();
    }

    private void closeActivity() {
        // overridePendingTransition must follow finish directly to replace the default exit
        // animation.
        this.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
    }


    private AdapterView.OnItemClickListener titleSuggestionsClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Taps come from the search box's dropdown, so the position indexes the title adapter,
            // not the list adapter.
            Notification notification = mNotificationsTitleAdapter.getItem(position);
            Utils.vibrate(NotificationsListActivity.this);

            // Enviar datos de la notificación seleccionada
            Integer catId = Util.getCfg(getApplicationContext()).categoryIdMapFormPushId.get(notification.getCategory());


            // The notification's category is first mapped to a category id and then to a
            // Categoria. If either lookup misses, isLoyalty and isGallery keep their previous
            // values.
            if(catId != null){

                Categoria cat = Util.getCfg(getApplicationContext()).categoryMapById.get(catId);

                if(cat != null){

                    // For "push" and "calendar" categories the loyalty flag comes from the
                    // category's extra data. Gallery categories leave it unchanged, but the
                    // gallery branch below is checked first.
                    if(cat.type.equals("push")){
                        isLoyalty = (Boolean) cat.extraData.get("loyalty");

                    }else if(cat.type.equals("calendar")){
                        isLoyalty = (Boolean) cat.extraData.get("loyalty");
                    }


                    if(cat.type.equals("gallery")){
                        isGallery = true;
                    }else{
                        isGallery = false;
                    }

                }
            }



            // Destination precedence: the gallery check comes first, then loyalty, and anything
            // else opens the plain detail screen.
            if(isGallery){
                // Recuperar imagens dun push de galeria e pasalos á actividade ImageGalleryAvtivity
                // Para a versión (Galería de imaxes)
                ArrayList<String> paths;
                // Looks up the image URLs stored for this notification. The result is null when
                // there are none, and then no screen opens.
                paths = getImagesURL(notification.get_id());

                // Indicar o contexto para cargar as imaxes
                notification.setContext(mContext);
                // Marcar como lida a notificaciuna
                notification.markAsRead();


                if(paths!=null){

                    Intent galleryAct = new Intent(mContext, ImageGalleryActivity.class);
                    galleryAct.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", paths);
                    // The gallery always opens at the first image.
                    galleryAct.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
                    mContext.startActivity(galleryAct);
                    ((Activity)mContext).overridePendingTransition(
                            R.anim.activity_open_enter,
                            R.anim.activity_close_exit
                    );
                }


            }else if (isLoyalty) {

                // The detail class comes from Util, so the screen opened depends on configuration.
                // The whole notification is passed as an extra, so Notification must stay
                // serializable or parcelable.
                Intent intent = new Intent(NotificationsListActivity.this, Util.getDetailFidelizacionNotificationActivityClass(NotificationsListActivity.this));

                intent.putExtra("com.bridario.puublix2.extra.notification", notification);


                startActivity(intent);
                overridePendingTransition(
                        R.anim.activity_open_enter,
                        R.anim.activity_close_exit
                );
            } else {

                Intent intent = new Intent(NotificationsListActivity.this, Util.getDetailNotificationActivityClass(NotificationsListActivity.this));

                intent.putExtra("com.bridario.puublix2.extra.notification", notification);


                startActivity(intent);
                overridePendingTransition(
                        R.anim.activity_open_enter,
                        R.anim.activity_close_exit
                );
            }

            // The keyboard opened by the search box is hidden after any suggestion is chosen.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchTextBoxView.getWindowToken(), 0);

        }
    };

    private AdapterView.OnItemClickListener notificationClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Recuperar item seleccionado en el ListView
            final Notification notification = (Notification) mNotificationsAdapter.getItem(position);
            // Gives haptic feedback on a tap, the same as for search suggestions.
            Utils.vibrate(NotificationsListActivity.this);



            // Enviar datos de la notificación seleccionada

            Integer catId = Util.getCfg(getApplicationContext()).categoryIdMapFormPushId.get(notification.getCategory());

            if(catId != null){

                Categoria cat = Util.getCfg(getApplicationContext()).categoryMapById.get(catId);

                if(cat != null){

                    if(cat.type.equals("push")){
                        isLoyalty = (Boolean) cat.extraData.get("loyalty");

                    }else if(cat.type.equals("calendar")){
                        isLoyalty = (Boolean) cat.extraData.get("loyalty");
                    }
                    if(cat.type.equals("gallery")){
                        isGallery = true;
                    }else{
                        isGallery = false;
                    }
                }
            }


            // Facer unha distinción entre pushes normal de galería de imaxes ou pushes con fidelización
            if(isGallery){
                // Recuperar imagens dun push de galeria e pasalos á actividade ImageGalleryAvtivity
                // Para a versión (Galería de imaxes)
                ArrayList<String> paths;
                // Uses the same image lookup, read marking and null rule as the suggestion
                // listener above.
                paths = getImagesURL(notification.get_id());

                // Indicar o contexto para cargar as imaxes
                notification.setContext(mContext);
                // Marcar como lida a notificaciuna
                notification.markAsRead();


                if(paths!=null){

                    Intent galleryAct = new Intent(mContext, ImageGalleryActivity.class);
                    galleryAct.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", paths);
                    galleryAct.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
                    mContext.startActivity(galleryAct);
                    ((Activity)mContext).overridePendingTransition(
                            R.anim.activity_open_enter,
                            R.anim.activity_close_exit
                    );
                }


            }else if (isLoyalty) {

                Intent intent = new Intent(NotificationsListActivity.this, Util.getDetailFidelizacionNotificationActivityClass(NotificationsListActivity.this));

                intent.putExtra("com.bridario.puublix2.extra.notification", notification);


                startActivity(intent);
                overridePendingTransition(
                        R.anim.activity_open_enter,
                        R.anim.activity_close_exit
                );
            } else {

                Intent intent = new Intent(NotificationsListActivity.this, Util.getDetailNotificationActivityClass(NotificationsListActivity.this));
                intent.putExtra("com.bridario.puublix2.extra.notification", notification);
                startActivity(intent);
                overridePendingTransition(
                        R.anim.activity_open_enter,
                        R.anim.activity_close_exit
                );
            }


            // Half a second after the click, the shared list is re-sorted by Notification's
            // natural order and the rows and footer counts are refreshed. This picks up changes
            // such as the read state that the click may have caused.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    Collections.sort(mNotificationsList);
                    mNotificationsAdapter.notifyDataSetChanged();
                    updateFooterLeyend();
                }
            }, 500);
        }
    };

    // Clase cargadora (leer notificaciones de la base de datos)
    private class LoadNotificationsTask extends
            AsyncTask<Void, Void, Integer> {
        /**
         * Hides the list, shows the spinner and error-free state, then empties the shared list
         * object. The same object is reused, so adapters that already hold it see it empty until
         * the load finishes.
         */
        @Override
        protected void onPreExecute() {
            mNotificationsListView.setVisibility(View.GONE);
            mLoadingProgressbarView.setVisibility(View.VISIBLE);

            if (mContainerErrorControl.getVisibility() == View.VISIBLE) {
                mContainerErrorControl.setVisibility(View.GONE);
            }

            if (mNotificationsList == null) {
                mNotificationsList = new ArrayList<Notification>();
            } else {
                mNotificationsList.clear();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer result = LOAD_TASK_NO_NOTIFICATIONS;

            // Indices into this array are used by position below. Reordering it means changing
            // each column[n] reference to match.
            String[] column = { // Columnas a recuperar
                    "_id",
                    "version",
                    "id_category",
                    "created_at",
                    "start_date",
                    "end_date",
                    "cover_image",
                    "title",
                    "description",
                    "dateCalendar",
                    "is_new" };

            // A missing filter is reported as a status rather than queried, and onPostExecute
            // finishes the activity.
            if (queryFilter == null) {
                return LOAD_TASK_FILTER_DESTROYED;
            }

            // Lista de notificaciones
            Cursor cursor = null;

            try {

                // The provider returns rows sorted by start_date, then _id. The list is later
                // re-sorted by Notification's own compareTo, so that comparison decides the final
                // order.
                cursor = getContentResolver()
                        .query(NotificationsContract.Notifications.CONTENT_URI,
                                column, queryFilter.getSelection(),
                                queryFilter.getSelectionArgs(),
                                "start_date, _id asc");

                if (cursor != null) {
                    mNotificationsList.clear();
                    // Any row at all means FOUND. A null cursor leaves the result at
                    // NO_NOTIFICATIONS.
                    if (cursor.getCount() > 0) {
                        result = LOAD_TASK_FOUND_NOTIFICATIONS;
                    }

                    while (cursor.moveToNext()) {
                        Notification notification = new Notification();
                        notification.set_id(cursor.getString(cursor
                                .getColumnIndex(column[0])));
                        notification.setVersionCode(cursor
                                .getInt(cursor.getColumnIndex(column[1])));
                        notification.setCategory(cursor.getInt(cursor
                                .getColumnIndex(column[2])));
                        notification.setCreationDate(cursor.getLong(cursor
                                .getColumnIndex(column[3])));
                        notification.setStartDate(cursor.getLong(cursor
                                .getColumnIndex(column[4])));
                        notification.setEndDate(cursor.getLong(cursor
                                .getColumnIndex(column[5])));
                        notification.setCoverImage(cursor.getString(cursor
                                .getColumnIndex(column[6])));
                        notification.setTitle(cursor.getString(cursor
                                .getColumnIndex(column[7])));
                        notification.setDescription(cursor.getString(cursor
                                .getColumnIndex(column[8])));
                        notification.setDateCalendar(cursor.getString(cursor
                                .getColumnIndex(column[9])));
                        // is_new is stored as an integer; any value above 0 counts as unread.
                        notification.isNew(cursor.getInt(cursor
                                .getColumnIndex(column[10])) > 0);

                        mNotificationsList.add(notification);
                    }

                    cursor.close();

                    Collections.sort(mNotificationsList);
                }

            } catch (Exception e) {
                // Any failure while querying or reading is logged and reported as INTERNAL_ERROR,
                // which shows the retry controls. The list may be left partly filled.
                Debug.LogError(e);
                result = LOAD_TASK_INTERNAL_ERROR;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer numNotificationsFound) {
            // The spinner is hidden in every outcome before the result is examined.
            mLoadingProgressbarView.setVisibility(View.INVISIBLE);

            if (numNotificationsFound.intValue() == LOAD_TASK_FILTER_DESTROYED) {
                finish();

            } else {
                if (numNotificationsFound.intValue() == LOAD_TASK_INTERNAL_ERROR) {
                    mNoDataView.setVisibility(View.GONE);
                    mContainerErrorControl.setVisibility(View.VISIBLE);

                } else if (numNotificationsFound.intValue() == LOAD_TASK_NO_NOTIFICATIONS) {
                    // The list view stays hidden, as onPreExecute left it, and only the
                    // empty-state view is shown.
                    mNoDataView.setVisibility(View.VISIBLE);

                } else if (numNotificationsFound.intValue() == LOAD_TASK_FOUND_NOTIFICATIONS) {
                    // Clearing the field first means a fresh pair of adapters is built on every
                    // successful load. Both wrap the same list, so rows and search suggestions
                    // always show the same notifications.
                    mNotificationsAdapter = null;
                    if (mNotificationsAdapter == null) {
                        // Enviar datos al adaptador
                        mNotificationsAdapter = new NotificationsAdapter(NotificationsListActivity.this, listener, mNotificationsList);
                        mNotificationsTitleAdapter = new NotificationsTitleAdapter(mContext, R.layout.custom_drop_down, mNotificationsList);
                        mNotificationsListView
                                .setAdapter(mNotificationsAdapter);
                        mSearchTextBoxView.setAdapter(mNotificationsTitleAdapter);
                    } else {
                        // Actualizar ListView y mostrar las últimas notificaciones...
                        mNotificationsAdapter.notifyDataSetChanged();
                    }

                    if (mNoDataView.getVisibility() == View.VISIBLE) {
                        mNoDataView.setVisibility(View.GONE);
                    }

                    if (mContainerErrorControl.getVisibility() == View.VISIBLE) {
                        mContainerErrorControl.setVisibility(View.GONE);
                    }

                    Animation anim = AnimationUtils.loadAnimation(NotificationsListActivity.this, android.R.anim.fade_in);
                    mNotificationsListView.startAnimation(anim);
                    mNotificationsListView.setVisibility(View.VISIBLE);
                    // Scrolls back to the saved row. If the list is now shorter, the ListView
                    // limits the selection to the rows it has.
                    mNotificationsListView.setSelection(mCurPosition);
                    mNotificationsAdapter.notifyDataSetChanged();
                    mNotificationsTitleAdapter.notifyDataSetChanged();
                }
                // The footer is refreshed after errors, empty results and successful loads alike.
                // Only a missing filter skips it, because the screen is closing.
                updateFooterLeyend();
            }
        }
    }

    // Clase "BroadcastReceiver" encargada de escuchar las acciones de añadido,
    // actualización y eliminado de notificaciones (mediante mensaje Push)
    public class ContentUpdateReceiver extends BroadcastReceiver {

        /**
         * Any of the three push actions reloads the list from the database. The toast then names
         * the kind of change.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cargar lista de notificaciones (desde b/d)
            new LoadNotificationsTask().execute();
            // Mostrar mensaje
            if (intent.getAction().equals(
                    "com.bridario.puublix2.action.remote_add_notification")) {
                showToast(R.string.notify_added_notifications);

            } else if (intent.getAction().equals(
                    "com.bridario.puublix2.action.remote_update_notification")) {
                showToast(R.string.notify_updated_notifications);

            } else if (intent.getAction().equals(
                    "com.bridario.puublix2.action.remote_delete_notification")) {
                showToast(R.string.notify_deleted_notifications);
            }
        }
    }

    // Clase "BroadcastReceiver" encardada de "recibir" notificaciones desde el
    // servicio de sincronización
    public class ContentSyncReceiver extends BroadcastReceiver {

        /**
         * Reuses the result handling in onActivityResult with the sync request code, so a sync
         * result arriving by broadcast is handled like an activity result.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recuperar el resultado de la sincronización
            onActivityResult(SYNC_PROGRESSBAR_DIALOG, RESULT_OK, intent);
        }
    }

    // Clase cargadora (eliminar notificaciones de la base de datos)
    private class DeleteNotificationsTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Collects the notifications deleted on the worker thread, so onPostExecute can remove
         * them from the shared list on the UI thread.
         */
        private final ArrayList<Notification> mDeleted = new ArrayList<Notification>();

        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog with the "deleting" message through onCreateDialog.
            showDialog(DELETE_PROGRESSBAR_DIALOG);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ArrayList<Notification> elementsToDelete = new ArrayList<Notification>();

            // Deletes each selected notification through its own delete call, which needs a
            // context. The shared list is not changed here, only read.
            for (int i = 0; i < mNotificationsList.size(); i++) {
                Notification notification = mNotificationsList.get(i);

                if (notification.isSelected()) {
                    notification.setContext(NotificationsListActivity.this);
                    notification.delete();
                    elementsToDelete.add(notification);
                }
            }

            Integer numItemsDeleted = elementsToDelete.size();

            mDeleted.addAll(elementsToDelete);

            return numItemsDeleted;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Deleted items leave the shared list only here, after the background work has
            // finished.
            mNotificationsList.removeAll(mDeleted);

            if (mProgressDialogView != null && mProgressDialogView.isShowing()) {
                // removeDialog dismisses the dialog and drops the framework's record of it. The
                // next showDialog calls onCreateDialog again, which reuses the same ProgressDialog
                // held in the field.
                removeDialog(DELETE_PROGRESSBAR_DIALOG);
            }
            // An open search bar is closed and its text cleared, so the rebuilt adapters show the
            // unfiltered list. The footer is shown again outside variant 3.
            if (isSearchBarOpen) {
                mSearchTextBoxView.setText("");
                if(Util.getCfg(NotificationsListActivity.this).tipoListaNotificaciones!=3){
                    mFooterLeyendTextView.setVisibility(View.VISIBLE);
                }
                changeViewVisibleState(mSearchContainerView, isSearchBarOpen = !isSearchBarOpen, true);
            }

            // New adapters over the trimmed list replace the old ones, which also leaves edit
            // mode, since a new adapter is built fresh.
            mNotificationsAdapter = new NotificationsAdapter(NotificationsListActivity.this, listener, mNotificationsList);
            mNotificationsTitleAdapter = new NotificationsTitleAdapter(NotificationsListActivity.this, R.layout.custom_drop_down, mNotificationsList);
            mNotificationsListView.setAdapter(mNotificationsAdapter);
            // Restaurar posición de scroll (ListView)
            mNotificationsListView.setSelection(mCurPosition);
            mSearchTextBoxView.setAdapter(mNotificationsTitleAdapter);

            // The edit bar is open while deleting, so this toggle closes it at once. The footer is
            // then recounted.
            switchFooterBar();
            updateFooterLeyend();

            // The toast uses the plural form for the number deleted. For example, 0 when nothing
            // was selected, or 2 after deleting two items.
            String deleteConfirmationMsg = getResources().getQuantityString(
                    R.plurals.deletedNotifications, result.intValue(),
                    result.intValue());

            Toast.makeText(NotificationsListActivity.this,
                    deleteConfirmationMsg, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Decodes a Base64 image stored in preferences and shows it as the screen background. If the
     * bytes are not a decodable image, BitmapFactory returns null and no bitmap is shown.
     */
    private void changeBg(ImageView imagenBackground) {

        String bgBase64 = mPreferences.getString("bgBase64","");
        byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
        Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        imagenBackground.setImageBitmap(logoEmpresaBitmap);

    }

    /**
     * Returns the image URLs stored for a notification, in the order the provider returns them. It
     * returns null, not an empty list, when the cursor is null or has no rows, and the cursor is
     * closed in both branches.
     */
    private ArrayList<String> getImagesURL(String id_notification) {

        ArrayList<String> paths = null;
        String[] column_images = new String[]{
                "image_url"
        };

        Cursor cursor = mContext.getContentResolver().query(
                NotificationsContract.Images.CONTENT_URI,
                column_images,
                "id_notification = ?",
                new String[]{id_notification},
                null);

        Debug.Log("Recuperar las imagenes de la id " + id_notification);
        if (cursor != null && cursor.getCount() > 0) {

            paths = new ArrayList<String>();
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(cursor.getColumnIndex(column_images[0])));
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return paths;
    }

    // IMG WORKER

    DisplayImageOptions options;
    /**
     * ImageLoader is a process-wide singleton, so this field and setupImageWorker act on the same
     * instance as other screens.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    // END - IMG WORKER
}
