/*
 * Builds the detail screen of one notification in two passes. First, onCreate takes the
 * notification and flags from the intent and restores the interested user's name and phone;
 * setupWidgets then fills the title, dates, description and styled buttons from the configuration
 * and the notification. Next, LoadNotificationTask reads the notification's images, videos and
 * locations from the content provider off the main thread and marks it as read. Back on the main
 * thread it swaps the loaded lists into the activity's fields, picks the cover and builds the
 * media strip. Button clicks start dialogs for results, and onActivityResult routes each result by
 * request code, chaining the user-data dialog into the date dialog before the interest mail is
 * built.
 */
package net.bridario.core.v1.m1.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.util.List;
import java.util.StringTokenizer;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.customcontrols.ISocialContract;
import net.bridario.core.v1.commons.model.FacebookWallPost;
import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.model.NotificationLocation;
import net.bridario.core.v1.commons.ui.AlarmSettingsDialog;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v1.commons.ui.LocationsListDialog;
import net.bridario.core.v1.commons.ui.SetDateSettingsDialog;
import net.bridario.core.v1.commons.ui.UserDataActivity;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.OpenPushTask;
import net.bridario.core.v2.config.Configuration;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Detalle de una notificacion (extra com.bridario.puublix2.extra.notification), estilo 1 de
 * Configuration.tipoDetalleNotificaciones; los estilos 2 a 4 (paquetes v1.m2..m4.ui) solo cambian
 * el layout. Muestra la portada, el titulo, las fechas y el texto; sus imagenes (abren la galeria)
 * y videos (se abren fuera); y permite poner un recordatorio en el calendario (AlarmSettingsDialog),
 * ver sus lugares y como llegar (LocationsListDialog), compartirla en Facebook y decir al
 * anunciante que interesa (UserDataActivity y SetDateSettingsDialog: nombre, telefono y fecha por
 * correo). Al abrirse la marca como leida.
 */
public class DetailNotificationActivity extends Activity implements View.OnClickListener {

	/** Codigo con el que la sesion de Facebook vuelve a la actividad. */
	protected static final int FACEBOOK_REQUEST_CODE = 1;
	/**
	 * These codes stay apart from FACEBOOK_REQUEST_CODE (1); onActivityResult acts only on these
	 * three and leaves any other code to super.
	 */
	private static final int ALARM_REQUEST_CODE = 10;
	private static final int USER_DATA_REQUEST_CODE = 11;
	private static final int DATE_REQUEST_CODE = 12;

	private Context mContext = this;

	/**
	 * Set once in onCreate from the intent; protected because subclasses read it, for example for
	 * its version code when sharing.
	 */
	protected Notification notification;
	/**
	 * When true, closeActivity replaces the task with the main menu instead of only finishing.
	 */
	private boolean mOpenFromStatusBar;

	private ViewGroup mLayoutRootNode;
	private RelativeLayout mHeadBar;
	private View mHeadBarView;
	private TextView mTitleTextView;
	private View mViewContainer;
	private View mProgressBarView;
	private ImageView mCoverImageView;
	private TextView mTitleNotificationView, mDateView, mDateCalendarView, mDescriptionView;
	private View mAttachedLayout;
	private LinearLayout mMediaContainer;
	private View mAlarmButton, mLocationButton, mFacebookButton, mInterestedButton;
	private ISocialContract mFacebookSharer;

	/**
	 * These lists start empty and are replaced, not filled, by LoadNotificationTask.onPostExecute;
	 * until then the cover click and the media strip see no items.
	 */
	private ArrayList<String> mImagesPaths = new ArrayList<String>();
	/**
	 * The cover shown on screen, used to find the gallery position when the cover is tapped.
	 */
	private String mCoverUrl;
	private ArrayList<String> mVideos = new ArrayList<String>();
	private ArrayList<NotificationLocation> mLocations = new ArrayList<NotificationLocation>();

	/** Datos del usuario interesado, entre UserDataActivity y SetDateSettingsDialog. */
	private String mUserName, mUserPhone;

