package net.bridario.core.v2.gallerypush;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a CardContainer: holds the CardModels in the order they are added, and builds each
 * card's view through getCardView.
 */
public abstract class CardStackAdapter extends BaseCardStackAdapter {

    private final Context mContext;
    private final List<CardModel> mData = new ArrayList<>();

    public CardStackAdapter(Context context) {
        mContext = context;
    }

    public void add(CardModel item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCardView(position, getItem(position), convertView, parent);
    }

    /**
     * The view of one card, built or refilled from its model.
     */
    public abstract View getCardView(int position, CardModel model, View convertView, ViewGroup parent);

    @Override
    public CardModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Context getContext() {
        return mContext;
    }
}
