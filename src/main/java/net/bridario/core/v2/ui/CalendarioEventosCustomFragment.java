package net.bridario.core.v2.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.CellView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import hirondelle.date4j.DateTime;
import net.bridario.core.v2.adapters.CalendarioMonthCustomPagerAdapter;
import net.bridario.tienda5334id2420.R;

/**
 * Calendario de eventos (CalendarioActivity y, en tablet, CalendarioTabletFragment): el calendario
 * de caldroid con los dias que tienen eventos pintados con un color de fondo y de texto.
 * <p>
 * Los valores que se dan para cada fecha son colores ya resueltos (Color.parseColor de la
 * configuracion), no identificadores de recursos: el fondo se guarda aparte (extraData) y las
 * celdas aplican los dos como colores. Los meses son paginas CalendarioDateCustomGridFragment de un
 * CalendarioMonthCustomPagerAdapter.
 */
public class CalendarioEventosCustomFragment extends CaldroidFragment {

	/** Clave en extraData del mapa fecha -> color de fondo. */
	private static final String BACKGROUND_COLOR_FOR_DATETIME_MAP = "backgroundColorForDateTimeMap";

	protected final HashMap<DateTime, Integer> backgroundColorForDateTimeMap = new HashMap<DateTime, Integer>();

	public CalendarioEventosCustomFragment() {
		super();
		extraData.put(BACKGROUND_COLOR_FOR_DATETIME_MAP, backgroundColorForDateTimeMap);
	}

	/**
	 * Color de fondo (un color, no un recurso) de la celda de una fecha.
	 */
	public void setBackgroundResourceForDate(int backgroundColor, Date date) {
		backgroundColorForDateTimeMap.put(CalendarHelper.convertDateToDateTime(date), backgroundColor);
	}

	/**
	 * Sustituye todos los colores de fondo por los del mapa; un mapa vacio los quita todos.
	 */
	public void setBackgroundResourceForDates(HashMap<Date, Integer> backgroundForDateMap) {
		backgroundColorForDateTimeMap.clear();
		if (backgroundForDateMap == null) {
			return;
		}
		for (Map.Entry<Date, Integer> entry : backgroundForDateMap.entrySet()) {
			backgroundColorForDateTimeMap.put(CalendarHelper.convertDateToDateTime(entry.getKey()), entry.getValue());
		}
	}

	/**
	 * Como en caldroid, pero un mapa vacio tambien quita los colores de texto anteriores (las
	 * pantallas vacian asi el calendario antes de volver a marcar los eventos).
	 */
	@Override
	public void setTextColorForDates(Map<Date, Integer> textColorForDateMap) {
		if (textColorForDateMap == null || textColorForDateMap.isEmpty()) {
			textColorForDateTimeMap.clear();
			return;
		}
		super.setTextColorForDates(textColorForDateMap);
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new EventosGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Las cuatro paginas del mes son CalendarioDateCustomGridFragment, con los adaptadores y
		// listeners que caldroid acaba de preparar
		CalendarioMonthCustomPagerAdapter pagerAdapter = new CalendarioMonthCustomPagerAdapter(getChildFragmentManager());
		ArrayList<CalendarioDateCustomGridFragment> pages = pagerAdapter.getFragments();
		for (int i = 0; i < pages.size(); i++) {
			CalendarioDateCustomGridFragment page = pages.get(i);
			page.setGridViewRes(R.layout.calendario_eventos_custom_date_grid_fragment);
			page.setGridAdapter(getDatePagerAdapters().get(i));
			page.setOnItemClickListener(getDateItemClickListener());
			page.setOnItemLongClickListener(getDateItemLongClickListener());
		}
		getDateViewPager().setAdapter(new InfinitePagerAdapter(pagerAdapter));

		return view;
	}

	/**
	 * Celdas del calendario de eventos (calendario_eventos_custom_cell) con los colores de fondo y
	 * de texto de cada fecha aplicados como colores.
	 */
	private static class EventosGridAdapter extends CaldroidGridAdapter {

		EventosGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
			super(context, month, year, caldroidData, extraData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellView cellView = (CellView) convertView;
			if (cellView == null) {
				cellView = (CellView) localInflater.inflate(R.layout.calendario_eventos_custom_cell, parent, false);
			}
			customizeTextView(position, cellView);
			return cellView;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void setCustomResources(DateTime dateTime, View backgroundView, TextView textView) {
			Map<DateTime, Integer> backgroundColors = (Map<DateTime, Integer>) extraData.get(BACKGROUND_COLOR_FOR_DATETIME_MAP);
			if (backgroundColors != null) {
				Integer backgroundColor = backgroundColors.get(dateTime);
				if (backgroundColor != null) {
					backgroundView.setBackgroundColor(backgroundColor);
				}
			}

			Map<DateTime, Integer> textColors = (Map<DateTime, Integer>) caldroidData.get(CaldroidFragment._TEXT_COLOR_FOR_DATETIME_MAP);
			if (textColors != null) {
				Integer textColor = textColors.get(dateTime);
				if (textColor != null) {
					textView.setTextColor(textColor);
				}
			}
		}
	}
}
