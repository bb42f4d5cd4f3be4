/*
 * Shows a ranking list whose rows each have a podium-style background image, a position, a user
 * name and a star count. getView inflates a tablet or phone layout once per row, keeps a
 * RankingHolder as the row tag and calls setData on every bind. RankingHolder first restores the
 * top margin and points color recorded at inflation, then picks the image, colors, margin and text
 * sizes from the position and from whether the user's id equals the id_device preference.
 */
package net.bridario.core.v2.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.bridario.core.v2.model.UsuarioRanking;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Ranking adapter
 * View contains:
 * <ul>
 * <li>Background pole</li>
 * <li>Position (number)</li>
 * <li>User name</li>
 * <li>Number of stars</li>
 * </ul>
 */
public class RankingAdapter extends ArrayAdapter<UsuarioRanking> {

    private Context mContext;
    private List<UsuarioRanking> mDataset;
    /**
     * Source of the id_device value that marks the current user's row.
     */
    private SharedPreferences mPreferences;

    public RankingAdapter(Activity context, List<UsuarioRanking> users) {
        // The layout and text id passed here serve ArrayAdapter's default row creation, which the
        // getView override below replaces.
        super(context, R.layout.user_ranking_item_pole, R.id.title, users);
        this.mContext = context;
        this.mDataset = users;
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Returns the list reference given to the constructor.
     */
    public List<UsuarioRanking> getList() {
        return mDataset;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UsuarioRanking user = getItem(position);

        View row;
        // The tag type check also rejects null tags and views from other adapters, which are then
        // inflated fresh.
        if (convertView != null && convertView.getTag() instanceof RankingHolder) {

            row = convertView;

        } else {

            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Tablets use their own layout; both layouts need every id looked up below, and
            // parent_view must sit in a RelativeLayout for the LayoutParams casts.
            if (Util.isTabletDevice(mContext)) {
                row = inflater.inflate(R.layout.user_item_ranking_tablet, parent, false);
            } else {
                row = inflater.inflate(R.layout.user_ranking_item_pole, parent, false);
            }

            RankingHolder viewHolder = new RankingHolder();
            viewHolder.mParentView = (RelativeLayout) row.findViewById(R.id.parent_view);
            viewHolder.mImagePoleView = (ImageView) row.findViewById(R.id.imagePole);
            viewHolder.mNameView = (TextView) row.findViewById(R.id.textName);
            viewHolder.mPointsView = (TextView) row.findViewById(R.id.textPoints);
            viewHolder.mPositionView = (TextView) row.findViewById(R.id.textPosition);
            // Defaults are captured from the fresh layout so each bind can undo what a previous
            // user left on a recycled row.
            viewHolder.mDefaultTopMargin = ((RelativeLayout.LayoutParams) viewHolder.mParentView.getLayoutParams()).topMargin;
            viewHolder.mDefaultPointsColor = viewHolder.mPointsView.getCurrentTextColor();

            row.setTag(viewHolder);

            // The font is applied once per inflated row.
            FontUtils.setTypeFace(mContext, viewHolder.mParentView, FontUtils.Font.ROBOTO_REGULAR, true, false);
        }

        RankingHolder holder = (RankingHolder) row.getTag();
        holder.setData(user);

        return row;
    }

    /**
     * Aux holder for ranking items
     */
    class RankingHolder {
        ImageView mImagePoleView;
        TextView mNameView;
        RelativeLayout mParentView;
        TextView mPointsView;
        TextView mPositionView;
        int mDefaultTopMargin;
        int mDefaultPointsColor;

        /**
         * 15dp converted to pixels, and setMargins uses half of it: at density 2.0 this is 30 px
         * and the top margin becomes 15 px; at 1.5, 22.5 truncates to 22 and the margin to 11.
         */
        private int mMargin = (int) Util.dipToPixels(mContext, 15);

        /**
         * Sets the item data.
         * Updates background according to the user ranking position and his identifier
         *
         * @param user user
         */
        public void setData(UsuarioRanking user) {
            mNameView.setText(user.getName());
            // Concatenating with "" turns the star count into a String for setText.
            mPointsView.setText(user.getStars() + "");
            mPositionView.setText(user.getPosition());
            updateBackgroundColor(user);
        }

        /**
         * Updates background according to the user ranking position and his identifier
         *
         * @param user user
         */
        private void updateBackgroundColor(UsuarioRanking user) {
            // The position as an int, which selects first, second or third place or the shared
            // branch for every other place.
            int colorIndex = Integer.valueOf(user.getPosition());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mParentView.getLayoutParams();
            // Reset first: only the last branch changes the margin and only some branches set the
            // points color, so a row reused from place 7 would otherwise keep the half margin and
            // normal-stars color at place 2.
            params.topMargin = mDefaultTopMargin;
            mParentView.setLayoutParams(params);
            mPointsView.setTextColor(mDefaultPointsColor);

            // Each podium place checks for the current user first, meaning the id equals the
            // stored id_device string, whose default is empty.
            if (colorIndex == 1
                    && user.getId().equals(mPreferences.getString("id_device", ""))) {
                mImagePoleView.setImageResource(R.drawable.score_gold_you);

                // Only the current user in first place gets a special points color; the other
                // podium rows keep the default color restored above.
                setTextColorPoints(mParentView.getContext(), R.color.ranking_stars_first);
                setTextColorUser(mParentView.getContext(), R.color.ranking_name_you);
                setNormalTextSize();
            } else if (colorIndex == 1) {
                mImagePoleView.setImageResource(R.drawable.score_gold);

                setTextColorUser(mParentView.getContext(), R.color.white);
                setNormalTextSize();
            } else if (colorIndex == 2
                    && user.getId().equals(mPreferences.getString("id_device", ""))) {
                mImagePoleView.setImageResource(R.drawable.score_silver_you);

                setTextColorUser(mParentView.getContext(), R.color.ranking_name_you);
                setNormalTextSize();
            } else if (colorIndex == 2) {
                mImagePoleView.setImageResource(R.drawable.score_silver);

                setTextColorUser(mParentView.getContext(), R.color.white);
                setNormalTextSize();
            } else if (colorIndex == 3
                    && user.getId().equals(mPreferences.getString("id_device", ""))) {
                mImagePoleView.setImageResource(R.drawable.score_bronze_you);

                setTextColorUser(mParentView.getContext(), R.color.ranking_name_you);
                setNormalTextSize();
            } else if (colorIndex == 3) {
                mImagePoleView.setImageResource(R.drawable.score_bronze);

                setTextColorUser(mParentView.getContext(), R.color.white);
                setNormalTextSize();
            } else {
                // Any place other than 1, 2 or 3 falls here, including zero or negative values,
                // and gets the plain or current-user image, the normal-stars color, the half top
                // margin and smaller text.
                if (user.getId().equals(mPreferences.getString("id_device", ""))) {
                    mImagePoleView.setImageResource(R.drawable.score_you);
                    setTextColorUser(mParentView.getContext(), R.color.ranking_name_you);
                } else {
                    mImagePoleView.setImageResource(R.drawable.score_default);
                    setTextColorUser(mParentView.getContext(), R.color.white);
                }

                setTextColorPoints(mParentView.getContext(), R.color.ranking_stars_normal);
                setMargins();
                setMinTextSize();
            }
        }

        /**
         * Update top margin
         */
        private void setMargins() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mParentView.getLayoutParams();
            params.setMargins(0, (mMargin / 2), 0, 0);
            mParentView.setLayoutParams(params);
        }

        private void setNormalTextSize() {
            // setTextSize with a plain number uses sp units: 25 sp on tablets and 15 sp on phones
            // for podium rows.
            if (Util.isTabletDevice(mContext)) {
                mPositionView.setTextSize(25);
                mNameView.setTextSize(25);
            } else {
                mPositionView.setTextSize(15);
                mNameView.setTextSize(15);
            }
        }

        private void setMinTextSize() {
            // Rows below the podium use 20 sp on tablets and 13 sp on phones.
            if (Util.isTabletDevice(mContext)) {
                mPositionView.setTextSize(20);
                mNameView.setTextSize(20);
            } else {
                mPositionView.setTextSize(13);
                mNameView.setTextSize(13);
            }
        }

        private void setTextColorUser(Context context, int color) {
            // Color ids are resolved through the given context's resources, and both setters below
            // work this way.
            mNameView.setTextColor(context.getResources().getColor(color));
        }

        private void setTextColorPoints(Context context, int color) {
            mPointsView.setTextColor(context.getResources().getColor(color));
        }
    }

}