	DisplayImageOptions options;
	/**
	 * The image loader is a process-wide singleton, initialised at most once in setupImageWorker.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		// En Lollipop y posteriores, la barra de estado con el color principal al 80%
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			// Only brightness is scaled: a value of 1.0 becomes 0.8, so a pure red turns into
			// #CC0000.
			hsv[2] *= 0.8f;
			getWindow().setStatusBarColor(Color.HSVToColor(hsv));
		}

		notification = getIntent().getParcelableExtra("com.bridario.puublix2.extra.notification");
		mOpenFromStatusBar = getIntent().getBooleanExtra("com.bridario.puublix2.extra.from_status_bar", false);
		// The interest flow spans two result round trips, so the name and phone restored here let
		// it finish after a recreation, such as a rotation while the date dialog is open.
		if (savedInstanceState != null) {
			mUserName = savedInstanceState.getString("user_name");
			mUserPhone = savedInstanceState.getString("user_phone");
		}

		// The display options must exist before the task's onPostExecute displays images, and
		// setupWidgets needs the notification read just above.
		setupImageWorker();
		setupWidgets();

		// The load runs on every creation, recreations included, so the media lists are rebuilt
		// each time; only the analytics call below is skipped on recreation.
		new LoadNotificationTask(getApplicationContext()).execute();

		// Se registra la apertura de la notificacion (analitica)
		if (savedInstanceState == null && Utils.networkAvailable(mContext)) {
			// Recorded only on a fresh start with a network, so a recreation with saved state does
			// not count the opening twice.
			OpenPushTask openPushTask = new OpenPushTask();
			openPushTask.setmContext(getApplicationContext());
			openPushTask.setIdNotification(notification.get_id());
			openPushTask.execute();
		}
	}

	/** Layout del estilo de detalle (activity_detail_notification_m1). */
	protected int getLayoutResId() {
		return R.layout.activity_detail_notification_m1;
	}

	/**
	 * Version de la notificacion que se envia al compartir; vacia: compartir no suma puntos.
	 */
	protected String getShareVersionCode() {
		return "";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("user_name", mUserName);
		outState.putString("user_phone", mUserPhone);
	}

