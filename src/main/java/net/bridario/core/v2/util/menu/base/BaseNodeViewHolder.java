/*
 * Base for tree-node view holders. The constructor inflates the subclass's layout without
 * attaching it to root, finds the node and children containers inside it, and then calls
 * setupHolderCustomViews.
 */
package net.bridario.core.v2.util.menu.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.bridario.tienda5334id2420.R;

public abstract class BaseNodeViewHolder {
    public final LayoutInflater inflater;
    public final int tipo;
    public ViewGroup mainViewGroup;
    public ViewGroup nodoViewGroup;
    public ViewGroup childrenViewGroup;

    public BaseNodeViewHolder(int tipo, LayoutInflater inflater, ViewGroup root) {
        this.tipo = tipo;
        this.inflater = inflater;

        // Both abstract methods run inside this constructor, before any subclass field
        // initializers or constructor body, so subclass fields are still unset when they run.
        this.mainViewGroup = (ViewGroup) inflater.inflate(getMainViewResIdFromType(), root, false);
        this.nodoViewGroup = (LinearLayout) this.mainViewGroup.findViewById(R.id.nodoViewGroup);
        this.childrenViewGroup = (LinearLayout) this.mainViewGroup.findViewById(R.id.childrenViewGroup);

        setupHolderCustomViews();
    }

    protected abstract int getMainViewResIdFromType();

    protected abstract void setupHolderCustomViews();

}
