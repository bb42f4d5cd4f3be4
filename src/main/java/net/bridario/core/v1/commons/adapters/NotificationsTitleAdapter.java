package net.bridario.core.v1.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.bridario.core.v1.commons.model.Notification;

/**
 * Title suggestions for the notifications search box. The inherited filter matches what is typed
 * against each Notification's toString(), its lower-cased title; the row shows the title as
 * written.
 */
public class NotificationsTitleAdapter extends ArrayAdapter<Notification> {

    /**
     * The row layout's root must be a TextView, as ArrayAdapter expects.
     */
    public NotificationsTitleAdapter(Context context, int layoutResourceId, List<Notification> objects) {
        super(context, layoutResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTitle());
        return row;
    }
}
