/*
 * Shows a filtered list of notifications read from the notifications content provider, with a
 * footer that counts all entries and the new ones. When the view is created, the fragment reads
 * the category id argument, wires up the list widgets, then starts a background task. That task
 * queries the provider with the filter's selection, arguments and sort order and fills a shared
 * list, which an adapter then displays. Tapping a row opens either a loyalty or a normal detail
 * screen, chosen from the category's extra data, and a delayed refresh then redraws the rows and
 * footer. A second background task removes selected entries from the same list and rebuilds the
 * adapter.
 */
package net.bridario.core.v2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.adapters.CalendarNotificationsAdapter;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class CalendarioNotificationsListFragment extends Fragment {
	
	/** For the re-creation of the fragment; the activity then puts a new list with its filter. */
	public CalendarioNotificationsListFragment() {
	}

	/**
	 * Stores the filter that the load task queries with; a fragment built with the no-argument
	 * constructor keeps a null filter, and its load then ends without showing anything.
	 */
	public CalendarioNotificationsListFragment(NotificationFilter queryFilter) {
		
		this.queryFilter = queryFilter;
		
	};
	
    /** Time between banners. */
    protected final static long TIME_BETWEEN_BANNERS = 6000;
    
    /**
     * Result codes returned by the load task's background step and switched on once it finishes;
     * only the found case makes the list visible.
     */
    private final int LOAD_TASK_FILTER_DESTROYED = -2;
    private final int LOAD_TASK_INTERNAL_ERROR = -1;
	private final int LOAD_TASK_NO_NOTIFICATIONS = 0;
	private final int LOAD_TASK_FOUND_NOTIFICATIONS = 1;
	private final int SYNC_PROGRESSBAR_DIALOG = 1;
	private final int DELETE_PROGRESSBAR_DIALOG = 2;
	/**
	 * Bundle key read in onCreateView to restore the first visible row.
	 */
	private final String EXTRA_CUR_POSITION = "listview_cur_position";
		
	private NotificationFilter queryFilter;
	private ViewGroup mLayoutRootNode;
	private ListView mNotificationsListView;
	private TextView mFooterLeyendTextView;
	private ProgressDialog mProgressDialogView;
	private View mLoadingProgressbarView;
	/**
	 * Shared by the load task, the delete task, the footer count and the adapter; the load task
	 * clears and refills it in place, so an existing adapter sees the new rows after a change
	 * notification.
	 */
	private List<Notification> mNotificationsList;
	private CalendarNotificationsAdapter mNotificationsAdapter;
	/**
	 * First visible row, taken when scrolling stops and reapplied with setSelection after each
	 * load or delete.
	 */
	private int mCurPosition;
	private Handler mHandler = new Handler();
	private Context mContext = getActivity();
	private int catId;
	private int offset = 0;
	/**
	 * Decides which detail screen a tap opens. It is first set from the category argument in
	 * onCreateView. Each tap overwrites it when the tapped notification's category maps to a push
	 * or calendar category, so a tap on an unmapped category reuses the last value.
	 */
	private Boolean isLoyalty = false;

	private AdapterView.OnItemClickListener notificationClickListener = new AdapterView.OnItemClickListener() {
    
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       
			Notification notification = mNotificationsAdapter.getItem(position);
			
			Utils.vibrate(getActivity());
			
			// A null result means the notification's category has no configured mapping, and
			// isLoyalty keeps its current value.
			Integer catIdPush = Util.getCfg(getActivity()).categoryIdMapFormPushId.get(notification.getCategory());
			
		    if (catIdPush != null){
		    	
		    	Categoria categoria = Util.getCfg(getActivity()).categoryMapById.get(catIdPush);
		    	
						if(categoria.type.equals("push")){
							isLoyalty = (Boolean) categoria.extraData.get("loyalty");
						}
						else if (categoria.type.equals("calendar")){
							isLoyalty = (Boolean) categoria.extraData.get("loyalty");
						}
			}
			
			// Both branches pass the notification under the same extra key and use the same
			// transition; only the target activity class differs.
			if (isLoyalty){
	        	
	        	Intent detailIntent = new Intent(getActivity(),Util.getDetailFidelizacionNotificationActivityClass(getActivity()));
		        detailIntent.putExtra("com.bridario.puublix2.extra.notification", notification);
		        startActivity(detailIntent);
		        getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
	        	
	        }
			else{
				Intent detailIntent = new Intent(getActivity(),Util.getDetailNotificationActivityClass(getActivity()));
		        detailIntent.putExtra("com.bridario.puublix2.extra.notification", notification);
		        startActivity(detailIntent);
		        getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
        	}
         	 
			 // Refresh the list shortly after opening the detail screen.
			
			mHandler.postDelayed(new Runnable() {
				// Runs half a second after the detail screen is started, so the rows and the
				// new-count in the footer are redrawn from the list's current state.
				public void run() {
					mNotificationsAdapter.notifyDataSetChanged();
					updateFooterLeyend();
				}
			}, 500);
        }
    };
        
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View v = inflater.inflate(Util.getCalendarioNotificationsListFragmentLayoutResId(getActivity()), container, false);
		mContext = getActivity();
		
		// The category id defaults to 0 when the key is absent; the arguments bundle itself is
		// read without a null check, so it must be set before the view is created.
		catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
		
		Categoria categoria = Util.getCfg(getActivity()).categoryMapById.get(catId);
    	          
		if(categoria != null){
			isLoyalty = (Boolean) categoria.extraData.get("loyalty");	
		}
		
		// Restores the scroll position saved under EXTRA_CUR_POSITION; on a first creation it
		// stays 0.
		if (savedInstanceState != null) {
			mCurPosition = savedInstanceState.getInt(EXTRA_CUR_POSITION);
		}
		
		// Widgets must exist before the task starts, because its pre-execute step hides the list
		// and shows the progress bar.
		setupWidgets(v);
		
		new LoadNotificationsTask().execute();
		
		return v;
	}
	
	private void setupWidgets(View v) {
		
		mLayoutRootNode = (ViewGroup) v.findViewById(2131296310 + offset);
		mNotificationsListView = (ListView) v.findViewById(R.id.notificationsList);
		mFooterLeyendTextView = (TextView) v.findViewById(R.id.txtFooterLeyend);
		mLoadingProgressbarView = v.findViewById(R.id.loadingProgressbar);
		
		// The divider colour comes from the configured foreground hex string; Color.parseColor
		// throws on a string it cannot parse.
		ColorDrawable colorDivider = new ColorDrawable(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		
		// List style 2 uses the colour divider with zero height and style 4 draws it 2 pixels
		// high; styles 1 and 3 and any other value leave the layout's divider unchanged.
		if (Util.getCfg(getActivity()).tipoListaNotificaciones == 1) {
			
			
		} else if (Util.getCfg(getActivity()).tipoListaNotificaciones == 2) {

			mNotificationsListView.setDivider(colorDivider);
			mNotificationsListView.setDividerHeight(0);

		} else if (Util.getCfg(getActivity()).tipoListaNotificaciones == 3) {

		} else if (Util.getCfg(getActivity()).tipoListaNotificaciones == 4) {
			
			mNotificationsListView.setDivider(colorDivider);
			mNotificationsListView.setDividerHeight(2);
			
		}
		
		mNotificationsListView.setOnItemClickListener(notificationClickListener);
		mNotificationsListView.setTextFilterEnabled(true);
		
		
		mNotificationsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView parent, int scrollState) {
				
				// Let the adapter know whether the list is scrolling.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					mNotificationsAdapter.isScrolling = true;
				} else {
						
						mCurPosition = parent.getFirstVisiblePosition();
						
						mNotificationsAdapter.isScrolling = false;
						mNotificationsAdapter.notifyDataSetChanged();
						
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
		
	/**
	 * Runs in three stages: the UI thread hides the list and empties the shared list, a worker
	 * thread fills it from the provider, and the UI thread shows the outcome.
	 */
	private class LoadNotificationsTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			
			mNotificationsListView.setVisibility(View.GONE);
			mLoadingProgressbarView.setVisibility(View.VISIBLE);
			
			// The list is cleared in place rather than replaced, so an adapter built on it keeps
			// pointing at the same object.
			if (mNotificationsList == null) {
				mNotificationsList = new ArrayList<Notification>();
			} else {
				mNotificationsList.clear();
			}
		}
		
		@Override
		protected Integer doInBackground(Void... voids) {
			
			Integer result = LOAD_TASK_NO_NOTIFICATIONS;
			
			String[] projection = new String[] {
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
				    "is_new"
			};
			
			// A null filter, as left by the no-argument constructor, gives FILTER_DESTROYED and
			// skips the query.
			if (queryFilter == null) {
				
				result = LOAD_TASK_FILTER_DESTROYED;
				
			} else {
			
				try {
					
					final Cursor cursor = getActivity().getContentResolver().query(
							NotificationsContract.Notifications.CONTENT_URI,
							projection,
							queryFilter.getSelection(),
							queryFilter.getSelectionArgs(),
							queryFilter.getSortOrder());
					if (cursor != null) {
						
						// Found is decided from the row count before any row is read; if reading
						// then throws, the result becomes INTERNAL_ERROR, while rows already read
						// stay in the list.
						if (cursor.getCount() > 0) {
							result = LOAD_TASK_FOUND_NOTIFICATIONS;
						}
						
						while (cursor.moveToNext()) {
						
							final Notification entry = new Notification();
							entry.set_id(cursor.getString(cursor.getColumnIndex("_id")));
							entry.setVersionCode(cursor.getInt(cursor.getColumnIndex("version")));
							entry.setCategory(cursor.getInt(cursor.getColumnIndex("id_category")));
							entry.setCreationDate(cursor.getLong(cursor.getColumnIndex("created_at")));
							entry.setStartDate(cursor.getLong(cursor.getColumnIndex("start_date")));
							entry.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
							entry.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
							entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
							entry.setDescription(cursor.getString(cursor.getColumnIndex("description")));
							entry.setDateCalendar(cursor.getString(cursor.getColumnIndex("dateCalendar")));
							// is_new is stored as an integer, and any value above 0 counts as new.
							entry.isNew(cursor.getInt(cursor.getColumnIndex("is_new")) > 0);
									
							mNotificationsList.add(entry);
						}
						
						cursor.close();
					}
					
				} catch (Exception e) {
					
					Debug.LogError(e);
					result = LOAD_TASK_INTERNAL_ERROR;
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// INVISIBLE rather than GONE keeps the progress bar's space in the layout.
			mLoadingProgressbarView.setVisibility(View.INVISIBLE);
			
			switch (result) {
				
				// Returns before the footer update, so the footer keeps its earlier text.
				case LOAD_TASK_FILTER_DESTROYED:
					return;
				
				// On error or with no rows, the list stays hidden from the pre-execute step and
				// only the footer is refreshed, counting whatever the list holds, e.g. 0 entries
				// when nothing matched.
				case LOAD_TASK_INTERNAL_ERROR:
				case LOAD_TASK_NO_NOTIFICATIONS:
					break;
				
				case LOAD_TASK_FOUND_NOTIFICATIONS:
				
					// The first load builds the adapter over the shared list; later loads reattach
					// the same adapter and notify it, since the list object was refilled in place.
					if (mNotificationsAdapter == null) {
						mNotificationsAdapter = new CalendarNotificationsAdapter(mContext, mNotificationsList);
						mNotificationsListView.setAdapter(mNotificationsAdapter);
					} else {
				
						mNotificationsListView.setAdapter(mNotificationsAdapter);
						mNotificationsAdapter.notifyDataSetChanged();
					}
					
					Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
					mNotificationsListView.startAnimation(anim);
					mNotificationsListView.setVisibility(View.VISIBLE);
					
					mNotificationsListView.setSelection(mCurPosition);
					
					break;
			}
			
			updateFooterLeyend();
							
		}
	}
	
	/**
	 * Shows or hides a view with either a fade or a slide by its own height; for a 120-pixel view,
	 * showing slides it from 120 below its place to 0. When hiding, visibility becomes GONE only
	 * after the animation ends, so the view stays on screen while it runs. Slides get a 500 ms
	 * accelerating timing, while fades keep the platform animation's timing.
	 */
	private void changeViewVisibleState(final View view, boolean makeVisible, boolean fade) {
		
		Animation anim;
		
		if (makeVisible) {
			
			view.setVisibility(View.VISIBLE);
			
			if (fade) {
				anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			} else {
				anim = new TranslateAnimation(0, 0, view.getHeight(), 0);
			}
			
		} else {
				
			if (fade) {
				anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			} else {
				anim = new TranslateAnimation(0, 0, 0, view.getHeight());
			}
			
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					view.setVisibility(View.GONE);
				}
			});
		}

		if (!fade) {
			anim.setDuration(500);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
		}
		
		view.startAnimation(anim);
	}
	
	/**
	 * Deletes every selected notification through the model, then removes them all from the shared
	 * list with one removeAll after the loop, so the indexes stay valid while iterating.
	 */
	private class DeleteNotificationsTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			
			getActivity().showDialog(DELETE_PROGRESSBAR_DIALOG);
		}
		
		@Override
		protected Integer doInBackground(Void... voids) {
			
			ArrayList<Notification> elementsToDelete = new ArrayList<Notification>();
			
			for (int i=0; i < mNotificationsList.size(); i++) {
				
				final Notification notification = mNotificationsList.get(i);
				
				if (notification.isSelected()) {
					
					notification.setContext(getActivity());
					notification.delete();
					
					elementsToDelete.add(notification);
				}
			}
			
			// Number of deleted entries; e.g. 3 selected rows give 3, which picks the plural form
			// of the toast message.
			Integer numItemsDeleted = elementsToDelete.size();
			
			mNotificationsList.removeAll(elementsToDelete);
			
			return numItemsDeleted;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			if ((mProgressDialogView != null) && mProgressDialogView.isShowing()) {
				getActivity().removeDialog(DELETE_PROGRESSBAR_DIALOG);
			}
			
			// A new adapter replaces the old one after deletion, and the stored scroll position is
			// reapplied.
			mNotificationsAdapter = new CalendarNotificationsAdapter(getActivity(), mNotificationsList);
			mNotificationsListView.setAdapter(mNotificationsAdapter);
			mNotificationsListView.setSelection(mCurPosition);

			updateFooterLeyend();
			
			// The count is passed twice: once to choose the plural form and once as the format
			// argument.
			final String deleteConfirmationMsg = getResources().getQuantityString(R.plurals.deletedNotifications, result, result);
			Toast.makeText(getActivity(), deleteConfirmationMsg, Toast.LENGTH_SHORT).show();
		}
	}
		
	/**
	 * Counts all entries and those flagged new, then builds the footer text. With 5 entries of
	 * which 2 are new, the total phrase for 5 is followed by the new phrase for 2; with 0 new,
	 * only the total phrase appears.
	 */
	private void updateFooterLeyend() {
		
		int totalNumberOfNotifications = 0;
		int numberOfNewNotifications = 0;
		
		if (mNotificationsList != null) {
			
			for (int i=0; i < mNotificationsList.size(); i++) {
			
				totalNumberOfNotifications++;
				
				final Notification notification = mNotificationsList.get(i);
				
				if (notification.isNew()) {
					numberOfNewNotifications++;
				}
				
			}
		}
		
		// Skipped when the fragment is not attached, since getResources needs an attached
		// activity; this matters for the delayed refresh posted after a tap.
		if (isAdded()) {
		
			String leyend = getResources().getQuantityString(R.plurals.totalNumberOfEvents, totalNumberOfNotifications, totalNumberOfNotifications);
			
			if (numberOfNewNotifications > 0) {
				leyend += getResources().getQuantityString(R.plurals.numberOfNewEvents, numberOfNewNotifications, numberOfNewNotifications);
			}
			
			mFooterLeyendTextView.setText(leyend);
		}
	}
	
	public void showToast(int msgId) {
		
		showToast(msgId, Gravity.BOTTOM);
	}
	public void showToast(int msgId, int gravity) {
		
		// Uses the context stored in onCreateView, so it should only be called once the view has
		// been created.
		Toast toast = Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
	
}