	private void setupImageWorker() {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		// Every image state (loading, empty URI and failure) falls back to default_img; RGB_565
		// stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at the
		// cost of transparency.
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

	private void setupWidgets() {
		Configuration cfg = Util.getCfg(mContext);

		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);

		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(cfg.mainColorHEX));
		mHeadBarView = findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);

		mTitleTextView = (TextView) findViewById(R.id.titleScreen);
		mTitleTextView.setText(getCategoryTitle());
		mTitleTextView.setTextColor(Color.parseColor(cfg.foregroundHEX));

		mViewContainer = findViewById(R.id.viewContainer);
		mProgressBarView = findViewById(R.id.progressBar);
		mCoverImageView = (ImageView) findViewById(R.id.imgCoverNotification);
		mTitleNotificationView = (TextView) findViewById(R.id.txtTitle);
		mDateView = (TextView) findViewById(R.id.txtDate);
		mDateCalendarView = (TextView) findViewById(R.id.dateCalendar);
		mDescriptionView = (TextView) findViewById(R.id.txtDescription);
		mAttachedLayout = findViewById(R.id.layArchivosAdjuntos);
		mMediaContainer = (LinearLayout) findViewById(R.id.media_container);
		mAlarmButton = findViewById(R.id.btnAlarm);
		mLocationButton = findViewById(R.id.btnLocation);
		mFacebookButton = findViewById(R.id.btnFacebook);
		// The Facebook button view itself implements ISocialContract, so the layout's btnFacebook
		// must be such a view or this cast throws ClassCastException.
		mFacebookSharer = (ISocialContract) mFacebookButton;
		mInterestedButton = findViewById(R.id.btnEmail);

		mTitleNotificationView.setText(notification.getTitle());
		mTitleNotificationView.setTextColor(Color.parseColor(cfg.mainColorHEX));
		mDescriptionView.setText(notification.getDescription());

		// A start date of 0 or less is treated as absent and hides the date line.
		if (notification.getStartDate() > 0) {
			mDateView.setText(Utils.formatTimeString5(notification.getStartDate()));
		} else {
			mDateView.setVisibility(View.GONE);
		}
		String fechaEvento = formatDateCalendar(notification.getDateCalendar());
		if (fechaEvento != null) {
			mDateCalendarView.setText(fechaEvento);
		} else {
			mDateCalendarView.setVisibility(View.GONE);
		}

		// Botones con los colores de la aplicacion
		int foregroundColor = Color.parseColor(cfg.foregroundHEX);
		// Each button gets its own pair of drawables built inside the loop, and each is cast to
		// TextView to take the foreground colour, so all four must be TextViews in the layout.
		for (View button : new View[] { mAlarmButton, mLocationButton, mFacebookButton, mInterestedButton }) {
			GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(mContext, cfg.mainColorHEX, cfg.foregroundHEX);
			GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(mContext, cfg.hoverColorHEX, cfg.foregroundHEX);
			button.setBackgroundDrawable(Util.createM4ButtonStateListDrawable(normalState, pressedState));
			((TextView) button).setTextColor(foregroundColor);
			button.setOnClickListener(this);
		}
		mCoverImageView.setOnClickListener(this);
		// Hidden until LoadNotificationTask knows whether the notification has any locations.
		mLocationButton.setVisibility(View.GONE);

		// The sharer gets FACEBOOK_REQUEST_CODE so that its login round trip comes back through
		// this activity.
		mFacebookSharer.init(this, FACEBOOK_REQUEST_CODE);

		// tipoInterfaz 3 selects Roboto Light and any other value Roboto Regular; the two titles
		// get their own faces after this tree-wide call.
		FontUtils.setTypeFace(mContext, mLayoutRootNode,
				cfg.tipoInterfaz == 3 ? FontUtils.Font.ROBOTO_LIGHT : FontUtils.Font.ROBOTO_REGULAR, true, false);
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(mContext));
		mTitleNotificationView.setTypeface(Util.getRobotoMediumFont(mContext));
	}

	/**
	 * Titulo de la categoria de la notificacion; sin categoria, el de la notificacion.
	 */
	private String getCategoryTitle() {
		// Two lookups: the notification's push category to a category id, then that id to a
		// Categoria; a miss at either step falls back to the notification's own title.
		Integer catId = Util.getCfg(mContext).categoryIdMapFormPushId.get(notification.getCategory());
		if (catId != null) {
			Categoria categoria = Util.getCfg(mContext).categoryMapById.get(catId);
			if (categoria != null) {
				return categoria.title;
			}
		}
		return notification.getTitle();
	}

	/**
	 * Fecha del calendario ("yyyy-MM-dd") como fecha larga; null si no hay fecha.
	 */
	private String formatDateCalendar(String dateCalendar) {
		// Both null and "" mean no calendar date, and the caller then hides its view.
		if (dateCalendar == null || dateCalendar.equals("")) {
			return null;
		}
		try {
			StringTokenizer st = new StringTokenizer(dateCalendar, "-");
			Calendar cal = Calendar.getInstance();
			cal.clear();
			// The tokens are year, month and day split on "-"; the month is reduced by one because
			// Calendar months count from 0, so a month token of 3 becomes index 2. The clear()
			// above drops the current time, leaving midnight of that day.
			cal.set(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()) - 1, Integer.parseInt(st.nextToken()));
			return Utils.formatTimeString5(cal.getTimeInMillis());
		} catch (Exception e) {
			// Fewer than three tokens throw NoSuchElementException and non-numeric ones throw
			// NumberFormatException; either way the raw string is shown unchanged.
			return dateCalendar;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mHeadBarView) {
			closeActivity();
		} else if (v == mCoverImageView) {
			// indexOf gives -1 when the cover URL is not among the attached images; Math.max turns
			// that into 0, so the gallery opens at the first image.
			openGallery(Math.max(0, mImagesPaths.indexOf(mCoverUrl)));
		} else if (v == mAlarmButton) {
			startActivityForResult(new Intent(mContext, AlarmSettingsDialog.class), ALARM_REQUEST_CODE);
		} else if (v == mLocationButton) {
			Intent intentLocations = new Intent(mContext, LocationsListDialog.class);
			intentLocations.putParcelableArrayListExtra("com.bridario.puublix2.extra.notification_locations", mLocations);
			startActivity(intentLocations);
		} else if (v == mFacebookButton) {
			if (Utils.networkAvailable(mContext)) {
				publishOnFacebook();
			} else {
				Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet_para_ejecutar_la_accion,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == mInterestedButton) {
			// Starts the two-step interest flow: name and phone first, then the date dialog,
			// opened from onActivityResult.
			startActivityForResult(new Intent(mContext, UserDataActivity.class), USER_DATA_REQUEST_CODE);
		}
	}

	/**
	 * Publica la notificacion en el muro; sin sesion valida primero se inicia sesion.
	 */
	private void publishOnFacebook() {
		FacebookWallPost post = new FacebookWallPost(
				notification.getTitle(),
				Util.getCfg(mContext).nombreEmpresa,
				notification.getDescription(),
				notification.getCoverImage(),
				Util.getCfg(mContext).webEmpresa);
		if (mFacebookSharer.isSessionValid()) {
			// A valid session publishes at once, and otherwise LogInAndPublish runs the login
			// first; both get the share version code, which is empty in this class, and the
			// notification id.
			mFacebookSharer.publishOnWall(post, getShareVersionCode(), notification.get_id(), mContext);
		} else {
			mFacebookSharer.LogInAndPublish(post, getShareVersionCode(), notification.get_id(), mContext);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog, or one that returns no data, ends here whatever the request code.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == ALARM_REQUEST_CODE) {
			Calendar calendarDate = (Calendar) data.getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
			if (calendarDate != null) {
				addReminderToCalendar(calendarDate);
			}
		} else if (requestCode == USER_DATA_REQUEST_CODE) {
			// Con el nombre y el telefono, se pide el dia
			mUserName = data.getStringExtra("com.bridario.puublix2.extra.user_name");
			mUserPhone = data.getStringExtra("com.bridario.puublix2.extra.user_phone");
			// The name and phone are kept in fields and saved in onSaveInstanceState because the
			// mail is built only after the date dialog returns.
			startActivityForResult(new Intent(mContext, SetDateSettingsDialog.class), DATE_REQUEST_CODE);
		} else if (requestCode == DATE_REQUEST_CODE) {
			Calendar calendarDate = (Calendar) data.getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
			// mUserName can be null if a date result arrives without the first step's data, and
			// then no mail is sent.
			if (calendarDate != null && mUserName != null) {
				sendInterestMail(calendarDate);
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
		// The event lasts one hour: 60 * 60 * 1000 = 3,600,000 ms after the chosen start.
		intentCalendar.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarDate.getTimeInMillis() + 60 * 60 * 1000);
		intentCalendar.putExtra(CalendarContract.Events.TITLE, notification.getTitle());
		intentCalendar.putExtra(CalendarContract.Events.DESCRIPTION, notification.getDescription());
		// HAS_ALARM set to 1 asks the calendar app to attach an alarm to the event.
		intentCalendar.putExtra(CalendarContract.Events.HAS_ALARM, 1);
		try {
			startActivity(intentCalendar);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.error_not_calendar_app_available, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Correo al anunciante con la notificacion, el nombre, el telefono y el dia elegidos.
	 */
	private void sendInterestMail(Calendar calendarDate) {
		String subject = getString(R.string.im_interested) + ": " + notification.getTitle();
		// The body template receives four arguments in this order: the notification title, the
		// user's name, the user's phone and the chosen day in long form.
		String body = getString(R.string.cuerpo_correo_interesado, notification.getTitle(), mUserName, mUserPhone,
				Utils.formatTimeString5(calendarDate.getTimeInMillis()));
		try {
			Utils.requestSendMail(mContext, Util.getCfg(mContext).email, subject, body);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.error_no_email_clients, Toast.LENGTH_SHORT).show();
		}
	}

	private void openGallery(int position) {
		// With no images there is nothing to show, so a tap on the cover does nothing.
		if (mImagesPaths.isEmpty()) {
			return;
		}
		Intent intentGallery = new Intent(mContext, ImageGalleryActivity.class);
		intentGallery.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", mImagesPaths);
		intentGallery.putExtra("com.bridario.puublix2.extra.pos_image_selected", position);
		Util.startActivityWithTransition(this, intentGallery);
	}

	private void openVideo(String urlVideo) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlVideo));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.error_intentando_acceder_al_enlace_asociado, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Miniaturas de imagenes y videos adjuntos; cada una abre la galeria o el video.
	 */
	private void fillMediaContainer() {
		// Clearing first keeps repeated calls from adding duplicate thumbnails.
		mMediaContainer.removeAllViews();
		// 96 dp and 8 dp are converted with rounding; at a density of 2.0 they become 192 and 16
		// pixels.
		int size = Utils.convertFromDipToPixels(mContext, 96);
		int margin = Utils.convertFromDipToPixels(mContext, 8);

		for (int i = 0; i < mImagesPaths.size(); i++) {
			// A final copy of i is needed for the anonymous listener, which opens the gallery at
			// this thumbnail's index.
			final int position = i;
			ImageView thumb = new ImageView(mContext);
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
			// A video gets a black square with the play icon centred, not a loaded thumbnail;
			// tapping it opens the URL in an outside app.
			FrameLayout videoFrame = new FrameLayout(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(0, 0, margin, 0);
			videoFrame.setLayoutParams(lp);
			videoFrame.setBackgroundColor(Color.BLACK);

			ImageView play = new ImageView(mContext);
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

		// The attachments section is hidden only when there are neither images nor videos.
		mAttachedLayout.setVisibility(mImagesPaths.isEmpty() && mVideos.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Abierta desde la barra de estado, al salir se va al menu principal.
	 */
	private void closeActivity() {
		if (mOpenFromStatusBar) {
			Intent intent = new Intent(mContext, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK removes the task's existing activities, so the
			// main menu becomes its only screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		finish();
		// The transition is set right after finish so that it applies to this activity's exit.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

	/**
	 * Lee de la base de datos las imagenes, videos y lugares de la notificacion (si no hay, los
	 * que trae la propia notificacion) y la marca como leida.
	 */
	private class LoadNotificationTask extends AsyncTask<Void, Void, Boolean> {

		private final Context mAppContext;
		/**
		 * The task fills its own lists in the background and hands them over only in
		 * onPostExecute, so the activity's fields are written only on the main thread.
		 */
		private final ArrayList<String> images = new ArrayList<String>();
		private final ArrayList<String> videos = new ArrayList<String>();
		private final ArrayList<NotificationLocation> locations = new ArrayList<NotificationLocation>();

		LoadNotificationTask(Context context) {
			mAppContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The content stays hidden and the spinner shown until onPostExecute swaps them back.
			mViewContainer.setVisibility(View.GONE);
			mProgressBarView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// All three queries filter by this id and sort by _id ascending, so items come back in
			// the order they were stored.
			String[] selectionArgs = new String[] { notification.get_id() };
			try {
				Cursor cursor = mAppContext.getContentResolver().query(NotificationsContract.Images.CONTENT_URI,
						new String[] { "image_url" }, "id_notification = ?", selectionArgs, "_id asc");
				// A null cursor is skipped, leaving that list empty so that onPostExecute falls
				// back to the notification's own data.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						images.add(cursor.getString(cursor.getColumnIndex("image_url")));
					}
					cursor.close();
				}

				cursor = mAppContext.getContentResolver().query(NotificationsContract.Videos.CONTENT_URI,
						new String[] { "url_video" }, "id_notification = ?", selectionArgs, "_id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						videos.add(cursor.getString(cursor.getColumnIndex("url_video")));
					}
					cursor.close();
				}

				cursor = mAppContext.getContentResolver().query(NotificationsContract.Locations.CONTENT_URI,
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
				notification.setContext(mAppContext);
				// Marking as read comes after the three queries, inside the same try, so an
				// exception in any query skips it and the task returns false.
				notification.markAsRead();
				notification.isNew(false);
			} catch (Exception e) {
				Debug.LogError(e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the activity is already finishing, its views are left untouched.
			if (isFinishing()) {
				return;
			}
			// A list loaded from the database wins; when it is empty, the notification's own list
			// is copied instead, and copyOf turns a null list into an empty one.
			mImagesPaths = !images.isEmpty() ? images : copyOf(notification.getURIImages());
			mVideos = !videos.isEmpty() ? videos : copyOf(notification.getVideos());
			mLocations = !locations.isEmpty() ? locations : copyOf(notification.getLocations());

			// Portada: la guardada con la notificacion o, si no hay, su ultima imagen
			String cover = notification.getCoverImage();
			if ((cover == null || cover.equals("")) && !mImagesPaths.isEmpty()) {
				// The index is size - 1, so with three images the cover is the one at index 2.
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
			mViewContainer.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
			mViewContainer.setVisibility(View.VISIBLE);
		}
	}

	private static <T> ArrayList<T> copyOf(List<T> list) {
		// The copy keeps later changes to the activity's lists from reaching the notification's
		// own lists.
		return list != null ? new ArrayList<T>(list) : new ArrayList<T>();
	}
}
