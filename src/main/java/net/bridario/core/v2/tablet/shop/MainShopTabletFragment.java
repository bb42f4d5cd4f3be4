/*
 * Builds the tablet shop home screen and wires its cart button to open the cart. onCreateView
 * inflates the layout and sets the welcome text and fonts. It tints the back image with the
 * configured main colour and gives the header a darker shade of that colour. The cart button lives
 * in the host activity's layout, not in this fragment's view. Its click builds a
 * CarritoTabletFragment and hands it to the activity. The host must be a ShopTabletActivity,
 * because onResume and onClick cast getActivity() to it.
 */
package net.bridario.core.v2.tablet.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bridario.core.v2.tablet.ShopTabletActivity;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class MainShopTabletFragment extends Fragment implements View.OnClickListener{

    private ViewGroup mLayoutRootNode;
    private TextView mMenuChart;
    private TextView textWelcome;
    private ImageView mBackImage;
    private LinearLayout layoutHeader;
    private TextView imageMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_fragment_tablet_shop, null);

        mLayoutRootNode = (ViewGroup) view.findViewById(R.id.shop_home_menu_rootNode);

        textWelcome = (TextView) view.findViewById(R.id.welcome);
        textWelcome.setText(R.string._bienvenido_a_la_tienda_online_);
        textWelcome.setTextColor(getActivity().getResources().getColor(R.color.white));

        // Looked up through getActivity(), so the activity's view must already contain this id
        // when the fragment builds its view, or the next call has nothing to style.
        mMenuChart = (TextView)getActivity().findViewById(R.id.shop_home_bar_chart);
        mMenuChart.setTypeface(Util.getCategoriasFont(getActivity()));
        mMenuChart.setOnClickListener(this);
        FontUtils.setTypeFace(getActivity(), mLayoutRootNode,
                FontUtils.Font.ROBOTO_MEDIUM, true, false);

        mBackImage= (ImageView) view.findViewById(R.id.imageBackCartColor);
        // Tints the image with the main colour, and the header gets a darker variant of the same
        // colour in tintLayoutHeader.
        mBackImage.setColorFilter(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

        imageMenu = (TextView) view.findViewById(R.id.imageMenu);
        imageMenu.setTypeface(Util.getCategoriasFont(getActivity()));
        layoutHeader =(LinearLayout) view.findViewById(R.id.layHeader);
        tintLayoutHeader();
        return view;
    }

    /**
     * Darkens the main colour by scaling only its HSV value by 0.8, keeping hue and saturation.
     * For example, #3366CC has value 204/255 = 0.8, which drops to 0.64 (about 163). The result is
     * roughly #2952A3.
     */
    private void tintLayoutHeader() {
        float[] hsv = new float[3];
        int newColor, mainColorInt;
        mainColorInt = Color.parseColor(Util.getCfg(getActivity()).mainColorHEX);
        Color.colorToHSV(mainColorInt, hsv);
        hsv[2] *= 0.8f; // 20% menos de valor
        newColor = Color.HSVToColor(hsv);
        layoutHeader.setBackgroundColor(newColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets the screen title on every resume, so it is restored whenever this fragment comes back
     * to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ShopTabletActivity)getActivity()).setTitleScreen(getActivity().getResources().getString(R.string.shop));
    }
    @Override
    public void onClick(View v) {
        // Matches by identity against the activity-owned cart view this fragment registered itself
        // on.
        if (v==mMenuChart){
            // Any failure here, such as the host not being a ShopTabletActivity, is logged instead
            // of crashing the click.
            try{
                Bundle b = new Bundle();
                b.putString("titulo", "Carrito");
                Fragment f = new CarritoTabletFragment();
                // The menu is closed before the content swap, so the cart fragment appears with
                // the menu hidden.
                f.setArguments(b);
                ((ShopTabletActivity) getActivity()).closeMenu();
                ((ShopTabletActivity) getActivity()).switchContent(f);
            }catch (Exception e){
                Log.e("MainShopTabletFragment", "Error opening cart", e);
            }
        }
    }
}
