/*
 * Shows a list of NotificationLocation objects as list rows, with the address on one line and
 * "city, country" on a second. getView reuses recycled rows through a holder kept in the row's
 * tag. Because of that, the font setup and the view lookups run only when a row is first inflated.
 */
package net.bridario.core.v1.commons.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.bridario.core.v1.commons.model.NotificationLocation;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.tienda5334id2420.R;

public class LocationsAdapter extends ArrayAdapter<NotificationLocation> {
    private Context mContext;
    private int mLayourResourceId;
    private List<NotificationLocation> mLocations;

    class LocationItemHolder {
        TextView txtAddress;
        TextView txtRegion;

        LocationItemHolder() {
        }
    }

    /**
     * The same list is handed to ArrayAdapter and also kept here, so getView reads items from the
     * list the adapter was built with.
     */
    public LocationsAdapter(Context context, int layoutResourceId, List<NotificationLocation> objects) {
        super(context, layoutResourceId, objects);
        this.mContext = context;
        this.mLayourResourceId = layoutResourceId;
        this.mLocations = objects;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        LocationItemHolder holder;
        if (row != null) {
            holder = (LocationItemHolder) row.getTag();
        } else {
            // Inflation goes through the Activity's inflater, so the context passed to the
            // constructor must be an Activity, or this cast throws ClassCastException.
            row = ((Activity) this.mContext).getLayoutInflater().inflate(this.mLayourResourceId, parent, false);
            FontUtils.setTypeFace(this.mContext, (ViewGroup) row.findViewById(R.id.rootNode), FontUtils.Font.ANOMOLY_REGULAR, true, false);
            holder = new LocationItemHolder();
            holder.txtAddress = (TextView) row.findViewById(R.id.txtAddress);
            holder.txtRegion = (TextView) row.findViewById(R.id.txtRegion);
            row.setTag(holder);
        }
        NotificationLocation model = this.mLocations.get(position);
        holder.txtAddress.setText(model.getAddress());
        // For city "Lima" and country "Peru", the region line reads "Lima, Peru".
        holder.txtRegion.setText(model.getCity() + ", " + model.getCountry());
        return row;
    }
}
