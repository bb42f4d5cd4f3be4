/*
 * View holder for audio category nodes. It passes type 0 to the base class and chooses its row
 * layout from the device kind and the configured interface type.
 */
package net.bridario.core.v2.util.menu.data;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.tienda5334id2420.R;

public class AudioCategoryNodeViewHolder extends CategoryNodeViewHolder {
    private Tree.Node<Categoria> node;

    /**
     * super runs getMainViewResIdFromType and setupHolderCustomViews before this.node is assigned,
     * so those methods see node as null.
     */
    public AudioCategoryNodeViewHolder(Tree.Node<Categoria> node, LayoutInflater inflater, ViewGroup root) {
        super(0, inflater, root);
        this.node = node;
    }

    @Override
    protected int getMainViewResIdFromType() {
        // The tablet check comes first, so tablets always get the m1 tablet layout whatever
        // tipoInterfaz is. For example, a phone with tipoInterfaz 3 gets
        // audio_category_list_item_m3. Any value outside 1 to 10 leaves id at 0, and that 0 is
        // what gets returned. Each branch fetches the configuration again through Util.getCfg.
        int id = 0;
        //Tablet?
        if (Util.isTabletDevice(inflater.getContext())) {
            id = R.layout.audio_category_list_item_m1_tablet;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 1) {
            id = R.layout.audio_category_list_item_m1;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 2) {
            id = R.layout.audio_category_list_item_m2;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 3) {
            id = R.layout.audio_category_list_item_m3;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 4) {
            id = R.layout.audio_category_list_item_m4;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 5) {
            id = R.layout.audio_category_list_item_m5;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 6) {
            id = R.layout.audio_category_list_item_m6;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 7) {
            id = R.layout.audio_category_list_item_m7;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 8) {
            id = R.layout.audio_category_list_item_m8;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 9) {
            id = R.layout.audio_category_list_item_m9;
        } else if (Util.getCfg(inflater.getContext()).tipoInterfaz == 10) {
            id = R.layout.audio_category_list_item_m10;
        }
        return id;
    }
}
