/*
 * Shows one stored notification on a tablet. onCreateView reads the Notification parcel from the
 * arguments and builds the static views. LoadNotificationTask then queries the content provider
 * off the UI thread for the notification's images, videos and locations, marks it read, and in
 * onPostExecute fills the cover, the thumbnail strip and the location button. Taps open the
 * gallery, a YouTube dialog or another viewer, the locations dialog, an alarm dialog whose result
 * becomes a calendar insert, or a Facebook post. The static sCurrent lets MainActivityTablet route
 * the Facebook login result back through postWithFacebook, and subclasses change the layout and
 * share version through getLayoutResId and getShareVersionCode.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.Activity;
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
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.customcontrols.FacebookTextView;
import net.bridario.core.v1.commons.model.FacebookWallPost;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationLocation;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.OpenPushTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.tablet.AlarmSettingsTabletDialogActivity;
import net.bridario.core.v2.tablet.ImageGalleryTabletActivity;
import net.bridario.core.v2.tablet.LocationsListTabletDialogActivity;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.YoutubeTabletDialog;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Detalle de una notificacion en tablet: portada, titulo, fechas y texto; sus imagenes (galeria)
 * y videos (YouTube), sus lugares, un recordatorio en el calendario, compartir en Facebook y,
 * si la categoria los admite, los comentarios. Al abrirse la marca como leida.
 */
public class DetailNotificationActivityTabletFragment extends Fragment implements View.OnClickListener {

	/** Codigo con el que Facebook devuelve el inicio de sesion (MainActivityTablet.onActivityResult). */
	protected static final int FACEBOOK_REQUEST_CODE = 1;
	/**
	 * Request code for the alarm dialog. The fragment itself calls startActivityForResult with it,
	 * so the result comes back to onActivityResult below with this code.
	 */
	private static final int ALARM_REQUEST_CODE = 10;

	/** Detalle normal en pantalla, para terminar de compartir en Facebook. */
	private static DetailNotificationActivityTabletFragment sCurrent;

	/**
	 * Set from the arguments at the start of onCreateView, before the views or the task read it.
	 * It is protected so subclasses can derive values such as the share version from it.
	 */
	protected Notification notification;

	private ViewGroup mLayoutRootNode;
	private View mViewContainer;
	private View mProgressBarView;
	private TextView mTitleTextView;
	private ImageView mCoverImageView;
	private TextView mTitleNotificationView, mDateView, mDateCalendarView, mDescriptionView;
	private View mAttachedLayout;
	private LinearLayout mMediaContainer;
	private View mAlarmButton, mLocationButton;
	private FacebookTextView mFacebookView;
	private View mCommentsContainer;
	private ImageView imageView;
	private DrawerArrowDrawable drawerArrowDrawable;

	/**
	 * These lists start empty, so a tap before LoadNotificationTask finishes finds nothing to
	 * open. onPostExecute replaces all three with the lists the task built.
	 */
	private ArrayList<String> mImagesPaths = new ArrayList<String>();
	/**
	 * The URL shown as the cover: either the notification's own cover or its last image. onClick
	 * looks it up in mImagesPaths to choose where the gallery starts.
	 */
	private String mCoverUrl;
	private ArrayList<String> mVideos = new ArrayList<String>();
	private ArrayList<NotificationLocation> mLocations = new ArrayList<NotificationLocation>();

	/**
	 * Built in setupImageWorker and used for the cover, the image thumbnails and the video
	 * previews. A loading, empty or failed URL shows default_img.
	 */
	DisplayImageOptions options;
	/**
	 * A process-wide ImageLoader singleton. setupImageWorker initializes it only if no earlier
	 * screen has done so.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public DetailNotificationActivityTabletFragment() {
	}

	/**
	 * Termina de compartir en Facebook tras el inicio de sesion (MainActivityTablet.onActivityResult,
	 * requestCode 1). Sin detalle en pantalla no hay nada que compartir.
	 */
	public static void postWithFacebook(int requestCode, int resultCode, Intent data) {
		// Only instances whose setAsCurrent is this class's version register here. The
		// fidelization subclass overrides setAsCurrent and keeps its own static, so each class
		// reaches its own instance.
		if (sCurrent != null) {
			sCurrent.onFacebookResult(requestCode, resultCode, data);
		}
	}

