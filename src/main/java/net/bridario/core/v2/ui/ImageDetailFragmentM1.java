/*
 * Shows one image from a list of paths as a pager page, loaded through the shared Universal Image
 * Loader singleton. A caller builds the page with newInstance or withImage, which store the index
 * and the whole path list in the fragment arguments. onCreate reads them back, and onCreateView
 * finds the image and progress views. onActivityCreated then picks the path and starts the load,
 * with the loader callbacks toggling the progress view. onDestroyView cancels any pending load and
 * drops the drawable, so the fields set in onCreateView must exist before onActivityCreated runs.
 */
package net.bridario.core.v2.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import net.bridario.core.v1.commons.customcontrols.ScaleImageView;
import net.bridario.tienda5334id2420.R;

/**
 * Una pagina del visor de imagenes (ViewPager de ImageGalleryActivity, DetailAlertActivity y el
 * detalle de las notificaciones): la imagen de su posicion en la lista de rutas, ajustada a la
 * pantalla y con zoom por pellizco (ScaleImageView).
 */
public class ImageDetailFragmentM1 extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private static final String IMAGES_PATHS_EXTRA = "extra_images_paths";

	private int mImageNum;
	private ArrayList<String> mImagesPaths;
	private ScaleImageView mImageView;
	private View mProgressBarView;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Crea la pagina de la imagen imageNum; cada pagina recibe la lista completa de rutas.
	 */
	public static ImageDetailFragmentM1 newInstance(int imageNum, ArrayList<String> imagesPaths) {
		return withImage(new ImageDetailFragmentM1(), imageNum, imagesPaths);
	}

	/** Da a la pagina f la imagen imageNum de la lista de rutas. */
	protected static <F extends ImageDetailFragmentM1> F withImage(F f, int imageNum, ArrayList<String> imagesPaths) {
		// The values go in a Bundle rather than in fields because arguments survive when the
		// system recreates the fragment. The method is generic so that a subclass can pass its own
		// instance and get it back with its own type.
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		args.putStringArrayList(IMAGES_PATHS_EXTRA, imagesPaths);
		f.setArguments(args);
		return f;
	}

	public ImageDetailFragmentM1() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks a missing index, and onActivityCreated treats it as out of range.
		mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA, -1) : -1;
		mImagesPaths = getArguments() != null ? getArguments().getStringArrayList(IMAGES_PATHS_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
		mImageView = (ScaleImageView) v.findViewById(R.id.imageView);
		mProgressBarView = v.findViewById(R.id.progressBar);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Inicializar el imageloader
		if (!imageLoader.isInited()) {
			// Only the first page to get here initialises the process-wide loader, and later pages
			// reuse that configuration.
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		String path = null;
		// An index outside the list leaves path null, for example 5 with three paths, or -1 when
		// there are no arguments. A missing list does the same. The loader then shows default_img
		// as the empty-URI image.
		if (mImagesPaths != null && mImageNum >= 0 && mImageNum < mImagesPaths.size()) {
			path = mImagesPaths.get(mImageNum);
		}

		// The progress view is shown when loading starts and hidden on each of the three endings:
		// success, failure or cancellation.
		imageLoader.displayImage(path, mImageView, options, new SimpleImageLoadingListener() {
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

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mProgressBarView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mImageView != null) {
			// Cancelling keeps a late result from being set on this view after the page's view is
			// gone. Clearing the drawable drops the view's reference to the bitmap.
			imageLoader.cancelDisplayTask(mImageView);
			mImageView.setImageDrawable(null);
		}
	}
}
