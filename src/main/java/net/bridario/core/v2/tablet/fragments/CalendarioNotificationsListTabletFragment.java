/*
 * Shows a tablet list of calendar notifications read from the notifications content provider
 * through a NotificationFilter, with a footer that counts total and new events. onCreateView reads
 * the category id argument to set the loyalty flag, configures the list, then starts
 * LoadNotificationsTask, which refills the shared mNotificationsList off the UI thread and binds
 * it to a CalendarNotificationsTabletAdapter when it finishes. Tapping a non-header row picks a
 * loyalty or regular detail fragment from that row's category and hands it to the hosting
 * MainActivityTablet. mNotificationsList, mNotificationsAdapter and mCurPosition are shared by the
 * load and delete tasks and by the scroll and click listeners.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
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
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.adapters.CalendarNotificationsTabletAdapter;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class CalendarioNotificationsListTabletFragment extends Fragment {

    /**
     * Six seconds, expressed in milliseconds.
     */
    protected static final long TIME_BETWEEN_BANNERS = 6000;

    /**
     * Status codes returned by LoadNotificationsTask.doInBackground and switched on in
     * onPostExecute: -2 is ignored, -1 and 0 only refresh the footer, and only 1 binds and shows
     * the list.
     */
    private final int LOAD_TASK_FILTER_DESTROYED = -2;
    private final int LOAD_TASK_INTERNAL_ERROR = -1;
    private final int LOAD_TASK_NO_NOTIFICATIONS = 0;
    private final int LOAD_TASK_FOUND_NOTIFICATIONS = 1;

    /**
     * Dialog ids for Activity.showDialog and removeDialog; DeleteNotificationsTask shows and
     * removes DELETE_PROGRESSBAR_DIALOG.
     */
    private final int SYNC_PROGRESSBAR_DIALOG = 1;
    private final int DELETE_PROGRESSBAR_DIALOG = 2;

    private final String EXTRA_CUR_POSITION = "listview_cur_position";

    /**
     * Supplies the selection, selection arguments and sort order for the query; it stays null with
     * the no-argument constructor, so the load then ends as LOAD_TASK_FILTER_DESTROYED and the
     * list is left hidden.
     */
    private NotificationFilter queryFilter;

    private CalendarNotificationsTabletAdapter mNotificationsAdapter;
    /**
     * Created once in onPreExecute and afterwards cleared and refilled in place, so an adapter
     * built on it keeps seeing the current rows; the delete task also removes entries from it.
     */
    private List<Notification> mNotificationsList;
    private ViewGroup mLayoutRootNode;
    private ListView mNotificationsListView;
    private TextView mFooterLeyendTextView;
    private View mLoadingProgressbarView;
    private ProgressDialog mProgressDialogView;

    /**
     * First visible row, recorded when scrolling stops and restored with setSelection after a load
     * or a delete.
     */
    private int mCurPosition;

    private Handler mHandler = new Handler();

    private int catId;
    private int offset = 0;
    /**
     * Starts as false from the constructors and is replaced by the category's "loyalty" extra in
     * onCreateView and on each click; the click listener unboxes it to choose the detail screen.
     */
    private Boolean isLoyalty = null;

    private Context mContext;

    /**
     * Stores the filter used by the load task; mContext is assigned again in onCreateView, once
     * the fragment has an activity.
     */
    public CalendarioNotificationsListTabletFragment(NotificationFilter queryFilter) {
        mContext = this.getActivity();
        isLoyalty = false;
        this.queryFilter = queryFilter;
    }

    public CalendarioNotificationsListTabletFragment() {
        mContext = this.getActivity();
        isLoyalty = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout resource is chosen per activity by Util rather than fixed here.
        View rootView = inflater.inflate(Util.getCalendarioNotificationsListFragmentLayoutResId(getActivity()), container, false);
        mContext = this.getActivity();

        // Requires arguments to be set; with no category id the default is 0, and an id missing
        // from categoryMapById leaves isLoyalty at false.
        catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
        Categoria categoria = Util.getCfg(getActivity()).categoryMapById.get(catId);
        if (categoria != null) {
            isLoyalty = (Boolean) categoria.extraData.get("loyalty");
        }
        // Widgets must be bound before the task starts, because onPreExecute immediately hides the
        // list and shows the progress view.
        setupWidgets(rootView);
        // update the UI
        new LoadNotificationsTask().execute();

        return rootView;
    }

    /**
     * Binds the views, styles the list divider from the configuration, and installs the click and
     * scroll listeners.
     */
    private void setupWidgets(View rootView) {
        mLayoutRootNode = (ViewGroup) rootView.findViewById(R.id.notificationRootNode + offset);
        mNotificationsListView = (ListView) rootView.findViewById(R.id.notificationsList);
        mFooterLeyendTextView = (TextView) rootView.findViewById(R.id.txtFooterLeyend);
        mLoadingProgressbarView = (View) rootView.findViewById(R.id.loadingProgressbar);

        // Color.parseColor throws IllegalArgumentException if the configured foreground string is
        // not a valid color.
        ColorDrawable colorDivider = new ColorDrawable(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));  // LINEAS DE LA LISTA

        // Divider by list type: type 2 gets the configured color with height 0, type 4 gets it
        // with height 2, and any other type, such as 1 or 3, keeps the layout's divider.
        if (Util.getCfg(getActivity()).tipoListaNotificaciones != 1) {

            if (Util.getCfg(getActivity()).tipoListaNotificaciones == 2) {
                mNotificationsListView.setDivider(colorDivider);
                mNotificationsListView.setDividerHeight(0);
            } else if (Util.getCfg(getActivity()).tipoListaNotificaciones != 3
                    && Util.getCfg(getActivity()).tipoListaNotificaciones == 4) {
                mNotificationsListView.setDivider(colorDivider);
                mNotificationsListView.setDividerHeight(2);
            }
        }
        mNotificationsListView.setOnItemClickListener(notificationClickListener);
        mNotificationsListView.setTextFilterEnabled(true);
        mNotificationsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A scrollState of 0 is SCROLL_STATE_IDLE; while the list moves the adapter is
                // flagged as scrolling, and on stop the position is saved and notifyDataSetChanged
                // lets the adapter redraw its rows with the flag cleared.
                if (scrollState != 0) {
                    mNotificationsAdapter.isScrolling = true;

                } else {
                    mCurPosition = absListView.getFirstVisiblePosition();
                    mNotificationsAdapter.isScrolling = false;
                    mNotificationsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private AdapterView.OnItemClickListener notificationClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Notification notification = mNotificationsAdapter.getItem(position);

            // Rows whose id is "header" are section rows and do nothing when tapped.
            if (!notification.get_id().equals("header")) {
                Utils.vibrate(getActivity());  // VIBRAR

                // Maps the notification's category through the push-id map to a category id; only
                // "push" or "calendar" categories overwrite isLoyalty, otherwise the value from
                // onCreateView or the previous click stays.
                Integer catIdPush = Util.getCfg(getActivity()).categoryIdMapFormPushId.get(notification.getCategory());
                if (catIdPush != null) {
                    Categoria categoria = Util.getCfg(getActivity()).categoryMapById.get(catIdPush);
                    if (categoria.type.equals("push")) {
                        isLoyalty = (Boolean) categoria.extraData.get("loyalty");
                    } else if (categoria.type.equals("calendar")) {
                        // If the category's type is "calendar"
                        isLoyalty = (Boolean) categoria.extraData.get("loyalty");
                    }
                }

                if (isLoyalty) {
                    setAndGoToFidelizationDetailFragment(notification);  // Notificaciones de Fidelizacion
                } else {
                    setAndGoToDetailFragment(notification);  // Notificaciones Normales
                }

                // After 500 ms the rows and the footer's new-count are recomputed from the shared
                // list, once the detail fragment has been switched in.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNotificationsAdapter.notifyDataSetChanged();
                        updateFooterLeyend();
                    }
                }, 500);

            }

        }
    };

    /**
     * Opens the regular detail screen, recording the same fragment tag in the arguments and in
     * ConstsTablet.ID_LAST_FRAGMENT; the cast requires the host activity to be a
     * MainActivityTablet.
     */
    private void setAndGoToDetailFragment(Notification notification) {
        Fragment fragment = new DetailNotificationActivityTabletFragment();
        Bundle args = new Bundle();

        args.putString("id_fragment", "push_notificaciones_fragment,90008");
        args.putParcelable("com.bridario.puublix2.extra.notification", notification);
        fragment.setArguments(args);
        ConstsTablet.ID_LAST_FRAGMENT = "push_notificaciones_fragment,90008";
        ((MainActivityTablet) getActivity()).switchContent(fragment);
    }

    /**
     * Same as setAndGoToDetailFragment but for loyalty notifications, using its own fragment tag.
     */
    private void setAndGoToFidelizationDetailFragment(Notification notification) {

        Fragment fragment = new DetailFidelizacionNotificationTabletFragment();
        Bundle args = new Bundle();
        args.putString("id_fragment", "push_notificaciones_fragment,90009");
        args.putParcelable("com.bridario.puublix2.extra.notification", notification);
        fragment.setArguments(args);
        ConstsTablet.ID_LAST_FRAGMENT = "push_notificaciones_fragment,90009";
        ((MainActivityTablet) getActivity()).switchContent(fragment);
    }

    /**
     * Showing sets VISIBLE before animating, while hiding sets GONE only in onAnimationEnd so the
     * view stays on screen for the whole fade or slide.
     */
    private void changeViewVisibleState(final View view, boolean makeVisible, boolean applyFade) {
        Animation anim;

        if (makeVisible == true) {
            view.setVisibility(View.VISIBLE);

            if (applyFade == true) {
                anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            } else {
                // The slide starts one view-height below its place, for example 120 px down for a
                // 120 px tall view, and moves up to 0.
                anim = new TranslateAnimation(0, 0, view.getHeight(), 0);
            }
        } else {
            if (applyFade == true) {
                anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            } else {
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
        }

        // Only the slide gets an explicit 500 ms duration and an accelerating interpolator; the
        // fades keep the timing defined by the platform resources.
        if (applyFade == false) {
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator(1.0f));
        }

        view.startAnimation(anim);
    }

    /**
     * Counts non-header rows and the new ones among them; for example 3 headers, 10 events and 2
     * new give the total text for 10 followed by the new text for 2.
     */
    private void updateFooterLeyend() {
        int totalNumberOfNotifications = 0;
        int numberOfNewNotifications = 0;
        if (mNotificationsList != null) {
            for (int i = 0; i < mNotificationsList.size(); i++) {
                Notification notification = mNotificationsList.get(i);

                if (notification.get_id().equals("header") == false) {
                    totalNumberOfNotifications++;

                    if (notification.isNew() == true) {
                        numberOfNewNotifications++;
                    }
                }
            }
        }

        // Fragment.getResources throws once the fragment is detached, and this method is also
        // called from the delayed click runnable and from task callbacks that can fire later.
        if (isAdded() == true) {
            String leyend = this.getResources().getQuantityString(R.plurals.totalNumberOfEvents, totalNumberOfNotifications, totalNumberOfNotifications);

            // The new-events text is appended only when there is at least one new event.
            if (numberOfNewNotifications > 0) {
                leyend += this.getResources().getQuantityString(R.plurals.numberOfNewEvents, numberOfNewNotifications, numberOfNewNotifications);
            }

            mFooterLeyendTextView.setText(leyend);
        }
    }

    public void showToast(int resId) {
        showToast(resId, Gravity.BOTTOM);
    }

    public void showToast(int resId, int gravity) {
        // Relies on mContext, which onCreateView assigns from the hosting activity.
        Toast toast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Loads notifications matching queryFilter into mNotificationsList on a background thread and
     * updates the list, progress view and footer on the UI thread.
     */
    private class LoadNotificationsTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Clearing the existing list instead of replacing it keeps an already bound adapter
         * pointing at the same instance.
         */
        protected void onPreExecute() {
            mNotificationsListView.setVisibility(View.GONE);
            mLoadingProgressbarView.setVisibility(View.VISIBLE);

            if (mNotificationsList == null) {
                mNotificationsList = new ArrayList<Notification>();
            } else {
                mNotificationsList.clear();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status = LOAD_TASK_FOUND_NOTIFICATIONS;

            String[] projection = new String[]{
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

            // Without a filter the provider is not queried at all.
            if (queryFilter == null) {
                status = LOAD_TASK_FILTER_DESTROYED;
            } else {
                try {
                    Cursor c = getActivity().getContentResolver().query(
                            NotificationsContract.Notifications.CONTENT_URI,
                            projection,
                            queryFilter.getSelection(),
                            queryFilter.getSelectionArgs(),
                            queryFilter.getSortOrder());

                    if (c != null) {
                        // The status comes from the row count before the rows are read, so an
                        // empty cursor yields LOAD_TASK_NO_NOTIFICATIONS.
                        if (c.getCount() > 0) {
                            status = LOAD_TASK_FOUND_NOTIFICATIONS;
                        } else {
                            status = LOAD_TASK_NO_NOTIFICATIONS;
                        }

                        while (c.moveToNext()) {
                            Notification notification = new Notification();
                            notification.set_id(c.getString(c.getColumnIndex("_id")));

                            notification.setVersionCode(c.getInt(c.getColumnIndex("version")));
                            notification.setCategory(c.getInt(c.getColumnIndex("id_category")));
                            notification.setCreationDate(c.getLong(c.getColumnIndex("created_at")));
                            notification.setStartDate(c.getLong(c.getColumnIndex("start_date")));
                            notification.setEndDate(c.getLong(c.getColumnIndex("end_date")));
                            notification.setCoverImage(c.getString(c.getColumnIndex("cover_image")));
                            notification.setTitle(c.getString(c.getColumnIndex("title")));
                            notification.setDescription(c.getString(c.getColumnIndex("description")));
                            notification.setDateCalendar(c.getString(c.getColumnIndex("dateCalendar")));
                            // Any positive is_new value marks the notification as new.
                            notification.isNew(c.getInt(c.getColumnIndex("is_new")) > 0);

                            mNotificationsList.add(notification);
                        }
                        c.close();
                    } else {
                        status = LOAD_TASK_NO_NOTIFICATIONS;
                    }
                } catch (Exception ex) {
                    Debug.LogError(ex);
                    status = LOAD_TASK_INTERNAL_ERROR;
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // hide progressbar
            mLoadingProgressbarView.setVisibility(View.INVISIBLE);

            // The three non-negative codes share one branch, and only
            // LOAD_TASK_FOUND_NOTIFICATIONS goes on to bind and show the list.
            switch (result.intValue()) {
                case LOAD_TASK_FILTER_DESTROYED:
                    //returns without doing anything
                    break;
                case LOAD_TASK_INTERNAL_ERROR:
                case LOAD_TASK_NO_NOTIFICATIONS:
                case LOAD_TASK_FOUND_NOTIFICATIONS:
                    if (result.intValue() == LOAD_TASK_FOUND_NOTIFICATIONS) {
                        // The adapter is created on the first successful load; later loads only
                        // notify it, since it wraps the same list instance.
                        if (mNotificationsListView.getAdapter() == null) {
                            mNotificationsAdapter = new CalendarNotificationsTabletAdapter(mContext, mNotificationsList);
                            mNotificationsListView.setAdapter(mNotificationsAdapter);
                        } else {
                            mNotificationsAdapter.notifyDataSetChanged();
                        }

                        // update the UI
                        Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                        mNotificationsListView.startAnimation(anim);
                        mNotificationsListView.setVisibility(View.VISIBLE);
                        // Restores the position saved by the scroll listener after the list is
                        // refilled.
                        mNotificationsListView.setSelection(mCurPosition);
                    }

                    updateFooterLeyend();
                    break;
            }
        }
    }

    /**
     * Deletes every notification marked selected, removes them from mNotificationsList, then
     * rebinds the list and reports the count in a toast.
     */
    private class DeleteNotificationsTask extends AsyncTask<Void, Void, Integer> {

        protected void onPreExecute() {
            getActivity().showDialog(DELETE_PROGRESSBAR_DIALOG);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Matches are collected first and removed afterwards with removeAll, so the index loop
            // never runs over a list that is shrinking.
            ArrayList<Notification> elementsToDelete = new ArrayList<Notification>();
            Integer numItemsDeleted = 0;

            for (int i = 0; i < mNotificationsList.size(); i++) {
                Notification notification = mNotificationsList.get(i);

                if (notification.isSelected()) {
                    // Each notification is given the activity as its context before delete() is
                    // called on it.
                    notification.setContext(getActivity());
                    notification.delete();
                    elementsToDelete.add(notification);
                }
            }
            numItemsDeleted = elementsToDelete.size();

            mNotificationsList.removeAll(elementsToDelete);

            return numItemsDeleted;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is removed only when mProgressDialogView exists and is still showing.
            if (mProgressDialogView != null) {
                if (mProgressDialogView.isShowing()) {
                    getActivity().removeDialog(DELETE_PROGRESSBAR_DIALOG);
                }
            }

            // A new adapter is built on the trimmed list and the saved position is restored on it.
            mNotificationsAdapter = new CalendarNotificationsTabletAdapter(getActivity(), mNotificationsList);
            mNotificationsListView.setAdapter(mNotificationsAdapter);
            mNotificationsListView.setSelection(mCurPosition);

            updateFooterLeyend();

            // The plural form follows the deleted count, so 3 deletions select the plural text
            // with 3 inserted.
            String deleteConfirmationMsg = getResources().getQuantityString(R.plurals.deletedNotifications, result, result);
            Toast.makeText(getActivity(), deleteConfirmationMsg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * ColorStateList uses the first state set that matches, so focused and pressed text gets the
     * gray color, and the empty set is placed last as the default for every other state; moving it
     * first would make it match everything.
     */
    private void setRightOptionsSelector(TextView text, int parsedMainColorHex) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // default
        };
        int[] colors = new int[]{
                getActivity().getResources().getColor(R.color.gris3b),
                getActivity().getResources().getColor(R.color.gris3b),
                parsedMainColorHex
        };
        ColorStateList colorStateListFontIcon = new ColorStateList(states, colors);
        text.setTextColor(colorStateListFontIcon);
    }

}
