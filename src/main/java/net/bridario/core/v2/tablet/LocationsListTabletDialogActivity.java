/*
 * Shows a tablet dialog listing the notification locations passed in the launching intent, and
 * starts turn-by-turn navigation to whichever one the user taps. setupWidgets binds the list to a
 * LocationsAdapter over that list and wires the Cancel button. Cancel and Back close with the
 * slide-down animation. Tapping an item hands its coordinates to a navigation app and then closes
 * the dialog whether or not one was found.
 */
package net.bridario.core.v2.tablet;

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

public class LocationsListTabletDialogActivity extends Activity implements View.OnClickListener {

    // Context
    private ViewGroup mLayoutRootNode;
    private ListView mLocationsListView;
    private View mCancelView;
    private LocationsAdapter mLocationsAdapter;
    private ArrayList<NotificationLocation> mLocationsAvailable;
    public SharedPreferences preferences;

    private String mColor1 = "";

    private Context mContext = this;

    // OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_locations_list);
        //spin in from bottom of screen
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

        Intent intent = getIntent();
        // Expected to be present, because the adapter and the item click listener both read this
        // list by position.
        mLocationsAvailable = intent.getParcelableArrayListExtra("com.bridario.puublix2.extra.notification_locations");

        // get shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // initialize colors
        mColor1 = Util.getCfg(mContext).mainColorHEX;

        setupWidgets();
    }

    private void setupWidgets() {
        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        mLocationsListView = (ListView) findViewById(R.id.locationsList);

        mCancelView = findViewById(R.id.btnCancel);

        mCancelView.setOnClickListener(this);

        // The adapter and notificationClickListener share mLocationsAvailable, so a list position
        // maps straight to the location to navigate to.
        mLocationsAdapter = new LocationsAdapter(this, R.layout.location_list_item, mLocationsAvailable);
        mLocationsListView.setAdapter(mLocationsAdapter);
        mLocationsListView.setOnItemClickListener(notificationClickListener);

        // Applies the font to every view under the root node, including the list as first laid
        // out.
        FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
    }

    // OnClick
    @Override
    public void onClick(View view) {
        if (view == mCancelView) {
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Builds a google.navigation URI from the tapped location's coordinate string; the Google Maps
     * app handles this scheme as a navigation request.
     */
    private AdapterView.OnItemClickListener notificationClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String coordinates = mLocationsAvailable.get(position).getStringLatLon();
            Intent intentMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + coordinates));
            try {
                startActivity(intentMaps);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(LocationsListTabletDialogActivity.this, R.string.error_not_gps_app_available, Toast.LENGTH_SHORT).show();
            } finally {
                // Runs in both cases, so the dialog closes after any tap whether navigation
                // started or not; this path uses plain finish, without the slide-down transition.
                finish();
            }
        }
    };

    /**
     * Finishes, then overrides the exit transition so the dialog slides down; the override must
     * follow finish to apply to this exit.
     */
    private void closeActivity() {
        // close this activity
        finish();
        //spin back down
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }
}
