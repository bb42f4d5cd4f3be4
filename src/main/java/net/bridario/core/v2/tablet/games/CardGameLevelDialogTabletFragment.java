/*
 * Shows the level-selection screen shown before the card game. Tapping the easy, normal or hard
 * image stores 4, 5 or 6 under the "normal" key in the default preferences and highlights the
 * chosen label in white, with the others in black. The play image opens a CardGameTabletFragment
 * for the category from the arguments. View creation runs setupWidgets, then a programmatic click
 * that selects normal, then the fonts, then the head bar. In portrait, the head-bar drawer
 * listener is kept in mDrawerListener so that onDestroyView can detach it.
 */
package net.bridario.core.v2.tablet.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class CardGameLevelDialogTabletFragment extends Fragment implements View.OnClickListener {
	
	public ImageView mImageFacil;
	public ImageView mImageNormal;
	public ImageView mImageDificil;
	public TextView mTextWhat;
	public TextView mTextFacil;
	public TextView mTextNormal;
	public TextView mTextDificil;
	public ImageView mImagePlay;
	
	private TextView mTitleTextView;
	
    /**
     * These are the values written under the "normal" preference key: 4 for easy, 5 for normal and
     * 6 for hard.
     */
    private static int GAME_LEVEL_EASY 		= 4;
    private static int GAME_LEVEL_NORMAL 	= 5;
    private static int GAME_LEVEL_HARD 		= 6;
	
    private Context mContext = getActivity();
    private SharedPreferences mPreferences;
    
	private Activity activity = getActivity();

	View v = null;
	
	/**
	 * Starts true and is set false by doNormal. Because creation clicks the normal image, it is
	 * false once onCreateView has finished.
	 */
	boolean firstShakeSnowMan = true;

	RelativeLayout mLayoutSnow;

	private RelativeLayout mHeadBar;

	RelativeLayout mLayoutRootDialog;

	private ImageView mImageBackground;

	private ImageView imageView;

	private DrawerArrowDrawable drawerArrowDrawable;

	/**
	 * Holds the listener installed on the activity's drawer in portrait. It stays null in
	 * landscape, in which case onDestroyView has nothing to detach.
	 */
	private DrawerLayout.DrawerListener mDrawerListener;

	private String tituloCategoria;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		v = inflater.inflate(R.layout.card_game_level_tablet_dialog, container, false);
		
		if (isAdded()) {
			// Must come before the performClick below, since it assigns mImageNormal and registers
			// this fragment as its listener.
			setupWidgets();	
		}
		
		// The click goes through onClick to doNormal, which writes 5 and highlights the normal
		// label. As a result, every time the view is created, the stored level resets to normal.
		mImageNormal.performClick(); //para que por defecto cargue el nivel normal
		
	      FontUtils.setTypeFace(getActivity(), mLayoutRootDialog, FontUtils.Font.ROBOTO_MEDIUM, true, false); 
		
	    if (isAdded()) {
			// Runs after setupWidgets because it uses imageView, which setupWidgets looks up.
			setHeadBar();	
		}
	      
		return v;
		
	}
	
	/**
	 * Looks up all the views, wires the three level images and the play image to onClick, loads
	 * the background, colours the head bar from the app config and sets the title, which is hidden
	 * in landscape.
	 */
	private void setupWidgets() {

		if (isAdded()) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			

			mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
			mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
			
			
			mLayoutRootDialog = (RelativeLayout) v.findViewById(R.id.rootNode);
			
			mLayoutSnow = (RelativeLayout) v.findViewById(R.id.layoutSnow);
			mImageFacil = (ImageView) v.findViewById(R.id.imageFacil);
			mImageNormal = (ImageView) v.findViewById(R.id.imageNormal);
			mImageDificil = (ImageView) v.findViewById(R.id.imageDificil);
			mImagePlay = (ImageView) v.findViewById(R.id.imagePlay);
			
			mImageFacil.setOnClickListener(this);
			mImageNormal.setOnClickListener(this);
			mImageDificil.setOnClickListener(this);
			mImagePlay.setOnClickListener(this);
			mTextWhat = (TextView) v.findViewById(R.id.textWhat);
			mTextFacil = (TextView) v.findViewById(R.id.textFacil);
			mTextNormal = (TextView) v.findViewById(R.id.textNormal);
			mTextDificil = (TextView) v.findViewById(R.id.textDificil);
			
			mImageBackground = (ImageView) v.findViewById(R.id.imageBackground);
			changeBg(mImageBackground);
			
			// The category name is used later to build the tag and arguments of the game fragment.
			tituloCategoria = getArguments().getString("Categoria");
			
			imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
			
			mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
			mTitleTextView.setText(getArguments().getString("Categoria"));
			mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
			
			//SI ORIENTACION DE DISPOSITIVO HORIZONTAL, QUITAR EL TITULO DE LA BARRARA SUPERIOR
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
				mTitleTextView.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * Decodes the Base64 image stored under "bgBase64". When the data is not a decodable image,
	 * BitmapFactory returns null and no background bitmap is shown.
	 */
	private void changeBg(ImageView imagenBackground) {


		if (isAdded()) {
			
			String bgBase64 = mPreferences.getString("bgBase64", "");

			byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
	    	Bitmap bgBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

	    	imagenBackground.setImageBitmap(bgBitmap);
	    	
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//para guardar el fragment en el que se ha quedado por si se recuerran de memoria los recursos
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
	}
	
	@Override
	public void onDestroyView() {
		// Acts only when setHeadBar installed a listener, which happens in portrait. Setting the
		// drawer's listener to null stops the drawer from updating this destroyed view's arrow.
		if (mDrawerListener != null && getActivity() instanceof MainActivityTablet) {
			DrawerLayout drawer = ((MainActivityTablet) getActivity()).getDrawer();
			if (drawer != null) {
				drawer.setDrawerListener(null);
			}
			mDrawerListener = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * In portrait, creates the arrow drawable, installs a drawer listener that animates it, and
	 * makes a tap toggle the drawer. In landscape, the arrow is hidden. A NullPointerException
	 * from the activity or drawer lookups is caught and skips the remaining wiring.
	 */
	private void setHeadBar() {
		
		if (isAdded()) {
			
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {

				drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
	    		drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
	    		imageView.setImageDrawable(drawerArrowDrawable);
	    		
	    		
	    		try
	    		{
	    			
		    		if (isAdded()) {
		    			mDrawerListener = new DrawerLayout.SimpleDrawerListener() {

		    				private float offset;
		    				private boolean flipped;

		    				@Override
		    				public void onDrawerSlide(View drawerView, float slideOffset) {

		    					offset = slideOffset;

		    					// Sometimes slideOffset ends up so close to but not quite 1 or 0.
		    					if (slideOffset >= .995) {
		    						// The flip state changes only near the ends of the slide. An
		    						// offset of 0.998 sets flipped, 0.002 clears it, and values in
		    						// between only move the arrow.
		    						flipped = true;
		    						drawerArrowDrawable.setFlip(flipped);
		    					} else if (slideOffset <= .005) {
		    						flipped = false;
		    						drawerArrowDrawable.setFlip(flipped);
		    					}

		    					drawerArrowDrawable.setParameter(offset);
		    				}
		    			};
		    			((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(mDrawerListener);
		    		}
	    			
	    			
	    			imageView.setOnClickListener(new View.OnClickListener() 
	    			{
	    				public void onClick(View v) 
	    				{
	    					
	    					//PULSO EN LA IMAGEN DE LA FLECHA
	    					if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
	    						((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
	    					} else {
	    						((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
	    					}
	    				}
	    			});  
	    		}
	    		catch (NullPointerException exception)
	    		{
	    			
	    		}
			
			
			} else { // en apaisado queremos quitar la flecha del menu
				imageView.setVisibility(View.GONE);
			}
			
			
			
		}
		
	}


	/**
	 * Stores level 4 and shows the easy label in white, with the other two in black.
	 */
	public void doEasy(View v) {
		
		SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putInt("normal", GAME_LEVEL_EASY);
    	SharedPreferencesCompat.apply(editor);
    	
		mTextFacil.setTextColor(Color.parseColor("#FFFFFF"));
		mTextNormal.setTextColor(Color.parseColor("#000000"));
		mTextDificil.setTextColor(Color.parseColor("#000000"));
	}
	
	/**
	 * Stores level 5, highlights the normal label and clears firstShakeSnowMan.
	 */
	public void doNormal(View v) {
		
		SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putInt("normal", GAME_LEVEL_NORMAL);
    	SharedPreferencesCompat.apply(editor);
    	
		mTextFacil.setTextColor(Color.parseColor("#000000"));
		mTextNormal.setTextColor(Color.parseColor("#FFFFFF"));
		mTextDificil.setTextColor(Color.parseColor("#000000"));
		
		firstShakeSnowMan = false;
	}
	
	/**
	 * Stores level 6 and shows the hard label in white, with the other two in black.
	 */
	public void doDificil(View v) {
		
		SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putInt("normal", GAME_LEVEL_HARD);
    	SharedPreferencesCompat.apply(editor);
    	
		mTextFacil.setTextColor(Color.parseColor("#000000"));
		mTextNormal.setTextColor(Color.parseColor("#000000"));
		mTextDificil.setTextColor(Color.parseColor("#FFFFFF"));
	}
	
    public void goPlay(View v) {
    	
    	// Starts the game with whatever level was last written to preferences. Since creation
    	// selects normal, that level is 5 unless the user tapped another level.
    	setAndGoToCardGameFragment();
		
	}
    
    
	private void setAndGoToCardGameFragment() {

		if (isAdded()) {
			CardGameTabletFragment f = new CardGameTabletFragment();
	    	
			Bundle b = new Bundle();
			
			// The tag combines the category name with a fixed suffix, for example "Cups" gives
			// "card_game_fragmentCups,90012". It is recorded as the last fragment before
			// switching.
			b.putString("id_fragment", "card_game_fragment" + tituloCategoria + ",90012");
			ConstsTablet.ID_LAST_FRAGMENT = "card_game_fragment" + tituloCategoria + ",90012";
			b.putString("Categoria", tituloCategoria);
			
			f.setArguments(b);

			((MainActivityTablet) getActivity()).switchContent(f);
			
			//SI ORIENTACION DE DISPOSITIVO HORIZONTAL, PONER EL TITULO DE LA BARRARA SUPERIOR
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
				((MainActivityTablet) getActivity()).setTitleScreen(tituloCategoria);
			}
			
			//SI ES EN VERSTICAL, LUEGO AL USAR EL SWITHCHCONTENT TENEMOS QUE CERRAR EL DRAWER
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {		
				((MainActivityTablet) getActivity()).closeMenu();
			}
			
		}

	}

	@Override
	public void onClick(View v) {
		
		// Clicks are ignored while the fragment is detached. Only the four registered images are
		// handled, and each one is matched by identity.
		if (isAdded()) {
			if (v == mImageFacil) {
				doEasy(v);
			} else if (v == mImageNormal) {
				doNormal(v);
			} else if (v == mImageDificil) {
				doDificil(v);
			} else if (v == mImagePlay) {
				goPlay(v);
			} 
		}
		
	}

}
