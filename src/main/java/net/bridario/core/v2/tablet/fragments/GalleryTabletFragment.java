package net.bridario.core.v2.tablet.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xtify.sdk.api.XtifySDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.quickaction.ActionItem;
import net.bridario.core.v1.commons.quickaction.QuickAction;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class GalleryTabletFragment extends Fragment implements OnClickListener {

	private final static int QA_ID_REFRESH						= 1;
	private final static int QA_ID_SEARCH						= 2;
	private final static int QA_ID_ORGANIZE						= 3;

	private final int LOAD_TASK_FILTER_DESTROYED				= -2;
	private final int LOAD_TASK_INTERNAL_ERROR					= -1;
	private final int LOAD_TASK_NO_NOTIFICATIONS				= 0;
	private final int LOAD_TASK_FOUND_NOTIFICATIONS				= 1;

	protected ImageLoader imageLoader        					= ImageLoader.getInstance();

	private final int SYNC_PROGRESSBAR_DIALOG					= 1;
	private final int DELETE_PROGRESSBAR_DIALOG 				= 2;

	private final String EXTRA_CUR_POSITION						= "listview_cur_position";

	// la vista del menu command
	private View mMenuMoreover               					= null;
	private TextView mRefreshView            					= null;

	private RelativeLayout mHeadBar          					= null;
	private TextView mTitleTextView          					= null;

	// layout NoData
	private View mNoDataView                 					= null;

	// error layout
	private View mContainerErrorControl								= null;

	// progressbar loading data view
	private View mLoadingProgressbarView							= null;

	// retry on error loading data
	private View mRetryLoadingDataView								= null;

	private Animation mRotationRefresh                              = null;

	// si estoy mostrando la barra de direccionamiento
	private boolean isSearchBarOpen          					= false;

	// si estoy mostrando la barra de acciones
	private boolean isEditBarOpen            					= false;

	// si estoy mostrando la barra de "anuncios", sobre la lista donde pongo mensajes
	private boolean isAdvertiseBarOpen       					= true;

	// la posicion actual de la lista, a guardar cuando el Activity sea pausado
	private int mCurPosition;

	private ProgressDialog mProgressDialogView       			= null;

	// el contexto de la vista
	private Context mContext                 					= null;

	// el filtro actualmente aplicado a la lista
	private NotificationFilter queryFilter             			= null;

	// la BC que me avisa de que hay que refrescar el contenido
	private ContentUpdateReceiver mContentUpdateReceiver      	= new ContentUpdateReceiver();

	// la BC que me avisa cuando se completa la sincronizacion
	private ContentSyncReceiver mContentSyncReceiver          	= new ContentSyncReceiver();

	private View mHeadBarLogoView;
	private ViewGroup mLayoutRootNode;

	private QuickAction mQuickAction							= null;

	// un handler para postear runnables y aplicar pequenyos retardos
	private Handler mHandler                 					= new Handler();

	private SharedPreferences mPreferences;

	// las imagenes de la galeria
	private ArrayList<String> mListaImagenesNotificacionGallery = new ArrayList<String>();

	private int offset										= 0;

	private ArrayList<String> imgGalleryPaths;
	private List<Notification> mNotificationsList;

	private LinearLayout galleryContainer;

	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = inflater.inflate(
				Util.getNotificationGallerysListActivityLayoutResId(getActivity()),
				container, false);

		// Runs every time the view is created, on the shared ImageLoader singleton.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory. Images are
		// cached only in memory, so they are fetched again once evicted. A null or empty URL shows
		// the launcher icon, and a failed load shows default_img.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher_app)
		.showImageOnFail(R.drawable.default_img)
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();



		// obtengo las SharedPreferences
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// obtengo el "query filter" para relleno la lista con el data adecuado.
		// IMPORTANTE: esta informacion en gran parte me la proporciona el Activity que
		// me "llama".
		queryFilter = (NotificationFilter) getArguments().getSerializable("com.bridario.puublix2.extra.notification_filter");

		// si la activity ha muerto, la recupero de los extras
		if (savedInstanceState != null) {
			mCurPosition = savedInstanceState.getInt(EXTRA_CUR_POSITION);
		}

		// configuro los widgets
		setupWidgets(v);

		// creo el menu de opciones
		createQuickAction();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		galleryContainer.removeAllViews();

		new LoadNotificationsTask().execute();

	} // onActivityCreated

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		try {
			// Once its view is gone, the fragment removes itself, looked up by its own tag. Any
			// exception is ignored, such as a null activity or a commit after the state has been
			// saved.
			Fragment fragment = (getFragmentManager().findFragmentByTag(this.getTag()));
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
		} catch (Exception e) {
			// nothing
		}

	} // onDestroyView

	private void setupWidgets(View v) {
		// busco el headbar y le hago setting del texto y el icono
		mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		// offset is never changed from 0 in this class, so this looks up contenedor_df itself.
		mLayoutRootNode = (ViewGroup) v.findViewById(R.id.contenedor_df + offset);

		mTitleTextView = (TextView)v.findViewById(R.id.titleScreen);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));

		// progressbar loading
		mLoadingProgressbarView = v.findViewById(R.id.loadingProgressbar);

		// el layout que muestro cuando no hay datos
		mNoDataView = v.findViewById(R.id.txtNoData);

		mRetryLoadingDataView = v.findViewById(R.id.btnRetryLoadingData);

		// error general, el layout que muestro cuando no se han podido cargar datos
		mContainerErrorControl = v.findViewById(R.id.containerErrorControl);

		mHeadBarLogoView = v.findViewById(R.id.logoEmpresa);

		mMenuMoreover = v.findViewById(R.id.qa_menu);
		// mMenuMoreover is cast to TextView and styled only when tipoListaNotificaciones is not 3.
		if (Util.getCfg(getActivity()).tipoListaNotificaciones != 3){
			((TextView)mMenuMoreover).setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
			((TextView)mMenuMoreover).setTypeface(Util.getToolsFont(getActivity()));
		}

		mRefreshView = (TextView)v.findViewById(R.id.btnRefresh);
		mRefreshView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mRefreshView.setTypeface(Util.getToolsFont(getActivity()));

		// finalmente, a escuchar los eventos!
		mMenuMoreover.setOnClickListener(this);
		mNoDataView.setOnClickListener(this);
		mRetryLoadingDataView.setOnClickListener(this);
		mHeadBarLogoView.setOnClickListener(this);

		// animación
		mRotationRefresh = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_refresh);

		// primer uso de la lista?
		if (mPreferences.getBoolean("notification_list_first_run", true)) {
			// marco que ya no es el primer uso
			SharedPreferences.Editor editor = mPreferences.edit();
			// Only records that the list has been opened; nothing in this class branches on the
			// flag afterwards.
			editor.putBoolean("notification_list_first_run", false);
			SharedPreferencesCompat.apply(editor);
		}

		ColorDrawable colorNaranja = new ColorDrawable(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));

		mMenuMoreover.setVisibility(View.VISIBLE);

		mTitleTextView.setText(getArguments().getString("Categoria"));

		// In landscape the title is hidden. setHeadBar likewise hides the drawer indicator outside
		// portrait.
		if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE){
			mTitleTextView.setVisibility(View.GONE);
		}

		galleryContainer = (LinearLayout) v.findViewById(R.id.galleryContainer);

		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);

		if (isAdded()){
			setHeadBar();
		}

	} // setupWidgets

	private ImageView imageView;
	private DrawerArrowDrawable drawerArrowDrawable;

	private void setHeadBar() {
		if (isAdded() && (MainActivityTablet)getActivity() != null){
			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT){

				drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
				drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
				imageView.setImageDrawable(drawerArrowDrawable);

				try{
					((MainActivityTablet)getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

						private float offset;
						private boolean flipped;

						@Override
						public void onDrawerSlide(View drawerView, float slideOffset) {
							offset = slideOffset;

							// Sometimes slideOffset ends up so close to but not quite 1 or 0.
							if (slideOffset >= .995) {
								flipped = true;
								drawerArrowDrawable.setFlip(flipped);
							} else if (slideOffset <= .005) {
								flipped = false;
								drawerArrowDrawable.setFlip(flipped);
							}

							drawerArrowDrawable.setParameter(offset);
						}
					});

					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (((MainActivityTablet)getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
								((MainActivityTablet)getActivity()).getDrawer().closeDrawer(Gravity.START);
							} else {
								((MainActivityTablet)getActivity()).getDrawer().openDrawer(Gravity.START); 
							}
						}

					});

				} catch (NullPointerException e){
					//nothing
				}

			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the refresh item is added, so QA_ID_REFRESH is the only id the listener will receive.
	 */
	private void createQuickAction() {
		final Resources res = getResources();
		final ActionItem itemRefresh;


		// 1 -> refrescar los datos
		itemRefresh = new ActionItem(QA_ID_REFRESH, res.getString(R.string.qa_refresh), res.getDrawable(R.drawable.ic_menu_refresh_blanco));

		// creo la QuickAction y agrego los items.
		mQuickAction = new QuickAction(getActivity(), 1);
		mQuickAction.addActionItem(itemRefresh);

		// asigno listener a la accion
		mQuickAction.setOnActionItemClickListener(quickActionOnItemClickListener);

	} // createQuickAction

	private QuickAction.OnActionItemClickListener quickActionOnItemClickListener = new QuickAction.OnActionItemClickListener() {
		public void onItemClick(QuickAction source, int pos, int actionId) {
			if (actionId == QA_ID_REFRESH) {
				requestUpdateDataToServer();
			}
		}
	};

	// lanzo la sincronizacion de datos con el servidor
	private void requestUpdateDataToServer() {
		// primero compruebo conectividad a la red
		if (!Utils.networkAvailable(getActivity())) {
			showToast(R.string.error_network_not_available);
		} else {
			// lanzo un SyncService que me obtenga data desde el servidor
			Intent intentService = new Intent(getActivity(), ContentSyncService.class);

			// force sync
			intentService.putExtra("intent.extra.activity_request", true);

			// start service
			getActivity().startService(intentService);

			// ocultar el icono de más y mostrar.
			mMenuMoreover.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.VISIBLE);
			mRefreshView.startAnimation(mRotationRefresh);

			// y... ¡a esperar!
		}
	} // requestUpdateDataToServer

	// Cambia la visibilidad de una view añadiendo además una animación
	private void changeViewVisibleState(final View view,
			boolean isVisible,
			boolean applyFade) {
		// Hiding sets GONE only when the animation ends, so the view stays visible while it plays.
		// Slides move by the view's current height, so a view of height 0 does not move.
		Animation anim;

		if (isVisible) {
			view.setVisibility(View.VISIBLE);

			if (applyFade)
				anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

			else
				anim = new TranslateAnimation(0, 0, view.getHeight(), 0);

		} else {

			if (applyFade)
				anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

			else
				anim = new TranslateAnimation(0, 0, 0, view.getHeight());

			// la hago GONE cuando el efecto ha acabado
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// do nothing
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// do nothing
				}
			});
		}

		// Only the slide gets 500 ms and the accelerating interpolator; fades keep the timing from
		// their resource.
		if (!applyFade) {
			anim.setDuration(500);
			anim.setInterpolator(new AccelerateInterpolator(1));
		}

		// finalmente, lanzo la animacion
		view.startAnimation(anim);

	} // changeViewVisibleState


	@Override
	public void onClick(View view) {
		if (view == mMenuMoreover) {
			mQuickAction.show(view);
		} else if (view == mNoDataView) {
			requestUpdateDataToServer();
		} else if (view == mRetryLoadingDataView) {
			// The container is emptied first because the reload only appends views.
			galleryContainer.removeAllViews();
			new LoadNotificationsTask().execute();
		}
	} // onClick

	@Override
	public void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// segun el tipo de pantalla ejecute una u otra accion
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// ¡quite la animación de refresco!
			mRotationRefresh.cancel();
			mRefreshView.clearAnimation();
			mRefreshView.setVisibility(View.GONE);

			mMenuMoreover.setVisibility(View.VISIBLE);

			// puede ser un broadcast
			if (data.getAction().equals("com.bridario.puublix2.action.ACTION_SYNC_RESULT")) {
				// obtengo los datos
				Bundle messenger = data.getExtras();

				// y ahora proceso la respuesta
				if (messenger != null) {
					ContentSyncService.SyncResult syncResult = (ContentSyncService.SyncResult) messenger.getSerializable("com.bridario.puublix2.extra.sync_service_result");

					// segun el resultado de la operacion...
					if (syncResult == ContentSyncService.SyncResult.NEW_NOTIFICATIONS) {
						int numberOfNews = messenger.getInt("com.bridario.puublix2.extra.num_notifications");
						// numberOfNews selects the plural form and is also the number formatted
						// into the message.
						String message = getResources().getQuantityString(R.plurals.notifications_available, numberOfNews, numberOfNews);


						// The container is emptied before reloading because
						// fillGalleryFromListNotifications only appends views.
						galleryContainer.removeAllViews();
						new LoadNotificationsTask().execute();

						final Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);

						toast.show();

					} else if (syncResult == ContentSyncService.SyncResult.NO_UPDATES) {
						showToast(R.string.no_updates,Gravity.CENTER);
					} else if (syncResult == ContentSyncService.SyncResult.INFO_NOT_AVAILABLE) {
						showToast(R.string.info_not_available,Gravity.CENTER);
					}

				}

			}

		}

	} // onActivityResult

	private void fillGalleryFromListNotifications(){

		imgGalleryPaths = new ArrayList<String>();


		String [] projection = { "image_url" };

		for (int i = 0; i < mNotificationsList.size(); i++) {

			// One query per notification, newest image _id first. Notifications with no images add
			// neither a header nor a shadow.
			Cursor cursor = getActivity().getContentResolver().query(NotificationsContract.Images.CONTENT_URI,
					projection,
					"id_notification = ?",
					new String [] {mNotificationsList.get(i).get_id()},
					"_id desc");

			if (cursor != null && cursor.getCount() > 0) {
				LinearLayout row = null;
				int j = 0;
				int vueltas = 0;
				ArrayList<String> urlImagesForEachRow = new ArrayList<String>();

				// The header is added before the image rows, so it appears above them in
				// galleryContainer. Its photo count is the cursor's row count.
				addHeaderRowTitleToContainer(cursor, i);

				while (cursor.moveToNext()) {

					ImageView img = new ImageView(getActivity());

					setImageParams(img);

					// start loading the image
					imageLoader.displayImage(cursor.getString(cursor.getColumnIndex(projection[0])),img, options, new SimpleImageLoadingListener() {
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

					//send to array

					urlImagesForEachRow.add(cursor.getString(cursor.getColumnIndex(projection[0])));

					// This is the same list object that keeps growing while the cursor is read. By
					// the time an image is clicked, the gallery receives every URL of this
					// notification, not only the ones in its row.
					final ArrayList<String> urlImagesForEachRowFinal = urlImagesForEachRow;

					row = createdOneRowEachFourImages(row, j);

					// Runs after the row for this j has been chosen. At j = 4, 8, ... it moves
					// position numbering on by one full row of four.
					if (j%4 == 0 && j != 0){
						vueltas++;
					}

					row.addView(img);

					// Click listeners are reattached to every image in the current row each time
					// an image is added. The last pass sets the same position, so the result does
					// not change.
					for (int p = 0; p < row.getChildCount(); p++){

						// posicion de la imagen dentro de la galeria
						final int position = p+(vueltas*4);
						ImageView imgRow = (ImageView) row.getChildAt(p);

						imgRow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intentGallery = new Intent (getActivity(), ImageGalleryActivity.class);
								intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", urlImagesForEachRowFinal);
								intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", position);
								getActivity().startActivity(intentGallery);
								getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
							}
						});
					}

					j++;
				}

				cursor.close();

				addFrontierGalleryShadow();
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Starts a new row, appended to galleryContainer, whenever j is a multiple of 4, including j =
	 * 0. Otherwise it returns the row passed in, so each row holds at most four images.
	 */
	private LinearLayout createdOneRowEachFourImages(LinearLayout row, int j){
		if (j%4 == 0){
			row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.gallery_tablet_row_m1, null);
			galleryContainer.addView(row);
		}
		return row;
	}

	private void setImageParams(ImageView img){
		// Assumes galleryContainer has already been measured. The 96 is the horizontal margins of
		// four images, 4 × (12 + 12). Each image is then 80% as tall as it is wide, with the
		// tenths truncated first. Example: a 1000 px container gives (1000 − 96) / 4 = 226 wide
		// and (226 / 10) × 8 = 176 high.
		int width = (galleryContainer.getMeasuredWidth() - 96)/4;

		int height = (width/10)*8;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.setMargins(12, 15, 12, 15);

		img.setLayoutParams(params);
	}

	private void addFrontierGalleryShadow(){
		View shadow = new View(getActivity());

		// A 2 px divider as wide as the measured container, with 20 px above and below, closing
		// off each notification's images.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(galleryContainer.getMeasuredWidth(), 2);
		params.setMargins(0, 20, 0, 20);

		shadow.setLayoutParams(params);
		shadow.setBackgroundResource(R.drawable.shh2);

		galleryContainer.addView(shadow);
	}

	private void addHeaderRowTitleToContainer(Cursor cursor, int i){
		String headerTitleGalleryRow = mNotificationsList.get(i).getTitle();
		String headerNumeroFotos = String.valueOf(cursor.getCount()) + " fotos";

		LinearLayout layContainer = new LinearLayout(getActivity());
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		containerParams.gravity = Gravity.LEFT;
		// Horizontal places the count to the right of the title.
		layContainer.setOrientation(LinearLayout.HORIZONTAL);
		containerParams.setMargins(0, 20, 0, 20);
		layContainer.setLayoutParams(containerParams);

		TextView txtNombreGaleria = new TextView(getActivity());
		LinearLayout.LayoutParams paramsNombre = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsNombre.setMargins(12, 0, 0, 0);
		paramsNombre.gravity = Gravity.CENTER;

		txtNombreGaleria.setLayoutParams(paramsNombre);
		txtNombreGaleria.setText(headerTitleGalleryRow);
		txtNombreGaleria.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
		txtNombreGaleria.setTypeface(Util.getRobotoBoldFont(getActivity()));
		txtNombreGaleria.setTextSize(18);

		TextView txtNumeroFotos = new TextView(getActivity());
		LinearLayout.LayoutParams paramsNumeroFotos = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsNumeroFotos.setMargins(12, 0, 0, 0);
		paramsNumeroFotos.gravity = Gravity.CENTER;

		txtNumeroFotos.setLayoutParams(paramsNumeroFotos);
		txtNumeroFotos.setText(headerNumeroFotos);
		txtNumeroFotos.setTextColor(getActivity().getResources().getColor(R.color.grisFullD));
		txtNumeroFotos.setTypeface(Util.getRobotoBoldFont(getActivity()));
		txtNumeroFotos.setTextSize(18);

		layContainer.addView(txtNombreGaleria);
		layContainer.addView(txtNumeroFotos);

		galleryContainer.addView(layContainer);
	}

	private void updateFooterLeyend() {
		int total = 0;
		int ultimas = 0;

		// si existe la lista de notificaciones
		if (mNotificationsList != null) {

			// cuento el total y las nuevas
			for (int i = 0; i < mNotificationsList.size(); i++) {
				// incremento en uno el total de mensajes
				total++;

				// cojo el mensaje de la lista y si es nuevo lo sumo
				Notification notification = mNotificationsList.get(i);

				if (notification.isNew()) {
					ultimas++;
				}

			} // for


		} // if - existe la lista

		// si la lista esta vacia muestro el layout de "no hay mensajes"
		if (total == 0) {
			// An empty or missing list shows the no-data view. Tapping it starts a server sync.
			mNoDataView.setVisibility(View.VISIBLE);
		}

		if (isAdded()){
			String leyend = getResources().getQuantityString(R.plurals.totalNumberOfNotifications, total, total);

			if (ultimas > 0) {
				leyend += getResources().getQuantityString(R.plurals.numberOfNewNotifications, ultimas, ultimas);
			}
		}
	} // updateFooterLeyend


	/**
	 * Muestra un Toast de tipo "informativo"
	 *
	 * @param resId El recurso de texto a mostrar
	 */
	public void showToast(int resId) {
		showToast(resId,Gravity.BOTTOM);
	} // showToast

	public void showToast(int resId, int gravity) {
		// creo y muestro el toast
		final Toast toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();

	} // showToast

	@Override
	public void onResume() {
		super.onResume();

		// registro un BC para que me "avisen" si es necesario refrescar el contenido.
		// para ello utilizo los "intent.action.XXX" que me pueden servir
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_update_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_delete_notification");

		// Receivers are registered here and unregistered in onPause. The two must stay paired,
		// because unregistering a receiver that was never registered throws
		// IllegalArgumentException. Broadcasts sent while the fragment is paused are not seen.
		getActivity().registerReceiver(mContentUpdateReceiver, intentFilter);

		// registro la BC que me "avisará" de que la sincronizacion ha terminado
		getActivity().registerReceiver(mContentSyncReceiver, new IntentFilter("com.bridario.puublix2.action.ACTION_SYNC_RESULT"));

		// Records this fragment's id as the last one shown, each time it becomes visible again.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");

		((MainActivityTablet)getActivity()).setTitleScreen(getArguments().getString("Categoria"));
	}

	@Override
	public void onPause() {
		super.onPause();

		// des-registro la BC de data
		getActivity().unregisterReceiver(mContentUpdateReceiver);

		// des-registro la BC de sincronizacion
		getActivity().unregisterReceiver(mContentSyncReceiver);
	} // onPause

	@Override
	public void onStart() {
		super.onStart();
		XtifySDK.start(getActivity(), Util.getCfg(getActivity()).xtifyKey, "YOUR_GCM_SENDER_ID");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView when the fragment's state is restored.
		outState.putInt(EXTRA_CUR_POSITION, mCurPosition);
	}

	private class LoadNotificationsTask extends AsyncTask<Void, Void, Integer> {

		// mientras hago la tarea "anyado" los contenidos a la lista.
		private final List<Notification> mLoadedList = new ArrayList<Notification>();

		@Override
		protected void onPreExecute() {
			mLoadingProgressbarView.setVisibility(View.VISIBLE);

			// si la vista de error está siendo mostrada la oculto
			if (mContainerErrorControl.getVisibility() == View.VISIBLE) {
				mContainerErrorControl.setVisibility(View.GONE);
			}

			// The list is cleared here on the UI thread; onPostExecute replaces it with the list
			// built by doInBackground. Callers
			// empty galleryContainer first, so a reload does not duplicate rows.
			if (mNotificationsList == null) {
				mNotificationsList = new ArrayList<Notification>();
			} else {
				mNotificationsList.clear();
			}

		} // onPreExecute

		@Override
		protected Integer doInBackground(Void... params) {
			int numNotificationsFound = LOAD_TASK_NO_NOTIFICATIONS;

			String[] projection = {
					"_id",
					"version",
					"id_category",
					"created_at",
					"start_date",
					"end_date",
					"cover_image",
					"title",
					"description",
					"dateCalendar",
					"is_new",
			};

			// si el filtro es erróneo...
			if (queryFilter == null) {
				// A missing filter, for example when the arguments lacked the filter extra, is
				// reported as -2. onPostExecute then leaves the views as they are, apart from
				// hiding the progress bar.
				numNotificationsFound = LOAD_TASK_FILTER_DESTROYED;

			} else {
				// bloque try-catch de error
				try {
					// ya tengo "filtro" y proyeccion... realizo la query
					Cursor cursor = getActivity().getContentResolver().query(NotificationsContract.Notifications.CONTENT_URI,
							projection,
							queryFilter.getSelection(),
							queryFilter.getSelectionArgs(),
							queryFilter.getSortOrder());

					// a recorrer los items... y a hacer listas!
					if (cursor != null) {
						// hay algo?
						numNotificationsFound =
								(cursor.getCount() > 0) ? LOAD_TASK_FOUND_NOTIFICATIONS : LOAD_TASK_NO_NOTIFICATIONS;

						// si hay data la anyado...
						while (cursor.moveToNext()) {
							Notification notification = new Notification();

							notification.set_id(cursor.getString(cursor.getColumnIndex("_id")));
							notification.setVersionCode(cursor.getInt(cursor.getColumnIndex("version")));
							notification.setCategory(cursor.getInt(cursor.getColumnIndex("id_category")));
							notification.setCreationDate(cursor.getLong(cursor.getColumnIndex("created_at")));
							notification.setStartDate(cursor.getLong(cursor.getColumnIndex("start_date")));
							notification.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
							notification.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
							notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
							notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
							notification.setDateCalendar(cursor.getString(cursor.getColumnIndex("dateCalendar")));
							notification.isNew(cursor.getInt(cursor.getColumnIndex("is_new")) > 0);

							mLoadedList.add(notification);
						}

						// cierro el cursor para liberar espacio
						cursor.close();

						// finalmente ordeno la lista por version.
						Collections.sort(mLoadedList, new Comparator<Object>() {

							@Override
							public int compare(Object object1, Object object2) {
								final Notification n1 = (Notification)object1;
								final Notification n2 = (Notification)object2;
								return (n1.getVersionCode() < n2.getVersionCode()) ? -1
										: ((n1.getVersionCode() == n2.getVersionCode()) ? 0 : 1);
							}
						});

					} else {
						// sin cursor no hay notificaciones
						numNotificationsFound = LOAD_TASK_NO_NOTIFICATIONS;
					}

				} catch (Exception exception) {
					Debug.LogError(exception);
					// Any failure in the query or in reading the columns becomes -1, which shows
					// the error layout with its retry button.
					numNotificationsFound = LOAD_TASK_INTERNAL_ERROR;
				}

			} // if (queryFilter != null)

			return Integer.valueOf(numNotificationsFound);
		} // doInBackground

		@Override
		protected void onPostExecute(Integer result) {
			mNotificationsList = mLoadedList;

			// The task can finish after the fragment has been detached. getResources() and
			// getActivity() need it to still be added.
			if (isAdded()){
				int numNotificationsFound = result.intValue();

				mLoadingProgressbarView.setVisibility(View.INVISIBLE);

				// primero veo los posibles errores (no debe haberlos!)
				if (numNotificationsFound == LOAD_TASK_FILTER_DESTROYED) {
					// nada...

				} else if (numNotificationsFound == LOAD_TASK_INTERNAL_ERROR) {
					// compruebo error interno del proveedor de contenidos
					mNoDataView.setVisibility(View.GONE);
					mContainerErrorControl.setVisibility(View.VISIBLE);

				} else {

					// el caso de no encontrar notificaciones
					if (numNotificationsFound == LOAD_TASK_NO_NOTIFICATIONS) {

						// muestro el layout "NO DATA" y su mensaje de advertencia
						mNoDataView.setVisibility(View.VISIBLE);

					} else if (numNotificationsFound == LOAD_TASK_FOUND_NOTIFICATIONS) {

						// oculto el layout NO DATA si estaba visible
						if (mNoDataView.getVisibility() == View.VISIBLE) {
							mNoDataView.setVisibility(View.GONE);
						}

						// oculto la vista de error si estaba siendo mostrada
						if (mContainerErrorControl.getVisibility() == View.VISIBLE) {
							mContainerErrorControl.setVisibility(View.GONE);
						}

						// animacion de entrada
						Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
						fillGalleryFromListNotifications();
					}


					// Runs only for the 0 and 1 results, never for errors. With no notifications
					// it shows the no-data view again.
					updateFooterLeyend();
				}
			}
		} // onPostExecute

	} // LoadNotificationsTask

	public class ContentUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,
				Intent intent) {

			// Every add, update or delete broadcast rebuilds the whole gallery from the provider.
			galleryContainer.removeAllViews();

			// existe contenido nuevo o he "mermao" la lista
			// refresco lo visible
			new LoadNotificationsTask().execute();

			// y si soy un BC de confirmacion de operacion -> muestro feedback al usuario

			if (intent.getAction().equals("com.bridario.puublix2.action.remote_add_notification")) {
				showToast(R.string.notify_added_notifications);
			}
			else if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_notification")) {
				showToast(R.string.notify_updated_notifications);
			}
			else if (intent.getAction().equals("com.bridario.puublix2.action.remote_delete_notification")) {
				showToast(R.string.notify_deleted_notifications);
			}

		} // onReceive

	} // ContentUpdateReceiver

	public class ContentSyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,
				Intent data) {
			// le indico al fragment que tengo una nueva data desde el servicio de sincronizacion.
			GalleryTabletFragment.this.onActivityResult(1,
					Activity.RESULT_OK,
					data);

		} // onReceive

	} // ContentSyncReceiver


} // GalleryTabletFragment
