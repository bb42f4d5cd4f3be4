/*
 * Handles a click on one category row of the tablet menu. A click on the row's datosCategoria view
 * may first ask for a password, then performClick dispatches on the category type: it opens a
 * content fragment, starts an external video intent, toggles an audio player or expands the row's
 * children, and then reports the opened category. Whatever view was clicked, onClick then
 * highlights that row and restores the row clicked before it. The previous row is tracked through
 * the static fields lastViewClicked and isLastViewClickedAChild on MainActivityTablet. Every
 * fragment switch stores its tag in ConstsTablet.ID_LAST_FRAGMENT before calling switchContent.
 */
package net.bridario.core.v2.tablet.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.CalendarioTabletFragment;
import net.bridario.core.v2.tablet.fragments.CuestionarioCalidadTabletFragment;
import net.bridario.core.v2.tablet.fragments.FidelizacionTabletFragment;
import net.bridario.core.v2.tablet.fragments.GalleryTabletFragment;
import net.bridario.core.v2.tablet.fragments.ListEncuestasTabletFragment;
import net.bridario.core.v2.tablet.fragments.MapTabletFragment;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.core.v2.tablet.fragments.PlayerTabletFragment;
import net.bridario.core.v2.tablet.fragments.RSSFragmentTablet;
import net.bridario.core.v2.tablet.fragments.VideosTabletFragment;
import net.bridario.core.v2.tablet.fragments.WebFragmentTablet;
import net.bridario.core.v2.tablet.games.CardGameLevelDialogTabletFragment;
import net.bridario.core.v2.tablet.games.RankingTabletFragment;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.PasswordDialog;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;

public class CategoryNodeOnClickListenerTablet implements View.OnClickListener{

	/**
	 * The menu tree node this listener was built for; its data decides the dispatch and its parent
	 * decides whether the row is styled as a child.
	 */
	private final Tree.Node<Categoria> node;
	private SharedPreferences shared;
	/**
	 * The activity passed to this listener. The static
	 * refreshControlsStateForAllOthersPlayersFragments works against the activity passed to the
	 * most recent constructor, held weakly.
	 */
	private final Activity act;
	/**
	 * Static, so it is shared by all instances and replaced by every constructor call; the static
	 * refresh method returns early once the referenced activity has been collected.
	 */
	private static WeakReference<Activity> lastAct;
	/**
	 * Supplies datosCategoria, which is compared against the clicked view in onClick, and
	 * childrenViewGroup and shadow, which are toggled for "none" categories.
	 */
	private CategoryNodeViewHolder viewHolder;
	
	public CategoryNodeOnClickListenerTablet(Activity act, Tree.Node<Categoria> node, CategoryNodeViewHolder viewHolder) {
		this.act = act;
		CategoryNodeOnClickListenerTablet.lastAct = new WeakReference<Activity>(act);
		this.node = node;
		this.viewHolder = viewHolder;
		shared = PreferenceManager.getDefaultSharedPreferences(act);
	}

	@Override
	public void onClick(View v) {

		final Categoria data = node.getData();
		// Only a click on the row's data view navigates; a click on any other view still goes
		// through the highlight logic below.
		if(v == viewHolder.datosCategoria) {

            // With a password, performClick runs from the dialog's accept callback, so navigation
            // and the open-category report wait for acceptance, while the highlight below is
            // applied at once in either case.
            if (node.getData().isPasswordProtected()) {
                PasswordDialog.OnPasswordAcceptedListener pal = new PasswordDialog.OnPasswordAcceptedListener() {

                    @Override
                    public void onPasswordAccepted(Categoria category) {
                        performClick(category);
                    }
                };
                // The cast requires the hosting activity to be a MainActivityTablet.
                Dialog dialog = PasswordDialog.createDialog((MainActivityTablet) act, pal, data);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                dialog.show();

            } else {
                performClick(data);
            }
        }


		// A node whose parent has data id 0 is styled like a root node. For example, a parent id
		// of 7 gives child styling, with the f2 background on reset and isLastViewClickedAChild
		// set to true.
		if(node.getParent() != null) {
			if (node.getParent().getData().id != 0) {
				setViewStatesForChild(v);
			} else {
				setViewStates(v);
			}
		} else {
			setViewStates(v);
		}
	}
	
