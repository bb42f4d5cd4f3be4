/*
 * Lists the locations passed in the intent in a dialog-styled activity. Tapping one hands its
 * coordinates to a navigation app through a google.navigation URI and then closes the dialog.
 * Cancel and Back close it with the slide-down animation. The intent's list backs both the adapter
 * and the click handler, so list positions index it directly.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.bridario.core.v1.commons.adapters.LocationsAdapter;
import net.bridario.core.v1.commons.model.NotificationLocation;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class LocationsListDialog extends Activity implements View.OnClickListener {

	public SharedPreferences preferences;

	private ViewGroup mLayoutRootNode;

	private ListView mLocationsListView;
	private LocationsAdapter mLocationsAdapter;
	private View mCancelView;

	private String mColor1 = "";

	private ArrayList<NotificationLocation> mLocationsAvailable;

	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_locations_list);
		// This slide-in pairs with the slide-out in closeActivity.
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

		// Retrieving the locations passed with the intent
		mLocationsAvailable = getIntent().getParcelableArrayListExtra("com.bridario.puublix2.extra.notification_locations");

		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mColor1 = Util.getCfg(mContext).mainColorHEX;

		setupWidgets();
	}

	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);

		mLocationsListView = (ListView) findViewById(R.id.locationsList);

		mCancelView = findViewById(R.id.btnCancel);

		mCancelView.setOnClickListener(this);

		mLocationsAdapter = new LocationsAdapter(this, R.layout.location_list_item, mLocationsAvailable);

		mLocationsListView.setAdapter(mLocationsAdapter);
		mLocationsListView.setOnItemClickListener(notificationClickListener);

		FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
	}

	@Override
	public void onClick(View view) {
		if (view == mCancelView) {
			closeActivity();
		}
	}

	private AdapterView.OnItemClickListener notificationClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

			// Retrieving location selected
			String coordinates = mLocationsAvailable.get(position).getStringLatLon();

			// Building intent to navigate with a GPS app
			Intent intentMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + coordinates));

			// If no installed app handles the URI, a toast is shown instead. finally closes the
			// dialog in both cases, using plain finish() without closeActivity's slide-out.
			try {
				startActivity(intentMaps);

			} catch (ActivityNotFoundException e) {
				Toast.makeText(LocationsListDialog.this, R.string.error_not_gps_app_available, Toast.LENGTH_SHORT).show();

			} finally {
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		// Replaces only the exit animation with the slide-down; the screen underneath appears
		// unanimated.
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}

}
