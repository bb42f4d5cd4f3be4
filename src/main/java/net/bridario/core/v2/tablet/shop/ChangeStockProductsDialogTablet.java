/*
 * Shows a dialog-styled activity telling the user that a product's stock changed or ran out.
 * onCreate slides the screen in from the bottom and themes the accept button from config colours
 * and fonts. It then builds image display options and reads the Nombre, Stock and Imagen extras to
 * write the message and load the product image through the shared Universal Image Loader instance.
 * The accept button and the back key both go through closeActivity, which finishes with a
 * slide-out animation.
 */
package net.bridario.core.v2.tablet.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class ChangeStockProductsDialogTablet extends Activity implements View.OnClickListener{

	private  	Button 				btnAceptar;
	private 	ViewGroup			mLayoutRootNode; 
	private   	TextView 			mInfo;
	/**
	 * In a field initializer of an Activity, this is already the activity, so mContext refers to
	 * this activity.
	 */
	private 	Context 			mContext 				=	this;
	private String info 										= 	"";
	private String nombreProducto											= 	"";
	/**
	 * These defaults are overwritten in onCreate by getStringExtra, which returns null for a
	 * missing extra; without a Stock extra the equals check in onCreate throws.
	 */
	private String stockActual												= 	"0";
	private String imagenProductoString												= 	"";
	ProgressDialog progress;
	private ImageView imagenProducto;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_stock);
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
		// setupWidgets must run first so mInfo and imagenProducto exist; setupImageWorker must run
		// before displayImage, which takes its options.
		setupWidgets();
		setupImageWorker();
		nombreProducto												= 	getIntent().getStringExtra("Nombre");
		stockActual													= 	getIntent().getStringExtra("Stock");
		imagenProductoString												= 	getIntent().getStringExtra("Imagen");
		// Only the exact string "0" gives the sold-out text. Any other value, for example "3",
		// builds change_cart1, the name, change_cart4 and "3", separated by spaces.
		if (stockActual.equals("0")) {
			mInfo.setText("El producto "+nombreProducto+" ha agotado sus existencias.");
	} else {
			mInfo.setText(mContext.getResources().getString(R.string.change_cart1) + " "
				+ nombreProducto + " " + mContext.getResources().getString(R.string.change_cart4) + " " + stockActual);
		}
		mInfo.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		// Loading is asynchronous and every callback is empty; the placeholder from options covers
		// loading, an empty URI and failure.
		imageLoader.displayImage(imagenProductoString, imagenProducto, options, new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingStarted(String imageUri, View view) {
		    }
		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		    }
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    
		    }
		}, new ImageLoadingProgressListener() {
		    @Override
		    public void onProgressUpdate(String imageUri, View view, int current, int total) {
		    
		    }
		});
	}
	
	private void setupImageWorker() {
        // The same default_img covers all three placeholder cases. Images are cached in memory and
        // on disk, and RGB_565 uses two bytes per pixel with no alpha.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img) //resource or drawable
        .showImageForEmptyUri(R.drawable.default_img) //resource or drawable
        .showImageOnFail(R.drawable.default_img) //resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer())
        .build();
	}

	/**
	 * Seteo del layout con los widgets
	 */
	private void setupWidgets() { 					
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		mInfo 											= 	(TextView) findViewById(R.id.textInfo);
		imagenProducto	= (ImageView) findViewById(R.id.imageProducto);
		/*
		 * Colores neutrales 															  																		   
		 */								  
        GradientDrawable normalState 							= 	Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX, "#CCCCCC");
	    GradientDrawable pressedState 							= 	Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).hoverColorHEX, "#CCCCCC");
	    
	    StateListDrawable stateDrawable 						= 	Util.createM4ButtonStateListDrawable(normalState, pressedState);
	    
		btnAceptar 										=	(Button)findViewById(R.id.btnEnviar);
		btnAceptar.setOnClickListener(this);
		btnAceptar.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
		btnAceptar.setBackgroundDrawable(stateDrawable);

        // Fonts are applied to every view under the root node after the widgets are found and
        // styled.
        FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);
	}

	@Override
	public void onBackPressed() {
			// Back is routed through closeActivity so the slide-out animation plays as it does for
			// the button.
			closeActivity();
	}

    /**
     * Cierra la actividad
     */
	private void closeActivity() {
		ChangeStockProductsDialogTablet.this.finish();
		// Called right after finish so the exit slides down, matching the slide-up entry set in
		// onCreate.
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}

	@Override
	public void onClick(View v) {
		if(v == btnAceptar){
			closeActivity();		
		}
	}	
    
}
