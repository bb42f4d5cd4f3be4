/*
 * Shows one category's stored notifications in a tablet list, loaded from the notifications
 * content provider on a background task, and lets the user search, delete selected entries, ask
 * the sync service for fresh data, and open each entry as a detail fragment, a loyalty detail
 * fragment or an image gallery. onCreateView reads the category id and query filter from the
 * arguments and builds the widgets. When the fragment is added, onResume asks for a sync and
 * registers two broadcast receivers, and onPause unregisters them. The sync-result broadcast is
 * forwarded to onActivityResult, which reloads the list through LoadNotificationsTask.
 * mNotificationsList is shared by the list adapter, the title-suggestion adapter, the footer
 * legend and the delete task, and both adapters are rebuilt around it after a successful load or a
 * delete that leaves rows.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.adapters.NotificationsTabletAdapter;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class NotificationsListTabletFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Result codes returned by LoadNotificationsTask.doInBackground and dispatched in
	 * onPostExecute: -2 means no filter was supplied, -1 means the provider query threw, 0 means
	 * no rows and 1 means at least one row. The value 1 is also the request code that
	 * ContentSyncReceiver passes to onActivityResult.
	 */
	private final int LOAD_TASK_FILTER_DESTROYED = -2;
	private final int LOAD_TASK_INTERNAL_ERROR = -1;
	private final int LOAD_TASK_NO_NOTIFICATIONS = 0;
	private final int LOAD_TASK_FOUND_NOTIFICATIONS = 1;

	private final int SYNC_PROGRESSBAR_DIALOG = 1;
	/**
	 * Id handed to the host activity's showDialog in DeleteNotificationsTask.onPreExecute and to
	 * removeDialog in its onPostExecute.
	 */
	private final int DELETE_PROGRESSBAR_DIALOG = 2;
	private ProgressDialog mProgressDialogView;

	/**
	 * Action ids matched in quickActionOnItemClickListener. The search item is added to the menu
	 * only when tipoListaNotificaciones is 3.
	 */
	private static final int QA_ID_REFRESH = 1;
	private static final int QA_ID_SEARCH = 2;
	private static final int QA_ID_ORGANIZE = 3;

	/**
	 * Bundle key under which mCurPosition is saved in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private final String EXTRA_CUR_POSITION = "listview_cur_position";

	// *********************************************************
	// Widgets
	// *********************************************************
	private View mNoDataView;
	private View mLoadingProgressbarView;
	private View mContainerErrorControl;
	private View mRetryLoadingDataView;
	private View mHeadBarLogoView;
	private View mSearchContainerView;
	private View mEditControlsView;
	private View mDeleteView;
	private View mCancelEditView;
	private View mHelpContainerView;
	private View mCloseHelpView;
	private View mCancelSearchView;
	private View mMenuMoreover;
	private TextView btnSearch;
	private TextView mRefreshView;
	private TextView mTitleTextView;
	private AutoCompleteTextView mSearchTextBoxView;
	private TextView mFooterLeyendTextView;
	private ViewGroup mLayoutRootNode;
	private RelativeLayout mHeadBar;

	private NotificationsTabletAdapter mNotificationsAdapter;
	private NotificationsTitleAdapter mNotificationsTitleAdapter;
	private List<Notification> mNotificationsList;
	private TextView mHelpTextView;

	private QuickAction mQuickAction;

	private ListView mNotificationsListView;

	/**
	 * Open flags for the search bar and the edit footer. They are flipped in the same expression
	 * that passes the new value to changeViewVisibleState, so each flag follows its view's last
	 * requested state.
	 */
	private boolean isSearchBarOpen;
	private boolean isEditBarOpen;
	@SuppressWarnings("unused")
	private boolean isAdvertiseBarOpen = true;

	private int catId;

	/**
	 * Supplies the selection and selection arguments for the provider query. If it is null, the
	 * load task reports LOAD_TASK_FILTER_DESTROYED and the host activity is finished.
	 */
	private NotificationFilter queryFilter;

	private Animation mRotationRefresh;

	private SharedPreferences mPreferences;
	/**
	 * Index of the first visible row. It is updated when scrolling becomes idle and is passed to
	 * setSelection after each load and after each delete that leaves rows.
	 */
	private int mCurPosition;

	/**
	 * Both receivers are created once with the fragment and are registered and unregistered again
	 * on each resume and pause.
	 */
	private ContentUpdateReceiver mContentUpdateReceiver = new ContentUpdateReceiver();
	private ContentSyncReceiver mContentSyncReceiver = new ContentSyncReceiver();
	/**
	 * Runs the delayed footer-bar toggle and the delayed re-sort after a click on the thread that
	 * created the fragment.
	 */
	private Handler mHandler = new Handler();

	private SpeedScrollListener listener;
	
	protected static final long TIME_BETWEEN_BANNERS = 6000;
	private int offset=0;

	private ImageView imageView;
	private DrawerArrowDrawable drawerArrowDrawable;	
	
	private ImageView mImagenBackground;
	
	/**
	 * Routing flags written by both item click listeners from the clicked notification's category.
	 * Because they are fields, a click whose category cannot be resolved is routed by the values
	 * left from the previous click.
	 */
	private Boolean isLoyalty = false;
	private Boolean has_comments = false;
	private Boolean isGallery = false;

	private boolean createdStateInDestroyView;

	/**
	 * Reassigned to the host activity in onCreateView. The gallery path and getImagesURL use it to
	 * start activities and query the provider.
	 */
	private Context mContext = getActivity();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates the layout that Util selects for the current configuration, without attaching
		// it to the container.
		View view = inflater.inflate(Util.getNotificationsListActivityLayoutResId(getActivity()), null);
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mContext = getActivity();

		// The image loader and the scroll listener must be ready before setupWidgets, which gives
		// listener to the ListView and reads mPreferences for the first-run help.
		setupImageWorker();
		listener = new SpeedScrollListener();
		
		// *****************************************************
		// Obtener un categoria especifico para mostrar
		// *****************************************************
		if (getArguments() != null)
		{
			// Missing arguments leave catId at 0 and queryFilter at null, and a null queryFilter
			// makes the first load finish the activity.
			catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
			queryFilter = (NotificationFilter) getArguments().getSerializable("com.bridario.puublix2.extra.notification_filter");
		}

		// Only the saved index is restored here. It is applied to the list later, when a load or a
		// delete sets the selection.
		if (savedInstanceState != null)
		{
			mCurPosition = savedInstanceState.getInt(EXTRA_CUR_POSITION);
		}

		setupWidgets(view);
		createQuickAction();
		return view;
	}
	
	
	/**
	 * Takes the shared ImageLoader instance so that setupImageWorker can initialise it once the
	 * activity is available.
	 */
	public NotificationsListTabletFragment() {
		imageLoader = ImageLoader.getInstance();

	}
	
	/**
	 * In orientation 1, draws an animated drawer arrow in imageView that follows the host drawer
	 * and toggles it when tapped; in any other orientation it hides the indicator. imageView must
	 * already be bound, which is why setupWidgets assigns it just before calling this method.
	 */
	private void setHeadBar() {
		if (isAdded() && (MainActivityTablet)getActivity()!=null){
			if (UtilTablet.getOrientacionPantalla(getActivity()) == 1) {
			drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
			drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
			imageView.setImageDrawable(drawerArrowDrawable);
			try{
				((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

					private boolean flipped;
					private float offset;
					@Override
					public void onDrawerSlide(View drawerView, float slideOffset)
					{
						// The arrow flips only near the ends of the slide, above 0.995 or below
						// 0.005, so in between it keeps the last flip state. For example, sliding
						// from 1.0 back to 0.5 still draws it flipped while the parameter follows
						// the offset.
						offset = slideOffset;
						// Переворачивать стрелочку у краёв движения дровера
						if (slideOffset >= .995)
						{
							flipped = true;
							drawerArrowDrawable.setFlip(flipped);
						}
						else if (slideOffset <= .005)
						{
							flipped = false;
							drawerArrowDrawable.setFlip(flipped);
						}
			
						drawerArrowDrawable.setParameter(offset);
					}
				});
			
			// Opens or closes the start drawer, depending on whether it is currently visible.
			imageView.setOnClickListener(new View.OnClickListener()
				{
					// обработчик нажатия на стрелочку
					@Override
					public void onClick(View v)
					{
						if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START))
						{
							((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
						}
						else
						{
							((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
						}
					}
			
				});
			} catch ( NullPointerException e) {
				
			}
		} else {
			// Orientations other than 1 get no drawer arrow.
			imageView.setVisibility(View.GONE);
		}	
	 }
	}

	/**
	 * Initialises the shared loader with its default configuration and builds display options.
	 * Images are cached in memory but not on disk, the bg drawable is shown for empty or failed
	 * URIs, and RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
	 */
	private void setupImageWorker() {
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.bg)
		.showImageOnFail(R.drawable.bg)
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer()).build();

	}


	protected ImageLoader imageLoader;
	DisplayImageOptions options;	

	/**
	 * Binds the views, colours them from Util.getCfg and wires click handlers, branching on
	 * tipoListaNotificaciones. With type 3, the footer legend and btnSearch are never bound and
	 * mMenuMoreover is not styled, so several later uses of those views are wrapped in the same
	 * type check.
	 */
	private void setupWidgets(View v)
	{
		//****************
		//headbar
		//****************
		mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));


		// *****************************************************
		
		if (Util.getCfg(getActivity()).tipoListaNotificaciones != 1)
		{
			// Cargar la imagen de background
			mImagenBackground = (ImageView) v.findViewById(R.id.background);
			// List type 1 gets no background image. Every other type shows the image that changeBg
			// decodes from preferences.
			changeBg(mImagenBackground);
		}
		mLayoutRootNode = (ViewGroup) v.findViewById(R.id.layoutRootNode + offset);
		
		mSearchTextBoxView = (AutoCompleteTextView) v.findViewById(R.id.txtSearch);
		mNotificationsListView = (ListView) v.findViewById(R.id.notificationsList);
		mNotificationsListView.setOnScrollListener(listener);
		
		mHelpTextView = (TextView) v.findViewById(R.id.txt_help);
		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));
		
		// With type 3 the footer legend stays null, which is why updateFooterLeyend and the delete
		// task check the type before writing to it.
		if(Util.getCfg(getActivity()).tipoListaNotificaciones != 3)
		mFooterLeyendTextView = (TextView) v.findViewById(R.id.txtFooterLeyend);

		mCancelSearchView = v.findViewById(R.id.btnCancelSearch);

		mSearchContainerView = v.findViewById(R.id.searchContainer);
		mSearchContainerView.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		mEditControlsView = v.findViewById(R.id.editControlsContainer);

		mLoadingProgressbarView = v.findViewById(R.id.loadingProgressbar);
		mNoDataView = v.findViewById(R.id.txtNoData);
		mRetryLoadingDataView = v.findViewById(R.id.btnRetryLoadingData);
		mContainerErrorControl = v.findViewById(R.id.containerErrorControl);
		mHeadBarLogoView = v.findViewById(R.id.logoEmpresa);

		mHelpContainerView = v.findViewById(R.id.help_container);
		mCloseHelpView = v.findViewById(R.id.btn_close_help);

		mDeleteView = v.findViewById(R.id.btnDelete);
		mCancelEditView = v.findViewById(R.id.btnCancelEdit);

		mMenuMoreover = v.findViewById(R.id.qa_menu);
		if(Util.getCfg(getActivity()).tipoListaNotificaciones != 3)
		{
				((TextView) mMenuMoreover).setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
				((TextView) mMenuMoreover).setTypeface(Util.getToolsFont(getActivity()));
		}

		mRefreshView = (TextView) v.findViewById(R.id.btnRefresh);
		mRefreshView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mRefreshView.setTypeface(Util.getToolsFont(getActivity()));
		
		if(Util.getCfg(getActivity()).tipoListaNotificaciones != 3)
		{
			btnSearch = (TextView) v.findViewById(R.id.btnSearch);
			btnSearch.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
			btnSearch.setTypeface(Util.getToolsFont(getActivity()));		
		}	

		
		mCancelSearchView.setOnClickListener(this);
		mMenuMoreover.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
		mCancelEditView.setOnClickListener(this);
		mNoDataView.setOnClickListener(this);
		mRetryLoadingDataView.setOnClickListener(this);
		mHeadBarLogoView.setOnClickListener(this);
		mCloseHelpView.setOnClickListener(this);
		if(Util.getCfg(getActivity()).tipoListaNotificaciones != 3)
		btnSearch.setOnClickListener(this);	


		mRotationRefresh = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_refresh);

		// Fondos redondeados para los botones de edicion a partir de API 11
		if (Build.VERSION.SDK_INT > 10)
		{
			mDeleteView.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
			mCancelEditView.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
		}

		// *****************************************************
		// Mostrar ayuda al acceder por primera vez
		// *****************************************************
		if (mPreferences.getBoolean("notification_list_first_run", true))
		{
			// The help panel is shown while the first-run flag is still at its default of true.
			// The flag is then stored as false, so the panel appears only on the first opening.
			mHelpContainerView.setVisibility(View.VISIBLE);

			// Actualizar informacion
			// Considenrar esta pantalla como vista
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("notification_list_first_run", false);
			SharedPreferencesCompat.apply(editor);
		}

		mSearchTextBoxView.setOnItemClickListener(titleSuggestionsClickListener);

		ColorDrawable colorDivider = new ColorDrawable(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));

		// Type 2 gets a zero-height divider and type 4 a 2-pixel divider in the foreground colour.
		// Types 1 and 3 keep the divider defined by the layout.
		if(Util.getCfg(getActivity()).tipoListaNotificaciones != 1)
		{
			if(Util.getCfg(getActivity()).tipoListaNotificaciones == 2){
			mNotificationsListView.setDivider(colorDivider);
			mNotificationsListView.setDividerHeight(0);
		} else if(Util.getCfg(getActivity()).tipoListaNotificaciones == 3){
			
		} else if(Util.getCfg(getActivity()).tipoListaNotificaciones == 4){
			mNotificationsListView.setDivider(colorDivider);
			mNotificationsListView.setDividerHeight(2);
			
		}
		}
		
		mNotificationsListView.setOnItemClickListener(notificationClickListener);
		mNotificationsListView.setTextFilterEnabled(true);
		// ListView holds a single scroll listener, so this one replaces the SpeedScrollListener
		// set earlier in this method and passes its events on to it.
		mNotificationsListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView parent, int scrollState)
			{
				listener.onScrollStateChanged(parent, scrollState);
				// While the list moves, the adapter is flagged as scrolling. When scrolling goes
				// idle, the first visible row is recorded so that a reload can return to it.
				if (scrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mNotificationsAdapter.isScrolling = true;
				} else {
					mCurPosition = parent.getFirstVisiblePosition();
					mNotificationsAdapter.isScrolling = false;
				}
			}
		});

		
		
		mMenuMoreover.setVisibility(View.VISIBLE);
		// The title text comes from the "Categoria" argument. In orientation 2 the title view is
		// hidden, and onResume also puts the same text in the host activity's title.
		mTitleTextView.setText(getArguments().getString("Categoria"));
		mTitleTextView.setTextColor((Color.parseColor(Util.getCfg(getActivity()).foregroundHEX)));	
		
		mHelpTextView.setText(R.string.notifications_list_help);
		
		if (UtilTablet.getOrientacionPantalla(getActivity()) == 2)
		{
			mTitleTextView.setVisibility(View.GONE);
		}

		// imageView has to be bound before setHeadBar, which uses it in both orientation branches.
		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		if (isAdded()) {
			setHeadBar();
		}
	}


	/**
	 * Puts the notification and the fragment id in the detail fragment's arguments, records that
	 * id in ConstsTablet.ID_LAST_FRAGMENT and asks the host to swap content. In orientation 2 it
	 * also shows the notification title in the host.
	 */
	private void setAndGoToDetailFragment(Notification notification)
	{
		DetailNotificationActivityTabletFragment nextFrag = new DetailNotificationActivityTabletFragment();
		Bundle args = new Bundle();
		args.putString("id_fragment", "push_notificaciones_fragment,90008");
		args.putParcelable("com.bridario.puublix2.extra.notification", notification);
		nextFrag.setArguments(args);
		ConstsTablet.ID_LAST_FRAGMENT = "push_notificaciones_fragment,90008";
		((MainActivityTablet) getActivity()).switchContent(nextFrag);
		
		if (UtilTablet.getOrientacionPantalla(getActivity()) == 2)
		{
			((MainActivityTablet)getActivity()).setTitleScreen(notification.getTitle());
		}

	}
	
	/**
	 * Same flow as setAndGoToDetailFragment, but it targets the loyalty detail fragment and uses
	 * the id ending in 90009.
	 */
	private void setAndGoToFidelizationDetailFragment(Notification notification)
	{
		DetailFidelizacionNotificationTabletFragment nextFrag = new DetailFidelizacionNotificationTabletFragment();
		Bundle args = new Bundle();
		args.putString("id_fragment", "push_notificaciones_fragment,90009");
		args.putParcelable("com.bridario.puublix2.extra.notification", notification);
		nextFrag.setArguments(args);
		ConstsTablet.ID_LAST_FRAGMENT = "push_notificaciones_fragment,90009";
		((MainActivityTablet) getActivity()).switchContent(nextFrag);
		
		if (UtilTablet.getOrientacionPantalla(getActivity()) == 2)
		{
			((MainActivityTablet)getActivity()).setTitleScreen(notification.getTitle());
		}

	}


	/**
	 * Refresh and organize are always added. Search is added only for type 3, because other types
	 * have btnSearch in the head bar; for them searchItem stays null and is never added.
	 */
	private void createQuickAction()
	{
		Resources res = getResources();
		ActionItem refreshItem = new ActionItem(QA_ID_REFRESH, res.getString(R.string.qa_refresh), res.getDrawable(R.drawable.ic_menu_refresh_blanco));
		ActionItem searchItem = null;
		if(Util.getCfg(getActivity()).tipoListaNotificaciones == 3)
		 searchItem = new ActionItem(QA_ID_SEARCH, res.getString(R.string.qa_seacrh), res.getDrawable(R.drawable.ic_menu_search_blanco));
		ActionItem organizeItem = new ActionItem(QA_ID_ORGANIZE, res.getString(R.string.qa_organize), res.getDrawable(R.drawable.ic_menu_delete_blanco));

		mQuickAction = new QuickAction(getActivity(), 1);
		mQuickAction.addActionItem(refreshItem);
		if(Util.getCfg(getActivity()).tipoListaNotificaciones == 3)
		  mQuickAction.addActionItem(searchItem);
		mQuickAction.addActionItem(organizeItem);

		// setup the action item click listener
		mQuickAction.setOnActionItemClickListener(quickActionOnItemClickListener);
	}


	private void requestUpdateDataToServer()
	{
		// Validar la conexion a Internet
		if (!Utils.networkAvailable(getActivity()))
		{
			// Without network, the user is told so and the list is reloaded from the local
			// provider only.
			showToast(R.string.error_network_not_available);
			new LoadNotificationsTask().execute();
		}
		else
		{
			// With network, the sync service is started and the menu button is swapped for the
			// spinning refresh icon. onActivityResult swaps them back when the sync-result
			// broadcast arrives.
			Intent intentService = new Intent(getActivity(), ContentSyncService.class);
			intentService.putExtra("intent.extra.activity_request", true);
			getActivity().startService(intentService);

			mMenuMoreover.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.VISIBLE);
			mRefreshView.startAnimation(mRotationRefresh);
		}
	}


	/**
	 * Closing the edit footer happens at once, while opening waits 600 ms. The flag is flipped
	 * inside the posted runnable, so isEditBarOpen still reads false during that delay.
	 */
	private void switchFooterBar()
	{
		if (isEditBarOpen)
		{
			changeViewVisibleState(mEditControlsView, isEditBarOpen = !isEditBarOpen, false);
		}
		else
		{
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					changeViewVisibleState(mEditControlsView, isEditBarOpen = !isEditBarOpen, false);
				}
			}, 600);
		}
	}


	/**
	 * Shows or hides a view with either a fade or a vertical slide. The slide covers the view's
	 * own height over 500 ms with an accelerating curve. Hiding sets GONE only when the animation
	 * ends, so the view stays drawn while it leaves; for example, a 120-pixel bar slides down from
	 * 0 to 120 and then disappears.
	 */
	private void changeViewVisibleState(final View view, boolean isVisible, boolean applyFade)
	{
		Animation anim;
		if (isVisible)
		{
			view.setVisibility(View.VISIBLE);

			if (applyFade)
			{
				anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			}
			else
			{
				// Slide-in starts one view height below the final place and moves up to it.
				anim = new TranslateAnimation(0, 0, view.getHeight(), 0);
			}
		}
		else
		{
			if (applyFade)
			{
				anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			}
			else
			{
				anim = new TranslateAnimation(0, 0, 0, view.getHeight());
			}

			anim.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationEnd(Animation animation)
				{
					view.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationStart(Animation animation)
				{
				}
			});
		}

		// Fades keep the duration and interpolator from the system animation resource; only slides
		// are given 500 ms and the accelerate curve.
		if (!applyFade)
		{
			anim.setDuration(500);
			anim.setInterpolator(new AccelerateInterpolator(1));
		}

		view.startAnimation(anim);
	}


	/**
	 * Looks up the notification's category in two config maps, from push category id to category
	 * id and then to a Categoria. It sets the routing flags from that category, opens the gallery,
	 * loyalty detail or standard detail, and finally re-sorts the list after a short delay.
	 */
	private AdapterView.OnItemClickListener notificationClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			Notification notification = mNotificationsAdapter.getItem(position);

			// Vibrar para indicar que se a hecho click
			Utils.vibrate(getActivity());

			// When either lookup returns null, isLoyalty and isGallery keep their earlier values.
			Integer catIdPush = Util.getCfg(getActivity()).categoryIdMapFormPushId.get(notification.getCategory());
			if (catIdPush != null)
			{
				Categoria categoria = Util.getCfg(getActivity()).categoryMapById.get(catIdPush);
				if (categoria != null)
				{
					if (categoria.type.equals("push"))
					{
						// Boolean.TRUE.equals gives false for a missing or non-Boolean "loyalty"
						// value, so only an explicit Boolean true marks the category as loyalty.
						isLoyalty = Boolean.TRUE.equals(categoria.extraData.get("loyalty"));
					}
					else if (categoria.type.equals("calendar"))
					{
						isLoyalty = Boolean.TRUE.equals(categoria.extraData.get("loyalty"));
					}
					else
					{
						isLoyalty = false;
					}
					if (categoria.type.equals("gallery"))
					{
						isGallery = true;
					}
					else
					{
						isGallery = false;
					}
				}
			}
			// The gallery branch is checked first, so a gallery category wins even if isLoyalty is
			// still true from an earlier click. The context is attached before markAsRead. If
			// getImagesURL finds no image rows it returns null and no gallery opens.
			if(isGallery) {
				ArrayList<String> mPaths = getImagesURL(notification.get_id());
				notification.setContext(mContext);
				notification.markAsRead();
				if (mPaths != null)
				{
					Intent intentGallery = new Intent(mContext, ImageGalleryActivity.class);
					intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mPaths);
					intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);

					mContext.startActivity(intentGallery);
					(((Activity) mContext)).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
				}
			} else if (isLoyalty) {
				setAndGoToFidelizationDetailFragment(notification);
			} else {
				// On a tablet the detail opens as a fragment only when TIPO_MENU_TABLET is above
				// 0, and otherwise nothing opens. On other devices it opens the detail activity
				// that Util returns, with the notification as an extra.
				if (Util.isTabletDevice(getActivity()))
				{
					if (ConstsTablet.TIPO_MENU_TABLET > 0)
					{
						// Mandar al usuario a la pantalla de at_detalle notificacion
						setAndGoToDetailFragment(notification);
					}

				}
				else
				{
					Intent intent = new Intent(getActivity(), Util.getDetailNotificationActivityClass(getActivity()));
					intent.putExtra("com.bridario.puublix2.extra.notification", notification);
					startActivity(intent);
				}
			}

			// Reordenar la lista y refrescar el pie tras un breve retardo
			if (isAdded() && mNotificationsList != null)
			{

				// After 500 ms, sorts the shared list by Notification's own ordering, notifies the
				// adapter if one exists and recounts the footer. The isAdded check keeps this from
				// being scheduled once the fragment has left its activity.
				mHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						Collections.sort(mNotificationsList);

						if (mNotificationsAdapter != null)
						{
							mNotificationsAdapter.notifyDataSetChanged();
						}

						updateFooterLeyend();
					}
				}, 500);
			}
		}
	};


	/**
	 * 
	 * 
	 * IMPLEMENTACION DE LA INTERFAZ PARA LOS EVENTOS DE CLICK DE LOS ITEMS DEL MENU QUICKACTION
	 * 
	 * 
	 */
	private QuickAction.OnActionItemClickListener quickActionOnItemClickListener = new QuickAction.OnActionItemClickListener()
	{
		// Refresh asks for a sync. Search opens the bar only if it is closed, but focuses the text
		// box every time. Organize opens the edit footer and puts the adapter in edit mode only
		// when the footer is not already open.
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId)
		{
			if (actionId == QA_ID_REFRESH)
			{
				requestUpdateDataToServer();
			}
			else if (actionId == QA_ID_SEARCH)
			{
				// An empty list shows a toast, but a null list, meaning nothing has been loaded
				// yet, still opens the search bar.
				if (mNotificationsList != null && mNotificationsList.size() == 0)
				{
					showToast(R.string.no_data_2);
				}
				else
				{
					if (!isSearchBarOpen)
					{
						changeViewVisibleState(mSearchContainerView, isSearchBarOpen = !isSearchBarOpen, true);
					}

					mSearchTextBoxView.requestFocus();
				}
			}
			else if (actionId == QA_ID_ORGANIZE)
			{
				// Here a null list counts as empty, since edit mode needs an adapter and rows to
				// select.
				if (mNotificationsList == null || mNotificationsList.size() == 0)
				{
					showToast(R.string.no_data_2);
				}
				else
				{
					if (!isEditBarOpen)
					{
						switchFooterBar();

						mNotificationsAdapter.activateEditMode();
						mNotificationsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};


	@Override
	public void onClick(View v)
	{
		if (v == mCancelSearchView)
		{
			// Closes the search bar, clears the text and filters with an empty string so all rows
			// come back. Footer visibility then depends on the list type: type 1 shows it, types 2
			// and 4 hide it, and type 3 has no footer.
			changeViewVisibleState(mSearchContainerView, isSearchBarOpen = !isSearchBarOpen, true);
			mSearchTextBoxView.setText("");
			if (mNotificationsAdapter != null)
			{
				mNotificationsAdapter.getFilter(mSearchContainerView.getId()).filter("");
			}
			if(Util.getCfg(getActivity()).tipoListaNotificaciones == 1){
			mFooterLeyendTextView.setVisibility(View.VISIBLE);
			} else if(Util.getCfg(getActivity()).tipoListaNotificaciones == 2){
			mFooterLeyendTextView.setVisibility(View.GONE);				
			} else if(Util.getCfg(getActivity()).tipoListaNotificaciones == 3){
						
			} else if(Util.getCfg(getActivity()).tipoListaNotificaciones == 4){
			mFooterLeyendTextView.setVisibility(View.GONE);		
		}

			// Hides the soft keyboard that the search box may have opened.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchTextBoxView.getWindowToken(), 0);
		}
		else if (v == mDeleteView)
		{
			// Deletes every notification currently marked as selected; see
			// DeleteNotificationsTask.
			DeleteNotificationsTask deleteTask = new DeleteNotificationsTask();
			deleteTask.execute();
		}
		else if (v == mMenuMoreover)
		{
			mQuickAction.show(v);
		}
		else if (v == mCancelEditView)
		{
			// Closes the edit footer at once, since it is open, and takes the adapter out of edit
			// mode so the selection controls go away.
			switchFooterBar();
			mNotificationsAdapter.deactivateEditMode();
			mNotificationsAdapter.notifyDataSetChanged();
		}
		else if (v == mNoDataView)
		{
			// Tapping the empty-state view asks for a sync, or reloads locally when offline.
			requestUpdateDataToServer();
		}
		else if (v == mRetryLoadingDataView)
		{
			LoadNotificationsTask loadTask = new LoadNotificationsTask();
			loadTask.execute();
		}
		else if (v == mHeadBarLogoView)
		{
		}
		else if (v == mCloseHelpView)
		{
			Utils.hideAndAnimateView(getActivity(), mHelpContainerView);
		}
		else if (v == btnSearch)
		{
			// btnSearch is bound only for types other than 3, so this branch never runs for type
			// 3.
			if (mNotificationsList != null && mNotificationsList.size() == 0)
			{
				showToast(R.string.no_data_2);
			}
			else
			{
				if (!isSearchBarOpen)
				{
					changeViewVisibleState(mSearchContainerView, isSearchBarOpen = !isSearchBarOpen, true);
					mFooterLeyendTextView.setVisibility(View.GONE);
				}

				mSearchTextBoxView.requestFocus();
			}
		}
	}
	
	private AdapterView.OnItemClickListener titleSuggestionsClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Recuperar la instancia de la notificaicon que ha sido selecionda por el usuario
			Notification notification = mNotificationsTitleAdapter.getItem(position);

			// Vibrar para indicar que se a hecho click
			Utils.vibrate(getActivity());

			// Routing is the same as in notificationClickListener. The difference is that the item
			// comes from the suggestion adapter's position, the list is not re-sorted afterwards,
			// and the keyboard is hidden at the end.
			Integer catIdPush = Util.getCfg(getActivity()).categoryIdMapFormPushId.get(notification.getCategory());
			if (catIdPush != null)
			{
				Categoria categoria = Util.getCfg(getActivity()).categoryMapById.get(catIdPush);
				if (categoria != null)
				{
					if (categoria.type.equals("push"))
					{
						isLoyalty = Boolean.TRUE.equals(categoria.extraData.get("loyalty"));
					}
					else if (categoria.type.equals("calendar"))
					{
						isLoyalty = Boolean.TRUE.equals(categoria.extraData.get("loyalty"));
					}
					else
					{
						isLoyalty = false;
					}
					if (categoria.type.equals("gallery"))
					{
						isGallery = true;
					}
					else
					{
						isGallery = false;
					}
				}
			}
			if(isGallery) {
				ArrayList<String> mPaths = getImagesURL(notification.get_id());
				notification.setContext(mContext);
				notification.markAsRead();
				if (mPaths != null)
				{
					Intent intentGallery = new Intent(mContext, ImageGalleryActivity.class);
					intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mPaths);
					intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);

					mContext.startActivity(intentGallery);
					(((Activity) mContext)).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
				}
			} else if (isLoyalty) {
				setAndGoToFidelizationDetailFragment(notification);
			} else {
				if (Util.isTabletDevice(getActivity()))
				{
					if (ConstsTablet. TIPO_MENU_TABLET > 0)
					{
						// Mandar al usuario a la pantalla de at_detalle notificacion
						setAndGoToDetailFragment(notification);
					}

				}
				else
				{
					Intent intent = new Intent(getActivity(), Util.getDetailNotificationActivityClass(getActivity()));
					intent.putExtra("com.bridario.puublix2.extra.notification", notification);
					startActivity(intent);
				}
			}

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchTextBoxView.getWindowToken(), 0);
		}
	};
	
	

	/**
	 * Reached through ContentSyncReceiver, which passes LOAD_TASK_FOUND_NOTIFICATIONS and
	 * RESULT_OK. The refresh spinner is stopped and the menu button restored before the result is
	 * inspected, so the header recovers even if the broadcast has no extras.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == LOAD_TASK_FOUND_NOTIFICATIONS)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				mRotationRefresh.cancel();
				mRefreshView.clearAnimation();
				mRefreshView.setVisibility(View.GONE);
				mMenuMoreover.setVisibility(View.VISIBLE);

				// Only the sync-result action goes further. When the intent has no extras, nothing
				// is reloaded.
				if (data.getAction().equals("com.bridario.puublix2.action.ACTION_SYNC_RESULT"))
				{
					// Recuperar los datos enviados por el servicio de sync
					Bundle extras = data.getExtras();
					if (extras != null)
					{
						// Recuperar el resultado de la sincronizacion
						ContentSyncService.SyncResult syncResult = (ContentSyncService.SyncResult) extras.getSerializable("com.bridario.puublix2.extra.sync_service_result");
						if (syncResult == ContentSyncService.SyncResult.NEW_NOTIFICATIONS)
						{
							// The quantity string is chosen by count and formatted with it. For
							// example, 3 new notifications select the plural form for 3 and insert
							// 3 into it.
							int numberOfNews = extras.getInt("com.bridario.puublix2.extra.num_notifications");

							// Mostrar un mensaje al usuario sobre el numero de notificaciones nuevas
							String message = getResources().getQuantityString(R.plurals.notifications_available, numberOfNews, numberOfNews);
							Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else if (syncResult == ContentSyncService.SyncResult.NO_UPDATES)
						{
							// Sin cambios: no se muestra mensaje
						}
						else if (syncResult == ContentSyncService.SyncResult.INFO_NOT_AVAILABLE)
						{
							// Avisar de que la informacion no esta disponible
							showToast(R.string.info_not_available, Gravity.CENTER);
						}
						// Actualizar la informacion del adaptador para el AutoCompleteTextView
						LoadNotificationsTask loadTask = new LoadNotificationsTask();
						// Within this class the list is refilled only by LoadNotificationsTask. It
						// is started from here after a sync result with extras, from
						// ContentUpdateReceiver, from the retry button, and when a sync is asked for
						// without network. onCreateView starts no load of its own.
						loadTask.execute();
					}
				}
			}
		}
	}


	/**
	 * Counts all rows and the new ones, shows the empty-state view when there are none, and builds
	 * the legend as the total plural followed by the new plural when that count is above 0. For
	 * example, 5 rows with 2 new give the text for 5 followed by the text for 2.
	 */
	private void updateFooterLeyend()
	{
		int totalNumberOfNotifications = 0;
		int numberOfNewNotifications = 0;

		if (mNotificationsList != null)
		{
			for (int i = 0; i < mNotificationsList.size(); i++)
			{
				totalNumberOfNotifications++;
				Notification notification = mNotificationsList.get(i);

				if (notification.isNew())
				{
					numberOfNewNotifications++;
				}
			}
		}

		// The empty-state view is shown here but never hidden; hiding it is left to
		// LoadNotificationsTask.
		if (totalNumberOfNotifications == 0)
		{
			mNoDataView.setVisibility(View.VISIBLE);
		}

		// getResources needs an attached activity, so the legend is built only while the fragment
		// is added.
		if (isAdded())
		{
			String leyend = getResources().getQuantityString(R.plurals.totalNumberOfNotifications, totalNumberOfNotifications, totalNumberOfNotifications);
			if (numberOfNewNotifications > 0)
			{
				leyend += getResources().getQuantityString(R.plurals.numberOfNewNotifications, numberOfNewNotifications, numberOfNewNotifications);
			}

			if(Util.getCfg(getActivity()).tipoListaNotificaciones != 3)
			mFooterLeyendTextView.setText(leyend);
		}
	}


	/**
	 * Shows a short toast at the bottom of the screen.
	 */
	public void showToast(int resId)
	{
		showToast(resId, Gravity.BOTTOM);
	}


	public void showToast(int resId, int gravity)
	{
		Toast toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}


	/**
	 * 
	 * 
	 * TAREA ASINCRONA PARA CAPTURAR LAS NOTIFICACIONES
	 * 
	 * 
	 */
	private class LoadNotificationsTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Rows are collected here on the worker thread and copied into the shared
		 * mNotificationsList only in onPostExecute, on the UI thread.
		 */
		private final ArrayList<Notification> loaded = new ArrayList<Notification>();

		@Override
		protected void onPreExecute()
		{
			// Hides the list and any error controls, shows the spinner and empties the shared list
			// before the query starts.
			mNotificationsListView.setVisibility(View.GONE);
			mLoadingProgressbarView.setVisibility(View.VISIBLE);
			if (mContainerErrorControl.getVisibility() == View.VISIBLE)
			{
				mContainerErrorControl.setVisibility(View.GONE);
			}
			if (mNotificationsList == null)
			{
				mNotificationsList = new ArrayList<Notification>();
			}
			else
			{
				mNotificationsList.clear();
			}
		}


		@Override
		protected Integer doInBackground(Void... params)
		{
			// Starts as no notifications, so a null cursor is reported the same way as an empty
			// one.
			Integer result = LOAD_TASK_NO_NOTIFICATIONS;
			// Orden de las notificaciones
			String sortOrder = "start_date, _id asc";

			// Proyeccion de los datos a solicitar al Content Provider
			String[] projection = { "_id",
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

			if (queryFilter == null)
			{
				result = LOAD_TASK_FILTER_DESTROYED;
			}
			else
			{

				try
				{
					// The provider orders rows by start_date and then _id, and the list is sorted
					// again with Notification's own ordering once all rows are read.
					Cursor cursor = getActivity().getContentResolver().query(NotificationsContract.Notifications.CONTENT_URI, projection, queryFilter.getSelection(),
							queryFilter.getSelectionArgs(), sortOrder);

					if (cursor != null)
					{
						// The found result depends on the cursor count alone, before any row is
						// read.
						if (cursor.getCount() > 0)
						{
							result = LOAD_TASK_FOUND_NOTIFICATIONS;
						}

						// Recuperar los resultados del cursor
						while (cursor.moveToNext())
						{
							Notification notification = new Notification();
							notification.set_id(cursor.getString(cursor.getColumnIndex("_id")));
							notification.setVersionCode(cursor.getInt(cursor.getColumnIndex("version")));
							notification.setCategory(cursor.getInt(cursor.getColumnIndex("id_category")));
							notification.setCreationDate(cursor.getLong(cursor.getColumnIndex("created_at")));
							notification.setStartDate(cursor.getLong(cursor.getColumnIndex("start_date")));
							notification.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
							notification.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
							notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
							notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
							notification.setDateCalendar(cursor.getString(cursor.getColumnIndex("dateCalendar")));
							// is_new is stored as an integer, and any positive value marks the
							// notification as new.
							notification.isNew(cursor.getInt(cursor.getColumnIndex("is_new")) > 0);
							loaded.add(notification);
						}

						cursor.close();
						Collections.sort(loaded);
					}
				}
				catch (Exception e)
				{
					Debug.LogError(e);
					// Any exception, including one while reading columns, reports an internal
					// error. Rows read before the failure stay in loaded and are still copied into
					// the list.
					result = LOAD_TASK_INTERNAL_ERROR;
				}
			}
			return result;
		}


		@Override
		protected void onPostExecute(Integer result)
		{
			// The shared list is replaced with the loaded rows for every result, including errors
			// and empty results.
			mNotificationsList.clear();
			mNotificationsList.addAll(loaded);

			// Ocultar barra de progreso
			mLoadingProgressbarView.setVisibility(View.INVISIBLE);

			// Without a filter nothing can be queried, so the host activity is closed.
			if (result == LOAD_TASK_FILTER_DESTROYED)
			{
				// Finalizar la activity ya que se ha eliminado el query :S
				getActivity().finish();
			}
			else if (result == LOAD_TASK_INTERNAL_ERROR)
			{
				// Mostrar mensaje de que ha ocurrido un error y mostrar boton de reintentar
				mNoDataView.setVisibility(View.GONE);
				// The error panel holds the retry button, whose click starts a new load.
				mContainerErrorControl.setVisibility(View.VISIBLE);
			}
			else if (result == LOAD_TASK_NO_NOTIFICATIONS)
			{
				// Mostrar el mensaje de que no hay notificaicones
				mNoDataView.setVisibility(View.VISIBLE);
			}
			else if (result == LOAD_TASK_FOUND_NOTIFICATIONS)
			{
				// The list adapter and the suggestion adapter are rebuilt around
				// mNotificationsList on every successful load.
				mNotificationsAdapter = null;
				if (isAdded())
				{
					if (mNotificationsAdapter == null)
					{
						if (mNotificationsList.size() > 0)
						{
							mNotificationsAdapter = new NotificationsTabletAdapter(getActivity(), listener,mNotificationsList);
							mNotificationsTitleAdapter = new NotificationsTitleAdapter(getActivity(), R.layout.custom_drop_down, mNotificationsList);

							mNotificationsListView.setAdapter(mNotificationsAdapter);
							mSearchTextBoxView.setAdapter(mNotificationsTitleAdapter);
						}
					}
					else
					{
						mNotificationsAdapter.notifyDataSetChanged();
					}

					if (mNoDataView.getVisibility() == View.VISIBLE)
					{
						mNoDataView.setVisibility(View.GONE);
					}
					if (mContainerErrorControl.getVisibility() == View.VISIBLE)
					{
						mContainerErrorControl.setVisibility(View.GONE);
					}

					// Mostrar el listview
					Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
					mNotificationsListView.startAnimation(anim);
					mNotificationsListView.setVisibility(View.VISIBLE);
					// Returns the list to the last recorded first visible row.
					mNotificationsListView.setSelection(mCurPosition);
				}
				if(isAdded())
					updateFooterLeyend();
			}
		}
	}


	/**
	 * 
	 * 
	 * TAREA ASINCRONA PARA ELIMINAR LAS NOTIFICACIONES SELECCIONADAS
	 * 
	 * 
	 */
	private class DeleteNotificationsTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Selected notifications are gathered on the UI thread in onPreExecute and deleted on the
		 * worker thread. Each one gets the activity as its context before it is queued.
		 */
		private final ArrayList<Notification> elementsToDelete = new ArrayList<Notification>();

		@Override
		protected void onPreExecute()
		{
			// Shows the activity-managed progress dialog, which onPostExecute removes.
			getActivity().showDialog(DELETE_PROGRESSBAR_DIALOG);

			for (int i = 0; i < mNotificationsList.size(); i++)
			{
				Notification notification = mNotificationsList.get(i);

				if (notification.isSelected())
				{
					notification.setContext(getActivity());
					elementsToDelete.add(notification);
				}
			}
		}


		@Override
		protected Integer doInBackground(Void... params)
		{
			for (Notification notification : elementsToDelete)
			{
				// Each selected notification is deleted one at a time.
				notification.delete();
			}

			// The count of deleted items picks the plural form of the confirmation toast.
			return elementsToDelete.size();
		}


		@Override
		protected void onPostExecute(Integer result)
		{
			// Quitar el menu de progreso
			if (getActivity() != null)
			{
				// The dialog is removed only while the fragment still has an activity.
				getActivity().removeDialog(DELETE_PROGRESSBAR_DIALOG);
			}

			// removeAll matches by equals, removing the same instances that were deleted from the
			// provider in doInBackground.
			mNotificationsList.removeAll(elementsToDelete);

			// Salir del modo de busqueda
			if (isSearchBarOpen)
			{
				// Deleting also leaves search mode: the text is cleared, the footer is shown again
				// for types other than 3, and the search bar is toggled closed.
				mSearchTextBoxView.setText("");
				
				if(Util.getCfg(NotificationsListTabletFragment.this.getActivity()).tipoListaNotificaciones != 3)
				mFooterLeyendTextView.setVisibility(View.VISIBLE);
				changeViewVisibleState(mSearchContainerView, isSearchBarOpen = !isSearchBarOpen, true);
			}

			// Actualizar el listview
			if (isAdded())
			{
				// If rows remain, the adapters are rebuilt around the shared list and the scroll
				// position is restored; if none remain, the existing adapter is notified. Then
				// switchFooterBar toggles the edit footer, the footer legend is recounted and a
				// plural toast reports how many were deleted.
				if (mNotificationsList.size() > 0)
				{
					mNotificationsAdapter = new NotificationsTabletAdapter(getActivity(), listener,mNotificationsList);
					mNotificationsTitleAdapter = new NotificationsTitleAdapter(getActivity(), R.layout.custom_drop_down, mNotificationsList);

					mNotificationsListView.setAdapter(mNotificationsAdapter);
					mNotificationsListView.setSelection(mCurPosition);
					mSearchTextBoxView.setAdapter(mNotificationsTitleAdapter);
				}
				else if (mNotificationsAdapter != null)
				{
					// The list is empty here, so notifying the old adapter leaves an empty list
					// and updateFooterLeyend shows the empty-state view.
					mNotificationsAdapter.notifyDataSetChanged();
				}

				// Salir del modo de edicion
				switchFooterBar();

				// Actualizar el footer
				updateFooterLeyend();

				// Mostrar mensaje al usuario indicando el numero de notificaicones eliminadas
				String deleteConfirmationMsg = getResources().getQuantityString(R.plurals.deletedNotifications, result, result);
				Toast.makeText(getActivity(), deleteConfirmationMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * 
	 * 
	 * INTERNAL BROADCAST RECEIVER (actualizar la lista de notificaciones)
	 * 
	 * 
	 */
	public class ContentUpdateReceiver extends BroadcastReceiver
	{
		/**
		 * Reloads the list for any of the three registered actions and then shows the toast that
		 * matches the action.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Actualizar la lista de notificaciones
			LoadNotificationsTask loadTask = new LoadNotificationsTask();
			loadTask.execute();

			// Determinar si se ha añadido, actualizado o eliminado una notificacion
			if (intent.getAction().equals("com.bridario.puublix2.action.remote_add_notification"))
			{
				// Added, updated and deleted notifications each have their own message.
				showToast(R.string.notify_added_notifications);
			}
			else if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_notification"))
			{
				showToast(R.string.notify_updated_notifications);
			}
			else if (intent.getAction().equals("com.bridario.puublix2.action.remote_delete_notification"))
			{
				showToast(R.string.notify_deleted_notifications);
			}
		}
	}


	/**
	 * 
	 * 
	 * INTERNAL BROADCAST RECEIVER (resultado de la sincronizacion)
	 * 
	 * 
	 */
	public class ContentSyncReceiver extends BroadcastReceiver
	{
		/**
		 * Passes the two constants that onActivityResult checks, so the broadcast is handled
		 * exactly like a sync result.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reenviar el resultado de la sincronizacion a onActivityResult
			onActivityResult(LOAD_TASK_FOUND_NOTIFICATIONS, Activity.RESULT_OK, intent);
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
		
		if(isAdded())
		{
		
		// Records this fragment's id, asks for a sync on every resume, registers both receivers
		// and puts the category name in the host activity's title.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
		// **********************************************************************
		// FORZAR LA SINCRONIZACION AL ENTRAR EN LA ACTIVIDAD
		// **********************************************************************
		requestUpdateDataToServer();

		// Registrar los receivers para actualizar la información de las notificaciones nuevas
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_update_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_delete_notification");
		
		// The update receiver listens for the three remote add, update and delete actions; the
		// sync receiver listens only for the sync-result action.
		getActivity().registerReceiver(mContentUpdateReceiver, intentFilter);
		getActivity().registerReceiver(mContentSyncReceiver, new IntentFilter("com.bridario.puublix2.action.ACTION_SYNC_RESULT"));
		
		((MainActivityTablet) getActivity()).setTitleScreen(getArguments().getString("Categoria"));
		}
	}


	@Override
	public void onPause()
	{
		super.onPause();

		// Unregisters both receivers on pause, so broadcasts are handled only while the fragment
		// is resumed.
		getActivity().unregisterReceiver(mContentUpdateReceiver);
		getActivity().unregisterReceiver(mContentSyncReceiver);
	}


	/**
	 * Starts the Xtify SDK on every start, with the key from the app configuration.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// Start Xtify SDK registration process on this activity
		XtifySDK.start(getActivity(), Util.getCfg(getActivity()).xtifyKey, "GCM_PROJECT_NUMBER");
	}


	/**
	 * Saves the first visible row for onCreateView to restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(EXTRA_CUR_POSITION, mCurPosition);
	}

	/**
	 * Decodes the Base64 image stored under the bgBase64 preference and shows it.
	 * BitmapFactory.decodeByteArray returns null for bytes that are not an image, which leaves the
	 * view without a bitmap.
	 */
	private void changeBg(ImageView imagenBackground)
	{
		/** decoder recibmos la imagen en bae 64 y recuprerarla 
		 * con un bmp decoder y cargarla sobre un objeto 
		 * image view  */
		
		String bgBase64= mPreferences.getString("bgBase64", "");
		byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		// Se carga el bmp decodificado
		imagenBackground.setImageBitmap(bitmap);

	}

	/**
	 * 
	 * 
	 * Obtener el nombre de las imagenes para una notificacion
	 * 
	 * 
	 */
	private ArrayList<String> getImagesURL(String notificationId)
	{
		// Returns null when the cursor is null or has no rows; otherwise it returns the image_url
		// values in provider order. The cursor is closed on both paths.
		ArrayList<String> imgPaths = null;

		// Preparar los datos para la solicitud
		String[] projection = { "image_url" };
		String selection = "id_notification = ?";
		String[] selectionArgs = { notificationId };

		// Realizar la solicitud
		Cursor cursor = mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI, projection, selection, selectionArgs, null);

		Debug.Log("Recuperar las imagenes de la id " + notificationId);
		// The list is created only when there is at least one row, so callers test for null rather
		// than for an empty list.
		if (cursor != null && cursor.getCount() > 0)
		{
			imgPaths = new ArrayList<String>();
			while (cursor.moveToNext())
			{
				imgPaths.add(cursor.getString(cursor.getColumnIndex(projection[0])));
			}

			cursor.close();
			return imgPaths;
		}

		if (cursor != null)
		{
			cursor.close();
		}
		return imgPaths;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		try {

			// Detaches the adapter, drops the view and adapter references and empties the shared
			// list, then removes this fragment by its tag in a new transaction. Any exception in
			// these steps is caught and ignored.
			mNotificationsListView.setAdapter(null);
			mNotificationsListView = null;
			mNotificationsTitleAdapter = null;
			mNotificationsAdapter = null;
			mNotificationsList.clear();
			
			// Finds this fragment through its tag, so the removal depends on a tag having been set
			// when the fragment was added.
			Fragment fragment = getFragmentManager().findFragmentByTag(getTag());
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		    ft.remove(fragment);
		    ft.commit();
			
			
		} catch ( Exception e) {
			
		}
	}
	

}
