package net.bridario.core.v2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import net.bridario.tienda5334id2420.R;

/**
 * Una pagina (un mes) del calendario de eventos: una rejilla de 7 columnas con los dias que le da
 * su CaldroidGridAdapter. CalendarioEventosCustomFragment le pasa el adaptador y los listeners
 * (a traves de CalendarioMonthCustomPagerAdapter) antes de que la pagina se añada.
 */
public class CalendarioDateCustomGridFragment extends Fragment {

	private GridView gridView;
	private CaldroidGridAdapter gridAdapter;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private int gridViewRes = 0;

	public CalendarioDateCustomGridFragment() {
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public void setGridAdapter(CaldroidGridAdapter gridAdapter) {
		this.gridAdapter = gridAdapter;
	}

	/**
	 * Layout de la rejilla (un GridView); por defecto calendario_eventos_custom_date_grid_fragment.
	 */
	public void setGridViewRes(int gridViewRes) {
		this.gridViewRes = gridViewRes;
	}

	private void setupGridView() {
		if (gridAdapter != null) {
			gridView.setAdapter(gridAdapter);
		}
		if (onItemClickListener != null) {
			gridView.setOnItemClickListener(onItemClickListener);
		}
		if (onItemLongClickListener != null) {
			gridView.setOnItemLongClickListener(onItemLongClickListener);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (gridViewRes == 0) {
			gridViewRes = R.layout.calendario_eventos_custom_date_grid_fragment;
		}
		// Las celdas usan el tema de caldroid del adaptador (estados hoy, seleccionado, ...)
		int themeResource = gridAdapter != null ? gridAdapter.getThemeResource() : 0;
		LayoutInflater localInflater = themeResource != 0
				? CaldroidFragment.getThemeInflater(getActivity(), inflater, themeResource) : inflater;

		if (gridView == null) {
			gridView = (GridView) localInflater.inflate(gridViewRes, container, false);
			setupGridView();
		} else {
			// La pagina se vuelve a mostrar: se reutiliza la rejilla, fuera de su antiguo padre
			ViewGroup parent = (ViewGroup) gridView.getParent();
			if (parent != null) {
				parent.removeView(gridView);
			}
		}
		return gridView;
	}
}
