/*
 * Shows a list of surveys, each row with its title, its description and its validity period, and
 * opens the chosen survey's screen when a row is tapped. getView inflates a row only when no
 * reusable one is passed in, keeps the row's child views in an EncuestaHolder stored as the view
 * tag, and then refills every field for the current position. Colours and fonts come from the
 * shared config returned by Util.getCfg. A tap builds the fragment arguments from the
 * constructor's category, udid and device values and hands the fragment to the hosting activity,
 * which must be a MainActivityTablet.
 */
package net.bridario.core.v2.tablet.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Encuesta;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.EncuestasTabletFragment;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Each item is an Encuesta, and the row layout's R.id.title view is the text view the base
 * ArrayAdapter knows about.
 */
public class EncuestasTabletAdapter extends ArrayAdapter<Encuesta> {

    private final Activity mContext;
    private final List<Encuesta> mEncuestas;
    /**
     * The category id, udid and user device are never shown in the row; they are only forwarded
     * into each survey fragment's arguments.
     */
    private int catId;
    private String udid;
    private String userDevice;


    private Handler mHandler = new Handler();

    boolean editModeActivated;
    public boolean isScrolling;

    public EncuestasTabletAdapter(Activity context, List<Encuesta> encuestas, int cat, String udid, String user_device) {
        // The list is passed to ArrayAdapter as its backing store, and the same reference is kept
        // in mEncuestas.
        super(context, R.layout.list_item_tablet_encuesta, R.id.title, encuestas);

        this.mContext = context;
        this.mEncuestas = encuestas;
        this.catId = cat;
        this.udid = udid;
        this.userDevice = user_device;
    }

    @Override
    public Filter getFilter() {
        return super.getFilter();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final Encuesta encuesta = this.getItem(position);

        // reuse views
        if (rowView != null && rowView.getTag() instanceof EncuestaHolder) {
            // the existing row is filled below
        } else {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the row; the list adds it itself.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_tablet_encuesta, parent, false);

            EncuestaHolder viewHolder = new EncuestaHolder();

            ViewGroup mLayoutRootNode = (ViewGroup) rowView.findViewById(R.id.rootNode);
            viewHolder.layoutContainer = (RelativeLayout) rowView.findViewById(R.id.layoutContainer);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.description = (TextView) rowView.findViewById(R.id.description);
            viewHolder.expirationdate = (TextView) rowView.findViewById(R.id.expirationdate);
            viewHolder.imageAux = (ImageView) rowView.findViewById(R.id.imgAux);

            // Color.parseColor throws IllegalArgumentException if the configured main colour
            // string is not a valid colour.
            viewHolder.imageAux.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

            rowView.setTag(viewHolder);

            // This runs only for newly inflated rows. Interface types 1, 2, 4, 7 and 9 get Roboto
            // Regular and type 3 gets Roboto Light; any other value leaves the layout's own fonts.
            switch (Util.getCfg(mContext).tipoInterfaz){
                case 1:
                    FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                    break;
                case 2:
                    FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                    break;
                case 3:
                    FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
                    break;
                case 4:
                    FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                    break;
                case 7:
                    FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                    break;
                case 9:
                    FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                    break;
            }
        }

        // fill data
        EncuestaHolder holder = (EncuestaHolder) rowView.getTag();
        // These typefaces are set on every bind, after any font applied at inflation, so title and
        // date end up bold and the description light.
        holder.title.setText(encuesta.getmTitle());
        holder.title.setTypeface(Util.getRobotoBoldFont(mContext));
        holder.description.setText(encuesta.getmDescription());
        holder.description.setTypeface(Util.getRobotoLightFont(mContext));
        // The four parts are joined with no separators, so any spacing has to come from the valido
        // and hasta string resources.
        holder.expirationdate.setText(mContext.getResources().getString(R.string.valido) + Utils.formatTimeString4(encuesta.getmStart()) + mContext.getResources().getString(R.string.hasta) + Utils.formatTimeString4(encuesta.getmEnd()));
        holder.expirationdate.setTypeface(Util.getRobotoBoldFont(mContext));

        // The background selector is rebuilt on each bind from the current config colours.
        setRowSelector(holder.layoutContainer, holder.title);

        // A new listener replaces the one from the row's previous item, capturing this position's
        // encuesta so a recycled row opens the right survey.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAndGoToEncuestasFragment(encuesta);
            }

        });

        return rowView;
    }

    /**
     * StateListDrawable uses the first state set that matches, so focused wins over pressed. The
     * empty state set must come last because it matches everything and gives the white fallback.
     */
    private void setRowSelector(View rowView, TextView mText) {
        int mDisabledColor = mContext.getResources().getColor(R.color.white);
        int mColorPressed = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
        int mColorFocused = Color.parseColor(Util.getCfg(mContext).hoverColorHEX);
        int mColorTextCounterFocused = Color.parseColor(Util.getCfg(mContext).foregroundHEX);

        StateListDrawable colorStateList = new StateListDrawable();
        colorStateList.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(mColorFocused));
        colorStateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mColorPressed));
        colorStateList.addState(new int[]{}, new ColorDrawable(mDisabledColor));

        rowView.setBackgroundDrawable(colorStateList);
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    class EncuestaHolder {
        RelativeLayout layoutContainer;
        TextView title;
        TextView description;
        TextView expirationdate;
        ImageView imageAux;
    }

    /**
     * The same "survey_fragment,90010" tag is stored both in the fragment's arguments and in the
     * static ConstsTablet.ID_LAST_FRAGMENT, so the two stay in step. The cast throws
     * ClassCastException if the adapter was built with any other Activity.
     */
    private void setAndGoToEncuestasFragment(Encuesta encuesta) {
        EncuestasTabletFragment f = new EncuestasTabletFragment();
        Bundle b = new Bundle();
        b.putString("idSurvey",encuesta.getmIdSurvey());
        b.putInt("com.bridario.puublix2.extra.category_id", catId);
        b.putString("udid", udid);
        b.putString("id_device", userDevice);
        b.putString("id_fragment", "survey_fragment,90010");
        f.setArguments(b);

        ConstsTablet.ID_LAST_FRAGMENT = "survey_fragment,90010";

        ((MainActivityTablet)mContext).switchContent(f);
    }

}
