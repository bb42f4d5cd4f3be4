package net.bridario.core.v2.ui;

import net.bridario.tienda5334id2420.R;

/**
 * Videos de un usuario de YouTube en los dispositivos anteriores a Android 4.0 (la categoria
 * "youtube" la elige por version): la misma lista que VideosActivity, con los layouts video_list_old
 * y video_list_item_old.
 */
public class VideosActivityOld extends VideosActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.video_list_old;
	}

	@Override
	protected int getItemLayoutResId() {
		return R.layout.video_list_item_old;
	}
}
