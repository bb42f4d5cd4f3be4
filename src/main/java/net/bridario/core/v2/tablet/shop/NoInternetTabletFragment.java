/*
 * Shows a fixed no-connection screen by inflating its layout, with no other logic.
 */
package net.bridario.core.v2.tablet.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bridario.tienda5334id2420.R;

public class NoInternetTabletFragment  extends Fragment {

    private ViewGroup mLayoutRootNode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with no parent, so layout parameters on the XML root are not applied.
        View view = inflater.inflate(R.layout.nointernet_fragment, null);
        // Kept as a field but not used anywhere in this class.
        mLayoutRootNode = (ViewGroup) view.findViewById(R.id.shop_home_menu_rootNode);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
