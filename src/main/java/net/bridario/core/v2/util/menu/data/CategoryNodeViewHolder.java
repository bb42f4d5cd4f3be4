/*
 * Chooses the row layout for a category node in a menu tree and binds the child views that layout
 * carries. getMainViewResIdFromType picks a layout from whether the device is a tablet and, if
 * not, from the configured tipoInterfaz value 1 to 10. setupHolderCustomViews then searches
 * mainViewGroup in the same branch order, so the fields it fills match the chosen layout.
 */
package net.bridario.core.v2.util.menu.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.BaseNodeViewHolder;
import net.bridario.tienda5334id2420.R;

public class CategoryNodeViewHolder extends BaseNodeViewHolder {

    /**
     * Looked up for every layout variant, even when no tipoInterfaz branch matches.
     */
    public ViewGroup datosCategoria;
    public TextView nombreCategoria;
    /**
     * Each field from here down is assigned only in the branches of setupHolderCustomViews whose
     * layout has that view, and otherwise stays null; variant 4, for example, binds only
     * categoriaFontIcon, so code using these must check for null.
     */
    public View margenCategoria;
    public View margenSuperiorCategoria;
    public View separadorHijos;
    public View darkerView;
    public View separadorSecundario;
    public ImageView darkArrowImageView;
    public TextView categoriaFontIcon;
    public LinearLayout shadow;

    public CategoryNodeViewHolder(int nodeType, LayoutInflater nodeInflater, ViewGroup parent) {
        super(nodeType, nodeInflater, parent);
    }

    /**
     * Tablets always get the m1 tablet layout whatever tipoInterfaz is, while phones get the m1 to
     * m10 layout numbered by tipoInterfaz.
     */
    @Override
    protected int getMainViewResIdFromType() {
        // Stays 0 when tipoInterfaz is outside 1 to 10 on a phone, and that 0 is returned as is.
        int resourceLayoutId = 0;
        if (Util.isTabletDevice(inflater.getContext())) {
            resourceLayoutId = R.layout.category_list_item_m1_tablet;
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==1){
            resourceLayoutId = R.layout.category_list_item_m1;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 2) {
            resourceLayoutId = R.layout.category_list_item_m2;
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==3){
            resourceLayoutId = R.layout.category_list_item_m3;
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==4){
            resourceLayoutId = R.layout.category_list_item_m4;
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==5){
            resourceLayoutId = R.layout.category_list_item_m5;
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==6){
            resourceLayoutId = R.layout.category_list_item_m6;
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==7){
            resourceLayoutId = R.layout.category_list_item_m7;
        }else if(Util.getCfg(inflater.getContext()).tipoInterfaz==8){
            resourceLayoutId = R.layout.category_list_item_m8;
        }else if(Util.getCfg(inflater.getContext()).tipoInterfaz==9){
            resourceLayoutId = R.layout.category_list_item_m9;
        }else if(Util.getCfg(inflater.getContext()).tipoInterfaz==10){
            resourceLayoutId = R.layout.category_list_item_m10;
        }
        return resourceLayoutId;
    }

    /**
     * Every lookup searches mainViewGroup, so it must already hold the layout chosen by
     * getMainViewResIdFromType.
     */
    @Override
    protected void setupHolderCustomViews() {
        // Searched in every variant; findViewById gives null if the layout lacks the id, and the
        // cast throws ClassCastException if the view has another type.
        datosCategoria = (ViewGroup) mainViewGroup.findViewById(R.id.datosCategoria);
        nombreCategoria = (TextView) mainViewGroup.findViewById(R.id.nombreCategoria);
        // The tablet check comes first here just as in getMainViewResIdFromType, so a tablet binds
        // the same three views as variant 1.
        if (Util.isTabletDevice(inflater.getContext())) {
            separadorHijos = (View) mainViewGroup.findViewById(R.id.separadorHijos);
            margenCategoria = (View) mainViewGroup.findViewById(R.id.margenCategoria);
            categoriaFontIcon = (TextView) mainViewGroup.findViewById(R.id.categoriaFontIcon);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==1){
            separadorHijos = (View) mainViewGroup.findViewById(R.id.separadorHijos);
            margenCategoria = (View) mainViewGroup.findViewById(R.id.margenCategoria);
            categoriaFontIcon = (TextView) mainViewGroup.findViewById(R.id.categoriaFontIcon);
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 2) {
            // Variant 2 binds the top margin view in place of separadorHijos.
            margenSuperiorCategoria = (View) mainViewGroup.findViewById(R.id.margenSuperiorCategoria);
            margenCategoria = (View) mainViewGroup.findViewById(R.id.margenCategoria);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==3){
            separadorHijos = (View) mainViewGroup.findViewById(R.id.separadorHijos);
            margenCategoria = (View) mainViewGroup.findViewById(R.id.margenCategoria);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==4){
            categoriaFontIcon = (TextView) mainViewGroup.findViewById(R.id.categoriaFontIcon);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==5){
            separadorHijos = (View) mainViewGroup.findViewById(R.id.separadorHijos);
            margenCategoria = (View) mainViewGroup.findViewById(R.id.margenCategoria);
            categoriaFontIcon = (TextView) mainViewGroup.findViewById(R.id.categoriaFontIcon);
            // Only variant 5 binds darkerView, separadorSecundario and darkArrowImageView.
            darkerView = (View) mainViewGroup.findViewById(R.id.darkerView);
            separadorSecundario = (View) mainViewGroup.findViewById(R.id.separadorSecundario);
            darkArrowImageView=(ImageView) mainViewGroup.findViewById(R.id.darkArrowImageView);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==6){
            separadorHijos = (View) mainViewGroup.findViewById(R.id.separadorHijos);
            categoriaFontIcon = (TextView) mainViewGroup.findViewById(R.id.categoriaFontIcon);
            // Only variant 6 binds shadow, cast to LinearLayout, and it leaves margenCategoria
            // null.
            shadow = (LinearLayout) mainViewGroup.findViewById(R.id.shadow);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==7){
            separadorHijos = (View) mainViewGroup.findViewById(R.id.separadorHijos);
            margenCategoria = (View) mainViewGroup.findViewById(R.id.margenCategoria);
            categoriaFontIcon = (TextView) mainViewGroup.findViewById(R.id.categoriaFontIcon);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==8){
            categoriaFontIcon = (TextView) mainViewGroup.findViewById(R.id.categoriaFontIcon);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==9){
            // Variant 10 below binds separadorHijos and margenCategoria; any value outside 1 to 10
            // binds nothing beyond the two common fields.
            margenSuperiorCategoria = (View) mainViewGroup.findViewById(R.id.margenSuperiorCategoria);
        } else if(Util.getCfg(inflater.getContext()).tipoInterfaz==10){
            separadorHijos = (View) mainViewGroup.findViewById(R.id.separadorHijos);
            margenCategoria = (View) mainViewGroup.findViewById(R.id.margenCategoria);
        }
    }
}
