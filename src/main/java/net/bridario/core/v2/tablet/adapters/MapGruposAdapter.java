/*
 * Shows each Grupo as a row with its title and an image tinted with the group's color. The color
 * arrives as a name and getRealColor turns it into hex. getView inflates map_grupos_row_tablet_m1,
 * stores a GroupMapHolder as the row's tag, and binds the title and tint from getItem. Each new
 * row also gets a background that changes to the configured main color while focused or pressed.
 */
package net.bridario.core.v2.tablet.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.bridario.core.v2.model.Grupo;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class MapGruposAdapter extends ArrayAdapter<Grupo> {

	private final Activity mContext;
	private final ArrayList<Grupo> mGrupos;

	private int catId;
	private int parsedMainColorHEX;

	private Handler mHandler = new Handler();

	private String udid;
	private String userDevice;

	boolean editModeActivated;

	public boolean isScrolling;

	/**
	 * Per-row state kept as the view's tag: index records the position the row was inflated for,
	 * and clicked decides whether getView applies the 15 sp Roboto Medium title style.
	 */
	public class GroupMapHolder {

		public LinearLayout layoutContainer;
		public TextView title;
		public ImageView image;
		public boolean clicked;
		public Integer index;
		public Grupo grupo;

		public boolean getClicked(){
            return clicked;
        }
		public void setClicked(boolean bol){
            clicked = bol;
        }
		public void setIndex (Integer _index){
			index = _index;
		}
		public Integer getIndex(){
			return index;
		}

	}

	public MapGruposAdapter(FragmentActivity context, ArrayList<Grupo> grupos) {

		// ArrayAdapter keeps grupos as its data, so getItem(position) reads from this list.
		super(context, R.layout.map_grupos_row_tablet_m1, grupos);

		this.mContext = context;
		this.mGrupos = grupos;

		// Parsed once from the app configuration when the adapter is built.
		parsedMainColorHEX = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
	}

	@Override
	public Filter getFilter() {

		return super.getFilter();
	}

	@Override
	public int getItemViewType(int position) {

		// Delegates to ArrayAdapter, so every row has the same view type.
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Grupo grupo = getItem(position);
		View rowView = null;
		GroupMapHolder viewHolder = null;

		if (convertView != null && convertView.getTag() instanceof Grupo) {

			rowView = convertView;
		} 

		else {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.map_grupos_row_tablet_m1, parent, false);

			setRowSelector(rowView);

			viewHolder = new GroupMapHolder();
			ViewGroup mLayoutRootNode = (ViewGroup) rowView.findViewById(R.id.rootNode);
			viewHolder.layoutContainer = (LinearLayout) rowView.findViewById(R.id.layoutContainer);
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);

			viewHolder.title.setTypeface(Util.getRobotoMediumFont(mContext));

			viewHolder.image = (ImageView) rowView.findViewById(R.id.imgAux);
			// New holders start with clicked true, so the emphasized title style applies unless
			// setClicked(false) has been called on the holder.
			viewHolder.clicked = true;
			viewHolder.setIndex(position);

			rowView.setTag(viewHolder);
		}

		// Binding below runs for every row, and it reads the holder back from the view's tag.
		viewHolder = (GroupMapHolder) rowView.getTag();

		viewHolder.title.setText(grupo.getmTitle());

		String hexColor = getRealColor(grupo.getmColor());

		// setColorFilter(int) uses SRC_ATOP, so the image's drawn pixels take the group color.
		viewHolder.image.setColorFilter(Color.parseColor(hexColor));

		if (viewHolder.clicked == true) {
			// setTextSize(float) takes sp units.
			viewHolder.title.setTextSize(15);
			viewHolder.title.setTypeface(Util.getRobotoMediumFont(mContext));
		}

		return rowView;
	}	// Fin getView

	//Obtiene el valor hex del color según su nombre
	public String getRealColor(String colorName){

		String hexValue="";

		// Matching is exact and case-sensitive: "Azure" gives "#00bbff", while "azure" or an
		// unlisted name leaves the empty string. A null name makes the String switch throw
		// NullPointerException.
		switch(colorName){

			case "Orange":
				hexValue="#ff7a1c";
				break;
			case "Magenta":
				hexValue="#ff408c";
				break;
			case "Violet":
				hexValue="#ad3cd6";
				break;
			case "Yellow":
				hexValue="#ffd333";
				break;
			case "Red":
				hexValue="#f73139";
				break;
			case "Blue":
				hexValue="#325efc";
				break;
			case "Cyan":
				hexValue="#00d6b2";
				break;
			case "Azure":
				hexValue="#00bbff";
				break;
			case "Green":
				hexValue="#4ee043";
				break;
		}

		return hexValue;
	}
	
	/**
	 * The focused and pressed states use the configured main color and the default state uses
	 * white. The empty state set matches everything and StateListDrawable uses the first match, so
	 * it must be added last.
	 */
	public void setRowSelector(View rowView) {

		int pressedColor;
		
		int parsedMainColorHEX;
		int parsedHoverColorHEX;
		int parsedForegroundHEX;
		
		pressedColor = mContext.getResources().getColor(R.color.white);
		
		parsedMainColorHEX = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
		parsedHoverColorHEX = Color.parseColor(Util.getCfg(mContext).hoverColorHEX);
		parsedForegroundHEX = Color.parseColor(Util.getCfg(mContext).foregroundHEX);
		
		StateListDrawable colorStateList = new StateListDrawable();
		colorStateList.addState(new int[]{
		               android.R.attr.state_focused}, new ColorDrawable(parsedMainColorHEX));
		colorStateList.addState(new int[]{
				android.R.attr.state_pressed}, new ColorDrawable(parsedMainColorHEX));
		colorStateList.addState(new int[] {}, new ColorDrawable(pressedColor));
		
		rowView.setBackgroundDrawable(colorStateList);
	}

}