	/**
	 * Resets the previously pressed row using the style that matches the kind it was, then records
	 * v and presses it. The reset must run before lastViewClicked is overwritten, or the old row
	 * would stay highlighted. Clicking the same row twice resets it and presses it again, so it
	 * ends pressed.
	 */
	private void setViewStates(View v){


		if(MainActivityTablet.lastViewClicked != null)
		{
			if (MainActivityTablet.isLastViewClickedAChild) {
				setNormalViewStateForChild(MainActivityTablet.lastViewClicked);
			} else {
				setNormalViewState(MainActivityTablet.lastViewClicked);
			}
		}

		MainActivityTablet.lastViewClicked = v;
		setPressedStateAfterClick(v);
	}

	/**
	 * Same sequence as setViewStates, but the new row gets the child pressed style, which sets
	 * isLastViewClickedAChild to true.
	 */
	private void setViewStatesForChild(View v)
	{
		if(MainActivityTablet.lastViewClicked != null)
		{
			if (MainActivityTablet.isLastViewClickedAChild) {
				setNormalViewStateForChild(MainActivityTablet.lastViewClicked);
			} else {
				setNormalViewState(MainActivityTablet.lastViewClicked);
			}
		}

		MainActivityTablet.lastViewClicked = v;
		setPressedStateAfterClickForChildCategories(v);
	}

	/**
	 * Top-level resting style: white background, almost_black title and an icon in the configured
	 * main colour. Color.parseColor throws IllegalArgumentException if mainColorHEX is not a valid
	 * colour string.
	 */
	private void setNormalViewState(View v)
	{
		int parsedMainColorHex = Color.parseColor(Util.getCfg(act).mainColorHEX);
		v.setBackgroundColor(act.getResources().getColor(R.color.white));
		TextView tituloCategoria = (TextView) v.findViewById(R.id.nombreCategoria);
		tituloCategoria.setTextColor(act.getResources().getColor(R.color.almost_black));
		TextView iconCategoria =  (TextView) v.findViewById(R.id.categoriaFontIcon);
		iconCategoria.setTextColor(parsedMainColorHex);
	}

	/**
	 * Differs from setNormalViewState only in the f2 background used for child rows.
	 */
	private void setNormalViewStateForChild(View v)
	{
		int parsedMainColorHex = Color.parseColor(Util.getCfg(act).mainColorHEX);
		v.setBackgroundColor(act.getResources().getColor(R.color.f2));
		TextView tituloCategoria = (TextView) v.findViewById(R.id.nombreCategoria);
		tituloCategoria.setTextColor(act.getResources().getColor(R.color.almost_black));
		TextView iconCategoria =  (TextView) v.findViewById(R.id.categoriaFontIcon);
		iconCategoria.setTextColor(parsedMainColorHex);
	}
	
	//Estado al hacer click en el item
	private void setPressedStateAfterClick(View v)
	{
		
		int parsedMainColorHex = Color.parseColor(Util.getCfg(act).mainColorHEX);
		v.setBackgroundColor(parsedMainColorHex);
		TextView tituloCategoria = (TextView) v.findViewById(R.id.nombreCategoria);
		tituloCategoria.setTextColor(act.getResources().getColor(R.color.white));
		TextView iconCategoria =  (TextView) v.findViewById(R.id.categoriaFontIcon);
		iconCategoria.setTextColor(act.getResources().getColor(R.color.white));
		// Records that the row now held in lastViewClicked is top-level, so the next click
		// restores it with the white background.
		MainActivityTablet.isLastViewClickedAChild = false;
	}

