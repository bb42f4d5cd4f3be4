/*
 * Pages through the image paths passed in the intent with a ViewPager, one ImageDetailFragmentM1
 * per page, starting at the position the caller gives. On create it tints the status bar and
 * cancels the push notification whose id came with the intent. It then sets up the image loader
 * and header colours and applies a font chosen by interface type. The header logo and Back both
 * close the activity with the same transition. The paths extra must be present, because
 * setupWidgets sizes the adapter from it.
 */
package net.bridario.core.v1.commons.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.bridario.core.v1.commons.customcontrols.ScaleImageView;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.ui.ImageDetailFragmentM1;
import net.bridario.core.v2.util.DepthPageTransformer;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class ImageGalleryActivity extends FragmentActivity implements View.OnClickListener {
	private SharedPreferences mPreferences;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	private ViewGroup mLayoutParent;
	private RelativeLayout mHeadBar;
	private View mHeadBarLogoView;
	private TextView mTitleTextView;
	private ViewPager mPagerView;
	private Handler mHandler = new Handler();
	private ImageDetailFragmentM1 fragmentAux = null;
	private ScaleImageView imageViewAux = null;
	private ImagePagerAdapter mAdapter;

	private String mColor1 = "";
	private String mColor3 = "";

	private Context mContext = this;

	private int mPosSelectedImage;

	private ArrayList<String> mImagesPaths;
	private String urlProducto = "";
	private String idNotification = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getImageGalleryActivityLayoutResId(this));

		// On API 21 and above, the status bar gets the main colour with its HSV value scaled by
		// 0.8; for example, a value of 1.0 becomes 0.8, a darker shade of the same hue. The flag
		// is needed for setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.8f;
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);

		}

		Intent intent = getIntent();
		// Defaults to page 0 when the extra is absent.
		mPosSelectedImage = intent.getIntExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
		mImagesPaths = intent.getStringArrayListExtra("com.bridario.puublix2.extra.images_paths");
		try {
			// The notification id arrives as a string and is parsed with Integer.valueOf to cancel
			// the matching status-bar notification. A missing or non-numeric id throws, and the
			// empty catch ignores it, so the gallery also opens without a push.
			idNotification = intent.getStringExtra("Id_Notification_Por_Push");
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(Integer.valueOf(idNotification));

		} catch (Exception e) {
		}

		try {
			urlProducto = intent.getStringExtra("Url");
		} catch (Exception e) {
		}

		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		// Display options for the gallery images
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		mColor1 = Util.getCfg(mContext).mainColorHEX;
		mColor3 = Util.getCfg(mContext).foregroundHEX;

		// setupWidgets reads mColor1, mColor3 and mImagesPaths, so it must run after they are set
		// above.
		setupWidgets();

		// Chooses a font from tipoInterfaz; values without a case leave the layout fonts
		// unchanged.
		switch (Util.getCfg(mContext).tipoInterfaz) {
		case 1: // ROBOTO
			FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 2: // ROBOTO
			FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 3: // ROBOTO LIGHT
			FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_LIGHT, true, false);
			break;
		case 4:
			FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
		case 7: // ROBOTO
			FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 9: // ROBOTO
			FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		}
	}

	private void setupWidgets() {

		mLayoutParent = (ViewGroup) findViewById(R.id.rootNode);

		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		// Color.parseColor throws IllegalArgumentException on an unparseable string, so the
		// configuration must supply a valid main colour here and a valid foreground colour below.
		mHeadBar.setBackgroundColor(Color.parseColor(mColor1));

		mTitleTextView = (TextView) findViewById(R.id.titleScreen);

		mHeadBarLogoView = (View) findViewById(R.id.logoEmpresa);
		mHeadBarLogoView.setOnClickListener(this);

		mTitleTextView.setText(R.string.gallery);
		mTitleTextView.setTextColor(Color.parseColor(mColor3));

		// The page count is fixed at the number of paths when the adapter is created.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImagesPaths.size(), mImagesPaths);

		mPagerView = (ViewPager) findViewById(R.id.pager);
		mPagerView.setAdapter(mAdapter);

		// Uses DepthPageTransformer with reversed drawing order and an 80dp page margin converted
		// to pixels.
		mPagerView.setPageTransformer(true, new DepthPageTransformer());
		mPagerView.setPageMargin(Utils.convertFromDipToPixels(this, 80));

		// -1 keeps the pager on its first page; ViewPager clamps other out-of-range positions to
		// the valid range.
		if (mPosSelectedImage != -1)
			mPagerView.setCurrentItem(mPosSelectedImage);

	}

	@Override
	public void onClick(View view) {
		if (view == mHeadBarLogoView) {
			closeActivity();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

	/**
	 * Keeps the fragment it creates for each position in an array, so getDetailFragment can return
	 * it. destroyItem clears that slot, so entries are null for pages the pager no longer holds.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;
		private ArrayList<String> pathsImage = new ArrayList<String>();
		ImageDetailFragmentM1[] detailFragmentsCollection;

		public ImagePagerAdapter(FragmentManager fm, int size, ArrayList<String> mPaths) {
			super(fm);
			mSize = size;
			detailFragmentsCollection = new ImageDetailFragmentM1[size];
			pathsImage = mPaths;

		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public String getPageTitle(int position) {
			return pathsImage.get(position);
		}

		public ImageDetailFragmentM1 getDetailFragment(int pos) {
			return detailFragmentsCollection[pos];
		}

		@Override
		public Fragment getItem(int position) {
			// Each page fragment is built from its position and the activity's path list, which is
			// the same list given to the constructor.
			ImageDetailFragmentM1 detailFranment = ImageDetailFragmentM1.newInstance(position, mImagesPaths);
			detailFragmentsCollection[position] = detailFranment;
			return detailFranment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The slot is cleared before the superclass removes the fragment, so the array never
			// keeps a destroyed page.
			detailFragmentsCollection[position] = null;
			ImageDetailFragmentM1 m = (ImageDetailFragmentM1) object;

			super.destroyItem(container, position, object);
		}
	}

}
