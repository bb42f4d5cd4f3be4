// Replacement for the "sugared list animations" GenericBaseAdapter: a BaseAdapter over a list whose rows come from getAnimatedView().
package com.velnebex.sugaredlistanimations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GenericBaseAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final SpeedScrollListener scrollListener;
    protected final List<T> items;
    protected Interpolator interpolator;

    public GenericBaseAdapter(Context context, SpeedScrollListener scrollListener, List<T> items) {
        this.context = context;
        this.scrollListener = scrollListener;
        this.items = items;
        defineInterpolator();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAnimatedView(position, convertView, parent);
    }

    /** The row at position, animated as the subclass chooses. */
    protected abstract View getAnimatedView(int position, View convertView, ViewGroup parent);

    /** Sets {@link #interpolator} (called once, from the constructor). */
    protected abstract void defineInterpolator();
}
