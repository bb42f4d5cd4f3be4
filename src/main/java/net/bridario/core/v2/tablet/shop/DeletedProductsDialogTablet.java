/*
 * Shows a dialog-styled activity telling the user that the administrator removed products from
 * their cart. onCreate slides it in from the bottom and themes the accept button from config
 * colours and fonts. It then sets a fixed message and tints the cart glyph. The accept button and
 * the back key both close it with a slide-out animation.
 */
package net.bridario.core.v2.tablet.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class DeletedProductsDialogTablet extends Activity implements View.OnClickListener{

	private  	Button 				btnAceptar;
	private 	ViewGroup			mLayoutRootNode; 
	private   	TextView 			mInfo;
	private TextView imageMenu;
	private 	Context 					mContext 				=	this;
	private String info 										= 	"";
	private ArrayList<ProductoComprado>			mListaProductos			=	new ArrayList<ProductoComprado>();

	ProgressDialog progress;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_deleted);
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
		// Must come before mInfo.setText, because setupWidgets is where mInfo is found.
		setupWidgets();

        // The message is a fixed string, not a string resource.
        mInfo.setText("El administrador ha borrado uno o varios productos que tenia en su carrito. ¡Disculpe las molestias!");
		// The cart indicator is a TextView drawn with the categories font and tinted with the main
		// colour.
		imageMenu = (TextView) findViewById(R.id.imageCart);
		imageMenu.setTypeface(Util.getCategoriasFont(mContext));
		imageMenu.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
	}
	
	
	/**
	 * Seteo del layout con los widgets
	 */
	private void setupWidgets() { 					
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		mInfo 											= 	(TextView) findViewById(R.id.textInfo);

		/*
		 * Colores neutrales 															  																		   
		 */								  
        GradientDrawable normalState 							= 	Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX, "#CCCCCC");
	    GradientDrawable pressedState 							= 	Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).hoverColorHEX, "#CCCCCC");
	    
	    // The pressed state uses the hover colour, the normal state the main colour, both with a
	    // #CCCCCC stroke.
	    StateListDrawable stateDrawable 						= 	Util.createM4ButtonStateListDrawable(normalState, pressedState);
	    
		btnAceptar 										=	(Button)findViewById(R.id.btnEnviar);
		btnAceptar.setOnClickListener(this);
		btnAceptar.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
		btnAceptar.setBackgroundDrawable(stateDrawable);

        FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);
	}
	
	@Override
	public void onBackPressed() {
			closeActivity();
	}
	

    /**
     * Cierra la actividad
     */
	private void closeActivity() {
		DeletedProductsDialogTablet.this.finish();
		// Applied right after finish so the exit slides down, matching the slide-up entry in
		// onCreate.
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}

	@Override
	public void onClick(View v) {
		// Only the accept button closes the dialog; the back key reaches closeActivity through
		// onBackPressed.
		if(v == btnAceptar){
			closeActivity();		
		}
	}
}
