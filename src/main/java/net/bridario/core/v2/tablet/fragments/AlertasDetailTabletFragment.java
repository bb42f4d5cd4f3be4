/*
 * Shows one alert on a tablet: its title, date and description, a swipeable gallery of its images
 * with indicator dots, and a map marker at its first stored location. The alert comes in as a
 * parcelable argument, and its id keys two content-provider queries, one for image URLs and one
 * for coordinates. Text and images are gathered in an AsyncTask whose work posts view updates
 * through a shared Handler, while the map and marker are set up directly in onCreateView. The
 * marker's coordinates are kept in fields so the "how to get there" button can later open
 * turn-by-turn navigation, falling back to a web map.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.geomarketing.Alert;
import net.bridario.core.v2.geomarketing.AlertLocation;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.DepthPageTransformer;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class AlertasDetailTabletFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, View.OnClickListener {

    private ProgressDialog progress;



    
    private Context mContext = getActivity();
    /**
     * Read from the "alert" argument in onCreateView before anything else runs; the title, id and
     * insert date of every loader come from it.
     */
    private Alert alert = null;

    private TextView mTitleAlert, mDateFoundAlert, mDescriptionView;
    private LinearLayout mMediaContainer, mDotsContainer;
    private ViewPager mPagerView;
    private View mProgressBarView;
    private View mViewContainer;
	private Button btnComoLlegar;
	
    private ImageView mAuxDot;
    /**
     * Index of the dot currently drawn as selected; starts at 0 to match the first dot, which is
     * created already switched on.
     */
    private int mLastVisibleDot = 0;

    private String mColor1, mColor2, mColor3;
    private TextView mTitleTextView;
    private ImageView imageView;
    private RelativeLayout mHeadBar;
    private DrawerArrowDrawable drawerArrowDrawable;

    private ImagePagerAdapter mAdapter;
    /**
     * Replaced with the query result in loadNotificationImages, which may be null when the alert
     * has no images; the pager adapter reads this field, not its own copy.
     */
    private ArrayList<String> mImagesPaths = new ArrayList<String>();
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; background work posts view changes through it.
     */
    private Handler mHandler = new Handler();

	private List<AlertLocation> alertLocation;

    private ImageView mFakePin;
	/**
	 * Stay null until setMark finds a location row; llevame builds its destination from these two
	 * fields.
	 */
	private Double latitude;
	private Double longitude;

	MapView mMapView;
	GoogleMap map;

    public AlertasDetailTabletFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the alert must be read before setupWidgets starts the loader task,
        // and the map must exist before setMark adds a marker to it.
        final View v = inflater.inflate(R.layout.activity_detail_alertas_tablet, container, false);
        alert = getArguments().getParcelable("alert");
        setupWidgets(v);
		setMap(null, v);
		this.alertLocation=loadAlertocations();
		this.setMark();
        return v;
    }

    @Override
    public void onDestroyView() {
        // The embedded MapView does not follow the fragment lifecycle by itself, so destroy,
        // resume and pause are forwarded by hand here and in onResume and onPause.
        mMapView.onDestroy();
        super.onDestroyView();
        
            try {
        	
            // Looks this fragment up again by its own tag and removes it in a separate
            // transaction; any exception from this lookup or commit is swallowed.
            final Fragment fragment = this.getFragmentManager().findFragmentByTag(this.getTag());
            final FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        } catch (final Exception e) {

        }
        
    }

    /**
     * Only in portrait is the drawer indicator shown, as an animated arrow tinted with the
     * configured foreground colour; in landscape the indicator view is hidden.
     */
    private void setHeadBar() {

        if (isAdded()) {
            MainActivityTablet main = (MainActivityTablet) this.getActivity();
            if (main != null) {
                if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
                    drawerArrowDrawable = new DrawerArrowDrawable(this.getActivity().getResources());
                    drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(this.getActivity()).foregroundHEX));
                    imageView.setImageDrawable(drawerArrowDrawable);
                    try {
                        ((MainActivityTablet) this.getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            // Flip state only changes near the ends of the slide, so between 0.005
                            // and 0.995 the arrow keeps whichever direction it had.
                            private boolean flipped;
                            private float offset;

                            @Override
                            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                                this.offset = slideOffset;

                                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                                if (slideOffset >= .995) {
                                    this.flipped = true;
                                    drawerArrowDrawable.setFlip(this.flipped);
                                } else if (slideOffset <= .005) {
                                    this.flipped = false;
                                    drawerArrowDrawable.setFlip(this.flipped);
                                }

                                // Runs on every slide event, so the arrow shape tracks the drawer
                                // position continuously; for example a half-open drawer gives
                                // parameter 0.5.
                                drawerArrowDrawable.setParameter(this.offset);
                            }
                        });

                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                // Toggles the drawer anchored at START: closes it if any part is
                                // visible, otherwise opens it.
                                if (((MainActivityTablet) AlertasDetailTabletFragment.this.getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
                                    ((MainActivityTablet) AlertasDetailTabletFragment.this.getActivity()).getDrawer().closeDrawer(Gravity.START);
                                } else {
                                    ((MainActivityTablet) AlertasDetailTabletFragment.this.getActivity()).getDrawer().openDrawer(Gravity.START);
                                }
                            }
                        });

                    } catch (NullPointerException e) {

                    }

                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * No saved state is passed in, and the map view is resumed straight away so it can draw before
     * the fragment's own onResume.
     */
    private void setMap(Bundle savedInstanceState, View v) {

		mMapView=(MapView)v.findViewById(R.id.map);


			mMapView.onCreate(savedInstanceState);
			mMapView.onResume();

		try {
	        // Initialising the Maps library first lets BitmapDescriptorFactory be used in setMark.
	        MapsInitializer.initialize(getActivity().getApplicationContext());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }


		map = mMapView.getMap();

	}
    
	private void setMark() {

		// Only the first location is shown; with no rows nothing is marked. latitude and longitude
		// set here are also what llevame later navigates to.
		if (alertLocation.isEmpty()) {
			return;
		}
		// Coordinates are stored as strings; Double.valueOf throws NumberFormatException if a row
		// holds non-numeric text.
		this.latitude = Double.valueOf(alertLocation.get(0).getLatitude());
		this.longitude = Double.valueOf(alertLocation.get(0).getLongitude());

		MarkerOptions marker = new MarkerOptions().position(
		           new LatLng(this.latitude, this.longitude)).title(alert.getTitle());



		// The pin is built from a layout inflated without a parent, tinted with the main colour,
		// then rendered into a bitmap for the marker icon.
		FrameLayout mLayoutPins = (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.item_custom_marker, null);



		ImageView imageBackPin = (ImageView)mLayoutPins.findViewById(R.id.imageBackPin);
		imageBackPin.setColorFilter(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));



		 mLayoutPins.setDrawingCacheEnabled(true);
		 // Measuring with UNSPECIFIED lets the detached layout take its natural size, and layout()
		 // at that size is needed before the drawing cache holds anything.
		 mLayoutPins.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		 mLayoutPins
		        .layout(0, 0, mLayoutPins.getMeasuredWidth(), mLayoutPins.getMeasuredHeight());

		 mLayoutPins.buildDrawingCache(true);
		 // The cached bitmap is copied before the cache is turned off, so the marker icon does not
		 // depend on the view's drawing cache.
		 Bitmap bmpReturn = Bitmap.createBitmap(mLayoutPins.getDrawingCache());
		 mLayoutPins.setDrawingCacheEnabled(false);

		 BitmapDescriptor bitmapFactoryCustomPin = BitmapDescriptorFactory.fromBitmap(bmpReturn);
		 marker.icon(bitmapFactoryCustomPin );


		map.addMarker(marker);
		
        // Camera moves to the same first location at zoom level 12.
        CameraPosition cameraPosition = new CameraPosition.Builder()
        .target(new LatLng(this.latitude,this.longitude)) 
        .zoom(12)  
        .build();
        
        this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

}
    /**
     * View lookups that LoadNotificationTask touches must happen before execute(), because
     * onPreExecute runs on the calling thread before execute returns.
     */
    public void setupWidgets(View v) {
        //---colors---
        mColor1 = Util.getCfg(this.getActivity()).mainColorHEX;
        mColor2 = Util.getCfg(this.getActivity()).hoverColorHEX;
        mColor3 = Util.getCfg(this.getActivity()).foregroundHEX;

        mTitleAlert = (TextView) v.findViewById(R.id.txtTitle);
        mDateFoundAlert = (TextView) v.findViewById(R.id.dateFound);
        mDescriptionView = (TextView) v.findViewById(R.id.txtDescription);
        mMediaContainer = (LinearLayout) v.findViewById(R.id.galleryContainer);
        mProgressBarView = v.findViewById(R.id.progressBar);
        mViewContainer = v.findViewById(R.id.viewContainer);
        mPagerView = (ViewPager) v.findViewById(R.id.pager);
        mPagerView.setPageTransformer(true, new DepthPageTransformer());
        mDotsContainer = (LinearLayout) v.findViewById(R.id.dotsContainer);
        mHeadBar = ((RelativeLayout) v.findViewById(R.id.headBar));
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(this.getActivity()).mainColorHEX));

		btnComoLlegar = (Button) v.findViewById(R.id.btnAlertDetailComoLlegar);
		// Colour comes from mContext rather than from getActivity() as the other colours in this
		// method do.
		btnComoLlegar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		btnComoLlegar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		btnComoLlegar.setTypeface(Util.getRobotoMediumFont(this.getActivity()));
		btnComoLlegar.setOnClickListener(this);


        // Started here, so the title, description and images load while the rest of this method
        // and the map setup continue.
        new LoadNotificationTask().execute();

        mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
        mTitleTextView.setText(alert.getTitle());
        mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(this.getActivity()).foregroundHEX));
        mTitleTextView.setTypeface(Util.getRobotoBoldFont(this.getActivity()));

        // In landscape the screen title in the head bar is hidden; the alert title still appears
        // in the detail body.
        if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleTextView.setVisibility(View.GONE);
        }
        imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
        // setHeadBar needs the hosting MainActivityTablet, so it only runs while the fragment is
        // attached.
        if (isAdded()) {
            setHeadBar();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Records this screen in a static field shared across the tablet UI each time it comes to
        // the front.
        ConstsTablet.ID_LAST_FRAGMENT = "detail_geopromos_fragment";
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Called from doInBackground, so all view changes are posted to the handler instead of being
     * made on the worker thread.
     */
    private void loadNotificationTitleAndDescription() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTitleAlert.setText(alert.getTitle());
                // The stored insert date is a string of epoch-based milliseconds parsed with
                // Long.parseLong; every "de" is then removed from the formatted text.
                mDateFoundAlert.setText(Utils.formatTimeString5(Long.parseLong(alert.getDate_insert_bd())).replace("de", ""));
                mDescriptionView.setText(alert.getDescription());
                mTitleAlert.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
                mDescriptionView.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
                mTitleAlert.setTypeface(Util.getRobotoMediumFont(getActivity()));
                mDescriptionView.setTypeface(Util.getRobotoLightFont(getActivity()));
                // setTextSize(float) takes scaled pixels, so these are 24sp and 16sp.
                mTitleAlert.setTextSize(24);
                mDescriptionView.setTextSize(16);
            }
        });
    }

    private void loadNotificationImages() {

        // The query itself runs on the worker thread; only the results are handed to the handler.
        mImagesPaths = getImagesURL();
        // The pager and dots are views, so they are set up on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
        // A null list (no cursor or no rows) and an empty list are handled the same way: pager and
        // dots are hidden.
        if (mImagesPaths != null) {
            if (mImagesPaths.size() != 0) {
                mAdapter = new ImagePagerAdapter(getChildFragmentManager(), mImagesPaths.size(), mImagesPaths);
                mPagerView.setAdapter(mAdapter);
                // A page margin of 80dp is converted to pixels for the current screen density.
                mPagerView.setPageMargin(Utils.convertFromDipToPixels(getActivity(), 80));
                mPagerView.setOnPageChangeListener(pageChangeListener);
                mPagerView.setCurrentItem(0);

                for (int pos = 0; pos < mImagesPaths.size(); pos++) {
                    final ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Each dot is tagged with its page index, for example "image:2" for the third
                    // image.
                    imageView.setTag("image:" + pos);

                    if (pos == 0) {
                        imageView.setImageResource(R.drawable.dot_on);
                        imageView.setColorFilter(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
                    } else {
                        imageView.setImageResource(R.drawable.dot_off);
                        imageView.setColorFilter(Color.parseColor("#808080"));
                    }

                    imageView.setPadding(0, 0, 5, 0);

                    // Each dot is added in a further posted runnable, so the dots appear after the
                    // pager has been configured.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDotsContainer.addView(imageView);
                        }
                    });
                }

            } else {
                mPagerView.setVisibility(View.GONE);
                mDotsContainer.setVisibility(View.GONE);
            }
        } else {
            mPagerView.setVisibility(View.GONE);
            mDotsContainer.setVisibility(View.GONE);
        }
            }
        });
    }

    /**
     * Keeps exactly one dot highlighted: the previously selected dot is reset to grey, then the
     * new page's dot is tinted with the main colour. For example, moving from page 0 to 2 greys
     * dot 0, colours dot 2 and stores 2.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int visiblePage) {
            mAuxDot = (ImageView) mDotsContainer.getChildAt(mLastVisibleDot);
            mAuxDot.setImageResource(R.drawable.dot_off);
            mAuxDot.setColorFilter(Color.parseColor("#808080"));
            mAuxDot = (ImageView) mDotsContainer.getChildAt(visiblePage);
            mAuxDot.setImageResource(R.drawable.dot_on);
            mAuxDot.setColorFilter(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
            mLastVisibleDot = visiblePage;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Image rows for this alert are read in ascending _id order, so page order and dot order
     * follow insertion order. Returns null, not an empty list, when the cursor is null or has no
     * rows.
     */
    private ArrayList<String> getImagesURL() {
        ArrayList<String> imgPaths = null;
        Cursor cursor;
        String[] projection = { "image_url" };
        cursor = this.getActivity().getContentResolver().query(AlertContract.Images.CONTENT_URI,
                projection,
                "id_alert = ?",
                new String[] { alert.get_id() },
                "_id asc");

        if(cursor != null && cursor.getCount() > 0) {
            imgPaths = new ArrayList<String>();
            while(cursor.moveToNext()) {
                // Removes every "_thumb" from the stored URL, for example "img_thumb.jpg" becomes
                // "img.jpg".
                imgPaths.add(cursor.getString(cursor.getColumnIndex(projection[0])).replace("_thumb", ""));
            }
            cursor.close();
            return imgPaths;

        }
        if (cursor != null) {
            cursor.close();
        }
        return imgPaths;

    }

    /**
     * Page count is fixed when the adapter is built; the array holds the fragment currently
     * created for each position, or null once it has been destroyed.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        ImageDetailTabletFragmentM1[] detailFragmentsCollection;
        private final int mSize;
        private ArrayList<String> pathsImage = new ArrayList<String>();

        public ImagePagerAdapter(FragmentManager fm, int size, ArrayList<String> mPaths) {
            super(fm);
            mSize = size;
            detailFragmentsCollection = new ImageDetailTabletFragmentM1[size];
            this.pathsImage = mPaths;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public String getPageTitle(int position) {
            // The page title of a position is that image's URL.
            return pathsImage.get(position);
        }

        /**
         * May return null for a position whose fragment has not been created yet or was destroyed
         * by the pager.
         */
        public ImageDetailTabletFragmentM1 getDetailFragment(int position) {
            return detailFragmentsCollection[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Every page fragment gets the full path list plus its own index, rather than a single
            // URL.
            ImageDetailTabletFragmentM1 detailFranment = ImageDetailTabletFragmentM1.newInstance(position, mImagesPaths);
            detailFragmentsCollection[position] = detailFranment;
            return detailFranment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the slot before the superclass removes the fragment, so getDetailFragment
            // never hands back a destroyed page.
            detailFragmentsCollection[position] = null;
            ImageDetailTabletFragmentM1 m = (ImageDetailTabletFragmentM1)object;

            super.destroyItem(container, position, object);
        }

    }

    class LoadNotificationTask extends AsyncTask<Void, Void, Boolean> {
        private final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        private Calendar cal;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that called execute(): clears the media container and shows only
            // the spinner until loading finishes.
            mMediaContainer.removeAllViews();
            mViewContainer.setVisibility(View.GONE);
            mProgressBarView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both helpers post their view work to the handler, so this method reports success
            // unconditionally and the result is not checked in onPostExecute.
            loadNotificationTitleAndDescription();
            loadNotificationImages();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean notificationAvailable) {
            // INVISIBLE rather than GONE keeps the spinner's space in the layout while the content
            // fades in.
            mProgressBarView.setVisibility(View.INVISIBLE);
            Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

            animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                }
                @Override
                public void onAnimationRepeat(Animation arg0) { }

                @Override
                public void onAnimationStart(Animation arg0) { }
            });

            // The fade-in is started before the container is made visible again, so it shows from
            // the first animation frame.
            mViewContainer.startAnimation(animationFadeIn);
            mViewContainer.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
	public void onInfoWindowClick(Marker marker) {
	
		
	}

    /**
     * Returns an empty list, never null, when there are no rows, and setMark depends on that;
     * latitude and longitude are kept as the raw strings from the provider. No sort order is
     * given, so which row becomes "first" depends on the provider.
     */
    private List<AlertLocation> loadAlertocations() {
		List<AlertLocation> mLocationsAvailable = new ArrayList<AlertLocation>();

		Cursor cursor;
		String[] projection = { "latitude", "longitude"};

		//se hace consulta a la base de datos por los datos
		cursor = getActivity().getContentResolver().query(
				AlertContract.Locations.CONTENT_URI,
				projection,
				"id_alert = ?",
				new String[] { alert.get_id() },
				null
		);

		if(cursor != null && cursor.getCount() > 0) {
			Debug.Log("Hay localizaciones disponibles");
			while(cursor.moveToNext()) {

							AlertLocation location = new AlertLocation();
							location.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
							location.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
							mLocationsAvailable.add(location);
			}
			cursor.close();
			return mLocationsAvailable;
		} else {
			Debug.Log("NO hay localizaciones disponibles");
			if (cursor != null) {
				cursor.close();
			}
		}
		return mLocationsAvailable;
	}

	public void llevame() {
		Intent intentMaps = null;
		// Builds "lat,lng" from the stored fields, for example 40.4 and -3.7 give "40.4,-3.7" and
		// the navigation URI "google.navigation:q=40.4,-3.7".
		String coordinates = latitude+","+longitude;

		intentMaps = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("google.navigation:q="+coordinates));
		try {
			// If no app handles the navigation URI, a toast explains this and the same destination
			// is opened as a maps.google.com web link with daddr set; that second startActivity
			// has no catch of its own.
			startActivity(intentMaps);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), R.string.no_tienes_google_navigator_instalado_la_acci_n_se_realizar_de_forma_externa_a_la_aplicaci_n, Toast.LENGTH_LONG).show();
			Intent intentMaps2 = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr="+latitude+","+longitude));
			startActivity(intentMaps2);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the "how to get there" button is handled; clicks from any other view do nothing.
		if(v.getId() == btnComoLlegar.getId()) {
			this.llevame();
		}
		
	}
}