	protected int getLayoutResId() {
		return R.layout.activity_detail_notification_m1_tablet;
	}

	/**
	 * Version de la notificacion que se envia al compartir; vacia: compartir no suma puntos.
	 */
	protected String getShareVersionCode() {
		return "";
	}

	/**
	 * Called with true in onCreateView and false in onDestroyView. Clearing only when this
	 * instance is still registered means an older detail's teardown never unregisters a newer one
	 * that registered meanwhile.
	 */
	protected void setAsCurrent(boolean current) {
		if (current) {
			sCurrent = this;
		} else if (sCurrent == this) {
			sCurrent = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A subclass layout from getLayoutResId must contain the same ids, because setupWidgets
		// looks them all up and uses them without null checks.
		View v = inflater.inflate(getLayoutResId(), container, false);

		notification = (Notification) getArguments().getParcelable("com.bridario.puublix2.extra.notification");
		setAsCurrent(true);

		// The image options are built before the task starts, because onPostExecute and
		// fillMediaContainer pass them to the loader.
		setupImageWorker();
		setupWidgets(v);

		// Started after setupWidgets, because onPreExecute toggles mViewContainer and
		// mProgressBarView. It is given the application context so the background queries do not
		// depend on this fragment's activity.
		new LoadNotificationTask(getActivity().getApplicationContext()).execute();

		// Se registra la apertura de la notificacion (analitica)
		if (savedInstanceState == null && Utils.networkAvailable(getActivity())) {
			// The savedInstanceState check keeps a recreated fragment, for example after rotation,
			// from reporting the same opening twice. Without a network nothing is sent.
			OpenPushTask openPushTask = new OpenPushTask();
			openPushTask.setmContext(getActivity().getApplicationContext());
			openPushTask.setIdNotification(notification.get_id());
			openPushTask.execute();
		}

		return v;
	}

	private void setupImageWorker() {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}
		// RGB_565 stores two bytes per pixel instead of four. The memory and disk caches let the
		// cover and thumbnails that share a URL reuse one download.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	private void setupWidgets(View v) {
		mLayoutRootNode = (ViewGroup) v.findViewById(R.id.rootNode);

		RelativeLayout mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		// Colors come from the configuration as hex strings and are parsed with Color.parseColor.
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleTextView.setText(notification.getTitle());
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		// In landscape the activity shows the title through setTitleScreen in onResume, so the
		// header's own title is hidden.
		if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
			mTitleTextView.setVisibility(View.GONE);
		}

		mViewContainer = v.findViewById(R.id.viewContainer);
		mProgressBarView = v.findViewById(R.id.progressBar);
		mCoverImageView = (ImageView) v.findViewById(R.id.imgCoverNotification);
		mTitleNotificationView = (TextView) v.findViewById(R.id.txtTitle);
		mDateView = (TextView) v.findViewById(R.id.txtDate);
		mDateCalendarView = (TextView) v.findViewById(R.id.dateCalendar);
		mDescriptionView = (TextView) v.findViewById(R.id.txtDescription);
		mAttachedLayout = v.findViewById(R.id.layArchivosAdjuntos);
		mMediaContainer = (LinearLayout) v.findViewById(R.id.media_container);
		mAlarmButton = v.findViewById(R.id.btnAlarm);
		mLocationButton = v.findViewById(R.id.btnLocation);
		mFacebookView = (FacebookTextView) v.findViewById(R.id.btnFacebook);
		mCommentsContainer = v.findViewById(R.id.frameFragment);

		mTitleNotificationView.setText(notification.getTitle());
		mTitleNotificationView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		mDescriptionView.setText(notification.getDescription());

