/*
 * Shows one alert in detail. onCreate looks up the alert row by the id passed in the intent, marks
 * it read and cancels its status-bar notification, then fills the title and description from a
 * notification object carried in the same intent. The alert's image URLs are read from the content
 * provider into a ViewPager of fragments, with a row of dot indicators that a page listener keeps
 * in step; with no image rows the pager and dots are hidden. The description text size comes from
 * a stored preference index. Tapping the take-me icon re-reads the alert's locations and starts
 * navigation to the first one, and Back replaces the task with the phone or tablet main screen.
 */
package net.bridario.core.v2.ui;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v1.commons.model.NotificationBase;
import net.bridario.core.v1.commons.model.NotificationLocation;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.geomarketing.Alert;
import net.bridario.core.v2.geomarketing.AlertFilter;
import net.bridario.core.v2.geomarketing.AlertLocation;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.util.DepthPageTransformer;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class DetailAlertActivity extends FragmentActivity implements View.OnClickListener {

	private Context mContext;
	
	/**
	 * Description sizes in dip, picked by the index stored under description_text_size; index 0
	 * gives 15 and index 5 gives 20.
	 */
	private byte[] mTextSizesForDescription = new byte[]{15, 16, 17, 18, 19, 20};
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private ViewGroup mLayoutRootNode;
	private ViewPager mPagerView;
	private TextView mTitleTextView,mDescriptionView;
	private Handler mHandler = new Handler();
	private View mDescriptionContainerView;
	private SharedPreferences mPreferences;
	/**
	 * The initial 1 is overwritten in setupWidgets by the stored preference, which defaults to 0.
	 */
	private int mCurrentTextSizeIndex = 1;
	private LinearLayout mDotsContainer;

	private NotificationBase mCurrentNotification;

	private String mUrlLinkToInfo;
	private ImageView mAuxDot;
	private boolean mOpenFromStatusBar;
	/**
	 * Index of the dot currently drawn as selected; onPageSelected resets this dot before
	 * highlighting the new one.
	 */
	private int mLastVisibleDot=0;

	private ImageView mTakeMeView;
	private View mViewContainer;
	
	private ArrayList<NotificationLocation> mLocationsAvailable;
	
	private final int LOAD_LOCATIONS_DIALOG =1;

	private boolean cancelTweet=false;
	
	private ImagePagerAdapter mAdapter;
	private ArrayList<String> mImagesPaths;
	
	/**
	 * 0 -> No media
	 * 1 -> Media es una imagen
	 * 2 -> Media es un video
	 */
	private byte flag_no_media=0,flag_media_image=1,flag_media_video=2;
	private byte media_flag;
	
	private String idAlerta="";
	
	private Alert mAlerta;
	
	 DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_alert);
		//on Lollipop and later, tint the status bar with the main color darkened to 80%
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX); 
			// Example: a main color of #FF0000 is HSV (0, 1, 1); scaling the value to 0.8 gives
			// #CC0000, since 255 * 0.8 = 204.
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.8f;
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);
		}
		

		// mContext and mPreferences must be set before setupWidgets, which reads the main color
		// through mContext and the text size index from mPreferences.
		mContext = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		// The views must be looked up first, because the load methods below write into them.
		setupWidgets();
		setupImageWorker();
		
		Intent messengerIntent = getIntent();
		// Title and description are shown from this parcelable, not from the alert row read below.
		mCurrentNotification = messengerIntent.getParcelableExtra("com.bridario.puublix2.extra.notification");
		idAlerta =  getIntent().getStringExtra("idalerta");

		mAlerta = ObtenerAlertaPorId(idAlerta);
		// The alert may be gone, or its query may have failed: there is nothing to show.
		if (mAlerta == null) {
			finish();
			return;
		}
		
		mAlerta.setContext(mContext);
		// markAsRead is called after setContext, so the alert holds a context when it is marked.
		mAlerta.markAsRead();
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) mContext.getSystemService(ns);
		// Cancels the notification whose integer id equals the alert id, so idAlerta must parse as
		// an int here.
		nMgr.cancel(Integer.valueOf(idAlerta));

		mOpenFromStatusBar = messengerIntent.getBooleanExtra("com.bridario.puublix2.extra.from_status_bar", false);
		loadNotificationTitleAndDescription();
		loadNotificationImages();
		
		loadAlertocations(idAlerta);
		
		// Cases 1, 2, 4, 7 and 9 apply the regular face, case 3 the light face, and any other
		// value leaves the layout's fonts unchanged.
		switch(Util.getCfg(mContext).tipoInterfaz){
		
			case 1:
				 FontUtils.setTypeFace(mContext,mLayoutRootNode,FontUtils.Font.ROBOTO_REGULAR,true,false);
			break;
		
			case 2:
				 FontUtils.setTypeFace(mContext,mLayoutRootNode,FontUtils.Font.ROBOTO_REGULAR,true,false);
				break;
			
			case 3:
				 FontUtils.setTypeFace(mContext,mLayoutRootNode,FontUtils.Font.ROBOTO_LIGHT,true,false);	
				break;
			
			case 4:
				 FontUtils.setTypeFace(mContext,mLayoutRootNode,FontUtils.Font.ROBOTO_REGULAR,true,false);
				break;
				
			case 7:
				 FontUtils.setTypeFace(mContext,mLayoutRootNode,FontUtils.Font.ROBOTO_REGULAR,true,false);
				break;
				
			case 9:
				 FontUtils.setTypeFace(mContext,mLayoutRootNode,FontUtils.Font.ROBOTO_REGULAR,true,false);
				break;
			
			default:
				break;
		}
	
	
	}
	
	private void setupImageWorker() {
		// Initializes the shared ImageLoader singleton with default settings, so it is set up
		// before the pager's fragments are created in loadNotificationImages.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// Images with an empty URI or a failed load show default_img; loaded bitmaps are cached in
		// memory and on disk and decoded as RGB_565, two bytes per pixel instead of four for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img)
		          .showImageOnFail(R.drawable.default_img)
		          .cacheInMemory(true)
		          .cacheOnDisk(true)
		          .considerExifParams(true)
		          .bitmapConfig(Bitmap.Config.RGB_565)
		          .displayer(new SimpleBitmapDisplayer())
		          .build();

	}

	/**
	 * Returns the alert for the given id, or null when no row matches or the query throws; the
	 * exception is only logged.
	 */
	public Alert ObtenerAlertaPorId(String idAlert){
		Alert alerta = null;
		try{
			
			AlertFilter filter = new AlertFilter();
			
			// With a single argument, IN (?) matches exactly one _id, the same as an equality
			// test.
			filter.setSelection("_id IN (?)");
			filter.setSelectionArgs(new String[]{idAlert});
			
			String[] projection = {"_id", "title", "description", "range", "insert_date_db", "is_new"};
			Cursor cursor = getApplicationContext().getContentResolver().query(
					AlertContract.Alerts.CONTENT_URI, projection,
					filter.getSelection(), filter.getSelectionArgs(), null);
			// Each row builds a new Alert, so if several rows matched, the last one would be
			// returned.
			while(cursor.moveToNext()){
				
				alerta = new Alert();
				alerta.set_id(cursor.getString(cursor.getColumnIndex(projection[0])));
				alerta.setTitle(cursor.getString(cursor.getColumnIndex(projection[1])));
				alerta.setDescription(cursor.getString(cursor.getColumnIndex(projection[2])));
				alerta.setRange(cursor.getString(cursor.getColumnIndex(projection[3])));
				alerta.setDate_insert_bd(cursor.getString(cursor.getColumnIndex(projection[4])));
				// is_new is stored as an integer; any value above 0 counts as new.
				alerta.isNew(cursor.getInt(cursor.getColumnIndex(projection[5])) > 0);
				
			}
			
		}catch (Exception e) {
			Debug.LogError(e);
		}
		return alerta;
	}
	
	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		mDescriptionView = (TextView) findViewById(R.id.txtDescription);
		mDescriptionContainerView = (View) findViewById(R.id.descriptionContainer);
		
		mPagerView = (ViewPager) findViewById(R.id.pager);
		mPagerView.setPageTransformer(true, new DepthPageTransformer());
		mDotsContainer = (LinearLayout) findViewById(R.id.dotsContainer);
    
	    mTitleTextView = (TextView) findViewById(R.id.txtTitle);
	    mTitleTextView.setSelected(true);
	    mTakeMeView =  (ImageView) findViewById(R.id.textTakeMe);
	    mTakeMeView.setOnClickListener(this);
	    mTakeMeView.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
	
	    mViewContainer = (View) findViewById(R.id.viewContainer);
	    
	    
	    int sdkInt = Build.VERSION.SDK_INT;
	    // The stored index selects a size from mTextSizesForDescription; for example, a stored 2
	    // gives 17 dip.
	    mCurrentTextSizeIndex = mPreferences.getInt("description_text_size", 0);
	    mDescriptionView.setTextSize(
	    		TypedValue.COMPLEX_UNIT_DIP, mTextSizesForDescription[mCurrentTextSizeIndex]);
	}
	
	public void showToast(int resId) {
	    Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	
	    
	   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
	}
	
	private void loadNotificationTitleAndDescription() {
		// Posted to the main-thread handler, so the text is set on a later pass of the message
		// loop, after onCreate returns.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				mTitleTextView.setText(mCurrentNotification.getTitle());
				mDescriptionView.setText(mCurrentNotification.getDescription());
			}
		});
	}
	

	private void loadNotificationImages() {
		
		// Null means the query returned no cursor or no rows; both that and an empty list hide the
		// pager and dots.
		mImagesPaths = getImagesURL(idAlerta);
		
		if (mImagesPaths != null) {
			if (mImagesPaths.size() != 0) {

				mAdapter = new ImagePagerAdapter(
						getSupportFragmentManager(), mImagesPaths.size(),mImagesPaths);
				mPagerView.setAdapter(mAdapter);
				mPagerView.setPageMargin(Utils.convertFromDipToPixels(mContext, 80));
				mPagerView.setOnPageChangeListener(pageChangeListener);

				

				mPagerView.setCurrentItem(0);
				
				//Generar los dots que se mostrarán
				
				for(int pos = 0; pos < mImagesPaths.size() ;pos++) {
					ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The tag has the "image:<position>" form that mediaClickListener splits on
					// the colon.
					imageView.setTag("image:"+pos);
					// The first dot starts selected, matching setCurrentItem(0) and the initial
					// mLastVisibleDot of 0.
					if(pos == 0){
						imageView.setImageResource(R.drawable.dot_on);
						imageView.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
					}
					else{
						imageView.setImageResource(R.drawable.dot_off);
						imageView.setColorFilter(Color.parseColor("#808080"));
					}
					imageView.setPadding(0, 0, 5, 0);

					
					// The handler runs posts in order, so the dots are added as children 0, 1, 2
					// and so on; onPageSelected depends on child index equaling page index.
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

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int visiblePage) {
			
			// Example: moving from page 0 to page 2 greys child 0, tints child 2 with the main
			// color, and stores 2.
			mAuxDot = (ImageView) mDotsContainer.getChildAt(mLastVisibleDot);
			mAuxDot.setImageResource(R.drawable.dot_off);
			mAuxDot.setColorFilter(Color.parseColor("#808080"));
			mAuxDot = (ImageView) mDotsContainer.getChildAt(visiblePage);
			mAuxDot.setImageResource(R.drawable.dot_on);
			mAuxDot.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
			mLastVisibleDot=visiblePage;
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Reads every latitude/longitude pair for the alert as strings. Returns an empty list, never
	 * null, when there are no rows or the cursor is null, and closes the cursor on both paths.
	 */
	private List<AlertLocation> loadAlertocations(String idAlerta) {
		
		List<AlertLocation> mLocationsAvailable = new ArrayList<AlertLocation>();
		 
		String[] projection = {"latitude","longitude"};
		
		Cursor cursor = getContentResolver().query(AlertContract.Locations.CONTENT_URI,
				projection,"id_alert = ?",new String[]{idAlerta}, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			
			Debug.Log("Hay localizaciones disponibles");
			
			while(cursor.moveToNext()){
			
				AlertLocation location = new AlertLocation();
				
				location.setLatitude(cursor.getString(cursor.getColumnIndex(projection[0])));
				location.setLongitude(cursor.getString(cursor.getColumnIndex(projection[1])));
				
				mLocationsAvailable.add(location);
				
			}
			
			cursor.close();
			
			return mLocationsAvailable;
		}else{
			Debug.Log("NO hay localizaciones disponibles");
			if (cursor != null) {
				cursor.close();
			}
			return mLocationsAvailable;
		}
		
		
	}
	
	

	/**
	 * Returns the alert's image URLs in ascending _id order with every "_thumb" removed, e.g.
	 * "a_thumb.jpg" becomes "a.jpg". Returns null rather than an empty list when the cursor is
	 * null or has no rows.
	 */
	private  ArrayList<String> getImagesURL(String idAlerta){
		
		ArrayList<String> imgPaths = null;
		
		String[] projection = {"image_url"};
		
		Cursor cursor = getContentResolver().query(AlertContract.Images.CONTENT_URI,
				projection,"id_alert = ?",new String[]{idAlerta}, "_id asc");
			
		Debug.Log("Recuperar las imagenes de la id "+idAlerta);
		
		if(cursor!=null&&cursor.getCount()>0){
			
			imgPaths = new ArrayList<String>();
			
			while(cursor.moveToNext()){
							
				imgPaths.add(cursor.getString(cursor.getColumnIndex(projection[0]))
						.replace("_thumb", ""));
				
			}
			
			cursor.close();
			
			
			return imgPaths;
		}else{
			if (cursor != null) {
				cursor.close();
			}
			return imgPaths;
		}
	
		
	}
	
	/**
	 * Pages one fragment per image. Because it is a state adapter, pages that scroll far away are
	 * destroyed and later recreated through getItem.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;
		/**
		 * Holds the fragment for each position while it is instantiated; destroyItem clears its
		 * slot, so getDetailFragment returns null for pages not currently alive.
		 */
		ImageDetailFragmentM1[] detailFragmentsCollection;

		private ArrayList<String> pathsImage = new ArrayList<String>();
		
		public ImagePagerAdapter(FragmentManager fm, int size,ArrayList<String> mPaths) {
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
			// The page title is the image URL at that position.
			return pathsImage.get(position);
		}

		public ImageDetailFragmentM1 getDetailFragment(int position){
			return detailFragmentsCollection[position];
		}

		@Override
		public Fragment getItem(int position) {

			// Each fragment gets its position and the activity's full list of paths, which is the
			// same list passed in as pathsImage.
			ImageDetailFragmentM1 detailFranment = ImageDetailFragmentM1.newInstance(position,mImagesPaths);
			detailFragmentsCollection[position] = detailFranment;
			
			return detailFranment;
		}

		@Override
	    public Object instantiateItem(ViewGroup container, final int position) {
	        return super.instantiateItem(container, position);
	    }

		 @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
			 	detailFragmentsCollection[position] = null;
			 	 ImageDetailFragmentM1 fragment = (ImageDetailFragmentM1) object;
		        super.destroyItem(container, position, object);
		    }
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	/**
	 * Starts the main screen, the tablet variant on tablet devices. FLAG_ACTIVITY_CLEAR_TASK with
	 * NEW_TASK clears the existing task first, so the new screen becomes its root.
	 */
	private void closeActivity() {
		Intent intent = new Intent();
	      
        if(Util.isTabletDevice(mContext)){
            	intent.setClass(mContext, MainActivityTablet.class);
            }else{
            	intent.setClass(mContext, MainActivity.class);
            }
            
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
	    overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

	/**
	 * Expects a String tag of the form "type:data". A "video:<uri>" tag opens the URI with
	 * ACTION_VIEW, and an "image:<n>" tag opens the gallery at image n.
	 */
	View.OnClickListener mediaClickListener  = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			String tag = (String) view.getTag();

			// Example: for "image:2" this yields "image", and the next line yields "2". Only the
			// first colon splits, so a video URI keeps its own colons.
			String resourceType = tag.substring(0, tag.indexOf(":"));
			String data =  tag.substring(tag.indexOf(":") + 1);

			if(resourceType.compareTo("video") == 0) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(data));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);

			} else if (resourceType.compareTo("image") == 0) {
				Intent imgGalleryIntent = new Intent(DetailAlertActivity.this, ImageGalleryActivity.class);
				// The gallery receives all paths so it can page through them, starting at the
				// tapped index.
				imgGalleryIntent.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mImagesPaths);
				imgGalleryIntent.putExtra("com.bridario.puublix2.extra.pos_image_selected", Integer.parseInt(data));
				startActivity(imgGalleryIntent);
	
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
			}

		}
	};

	@Override
	public void onClick(View view) {
		if (view == mTakeMeView) {
			// Locations are re-queried on each tap rather than kept from the load in onCreate.
			List<AlertLocation> mLocations = loadAlertocations(idAlerta);
			// Only the first location is used. It is formatted as "lat,lng", e.g. "40.4,-3.7"
			// gives "google.navigation:q=40.4,-3.7". With no location rows nothing happens.
			if (mLocations.isEmpty()) {
				return;
			}
			String coordinates = mLocations.get(0).getLatitude()+","+mLocations.get(0).getLongitude();
			
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("google.navigation:q=" +coordinates));
			// If no installed app handles the navigation URI, startActivity throws
			// ActivityNotFoundException and a short toast is shown instead.
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.error_not_gps_app_available,
						Toast.LENGTH_SHORT).show();
			}			
		}
	}
}
