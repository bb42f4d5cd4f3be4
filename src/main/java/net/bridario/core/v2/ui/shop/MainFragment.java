package net.bridario.core.v2.ui.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * The shop's home on the phone (the first content of PrincipalActivityShop): a welcome over a
 * header in the darkened main colour and the shop's emblem. The activity itself handles the cart
 * of the top bar.
 */
public class MainFragment extends Fragment {

	private ViewGroup mLayoutRootNode;
	private TextView textWelcome;
	private ImageView mBackImage;
	private LinearLayout layoutHeader;
	private TextView imageMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_fragment, container, false);

		mLayoutRootNode = (ViewGroup) view.findViewById(R.id.shop_home_menu_rootNode);

		textWelcome = (TextView) view.findViewById(R.id.welcome);
		textWelcome.setText(R.string._bienvenido_a_la_tienda_online_);
		textWelcome.setTextColor(getActivity().getResources().getColor(R.color.white));

		FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);

		mBackImage = (ImageView) view.findViewById(R.id.imageBackCartColor);
		mBackImage.setColorFilter(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		imageMenu = (TextView) view.findViewById(R.id.imageMenu);
		imageMenu.setTypeface(Util.getCategoriasFont(getActivity()));

		layoutHeader = (LinearLayout) view.findViewById(R.id.layHeader);
		tintLayoutHeader();
		return view;
	}

	/**
	 * Cabecera con el color principal un 20% mas oscuro (mismo tono y saturacion).
	 */
	private void tintLayoutHeader() {
		float[] hsv = new float[3];
		int mainColorInt = Color.parseColor(Util.getCfg(getActivity()).mainColorHEX);
		Color.colorToHSV(mainColorInt, hsv);
		hsv[2] *= 0.8f;
		layoutHeader.setBackgroundColor(Color.HSVToColor(hsv));
	}
}
