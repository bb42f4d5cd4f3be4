/*
 * Shows a fixed shop layout as a fragment. onCreateView inflates it and keeps a reference to its
 * root view group, and no other behavior is added on top of the base fragment.
 */
package net.bridario.core.v2.ui.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bridario.tienda5334id2420.R;

public class NoInternetFragment extends Fragment{

    private ViewGroup mLayoutRootNode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflated root's layout parameters are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.nointernet_fragment, null);
        mLayoutRootNode = (ViewGroup) v.findViewById(R.id.shop_home_menu_rootNode);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
