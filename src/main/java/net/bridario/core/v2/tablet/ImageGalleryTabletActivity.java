/*
 * Shows a full-screen, swipeable gallery of images whose paths arrive in the launching intent,
 * starting at a chosen position. onCreate tints the status bar, reads the extras, dismisses the
 * notification that opened the screen when its id is passed, and sets up the shared image loader
 * and colours. It then builds the header and pager in setupWidgets and picks a font by interface
 * type. The pager's adapter creates one detail fragment per path and keeps references only to
 * pages it currently holds. The header logo and Back both close the screen with the activity
 * open/close animations.
 */
package net.bridario.core.v2.tablet;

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
import net.bridario.core.v2.tablet.fragments.ImageDetailTabletFragmentM1;
import net.bridario.core.v2.util.DepthPageTransformer;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class ImageGalleryTabletActivity extends FragmentActivity implements View.OnClickListener {
    // Context
    private ViewGroup mLayoutParent;
    private ViewPager mPagerView;
    private RelativeLayout mHeadBar;
    private View mHeadBarLogoView;
    private TextView mTitleTextView;
    private ImagePagerAdapter mAdapter;
    private ArrayList<String> mImagesPaths;
    private SharedPreferences mPreferences;
    private int mPosSelectedImage;

    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Handler mHandler = new Handler();
    private ImageDetailTabletFragmentM1 fragmentAux = null;
    private ScaleImageView imageViewAux = null;

    private String mColor1 = "";
    private String mColor3 = "";

    private Context mContext = this;

    private String urlProducto = "";

    private String idNotification = "";
    // OnCreate

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Util.getImageGalleryActivityLayoutResId(this));
        // setStatusBarColor exists from API 21. The bar gets the main colour darkened by scaling
        // its HSV value to 80%; for example, #FF0000 has value 1.0, which becomes 0.8, giving
        // about #CC0000.
        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float[] hsv = new float[3];
            int color = Color.parseColor(Util.getCfg(this.getApplicationContext()).mainColorHEX);
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f; // value component
            color = Color.HSVToColor(hsv);
            this.getWindow().setStatusBarColor(color);
        }
        // get params
        Intent intent = getIntent();
        // Defaults to the first image when no position is passed.
        mPosSelectedImage = intent.getIntExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
        // Required: setupWidgets reads the size of this list, so the launching intent must carry
        // it.
        mImagesPaths = intent.getStringArrayListExtra("com.bridario.puublix2.extra.images_paths");
        // The notification id arrives as a string; when it is absent or not a number,
        // Integer.valueOf throws and the exception is swallowed, so nothing is cancelled and the
        // screen still opens.
        try {
            idNotification = intent.getStringExtra("Id_Notification_Por_Push");
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Integer.valueOf(idNotification));
        } catch (Exception e) {

        }
        try {
            urlProducto = intent.getStringExtra("Url");
        } catch (Exception e) {

        }
        //Inicializar el imageloader
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        // Empty or failed image URIs show the default drawable. Bitmaps are cached in memory and
        // on disk and decoded as RGB_565, which uses two bytes per pixel instead of four and drops
        // transparency.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();


        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Both colours must be set before setupWidgets, which parses them for the header
        // background and the title text.
        mColor1 = Util.getCfg(mContext).mainColorHEX;
        mColor3 = Util.getCfg(mContext).foregroundHEX;
        setupWidgets();

        // Type 3 gets the light font and 1, 2, 4, 7 and 9 the regular one; any other value leaves
        // the fonts from the inflated layout in place.
        switch (Util.getCfg(mContext).tipoInterfaz) {
            case 1:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 2:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 3:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_LIGHT, true, false);
                break;
            case 4:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
            case 7:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 9:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
        }

    }


    // Metodos generales
    private void setupWidgets() {
        mLayoutParent = (ViewGroup) findViewById(R.id.rootNode);

        mHeadBar = (RelativeLayout) findViewById(R.id.headBar);

        // parseColor throws IllegalArgumentException when the configured value is not a valid
        // colour string.
        mHeadBar.setBackgroundColor(Color.parseColor(mColor1));

        mTitleTextView = (TextView) findViewById(R.id.titleScreen);
        mHeadBarLogoView = findViewById(R.id.logoEmpresa);
        mHeadBarLogoView.setOnClickListener(this);

        mTitleTextView.setText(R.string.gallery);
        mTitleTextView.setTextColor(Color.parseColor(mColor3));

        // setup viewpager
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImagesPaths.size(), mImagesPaths);
        mPagerView = (ViewPager) findViewById(R.id.pager);

        mPagerView.setAdapter(mAdapter);
        // The true flag has the pager draw its pages in reverse order for the depth effect.
        mPagerView.setPageTransformer(true, new DepthPageTransformer());

        // Leaves an 80 dp gap between pages while swiping, converted to pixels.
        mPagerView.setPageMargin(Utils.convertFromDipToPixels(this, 80));

        // A value of -1 leaves the pager on its first page; any other value selects that page.
        if (mPosSelectedImage != -1) {
            mPagerView.setCurrentItem(mPosSelectedImage);
        }

    }

    // OnClick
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

    // Metodos internos
    private void closeActivity() {
        // close this activity
        finish();
        // Uses the activity close/open animations rather than the slide-down used by the dialogs.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
    }

    // Pager Adapter
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The page count comes from the size passed in at construction and also sizes the fragment
         * array, so both stay the same length.
         */
        private final int mSize;
        ImageDetailTabletFragmentM1 detailFragmentsCollection[];


        private ArrayList<String> pathsImage = new ArrayList<String>();

        public ImagePagerAdapter(FragmentManager fm, int size, ArrayList<String> mPaths) {
            super(fm);
            mSize = size;
            // One slot per image; getItem fills a slot and destroyItem clears it, so the array
            // mirrors the pages currently alive.
            detailFragmentsCollection = new ImageDetailTabletFragmentM1[size];
            pathsImage = mPaths;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public String getPageTitle(int position) {
            // The page title is simply the image path at that position.
            return pathsImage.get(position);
        }

        /**
         * Returns null for a page that has not been created yet or has already been destroyed.
         */
        public ImageDetailTabletFragmentM1 getDetailFragment(int position) {
            return detailFragmentsCollection[position];
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is built from its index and the full path list, and the new fragment is
            // recorded at its position.
            ImageDetailTabletFragmentM1 detailFranment = ImageDetailTabletFragmentM1.newInstance(position,mImagesPaths);
            detailFragmentsCollection[position] = detailFranment;
            return detailFranment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the slot before the superclass removes the fragment keeps getDetailFragment
            // from handing out a destroyed page.
            detailFragmentsCollection[position] = null;
            ImageDetailTabletFragmentM1 fragment = (ImageDetailTabletFragmentM1) object;
            super.destroyItem(container, position, object);
        }
    }

}
