/*
 * Shows one product image at full size from the "UrlImagen" extra, with a spinner while it loads,
 * and closes on any tap or on Back. onCreate sets up the shared image loader, wires the views and
 * then starts the load. The listener hides the spinner when loading completes or fails. The screen
 * fades in when it opens and fades out when it closes.
 */
package net.bridario.core.v2.tablet.shop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.bridario.tienda5334id2420.R;

/**
 * Dialogo con la imagen de un producto a tamaño completo (extra "UrlImagen"). Se cierra al pulsar.
 */
public class ImageCarritoDialogTablet extends Activity implements View.OnClickListener {

	private ViewGroup mLayoutRootNode;
	private ImageView mImagenProducto;
	private View mProgressBarView;
	private View mCloseView;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_cart);
		// A 0 exit animation keeps the screen underneath still while this one fades in.
		overridePendingTransition(android.R.anim.fade_in, 0);

		setupImageWorker();
		setupWidgets();

		String urlImagen = getIntent().getStringExtra("UrlImagen");
		// A null or empty URL and a failed load both show default_img.
		imageLoader.displayImage(urlImagen, mImagenProducto, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgressBarView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mProgressBarView.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProgressBarView.setVisibility(View.GONE);
			}
		});
	}

	private void setupImageWorker() {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// No loading placeholder is set, because the progress bar marks the load instead.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		mImagenProducto = (ImageView) findViewById(R.id.imgProductDialog);
		mProgressBarView = findViewById(R.id.progressBar);
		mCloseView = findViewById(R.id.btnCancel);
		// The root, the image and the close button share one handler, so a tap anywhere closes the
		// screen.
		mLayoutRootNode.setOnClickListener(this);
		mImagenProducto.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		closeActivity();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		// Called after finish(), so the closing screen fades out while the screen below appears
		// without animation.
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