	/**
	 * Child counterpart of setPressedStateAfterClick; the flag set to true makes the next reset
	 * use the f2 background.
	 */
	private void setPressedStateAfterClickForChildCategories(View v) {
		int parsedMainColorHex = Color.parseColor(Util.getCfg(act).mainColorHEX);
		v.setBackgroundColor(parsedMainColorHex);
		TextView tituloCategoria = (TextView) v.findViewById(R.id.nombreCategoria);
		tituloCategoria.setTextColor(act.getResources().getColor(R.color.white));
		TextView iconCategoria = (TextView) v.findViewById(R.id.categoriaFontIcon);
		iconCategoria.setTextColor(act.getResources().getColor(R.color.white));
		MainActivityTablet.isLastViewClickedAChild = true;
	}

	/**
	 * Pauses and unchecks every player fragment whose tag is a key of
	 * hashMapLabelStreamStationsUrl other than idFragment. The player for idFragment is left
	 * untouched.
	 */
	public static void refreshControlsStateForAllOthersPlayersFragments(String idFragment)
	{
		Activity act = lastAct == null ? null : lastAct.get();
		if (act == null) {
			return;
		}

		// Keys are compared as strings with fragment tags; performClick passes the category title,
		// so player fragments are looked up by title.
		Iterator it = Util.getCfg(act).hashMapLabelStreamStationsUrl.entrySet().iterator();
		
		while (it.hasNext()) {
			
			
			Map.Entry pair = (Map.Entry)it.next();
			
			// Each key is handled in its own try block. A missing tag (NullPointerException), a
			// fragment that is not a PlayerTabletFragment, or a host that is not a
			// MainActivityTablet (ClassCastException) skips that key and the loop goes on.
			try
			{
				if( ! pair.getKey().toString().equals(idFragment)){
					
					((PlayerTabletFragment) ((MainActivityTablet)act).getSupportFragmentManager().findFragmentByTag(pair.getKey().toString())).onPause();

					((PlayerTabletFragment) ((MainActivityTablet)act).getSupportFragmentManager().findFragmentByTag(pair.getKey().toString())).mPlayerButton.setChecked(false);
				}
				
			} catch (Exception e)
			{
				
			}
		}
	}

	/**
	 * Dispatch is a chain of exact string comparisons on data.type. An unknown type opens nothing,
	 * but still sends the open-category report and sets titleScreen at the end.
	 */
	private void performClick(Categoria data) {

		// A "none" category is a folder. Menu types 4 and 8 ask the activity, cast to
		// MainActivity, to show the node's children; type 5 does nothing; any other type toggles
		// the children group inline.
		if(data.type.equals("none"))
		{
			if(Util.getCfg(act).tipoMenuPrincipal == 4)
			{
				((MainActivity)act).replaceCategoriesM4ChildrenOfNode(node);
			}
			else if(Util.getCfg(act).tipoMenuPrincipal == 8)
			{
				((MainActivity)act).replaceCategoriesM8ChildrenOfNode(node);
			}
			else if(Util.getCfg(act).tipoMenuPrincipal != 5)
			{

				if(viewHolder.childrenViewGroup.getVisibility() == View.VISIBLE){
					viewHolder.childrenViewGroup.setVisibility(View.GONE);

					// In menu type 6 the header colour follows the toggle: collapsing sets
					// #1A1A1A, expanding sets #333333, and the shadow is made invisible in both
					// cases.
					if(Util.getCfg(act).tipoMenuPrincipal == 6)
					{
						viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#1A1A1A"));
						viewHolder.shadow.setVisibility(View.INVISIBLE);
					}
				} else {
					viewHolder.childrenViewGroup.setVisibility(View.VISIBLE);
					if (Util.getCfg(act).tipoMenuPrincipal == 6) {
						viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#333333"));
						viewHolder.shadow.setVisibility(View.INVISIBLE);

					}
				}
			}
		}
		else if(data.type.equals("push"))
		{
			setAndGoToPushNotificationsFragment(data);
		}
		else if(data.type.equals("static"))
		{
			setAndGoToTextStaticFragment(data);
		}
		else if(data.type.equals("web"))
		{
			setAndGoToWebFragment(data);
		}
		else if(data.type.equals("youtube"))
		{
			setAndGoToVideosFragment(data);
		}
		else if(data.type.equals("video"))
		{
			// The try block covers a failure to parse the "url" extra or to start the viewer
			// activity, and shows the player error toast instead.
			try
			{
				Uri stream = Uri.parse((String)data.extraData.get("url"));
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream); 
				Util.startActivityWithTransition(act, videointent);
			}
			catch(Exception e)
			{
				Toast.makeText(act, act.getResources().getString(R.string.error_player), Toast.LENGTH_SHORT).show();
			}
		}
		else if(data.type.equals("rss"))
		{
			setAndGoToRssFragment(data);
		}
		else if(data.type.equals("quality"))
		{
			setAndGoToCuestionarioCalidadFragment(data);
		}
		else if(data.type.equals("map"))
		{
			setAndGoToMapFragment(data);
		}
		else if(data.type.equals("audio"))
		{
			// First pauses every other player so that only this category's stream is affected. It
			// then clicks the player button of the fragment tagged with the category title, which
			// must already be added because this line is not guarded.
			refreshControlsStateForAllOthersPlayersFragments(data.title);
			((PlayerTabletFragment) ((MainActivityTablet)act).getSupportFragmentManager().findFragmentByTag(data.title)).mPlayerButton.performClick();

		}
		else if(data.type.equals("loyalty"))
		{
			setAndGoToLoyaltyFragment(data);
		}
		else if(data.type.equals("calendar"))
		{
			setAndGoToCalendarFragment(data);
		}
		else if(data.type.equals("gallery"))
		{
			setAndGoToGalleryFragment(data);
		}
		else if(data.type.equals("survey"))
		{
			setAndGoToSurveyFragment(data);
		}
		else if(data.type.equals("card_game"))
		{
			setAndGoToCardGameLevelDialogFragment(data);
		}
		else if(data.type.equals("ranking_game"))
		{
			setAndGoToRankingTabletFragment(data);
		}
		
