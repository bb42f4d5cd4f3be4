/*
 * Shows the notifications that match a filter passed in the launching intent as a stack of cards,
 * each with a title and the newest image stored for that notification. onCreate themes the window,
 * reads the filter, binds the views and starts LoadNotificationsTask, which reads the content
 * provider on a background thread and builds the card adapter back on the UI thread. The same task
 * runs again on a quick-action refresh, on a retry tap, after a successful server sync and
 * whenever a remote add, update or delete broadcast arrives. A server sync is requested through
 * ContentSyncService, and its result broadcast is sent on to onActivityResult with request code 1.
 * The broadcast receivers are registered only between onResume and onPause.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xtify.sdk.api.XtifySDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.quickaction.ActionItem;
import net.bridario.core.v1.commons.quickaction.QuickAction;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.gallerypush.CardContainer;
import net.bridario.core.v2.gallerypush.CardModel;
import net.bridario.core.v2.gallerypush.SimpleCardStackAdapter;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class NotificationsGalleryListActivity extends FragmentActivity implements View.OnClickListener{
	
	
	/* ================================ *
	 *                                  *
	 * D E C L A R A T I O N S          *
	 * (Variables, Constants, Etc.)     *
	 *                                  *
	 * ================================ */
	
	/*
	 * 				C O N S T A N T S
	 * *****************************************************
	 */
	/* Internal Tasks status */
	private final int LOAD_TASK_FILTER_DESTROYED = -2;
	/**
	 * Result codes returned by LoadNotificationsTask.doInBackground; onPostExecute picks its
	 * branch by them, and -2 (no filter) closes the screen.
	 */
	private final int LOAD_TASK_INTERNAL_ERROR = -1;
	private final int LOAD_TASK_NO_NOTIFICATIONS = 0;
	private final int LOAD_TASK_FOUND_NOTIFICATIONS = 1;
	/* Progressbar Dialog ID */
	private final int SYNC_PROGRESSBAR_DIALOG = 1;
	/**
	 * Both dialog ids share one ProgressDialog in onCreateDialog; only the message differs.
	 */
	private final int DELETE_PROGRESSBAR_DIALOG = 2;	

	/**
	 * Bundle key used to save and restore mCurPosition across recreation.
	 */
	private final String EXTRA_CUR_POSITION = "listview_cur_position";
	
	/*
	 * 			 F I E L D S  &  W I D G E T S
	 * *****************************************************
	 */
	private static final int QA_ID_REFRESH = 1;
	private static final int QA_ID_SEARCH = 2;
	private static final int QA_ID_ORGANIZE = 3;

	/**
	 * Set at construction to the activity itself, so it is a UI-capable context for the adapters
	 * and font setup.
	 */
	private Context mContext = this;
	private ProgressDialog mProgressDialogView;
	
	/**
	 * The list the screen shows; each load replaces it with the list that the task built, so it is
	 * written only on the UI thread.
	 */
	private List<Notification> mNotificationsList;	
	private QuickAction mQuickAction;
	/**
	 * Read once from the launching intent; when it is null the load task returns the
	 * destroyed-filter code and the activity finishes.
	 */
	private NotificationFilter queryFilter;
	private CardContainer mCardContainer;
	
	private SharedPreferences mPreferences;
	/**
	 * Saved in onSaveInstanceState and read back in onCreate when a saved state exists.
	 */
	private int mCurPosition;
	/**
	 * Both receivers are created with the activity and registered in onResume, then unregistered
	 * in onPause.
	 */
	private ContentUpdateReceiver mContentUpdateReceiver = new ContentUpdateReceiver();
	private ContentSyncReceiver mContentSyncReceiver = new ContentSyncReceiver();
	
	/**
	 * Spinning animation shown on the refresh view while a sync request is pending; cancelled in
	 * onActivityResult.
	 */
	private Animation mRotationRefresh;
	private Handler mHandler = new Handler();
	
	/*
	 * *****************************************************
	 */
	private boolean isSearchBarOpen = false;
	private boolean isEditBarOpen = false;
	private boolean isAdvertiseBarOpen = true;
	
	private RelativeLayout mHeadBar;
	
	private TextView btnSearch;
	
	private TextView mRefreshView; 
	
	private TextView mTitleTextView;
	private TextView mHelpTextView;
	private View mMenuMoreover;
	private View mLoadingProgressbarView;
	private View mNoDataView;
	private View mRetryLoadingDataView;
	private View mContainerErrorControl;
	private View mHeadBarLogoView;
	
	private View mHelpContainerView;
	private View mCloseHelpView;	


	/**
	 * Rebuilt on each successful or empty load and set on mCardContainer, so cards are never added
	 * to an older adapter.
	 */
	private SimpleCardStackAdapter adapter;

	private int offset=0;

	private ArrayList<String> mListaImagenesNotificacionGallery=new ArrayList<String>();
	
	private ViewGroup mLayoutRootNode; 

	
	
	/* ================================ *
	 *                                  *
	 * C O N S T R U C T O R   E T C    *
	 *                                  *
	 * ================================ */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout id comes from Util, so the content view depends on the app configuration
		// rather than a fixed resource.
		super.onCreate(savedInstanceState);

		setContentView(Util.getNotificationGallerysListActivityLayoutResId(NotificationsGalleryListActivity.this));

		// setStatusBarColor and the system-bar background flag are only available from Lollipop,
		// so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {			
			Window window = NotificationsGalleryListActivity.this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


			// Status bar uses a darker shade of the main color
			float[] hsv = new float[3];
			// Assumes mainColorHEX is a string that Color.parseColor accepts, such as "#RRGGBB";
			// any other format throws here.
			int mColor = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(mColor, hsv);
			// Lowers the HSV value by 20 percent, e.g. #FF0000 has value 1.0, which becomes 0.8
			// and gives #CC0000 (255 × 0.8 = 204).
			hsv[2] *= 0.8f; 
			mColor = Color.HSVToColor(hsv);

			window.setStatusBarColor(mColor);
		}

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The filter arrives as a serializable extra; if the sender did not put it, the load task
		// later ends the activity.
		queryFilter = (NotificationFilter)getIntent().getSerializableExtra("com.bridario.puublix2.extra.notification_filter");

		// Check the savedInstanceState
		if (savedInstanceState != null) {
			// Only a recreated activity restores the position; a fresh launch keeps the default 0.
			mCurPosition = savedInstanceState.getInt(EXTRA_CUR_POSITION);
		}

		// setupWidgets must run before the load task, because onPreExecute and onPostExecute use
		// the views it looks up.
		setupWidgets();
		createQuickAction();

		// Load content
		new LoadNotificationsTask().execute();
	}

	
	/**
	 * Looks up and styles the header, error, help and card views, wires the click listeners, shows
	 * the help panel on first run and applies the configured font to the root layout. When
	 * tipoListaNotificaciones is 3 the search button is never looked up and stays null, so the
	 * later listener step is skipped with the same check.
	 */
	private void setupWidgets() {
		/*
		 * Widgets and Views
		 */   	
		// Main Head Bar Root View
		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		// Header background uses the configured main color, while the status bar in onCreate uses
		// a darker shade of it.
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(NotificationsGalleryListActivity.this).mainColorHEX));


		// With offset at 0 this resolves to the root layout id itself; the root is the view the
		// fonts are later applied to.
		mLayoutRootNode = (ViewGroup) findViewById(R.id.layout_root_node + offset);		

		// Hideable Views
		mHelpTextView = (TextView) findViewById(R.id.txt_help);
		mTitleTextView = (TextView) findViewById(R.id.titleScreen);

		mLoadingProgressbarView = findViewById(R.id.loadingProgressbar);
		mNoDataView = findViewById(R.id.txtNoData);
		mRetryLoadingDataView = findViewById(R.id.btnRetryLoadingData);
		mContainerErrorControl = findViewById(R.id.containerErrorControl);
		mHeadBarLogoView = findViewById(R.id.logoEmpresa);

		mHelpContainerView = findViewById(R.id.help_container);
		// Help is hidden by default and shown below only on the first run.
		mHelpContainerView.setVisibility(View.GONE);

		mCloseHelpView = findViewById(R.id.btn_close_help);

		// Regular TextViews
		mMenuMoreover = findViewById(R.id.qa_menu);
		// The same configuration value that guards the search button also decides whether the menu
		// view is styled as a text icon.
		if(Util.getCfg(NotificationsGalleryListActivity.this).tipoListaNotificaciones!=3){
			((TextView) mMenuMoreover).setTextColor(Color.parseColor(Util.getCfg(NotificationsGalleryListActivity.this).foregroundHEX));
			((TextView) mMenuMoreover).setTypeface(Util.getToolsFont(NotificationsGalleryListActivity.this));
		}
		mRefreshView = (TextView) findViewById(R.id.btnRefresh);
		mRefreshView.setTextColor(Color.parseColor(Util.getCfg(NotificationsGalleryListActivity.this).foregroundHEX));
		mRefreshView.setTypeface(Util.getToolsFont(NotificationsGalleryListActivity.this));

		if(Util.getCfg(NotificationsGalleryListActivity.this).tipoListaNotificaciones!=3){
			btnSearch = (TextView) findViewById(R.id.btnSearch);
			btnSearch.setTextColor(Color.parseColor(Util.getCfg(NotificationsGalleryListActivity.this).foregroundHEX));
			btnSearch.setTypeface(Util.getToolsFont(NotificationsGalleryListActivity.this));
			// The search button is styled but kept hidden; its click is registered but onClick has
			// no branch for it.
			btnSearch.setVisibility(View.GONE);

		}
		/*
		 * Setup Listeners 
		 */
		mMenuMoreover.setOnClickListener(this);
		// The no-data view doubles as a button that requests a server sync.
		mNoDataView.setOnClickListener(this);
		mRetryLoadingDataView.setOnClickListener(this);
		mHeadBarLogoView.setOnClickListener(this);
		mCloseHelpView.setOnClickListener(this);

		if(Util.getCfg(NotificationsGalleryListActivity.this).tipoListaNotificaciones!=3){
			btnSearch.setOnClickListener(this);
		}

		/* Setup default Animations */
		mRotationRefresh = AnimationUtils.loadAnimation(NotificationsGalleryListActivity.this, R.anim.rotation_refresh);		

		/* Check First Run - Show Help / ToolTips */ 
		if(mPreferences.getBoolean("notification_list_first_run", true)) { 			
			// The preference defaults to true, so the help shows on the first launch and the flag
			// is then written false, so later launches skip it.
			mHelpContainerView.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("notification_list_first_run", false);
			// SharedPreferencesCompat is used to commit the edit without blocking where the
			// platform allows.
			SharedPreferencesCompat.apply(editor);
		}

		Drawable backQuickAction = new ColorDrawable(Color.parseColor(Util.getCfg(this).foregroundHEX)); 

		mMenuMoreover.setVisibility(View.VISIBLE);

		mTitleTextView.setText(getIntent().getStringExtra("Categoria"));	
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
		mHelpTextView.setText(R.string.notifications_gallery_list_help);
		
		
		// The card stack view that receives a new adapter on each load.
		mCardContainer = (CardContainer) findViewById(R.id.layoutview);
		
		
		//Cambiar Tipo de Fuente de título de Pantalla
		switch (Util.getCfg(getApplicationContext()).tipoInterfaz) {
		// tipoInterfaz 3 uses the light font; 1, 2, 4, 7 and 9 use regular; any other value leaves
		// the layout fonts unchanged.
		case 1:FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);break;
		case 2:FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);break;
		case 3:FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);break;
		case 7:FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);break;
		case 9:FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);break;
		case 4:FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);break;
		}


	}

	/* ============================================= *
	 *												 *
	 * Interface Callbacks and Redirected Callbacks  *
	 * 												 *
	 * (View.OnClickListener, Etc)                   *
	 *								  	             *
	 * ============================================= */


	@Override
	protected Dialog onCreateDialog(int id) {		
		// Returning null for an unknown id lets the platform report that no dialog exists for it.
		Dialog dialog = null;		
		switch (id) {
		case SYNC_PROGRESSBAR_DIALOG:
		case DELETE_PROGRESSBAR_DIALOG:
			// The dialog is created once and reused; it is not cancelable and shows an
			// indeterminate spinner.
			if (mProgressDialogView == null) {
				mProgressDialogView = new ProgressDialog(NotificationsGalleryListActivity.this);				
				mProgressDialogView.setCancelable(false);					
				mProgressDialogView.setIndeterminate(true);					
			}			
			// The message is reset on every call, so one instance can serve both the sync and
			// delete cases.
			if (id == SYNC_PROGRESSBAR_DIALOG) {
				mProgressDialogView.setMessage(getResources().getString(R.string.synchronizing));	
			} else if (id == DELETE_PROGRESSBAR_DIALOG) {
				mProgressDialogView.setMessage(getResources().getString(R.string.deleting));
			}			
			dialog = mProgressDialogView;
			break;
		default: break;
		}	
		return dialog;
	}

	/* ========================== *
	 *                            *
	 * Helpers and Self Defined   *
	 * Callbacks                  *
	 *                            *
	 * ========================== */

	private void createQuickAction() {
		// Only the refresh action is added to the menu, so the other QA ids never reach the click
		// listener.
		Resources res = getResources();	
		ActionItem refreshItem = new ActionItem(QA_ID_REFRESH, res.getString(R.string.qa_refresh), res.getDrawable(R.drawable.ic_menu_refresh_blanco));

		// The menu is anchored later to mMenuMoreover, both from a tap and from the hardware menu
		// key.
		mQuickAction = new QuickAction(this, 1);
		mQuickAction.addActionItem(refreshItem);
		mQuickAction.setOnActionItemClickListener(quickActionOnItemClickListener);
	}

	/*
	 * Handle QuickAction clicks
	 */
	private QuickAction.OnActionItemClickListener quickActionOnItemClickListener = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// Refresh reloads from the local provider; it does not contact the server.
			if (actionId == QA_ID_REFRESH) {
				new LoadNotificationsTask().execute();

			} 
		}
	};	

	/**
	 * Starts a server sync if the network is up, otherwise shows a toast and changes nothing. On
	 * start the menu view is hidden and the spinning refresh view takes its place until
	 * onActivityResult receives the sync result and swaps them back.
	 */
	private void requestUpdateDataToServer() {
		if (!Utils.networkAvailable(NotificationsGalleryListActivity.this)) {
			showToast(R.string.error_network_not_available);
		} else {
			// The extra marks the request as coming from an activity, so the service can answer
			// with a result broadcast.
			Intent intentService = new Intent(this, ContentSyncService.class);
			intentService.putExtra("intent.extra.activity_request", true);
			startService(intentService);

			mMenuMoreover.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.VISIBLE);				
			mRefreshView.startAnimation(mRotationRefresh);
		}	
	}			

	/**
	 * Shows or hides the given view with a fade or slide animation.
	 * 
	 * @param view
	 * @param isVisible
	 * @param applyFade
	 */
	private void changeViewVisibleState(final View view, boolean isVisible, boolean applyFade) {		
		// When hiding, the view is set to GONE only in onAnimationEnd so the animation stays
		// visible while it plays.
		Animation anim = null;
		if (!isVisible) {
			if (applyFade) {
				anim = AnimationUtils.loadAnimation(NotificationsGalleryListActivity.this, android.R.anim.fade_out);				
			} else {
				// Slides the view down by its own height, e.g. a 120 px bar moves from 0 to 120 px
				// before disappearing.
				anim = new TranslateAnimation(0, 0, 0, view.getHeight());
			}			
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);			
				}
			});	
		} else {
			// The view is made visible before its animation starts; otherwise a GONE view would
			// not draw the slide-in or fade-in.
			view.setVisibility(View.VISIBLE);
			if (applyFade) {
				anim = AnimationUtils.loadAnimation(NotificationsGalleryListActivity.this, android.R.anim.fade_in);				
			} else {
				anim = new TranslateAnimation(0, 0, view.getHeight(), 0);
			}			
		}			
		// Only the slide gets a fixed 500 ms duration and an accelerating curve; the fades keep
		// the platform resource's own timing.
		if (!applyFade) {
			anim.setDuration(500);
			anim.setInterpolator(new AccelerateInterpolator(1f));
		}
		view.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the fields set in setupWidgets; a click on any other
		// registered view does nothing.
		if (v == mMenuMoreover) {
			mQuickAction.show(v);
		} else if (v == mNoDataView) {
			requestUpdateDataToServer();
		} else if (v == mRetryLoadingDataView) {
			new LoadNotificationsTask().execute();
		} else if (v == mHeadBarLogoView) {
			closeActivity();
		} else if (v == mCloseHelpView) {
			Utils.hideAndAnimateView(NotificationsGalleryListActivity.this, mHelpContainerView);
		}
	}

	/**
	 * Reloads the list for any of the three remote actions registered in onResume, then shows a
	 * toast matching the action.
	 */
	public class ContentUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload starts before the toast, so the toast appears while the list is still
			// loading.
			new LoadNotificationsTask().execute();	
			// Show a Toast notification according action received
			if (intent.getAction().equals("com.bridario.puublix2.action.remote_add_notification")) {
				showToast(R.string.notify_added_notifications);
			} else if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_notification")) {
				showToast(R.string.notify_updated_notifications);
			} else if (intent.getAction().equals("com.bridario.puublix2.action.remote_delete_notification")) {
				showToast(R.string.notify_deleted_notifications);
			}			
		}
	}	

	/**
	 * Passes the sync result to onActivityResult with request code 0x1, which equals
	 * SYNC_PROGRESSBAR_DIALOG, so the sync branch runs.
	 */
	public class ContentSyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onActivityResult(0x1, Activity.RESULT_OK, intent);
		}		
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Only request code 1 with RESULT_OK is handled; the refresh spinner is stopped and the
		// menu view restored before the action is checked.
		if (requestCode == SYNC_PROGRESSBAR_DIALOG && resultCode == Activity.RESULT_OK) {
			mRotationRefresh.cancel();
			mRefreshView.clearAnimation();
			mRefreshView.setVisibility(View.GONE);
			mMenuMoreover.setVisibility(View.VISIBLE);
			// Only handle sync result intents
			if (data.getAction().equals("com.bridario.puublix2.action.ACTION_SYNC_RESULT")) {
				Bundle messenger = data.getExtras();
				if (messenger != null) {
					ContentSyncService.SyncResult syncResult = 
							(ContentSyncService.SyncResult) messenger.getSerializable("com.bridario.puublix2.extra.sync_service_result");					
					// Only NEW_NOTIFICATIONS reloads the list; NO_UPDATES and INFO_NOT_AVAILABLE
					// only show a centred toast, and any other result does nothing.
					if (syncResult == ContentSyncService.SyncResult.NEW_NOTIFICATIONS) {
						int numberOfNews = messenger.getInt("com.bridario.puublix2.extra.num_notifications");
						// The count selects the plural form and also fills the placeholder, e.g. 3
						// gives the "other" form with 3 inserted.
						String message = getResources().getQuantityString(R.plurals.notifications_available, numberOfNews, numberOfNews);
						new LoadNotificationsTask().execute();
						Toast toast = Toast.makeText(NotificationsGalleryListActivity.this, message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (syncResult == ContentSyncService.SyncResult.NO_UPDATES) {
						showToast(R.string.no_updates, Gravity.CENTER);
					} else if (syncResult == ContentSyncService.SyncResult.INFO_NOT_AVAILABLE) {
						showToast(R.string.info_not_available, Gravity.CENTER);
					} 
				}
			}
		}
	}	

	/**
	 * Counts the loaded notifications and how many are new, shows the no-data view when there are
	 * none, and builds a quantity-string legend from the two counts.
	 */
	private void updateFooterLeyend() {
		String content = ""; 
		int totalNumberOfNotifications = 0;
		int numberOfNewNotifications = 0;

		// Check how many Notifications are in the list Array, and how many of them are new
		if (mNotificationsList != null) {
			// A null list counts as zero, which makes the no-data view show.
			for (int i = 0; i < mNotificationsList.size(); i++) {
				totalNumberOfNotifications++;
				Notification notification = mNotificationsList.get(i);
				if (notification.isNew()) {					
					numberOfNewNotifications++;
				}
			}
		}

		// If no data, then show the no data text & icon
		if (totalNumberOfNotifications == 0) {
			// Only shows the view; hiding it when data exists is done in onPostExecute.
			mNoDataView.setVisibility(View.VISIBLE);
		}

		// Build the footer text (leyend)
		content = getResources().getQuantityString(
				R.plurals.totalNumberOfNotifications, 
				totalNumberOfNotifications, 
				totalNumberOfNotifications);			
		// The new-count text is appended only when at least one notification is new, e.g. 5 total
		// with 0 new yields only the total text.
		if (numberOfNewNotifications > 0) {
			content += getResources().getQuantityString(
					R.plurals.numberOfNewNotifications, 
					numberOfNewNotifications, 
					numberOfNewNotifications);
		}
	}

	/**
	 * Short toast at the bottom of the screen.
	 */
	public void showToast(int resId) {
		showToast(resId, Gravity.BOTTOM);		
	}

	/**
	 * Short toast with the given gravity and no offset.
	 */
	public void showToast(int resId, int gravity) {
		Toast mToast = Toast.makeText(NotificationsGalleryListActivity.this, resId, Toast.LENGTH_SHORT);	
		mToast.setGravity(gravity, 0, 0);
		mToast.show();
	}	

	/**
	 * Loads the filtered notifications from the provider in doInBackground and updates the views
	 * in onPostExecute, where the result code chooses the finish, error, empty or card branch. A
	 * new task can start while another runs; each builds its own list, so the last one to finish
	 * decides what is shown.
	 */
	private class LoadNotificationsTask extends AsyncTask<Void, Void, Integer> {

		// Rows loaded by this task only. It becomes mNotificationsList in onPostExecute.
		private final List<Notification> mLoadedList = new ArrayList<Notification>();

		@Override
		protected void onPreExecute() {
			// Shows the spinner and hides any earlier error panel before the query starts.
			mLoadingProgressbarView.setVisibility(View.VISIBLE);
			if (mContainerErrorControl.getVisibility()==View.VISIBLE) {
				mContainerErrorControl.setVisibility(View.GONE);
			}		
			// The shown list is emptied here on the UI thread. doInBackground fills a list of its
			// own, which replaces this one in onPostExecute.
			if (mNotificationsList == null) {
				mNotificationsList = new ArrayList<Notification>();
			} else {
				mNotificationsList.clear();
			}			
		}			

		@Override
		protected Integer doInBackground(Void... params) {			
			// Stays at the no-notifications code when the cursor is null or empty.
			Integer result = LOAD_TASK_NO_NOTIFICATIONS;			
			final String[] projection = new String[] {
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
					"is_new"};

			// Without a filter there is no query to run, so the task reports that the filter is
			// gone.
			if (queryFilter == null) {
				result = LOAD_TASK_FILTER_DESTROYED;				
			} else {
				Cursor cursor = null;				
				try {
					// Get Notifications from Database
					cursor = getContentResolver().query(
							NotificationsContract.Notifications.CONTENT_URI, 
							projection, 
							queryFilter.getSelection(), 
							queryFilter.getSelectionArgs(), 
							queryFilter.getSortOrder());					
					// A null cursor is treated the same as an empty result.
					if (cursor != null) {
						// The found code is decided by the row count before any row is read.
						if(cursor.getCount() > 0) {
							result = LOAD_TASK_FOUND_NOTIFICATIONS;
						}
						// Columns are looked up by name from the projection, so the order of reads
						// matches the projection order.
						while (cursor.moveToNext()) {
							Notification notification = new Notification();
							notification.set_id(cursor.getString(cursor.getColumnIndex(projection[0])));
							notification.setVersionCode(cursor.getInt(cursor.getColumnIndex(projection[1])));
							notification.setCategory(cursor.getInt(cursor.getColumnIndex(projection[2])));
							notification.setCreationDate(cursor.getLong(cursor.getColumnIndex(projection[3])));									
							notification.setStartDate(cursor.getLong(cursor.getColumnIndex(projection[4])));	
							notification.setEndDate(cursor.getLong(cursor.getColumnIndex(projection[5])));
							notification.setCoverImage(cursor.getString(cursor.getColumnIndex(projection[6])));
							notification.setTitle(cursor.getString(cursor.getColumnIndex(projection[7])));
							notification.setDescription(cursor.getString(cursor.getColumnIndex(projection[8])));
							notification.setDateCalendar(cursor.getString(cursor.getColumnIndex(projection[9])));
							notification.isNew(cursor.getInt(cursor.getColumnIndex(projection[10])) > 0);		
							mLoadedList.add(notification);
						}					
						// The cursor is closed only on this path; an exception thrown while
						// reading goes to the catch.
						cursor.close();
						// Sort the notifications by version code, compared as numbers
						Collections.sort(mLoadedList, new Comparator<Object>() {
							@Override
							public int compare(Object obj1, Object obj2) {
								Notification notification1 = (Notification) obj1;
								Notification notification2 = (Notification) obj2;						
								// Sorts ascending by version code, e.g. versions 5, 2, 9 become 2,
								// 5, 9; comparing with less-than and equality gives -1, 0 or 1
								// without subtraction.
								return notification1.getVersionCode() < notification2.getVersionCode() ? -1
										: (notification1.getVersionCode() == notification2.getVersionCode() ? 0 : 1);
							}
						});
					}						
				} catch (Exception e) {
					// Any failure while querying or reading is logged and reported as an internal
					// error, which shows the retry panel.
					Debug.LogError(e);
					result = LOAD_TASK_INTERNAL_ERROR;
				}			
			}	
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// INVISIBLE keeps the spinner's layout space, unlike GONE.
			mLoadingProgressbarView.setVisibility(View.INVISIBLE);
			// The list is swapped before branching, so updateFooterLeyend counts what this task
			// loaded.
			mNotificationsList = mLoadedList;
			// The screen closes when there is no filter; returning here also skips the footer
			// update.
			if (result == LOAD_TASK_FILTER_DESTROYED) {
				finish();
				return;
			} else if (result == LOAD_TASK_INTERNAL_ERROR) {
				mNoDataView.setVisibility(View.GONE);
				mContainerErrorControl.setVisibility(View.VISIBLE);
			} else if (result == LOAD_TASK_NO_NOTIFICATIONS) {


				// An empty adapter is set so cards from a previous load are cleared from the
				// stack.
				adapter = new SimpleCardStackAdapter(mContext);			

				mCardContainer.setAdapter(adapter);	

				adapter.notifyDataSetChanged();

				mNoDataView.setVisibility(View.VISIBLE);

			} else if (result == LOAD_TASK_FOUND_NOTIFICATIONS) {
				// Clears the empty and error states left by an earlier load before showing cards.
				if (mNoDataView.getVisibility() == View.VISIBLE) {
					mNoDataView.setVisibility(View.GONE);
				}				
				if (mContainerErrorControl.getVisibility() == View.VISIBLE) {
					mContainerErrorControl.setVisibility(View.GONE);
				}

				Animation animation = AnimationUtils.loadAnimation(NotificationsGalleryListActivity.this, android.R.anim.fade_in);

				// A fresh adapter is filled and set only after all cards are added.
				adapter = new SimpleCardStackAdapter(mContext);			

				for (int i = 0; i < mNotificationsList.size(); i++) {


					// Each card is given the notification id, its title, the URL from
					// getFirstImageURL and a shared back drawable; the image query runs once per
					// card here in onPostExecute.
					adapter.add(new CardModel(mNotificationsList.get(i).get_id(),mNotificationsList.get(i).getTitle(),getFirstImageURL(mNotificationsList.get(i).get_id()) ,mContext.getResources().getDrawable(R.drawable.actionbar_back)));
				}					


				mCardContainer.setAdapter(adapter);	
			}

			// Runs for the error, empty and found branches alike.
			updateFooterLeyend();
		}			
	}

	
	/**
	 * Returns the image_url of the images row with the highest _id for the given notification, or
	 * null when the cursor is null or has no rows.
	 */
	private String getFirstImageURL(String idNotificacion) {
		String IMAGEN=null;
		final String[] projectionImages = new String[]{ "image_url" };


		// Sorting by _id descending makes the first row the newest image.
		final Cursor cImagesCursor = getContentResolver().query(
				NotificationsContract.Images.CONTENT_URI, 
				projectionImages, 
				"id_notification = ?",
				new String[] { idNotificacion },
				"_id desc");

		Debug.Log("Recuperar las imagenes de la id " + idNotificacion);

		if (cImagesCursor != null) {
			if (cImagesCursor.getCount() > 0) {
				while (cImagesCursor.moveToNext()) {
					// Only the first row is read; the break stops the loop after it.
					IMAGEN=cImagesCursor.getString(cImagesCursor.getColumnIndex(projectionImages[0]));
					break;
				}	
			}
			cImagesCursor.close();
		}	


		// Null means no image, which the card model receives as is.
		return IMAGEN;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These three remote actions drive ContentUpdateReceiver, which reloads for each of them.
		IntentFilter intentFilter = new IntentFilter();		
		intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_update_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_delete_notification");	

		// Registering in onResume and unregistering in onPause keeps the two calls paired, so
		// updates and sync results are only handled while the screen is in the foreground.
		registerReceiver(mContentUpdateReceiver, intentFilter);
		registerReceiver(mContentSyncReceiver, new IntentFilter("com.bridario.puublix2.action.ACTION_SYNC_RESULT"));
	}

	@Override
	protected void onPause() {
		// The receivers must be unregistered after each matching registration; unregistering one
		// that is not registered throws.
		super.onPause();
		unregisterReceiver(mContentUpdateReceiver);	
		unregisterReceiver(mContentSyncReceiver);
	}	

	@Override
	protected void onStart() {
		super.onStart();
		// The push SDK is started only when the stored "xtify" preference has a non-empty value;
		// its key comes from the app configuration.
		if (!mPreferences.getString("xtify", "").equals("")) {
			XtifySDK.start(getApplicationContext(), Util.getCfg(this).xtifyKey, "YOUR_GCM_SENDER_ID");	
		}		
	}
	/******************************************************************************
	 * Managing device HardWare Key Events *
	 ******************************************************************************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same quick-action menu as the menu view; the event is
		// still passed to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mQuickAction.show(mMenuMoreover);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back uses the same close path as the header logo, so both get the custom exit
		// transition.
		closeActivity();
	}

	/**
	 * Finishes the activity and applies the close animation pair.
	 */
	private void closeActivity() {
		finish();
		// The transition must be set right after finish for the platform to use it for this exit.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved after super so the key is added to the bundle the platform has already filled.
		outState.putInt(EXTRA_CUR_POSITION, mCurPosition);
	}		
}