		// A start date of zero or less counts as none and hides the date line.
		if (notification.getStartDate() > 0) {
			mDateView.setText(Utils.formatTimeString5(notification.getStartDate()));
		} else {
			mDateView.setVisibility(View.GONE);
		}
		// formatDateCalendar returns null only for a missing or empty event date, and that hides
		// this view. An unparseable date is shown exactly as stored.
		String fechaEvento = formatDateCalendar(notification.getDateCalendar());
		if (fechaEvento != null) {
			mDateCalendarView.setText(fechaEvento);
		} else {
			mDateCalendarView.setVisibility(View.GONE);
		}

		// Botones con los colores de la aplicacion
		int foregroundColor = Color.parseColor(Util.getCfg(getActivity()).foregroundHEX);
		// All three views are TextViews, so the cast below holds. They share this fragment as
		// their click listener, and onClick tells them apart by identity.
		for (View button : new View[] { mAlarmButton, mLocationButton, mFacebookView }) {
			button.setBackgroundDrawable(Util.createM4ButtonStateListDrawable(
					Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX),
					Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX)));
			((TextView) button).setTextColor(foregroundColor);
			button.setOnClickListener(this);
		}
		mCoverImageView.setOnClickListener(this);
		// Stays hidden until LoadNotificationTask finds at least one location.
		mLocationButton.setVisibility(View.GONE);

		// El codigo 1 es el que MainActivityTablet reenvia a postWithFacebook
		mFacebookView.init(getActivity(), FACEBOOK_REQUEST_CODE);

		// Comentarios, si la categoria de la notificacion los admite
		if (hasComments()) {
			mCommentsContainer.setVisibility(View.VISIBLE);
			// On recreation the child fragment manager restores the earlier comments fragment. A
			// new one is added only when the container is empty, so comment lists never stack.
			if (getChildFragmentManager().findFragmentById(R.id.frameFragment) == null) {
				ComentariosTabletFragment comentarios = new ComentariosTabletFragment();
				Bundle b = new Bundle();
				b.putString("idNotification", notification.get_id());
				comentarios.setArguments(b);
				getChildFragmentManager().beginTransaction().replace(R.id.frameFragment, comentarios).commitAllowingStateLoss();
			}
		} else {
			mCommentsContainer.setVisibility(View.GONE);
		}

		// Roboto Regular is applied to the whole view tree first. The header title, heading and
		// description then get their own weights on top.
		FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));
		mTitleNotificationView.setTypeface(Util.getRobotoMediumFont(getActivity()));
		mDescriptionView.setTypeface(Util.getRobotoLightFont(getActivity()));

		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		if (isAdded()) {
			setHeadBar();
		}
	}

	/**
	 * "comments" de la categoria (push o calendario) a la que pertenece la notificacion.
	 */
	private boolean hasComments() {
		// Takes two lookups: the push category id maps to a category id, which maps to a
		// Categoria. If either lookup is missing, or "comments" is not a Boolean (the string
		// "true", for example), the result is false.
		Integer catId = Util.getCfg(getActivity()).categoryIdMapFormPushId.get(notification.getCategory());
		if (catId != null) {
			Categoria categoria = Util.getCfg(getActivity()).categoryMapById.get(catId);
			if (categoria != null && categoria.extraData.get("comments") instanceof Boolean) {
				return (Boolean) categoria.extraData.get("comments");
			}
		}
		return false;
	}

	/**
	 * Fecha del calendario ("yyyy-MM-dd") como fecha larga; null si no hay fecha.
	 */
	private String formatDateCalendar(String dateCalendar) {
		if (dateCalendar == null || dateCalendar.equals("")) {
			return null;
		}
		try {
			// Splits the date on "-" into year, month and day. A month token of 3 becomes Calendar
			// index 2, because Calendar months start at 0. clear() zeroes the time fields first,
			// so the instant is local midnight. A non-numeric token or fewer than three tokens
			// throws, and the raw string is returned.
			StringTokenizer st = new StringTokenizer(dateCalendar, "-");
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()) - 1, Integer.parseInt(st.nextToken()));
			return Utils.formatTimeString5(cal.getTimeInMillis());
		} catch (Exception e) {
			return dateCalendar;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume, stores this fragment's "id_fragment" argument in the shared
		// ConstsTablet field and gives the title to the activity.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
		((MainActivityTablet) getActivity()).setTitleScreen(notification.getTitle());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the static reference once the views are gone. A Facebook result that arrives later
		// then finds no current detail, and postWithFacebook does nothing.
		setAsCurrent(false);
	}

	@Override
	public void onClick(View v) {
		if (v == mCoverImageView) {
			// The cover may not be one of the loaded images, and then indexOf gives -1, which max
			// clamps to the first image. With images a, b, c and cover c, the gallery opens at
			// position 2.
			openGallery(Math.max(0, mImagesPaths.indexOf(mCoverUrl)));
		} else if (v == mAlarmButton) {
			Intent intentAlarm = new Intent(getActivity(), AlarmSettingsTabletDialogActivity.class);
			startActivityForResult(intentAlarm, ALARM_REQUEST_CODE);
		} else if (v == mLocationButton) {
			Intent intentLocations = new Intent(getActivity(), LocationsListTabletDialogActivity.class);
			// Sends the locations loaded by the task. The button is visible only when there is at
			// least one.
			intentLocations.putParcelableArrayListExtra("com.bridario.puublix2.extra.notification_locations", mLocations);
			startActivity(intentLocations);
		} else if (v == mFacebookView) {
			if (Utils.networkAvailable(getActivity())) {
				publishOnFacebook();
			} else {
				Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet_para_ejecutar_la_accion,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Publica la notificacion en el muro; sin sesion valida primero se inicia sesion.
	 */
	private void publishOnFacebook() {
		FacebookWallPost post = new FacebookWallPost(
				notification.getTitle(),
				Util.getCfg(getActivity()).nombreEmpresa,
				notification.getDescription(),
				notification.getCoverImage(),
				Util.getCfg(getActivity()).webEmpresa);
		// Both branches send the subclass's share version and the notification id. Without a
		// session, the login result returns through MainActivityTablet to postWithFacebook and
		// then to onFacebookResult.
		if (mFacebookView.isSessionValid()) {
			mFacebookView.publishOnWall(post, getShareVersionCode(), notification.get_id(), getActivity());
		} else {
			mFacebookView.LogInAndPublish(post, getShareVersionCode(), notification.get_id(), getActivity());
		}
	}

	/**
	 * Vuelta del inicio de sesion en Facebook: con la sesion ya valida se publica la entrada.
	 */
	protected void onFacebookResult(int requestCode, int resultCode, Intent data) {
		// By now the session is valid, so the second call to publishOnFacebook takes the
		// publishOnWall branch. A cancelled login or a detached fragment posts nothing.
		if (resultCode == Activity.RESULT_OK && isAdded() && mFacebookView.isSessionValid()) {
			publishOnFacebook();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted alarm dialog that returns data carries the chosen Calendar. Any other
		// result is ignored.
		if (requestCode == ALARM_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			Calendar calendarDate = (Calendar) data.getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
			if (calendarDate != null) {
				addReminderToCalendar(calendarDate);
			}
		}
	}

	/**
	 * Recordatorio: un evento en la aplicacion de calendario, a la fecha y hora elegidas.
	 */
	private void addReminderToCalendar(Calendar calendarDate) {
		Intent intentCalendar = new Intent(Intent.ACTION_INSERT);
		intentCalendar.setData(CalendarContract.Events.CONTENT_URI);
		intentCalendar.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarDate.getTimeInMillis());
		// The event lasts one hour: the end is 60 * 60 * 1000 = 3,600,000 ms after the chosen
		// start.
		intentCalendar.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarDate.getTimeInMillis() + 60 * 60 * 1000);
		intentCalendar.putExtra(CalendarContract.Events.TITLE, notification.getTitle());
		intentCalendar.putExtra(CalendarContract.Events.DESCRIPTION, notification.getDescription());
		intentCalendar.putExtra(CalendarContract.Events.HAS_ALARM, 1);
		try {
			// If no app handles the calendar insert, startActivity throws
			// ActivityNotFoundException, and a toast is shown instead.
			startActivity(intentCalendar);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.error_not_calendar_app_available, Toast.LENGTH_SHORT).show();
		}
	}

	private void openGallery(int position) {
		// Protects both the cover tap and the thumbnail taps when no image was loaded.
		if (mImagesPaths.isEmpty()) {
			return;
		}
		Intent intentGallery = new Intent(getActivity(), ImageGalleryTabletActivity.class);
		intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mImagesPaths);
		intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", position);
		startActivity(intentGallery);
		getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
	}

	private void openVideo(String urlVideo) {
		// A YouTube link plays by id in the app's YouTube dialog. Any other URL goes to whatever
		// app handles ACTION_VIEW, with a toast if none does.
		String idVideo = getYoutubeId(urlVideo);
		if (idVideo != null) {
			Intent intentVideo = new Intent(getActivity(), YoutubeTabletDialog.class);
			intentVideo.putExtra("idVideo", idVideo);
			startActivity(intentVideo);
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlVideo)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), R.string.error_intentando_acceder_al_enlace_asociado, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Id de un video de YouTube (youtube.com/watch?v=ID o youtu.be/ID); null si no lo es.
	 */
	private static String getYoutubeId(String urlVideo) {
		try {
			Uri uri = Uri.parse(urlVideo);
			String host = uri.getHost();
			if (host == null) {
				return null;
			}
			if (host.endsWith("youtube.com") && uri.getQueryParameter("v") != null) {
				return uri.getQueryParameter("v");
			}
			if (host.endsWith("youtu.be") && uri.getLastPathSegment() != null) {
				return uri.getLastPathSegment();
			}
		} catch (Exception e) {
			Debug.LogError(e);
		}
		return null;
	}

	/**
	 * Miniaturas de imagenes y videos adjuntos; cada una abre la galeria o el video.
	 */
	private void fillMediaContainer() {
		// Cleared first, so a second call never appends a duplicate strip.
		mMediaContainer.removeAllViews();
		// Each thumbnail is a 120 dp square with an 8 dp gap on its right, converted to pixels for
		// this screen's density.
		int size = Utils.convertFromDipToPixels(getActivity(), 120);
		int margin = Utils.convertFromDipToPixels(getActivity(), 8);

		for (int i = 0; i < mImagesPaths.size(); i++) {
			// Copied into a final local, so each listener opens the gallery at its own image.
			final int position = i;
			ImageView thumb = new ImageView(getActivity());
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(0, 0, margin, 0);
			thumb.setLayoutParams(lp);
			imageLoader.displayImage(mImagesPaths.get(i), thumb, options);
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openGallery(position);
				}
			});
			mMediaContainer.addView(thumb);
		}

		for (final String urlVideo : mVideos) {
			FrameLayout videoFrame = new FrameLayout(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(0, 0, margin, 0);
			videoFrame.setLayoutParams(lp);

			ImageView thumb = new ImageView(getActivity());
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String idVideo = getYoutubeId(urlVideo);
			if (idVideo != null) {
				// A YouTube video uses the thumbnail that YouTube's image host serves for its id.
				// Any other video gets the placeholder.
				imageLoader.displayImage("http://img.youtube.com/vi/" + idVideo + "/0.jpg", thumb, options);
			} else {
				thumb.setImageResource(R.drawable.default_img);
			}
			videoFrame.addView(thumb, new FrameLayout.LayoutParams(size, size));

			ImageView play = new ImageView(getActivity());
			play.setImageResource(R.drawable.play);
			videoFrame.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			videoFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openVideo(urlVideo);
				}
			});
			mMediaContainer.addView(videoFrame);
		}

		// The attachments section shows when there is at least one image or one video.
		mAttachedLayout.setVisibility(mImagesPaths.isEmpty() && mVideos.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void setHeadBar() {
		if (isAdded() && ((MainActivityTablet) getActivity()) != null) {

			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
				drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
				imageView.setImageDrawable(drawerArrowDrawable);

				try {
					((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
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

							// setParameter gets every offset, from 0 (closed) to 1 (open), to
							// morph the arrow. The flip changes only near the ends, at 0.995 and
							// 0.005, and keeps its last value in between.
							drawerArrowDrawable.setParameter(offset);
						}
					});

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The same indicator both opens and closes the start drawer, depending
							// on whether it is visible.
							if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START))
								((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
							else
								((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
						}
					});
				} catch (NullPointerException e) {
				}
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lee de la base de datos las imagenes, videos y lugares de la notificacion y la marca como
	 * leida.
	 */
	private class LoadNotificationTask extends AsyncTask<Void, Void, Boolean> {

		private final Context mContext;
		/**
		 * Filled only on the background thread and handed over in onPostExecute, so the fragment's
		 * own lists are never seen half filled.
		 */
		private final ArrayList<String> images = new ArrayList<String>();
		private final ArrayList<String> videos = new ArrayList<String>();
		private final ArrayList<NotificationLocation> locations = new ArrayList<NotificationLocation>();

		LoadNotificationTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the content and shows the progress bar until onPostExecute reverses both.
			mViewContainer.setVisibility(View.GONE);
			mProgressBarView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// All three queries filter by this notification's id and sort by _id, so images,
			// videos and locations keep their stored order.
			String[] selectionArgs = new String[] { notification.get_id() };
			try {
				Cursor cursor = mContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI,
						new String[] { "image_url" }, "id_notification = ?", selectionArgs, "_id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						images.add(cursor.getString(cursor.getColumnIndex("image_url")));
					}
					cursor.close();
				}

				cursor = mContext.getContentResolver().query(NotificationsContract.Videos.CONTENT_URI,
						new String[] { "url_video" }, "id_notification = ?", selectionArgs, "_id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						videos.add(cursor.getString(cursor.getColumnIndex("url_video")));
					}
					cursor.close();
				}

				cursor = mContext.getContentResolver().query(NotificationsContract.Locations.CONTENT_URI,
						new String[] { "country", "city", "address", "alias", "latitude", "longitude" },
						"id_notification = ?", selectionArgs, "_id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						NotificationLocation location = new NotificationLocation();
						location.setCountry(cursor.getString(cursor.getColumnIndex("country")));
						location.setCity(cursor.getString(cursor.getColumnIndex("city")));
						location.setAddress(cursor.getString(cursor.getColumnIndex("address")));
						location.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						location.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
						location.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
						locations.add(location);
					}
					cursor.close();
				}

				// Abrir el detalle la marca como leida
				notification.setContext(mContext);
				// The context is set before markAsRead and isNew(false), and both run here, off
				// the UI thread.
				notification.markAsRead();
				notification.isNew(false);
			} catch (Exception e) {
				Debug.LogError(e);
				// onPostExecute does not check this result. After a failure the detail still
				// shows, with whatever the lists held when the exception was thrown.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the fragment has been detached, its views and getActivity are no longer usable,
			// so nothing is updated.
			if (!isAdded()) {
				return;
			}
			mImagesPaths = images;
			mVideos = videos;
			mLocations = locations;

			// Portada: la guardada con la notificacion o, si no hay, su ultima imagen
			String cover = notification.getCoverImage();
			// With an empty stored cover and images a, b, c, the cover becomes c. With no images
			// either, the cover view is hidden.
			if ((cover == null || cover.equals("")) && !mImagesPaths.isEmpty()) {
				cover = mImagesPaths.get(mImagesPaths.size() - 1);
			}
			mCoverUrl = cover;
			if (cover != null && !cover.equals("")) {
				mCoverImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(cover, mCoverImageView, options);
			} else {
				mCoverImageView.setVisibility(View.GONE);
			}

			fillMediaContainer();
			mLocationButton.setVisibility(mLocations.isEmpty() ? View.GONE : View.VISIBLE);

			mProgressBarView.setVisibility(View.GONE);
			// The content fades in as the progress bar is removed.
			mViewContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			mViewContainer.setVisibility(View.VISIBLE);
		}
	}
}