		/*
		 * Inicio de envio de categoria abierta a servidor
		 */
		OpenCategoryTask openCategory = new OpenCategoryTask();
		// Runs for every type, including "none" and unknown types, after dispatch; it is given the
		// application context rather than the activity.
		openCategory.setIdCategoria(String.valueOf(data.id));
		openCategory.setmContext(act.getApplicationContext());
		openCategory.execute();
		/*
		 * Fin de envio de categoria abierta a servidor
		 */
		MainActivityTablet.titleScreen = data.title;

	}

	/**
	 * Builds a new ranking fragment on every click. The tag joins prefix, title, a comma and id:
	 * title "Top" and id 12 give "ranking_fragmentTop,12".
	 */
	private void setAndGoToRankingTabletFragment(Categoria data) {
		RankingTabletFragment f = new RankingTabletFragment();
		Bundle b = new Bundle();
		b.putInt("com.bridario.puublix2.extra.category_id", data.id);
		b.putString("id_fragment", "ranking_fragment" + data.title + "," + data.id );
		b.putString("Categoria", data.title);
		ConstsTablet.ID_LAST_FRAGMENT = "ranking_fragment" + data.title + "," + data.id ;
		f.setArguments(b);
		((MainActivityTablet)act).switchContent(f);

		// The screen title is set only when getOrientacionPantalla returns 2.
		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}
		// The menu is closed only when getOrientacionPantalla returns 1.
		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	/**
	 * Same pattern as the ranking screen, using the "card_level_game_dialog_fragment" tag prefix.
	 */
	private void setAndGoToCardGameLevelDialogFragment(Categoria data) {
		CardGameLevelDialogTabletFragment f = new CardGameLevelDialogTabletFragment();
		Bundle b = new Bundle();
		b.putInt("com.bridario.puublix2.extra.category_id", data.id);
		b.putString("id_fragment", "card_level_game_dialog_fragment" + data.title + "," + data.id );
		b.putString("Categoria", data.title);
		ConstsTablet.ID_LAST_FRAGMENT = "card_level_game_dialog_fragment" + data.title + "," + data.id ;
		f.setArguments(b);
		((MainActivityTablet)act).switchContent(f);

		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}
		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}


	//DEVUELVE TRUE SI ES QUE ENCONTROO EL FRAGMENT VIEJO, FALSE CASO CONTRARIO
	//PARA CUALQUIER FRAGMENT CUYA CATEGORIA O PESTAÑA SOLO ACCEDE UNA VEZ DEBE
	//INVOCAR ESTE METODO Y LUEGO VALIDAR SI DEVOLVIO FALSO O TRUE PARA ASI SABER
	//SI CARGAR UN FRAGMENT NUEVO O VOLVER A UN FRAGMENT ANTERIOR
	public boolean putExistingFragmentIfYouCan(String idFragment)
	{
		boolean put = false;
		// The idFragment string must equal the tag the fragment was created with, character for
		// character. Within this class only the gallery path calls this method.
		if(((MainActivityTablet)act).getSupportFragmentManager().findFragmentByTag(idFragment) != null )
		{
			Fragment f = ((MainActivityTablet)act).getSupportFragmentManager().findFragmentByTag(idFragment) ;
			// Recorded first, as for a new fragment: switchContent skips the switch while the last fragment is visible.
			ConstsTablet.ID_LAST_FRAGMENT = idFragment;
			((MainActivityTablet)act).switchContent(f);
			put = true;
		}
		
		return put;
	}
	//ID DE FRAGMENT FIJO
	private void setAndGoToGalleryFragment(Categoria data) {
		// Reuses an already added gallery fragment with the same tag instead of creating a new
		// one. The title and menu steps below run in both branches.
		if(putExistingFragmentIfYouCan("gallery_fragment" + data.title + "," + data.id))
		{
			System.out.println("existing fragment put");
		}
		else
		{

			NotificationFilter filter = new NotificationFilter();
			filter.setSelection("id_category = ?"); // ? es param
			// The "idCategory" extra must be an Integer, or the cast throws. For example,
			// idCategory 35 becomes selection "id_category = ?" with args {"35"}.
			filter.setSelectionArgs(new String[] { ((Integer) data.extraData.get("idCategory")).toString() }); // parametro => id_category

			GalleryTabletFragment f = new GalleryTabletFragment();
			Bundle b = new Bundle();
			b.putSerializable("com.bridario.puublix2.extra.notification_filter", filter);
			b.putString("Categoria", data.title);
			b.putInt("com.bridario.puublix2.extra.category_id", data.id);
			b.putString("id_fragment", "gallery_fragment" + data.title + "," + data.id );
			ConstsTablet.ID_LAST_FRAGMENT = "gallery_fragment" + data.title + "," + data.id ;
			f.setArguments(b);
			((MainActivityTablet)act).switchContent(f);
		}

		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}
		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	/**
	 * Always creates a new survey list fragment; unlike most screens, it passes no "Categoria"
	 * title argument.
	 */
	private void setAndGoToSurveyFragment(Categoria data) {
			ListEncuestasTabletFragment f = new ListEncuestasTabletFragment();
			Bundle b = new Bundle();
			b.putInt("com.bridario.puublix2.extra.category_id", data.id);
			b.putString("id_fragment", "list_surveys_fragment" + data.title + "," + data.id );
			ConstsTablet.ID_LAST_FRAGMENT = "list_surveys_fragment" + data.title + "," + data.id ;
			f.setArguments(b);
			((MainActivityTablet)act).switchContent(f);
		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}
		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	private void setAndGoToMapFragment(Categoria data) {

		// Registration is checked first, but the bundle is built and ID_LAST_FRAGMENT is updated
		// even when the check fails and nothing is shown.
		boolean api_key_exist = ((MainActivityTablet)act).checkApiKey();

		MapTabletFragment f = new MapTabletFragment();
		Bundle b = new Bundle();
		b.putString("com.bridario.puublix2.extra.map_activity_titulo", data.title);
		b.putString("com.bridario.puublix2.extra.map_activity_map_id",(String)data.extraData.get("mapId"));
		b.putString("id_fragment", "map_fragment" + data.title + "," + data.id );
		ConstsTablet.ID_LAST_FRAGMENT = "map_fragment" + data.title + "," + data.id ;
		f.setArguments(b);
		// Without an API key only a toast is shown. The menu-closing check below still runs in
		// either case.
		if(api_key_exist){
			((MainActivityTablet)act).switchContent(f);
			if(UtilTablet.getOrientacionPantalla(act) == 2) {
				((MainActivityTablet)act).setTitleScreen(data.title);
			}
		}else{
			Toast.makeText(act, act.getResources().getString(R.string.must_register), Toast.LENGTH_SHORT).show();
		}

		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	private void setAndGoToPushNotificationsFragment(Categoria data) {
		NotificationsListTabletFragment f = new NotificationsListTabletFragment();
		// Builds a filter of the same form as the gallery's, on the category's "idCategory" extra,
		// so the list shows only that category's notifications.
		Set<String> pushIdCategoriesToList = Util.getCfg(act).pushIdCategoriesToList;
		NotificationFilter filter = new NotificationFilter();
		filter.setSelection("id_category = ?"); // ? es param
		filter.setSelectionArgs(new String[] { ((Integer) data.extraData.get("idCategory")).toString() }); // parametro => id_category

		Bundle b = new Bundle();
		b.putSerializable("com.bridario.puublix2.extra.notification_filter", filter);
		b.putString("Categoria", data.title);
		b.putInt("com.bridario.puublix2.extra.category_id", data.id);
		b.putString("id_fragment", "push_notificaciones_fragment" + data.title + "," + data.id );
		ConstsTablet.ID_LAST_FRAGMENT = "push_notificaciones_fragment" + data.title + "," + data.id ;
		f.setArguments(b);
		((MainActivityTablet)act).switchContent(f);

		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}

		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}


	/**
	 * Opens a new calendar fragment, passing the title and category id.
	 */
	private void setAndGoToCalendarFragment(Categoria data) {
		CalendarioTabletFragment f = new CalendarioTabletFragment();
		Bundle b = new Bundle();
		b.putString("Categoria", data.title);
		b.putInt("com.bridario.puublix2.extra.category_id", data.id);
		b.putString("id_fragment", "calendar_fragment" +  data.title + "," + data.id );
		ConstsTablet.ID_LAST_FRAGMENT = "calendar_fragment" + data.title + "," + data.id ;
		f.setArguments(b);
		((MainActivityTablet)act).switchContent(f);
		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}
		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	/**
	 * Passes the "user" extra and stores the title under "category" rather than "Categoria".
	 */
	private void setAndGoToVideosFragment(Categoria data) {
		VideosTabletFragment f = new VideosTabletFragment();
		Bundle b = new Bundle();
		b.putString("com.bridario.puublix2.extra.youtube_activity_user", (String)data.extraData.get("user"));
		b.putString("id_fragment", "videos_fragment" +  data.title + "," + data.id );
		b.putString("category", data.title);
		ConstsTablet.ID_LAST_FRAGMENT = "videos_fragment" + data.title + "," + data.id ;
		f.setArguments(b);
		((MainActivityTablet)act).switchContent(f);

		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}
		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	/**
	 * Passes the title and the "url" extra to a new RSS fragment.
	 */
	private void setAndGoToRssFragment(Categoria data) {
		RSSFragmentTablet f = new RSSFragmentTablet();
		Bundle b = new Bundle();
		b.putString("com.bridario.puublix2.extra.rss_activity_titulo", data.title);
		b.putString("com.bridario.puublix2.extra.rss_activity_url",  (String)data.extraData.get("url"));
		b.putString("id_fragment", "rss_fragment" +  data.title + "," + data.id );
		ConstsTablet.ID_LAST_FRAGMENT = "rss_fragment" + data.title + "," + data.id ;
		f.setArguments(b);
		((MainActivityTablet)act).switchContent(f);
		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}
		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	/**
	 * Here the arguments are attached before ID_LAST_FRAGMENT is updated; the resulting tag and
	 * bundle are the same as in the other paths.
	 */
	private void setAndGoToWebFragment(Categoria data) {
		WebFragmentTablet f = new WebFragmentTablet();
		Bundle b = new Bundle();
		b.putString("com.bridario.puublix2.extra.web_activity_titulo", data.title);
		b.putString("com.bridario.puublix2.extra.web_activity_url",  (String)data.extraData.get("url"));
		b.putString("id_fragment", "web_fragment" +  data.title + "," + data.id );
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "web_fragment" + data.title + "," + data.id ;
		((MainActivityTablet)act).switchContent(f);
		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}
		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	/**
	 * Reuses WebFragmentTablet with the "staticDescription" text instead of a URL. The
	 * "text_static_fragment" prefix keeps its tag apart from web categories that have the same
	 * title and id.
	 */
	private void setAndGoToTextStaticFragment(Categoria data) {
		WebFragmentTablet f = new WebFragmentTablet();
		Bundle b = new Bundle();
		b.putString("com.bridario.puublix2.extra.web_activity_titulo", data.title);
		b.putString("com.bridario.puublix2.extra.web_activity_static_data",  (String)data.extraData.get("staticDescription"));
		b.putString("id_fragment", "text_static_fragment" +  data.title + "," + data.id );
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "text_static_fragment" + data.title + "," + data.id ;
		((MainActivityTablet)act).switchContent(f);

		if(UtilTablet.getOrientacionPantalla(act) == 2) {
			((MainActivityTablet)act).setTitleScreen(data.title);
		}

		if(UtilTablet.getOrientacionPantalla(act) == 1) {
			((MainActivityTablet)act).closeMenu();
		}
	}

	/**
	 * Gated on registration like the map screen. Here, though, the menu is closed only when the
	 * fragment is actually shown.
	 */
	private void setAndGoToCuestionarioCalidadFragment(Categoria data) {
		//SOLO SI ESTA REGISTRADO, SI NO SE AVISA CON UN TOAST

		boolean api_key_exist = ((MainActivityTablet)act).checkApiKey();
		CuestionarioCalidadTabletFragment f = new CuestionarioCalidadTabletFragment();
		Bundle b = new Bundle();
		b.putInt("com.bridario.puublix2.extra.category_id", data.id);
		b.putString("id_fragment", "cuestionario_calidad_fragment" + data.title + "," + data.id );
		ConstsTablet.ID_LAST_FRAGMENT = "cuestionario_calidad_fragment" + data.title + "," + data.id ;
		f.setArguments(b);

		// Without an API key the already built fragment is dropped and only the must_register
		// toast appears, although ID_LAST_FRAGMENT already holds its tag.
		if(api_key_exist){
			((MainActivityTablet)act).switchContent(f);
			if(UtilTablet.getOrientacionPantalla(act) == 1) {
				((MainActivityTablet)act).closeMenu();
			}

			if(UtilTablet.getOrientacionPantalla(act) == 2) {
				((MainActivityTablet)act).setTitleScreen(data.title);
			}
		}else{
			Toast.makeText(act, act.getResources().getString(R.string.must_register), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same gating as the quality questionnaire: the fragment is built and its tag recorded, but it
	 * is shown, and the menu closed, only when checkApiKey returns true.
	 */
	private void setAndGoToLoyaltyFragment(Categoria data) {
		//SOLO SI ESTA REGISTRADO, SI NO SE AVISA CON UN TOAST

		boolean api_key_exist = ((MainActivityTablet)act).checkApiKey();

		FidelizacionTabletFragment f = new FidelizacionTabletFragment();
		Bundle b = new Bundle();
		b.putInt("com.bridario.puublix2.extra.category_id", data.id);
		b.putString("id_fragment", "loyalty_fragment" + data.title + "," + data.id );
		ConstsTablet.ID_LAST_FRAGMENT = "loyalty_fragment" + data.title + "," + data.id ;
		f.setArguments(b);

		if(api_key_exist){
			((MainActivityTablet)act).switchContent(f);
			if(UtilTablet.getOrientacionPantalla(act) == 1) {
				((MainActivityTablet)act).closeMenu();
			}
			if(UtilTablet.getOrientacionPantalla(act) == 2) {
				((MainActivityTablet)act).setTitleScreen(data.title);
			}
		}else{
			Toast.makeText(act, act.getResources().getString(R.string.must_register), Toast.LENGTH_SHORT).show();
		}
	}
}
