/*
 * Shows a star-rating questionnaire for one category and emails the answers. onCreate reads the
 * category's question strings from the app config and wraps each in a CuestionCalidad starting at
 * one star. It inflates one row with a RatingBar per question, and a shared touch listener writes
 * each chosen star count back into that question's object. On send, onClick builds an HTML body
 * from mCuestiones and the observations field. It limits sending to once per 24 hours using a
 * timestamp in preferences, then starts SendEmail, which posts the form off the UI thread and
 * stores the new timestamp on HTTP 200.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.CuestionCalidad;
import net.bridario.core.v2.util.EncodingUtil;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Handles clicks itself: the header logo closes the screen and the send button builds and sends
 * the rating mail.
 */
public class CalidadActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the "nameB" preference and placed in the footer of the mail body.
	 */
	private String nombreEmpresa;
	/**
	 * Millis of the last successful send, read once in onCreate; the default 0 means a first send
	 * always passes the 24-hour check.
	 */
	private long dateLastSentEmail;
	private TextView mTitleTextView;
	private TextView mInfoText;
	private View mHeadBarView;
	private RelativeLayout mHeadBar;
	private Button btnEnviar;
	private EditText mObservacionesView;
	private SharedPreferences preferences;
	private LinearLayout layoutCuestiones;
	/**
	 * Created in SendEmail.onPreExecute and dismissed in onPostExecute, so it only exists while a
	 * send is running.
	 */
	ProgressDialog progress;

	/**
	 * Intent extra that selects the category; titulo and the question list are both looked up in
	 * categoryMapById with it, so it must match an existing entry.
	 */
	private int catId;
	private String titulo = "";
	private Context mContext = this;
	private ViewGroup mLayoutParent;
	private List<String> mStringsCuestiones = new ArrayList<>();
	/**
	 * One entry per question string, in config order; stars are kept as a String and sent as-is in
	 * the body.
	 */
	private ArrayList<CuestionCalidad> mCuestiones = new ArrayList<>();
	private int opcionDevuelta = 0;
	/**
	 * Sent as the X-API-KEY header of every mail request.
	 */
	private String x_api_key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getCalidadActivityLayoutResId(this));

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			// The status bar gets the main color darkened by scaling its HSV value by 0.8, e.g.
			// value 1.0 becomes 0.8 with hue and saturation unchanged.
			int mainColor = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(mainColor, hsv);
			hsv[2] *= 0.8f; // value component
			mainColor = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(mainColor);
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		x_api_key = preferences.getString("X-API-KEY", "");
		nombreEmpresa = preferences.getString("nameB", "");
		dateLastSentEmail = preferences.getLong("date_last_sent", 0);
		catId = getIntent()
				.getIntExtra("com.bridario.puublix2.extra.category_id", 0);
		titulo = Util.getCfg(this).categoryMapById.get(catId).title;

		// Must run before the row loop because it assigns layoutCuestiones, and after titulo is
		// set because it puts titulo into the title view.
		setupWidgets();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// cargamos los strings de las cuestiones en formato String list.
		mStringsCuestiones = (List<String>) Util.getCfg(this).categoryMapById
				.get(catId).extraData.get("questions");
		// convertimos los strings de las questiones en ArrayList de
		// cuestiones(pregunta puntuacion)
		for (int i = 0; i < mStringsCuestiones.size(); i++) {
			// Each question starts at "1", so a row the user never touches is reported as one
			// star.
			CuestionCalidad cuestion = new CuestionCalidad();
			cuestion.setTitle(mStringsCuestiones.get(i));
			cuestion.setStars("1");
			mCuestiones.add(cuestion);
		}
		Bitmap b0 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.star_ko);
		Bitmap b1 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.star_ko);
		Bitmap b2 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.star_ok);
		Bitmap[] starBitmps = { b0, b1, b2 };
		// inflamos el layout para cada cuestion
		for (int i = 0; i < mCuestiones.size(); i++) {
			// Inflated with a null parent and appended to layoutCuestiones, so rows appear in
			// question order.
			final View questions = getLayoutInflater().inflate(
					R.layout.list_item_quality_puntuation, null);
			TextView textTitle = (TextView) questions.findViewById(R.id.title);
			textTitle.setText(mCuestiones.get(i).getTitle());
			RatingBar ratingBar = (RatingBar) questions
					.findViewById(R.id.ratingBar);
			// The tag ties this bar to its CuestionCalidad, letting the single shared touch
			// listener know which answer to update.
			ratingBar.setTag(mCuestiones.get(i));
			ratingBar.setOnTouchListener(onTouchClickListener);
			layoutCuestiones.addView(questions);
		}

		// lastly apply fonts:
		switch (Util.getCfg(mContext).tipoInterfaz) {
		// Interface types 1, 2, 4, 7 and 9 get Roboto Regular, type 3 gets Roboto Light, and any
		// other type keeps the layout's fonts; this runs after the rows are added so they are
		// styled too.
		case 1:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 2:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 3:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_LIGHT, true, false);
			break;
		case 4:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 7:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 9:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		default:
			break;
		}

	}

	/**
	 * Looks up the views and colors them from the config: title and button text use the foreground
	 * color, the header the main color. The button background is a state list of two rounded
	 * stroked shapes, main color normally and hover color when pressed.
	 */
	private void setupWidgets() {
		mLayoutParent = (ViewGroup) findViewById(R.id.rootNode);
		mTitleTextView = (TextView) findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
		mInfoText = (TextView) findViewById(R.id.textInfo);
		mHeadBarView = findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);
		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		mObservacionesView = (EditText) findViewById(R.id.editTextMessage);
		btnEnviar = (Button) findViewById(R.id.btnEnviar);
		btnEnviar.setOnClickListener(this);
		btnEnviar.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
		
		GradientDrawable btnDefault = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX, Util.getCfg(mContext).foregroundHEX);
		GradientDrawable btnPressed = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).hoverColorHEX, Util.getCfg(mContext).foregroundHEX);
		StateListDrawable states = Util.createM4ButtonStateListDrawable(btnDefault, btnPressed);
		btnEnviar.setBackgroundDrawable(states);
		
		layoutCuestiones = (LinearLayout) findViewById(R.id.layoutCuestiones);
	}

	/**
	 * Routes back presses through closeActivity so they get the same vibration and close animation
	 * as the logo.
	 */
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		// vibrate
		Utils.vibrate(mContext);
		finish();
		// Called right after finish so the custom close animation replaces the default transition.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

	/**
	 * Posts the mail off the UI thread. setBody must be called before execute. The outcome is kept
	 * in opcionDevuelta: 1 on HTTP 200, 2 on any other status or on a protocol or IO exception.
	 */
	public class SendEmail extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		private String body = "";
		int opcionDevuelta = 0;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progress = new ProgressDialog(mContext);
			progress.setIcon(mContext.getResources().getDrawable(
					R.drawable.ic_launcher_app));
			progress.setTitle(mContext.getResources().getString(
					R.string.valoracion_anonimo));
			progress.setMessage(mContext.getResources().getString(
					R.string.procesando));
			progress.setCancelable(false);
			progress.show();
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		@Override
		protected String doInBackground(String... uri) {
			// A new client is made per request, and its connection manager is shut down in the
			// finally block on both the success and the failure path.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://www.mailer.example/api/mailing/sendmail/format/json");
			httppost.setHeader("X-API-KEY", x_api_key);
			String responseString = "";
			try {
				// Three form fields: destinatary is the config email, content is the HTML body,
				// subject is the anonymous-rating string.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("destinatary",
						Util.getCfg(mContext).email));
				nameValuePairs.add(new BasicNameValuePair("content", getBody()));
				nameValuePairs.add(new BasicNameValuePair("subject", mContext
						.getResources().getString(R.string.valoracion_anonimo)));
				// Encoded as UTF-8 so accented question titles and observations reach the server
				// intact.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				// The body is read before the status is checked, so it is returned for non-200
				// replies too; after an exception the method returns "".
				responseString = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					// everything is ok.
					opcionDevuelta = 1;
				} else {
					opcionDevuelta = 2;
				}

			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed and the button re-enabled whatever the outcome, so a failed
			// send can be retried.
			progress.dismiss();
			btnEnviar.setEnabled(true);
			if (result != null) {
				switch (opcionDevuelta) {
				case 1:
					EncodingUtil.encodeURIComponent(result.replace("\"",""));
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.rate_send),
							Toast.LENGTH_SHORT).show();
					// Storing the send time under "date_last_sent" is what makes the next opening
					// of this screen enforce the 24-hour wait.
					long fechaTimeStam = System.currentTimeMillis();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("date_last_sent", fechaTimeStam);
					SharedPreferencesCompat.apply(editor);
					closeActivity();
					break;
				case 2:
					StringEscapeUtils.unescapeJava(result);
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.error_sending),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mHeadBarView) {
			closeActivity();
		} else if (view == btnEnviar) {
			long dateInThisTime = System.currentTimeMillis();
			// Elapsed millis since the last send; 86400000 is 24 × 60 × 60 × 1000. For example,
			// sent at 10:00 and clicked at 09:00 the next day gives 82,800,000, which is not
			// greater, so the wait toast is shown.
			long mrestar = dateInThisTime - dateLastSentEmail;
			// only one rating per day
			if (mrestar > 86400000L) {
				String tituloCuestion;
				String starsCuestion;
				// Body layout: a header line, then one "title: N stars" line per question, a
				// footer built from the config email, webpage and address, and optionally the
				// observations.
				StringBuilder bodyBuffer = new StringBuilder();
				bodyBuffer.append(mContext.getResources().getString(R.string.header_body_cuestionario) + "<br><br>");
				for (int i = 0; i < mCuestiones.size(); i++) {
					tituloCuestion = mCuestiones.get(i).getTitle();
					starsCuestion = mCuestiones.get(i).getStars();
					bodyBuffer.append(tituloCuestion + ": " + starsCuestion+ " " + mContext.getResources().getString(R.string.rate_stars) + " <br>");
				}
				bodyBuffer.append("© 2015 "+nombreEmpresa+"Todos los derechos reservados. &lt;br /&gt; "
						+ "Telefono: 900 00 00 00 &lt;br /&gt; "
						+ "Mail:  <a href='mailto:"+Util.getCfg(mContext).email+"'> "
						+ Util.getCfg(mContext).email+"</a> &lt;br /&gt;"
						+ "  Web:  <a href='"+Util.getCfg(mContext).webpage+"'>"+Util.getCfg(mContext).webpage+"</a> &lt;br /&gt;"
						+ Util.getCfg(mContext).address);
				// Observations are added only when non-empty and are escaped with escapeHtml4, so
				// characters like < show as text in the HTML body.
				if (!TextUtils.isEmpty(mObservacionesView.getText().toString())) {
					bodyBuffer.append(mContext.getResources().getString(R.string._sugerencias_)+ StringEscapeUtils.escapeHtml4(mObservacionesView.getText().toString()));
				}
				// The button is disabled only after the task is started, and onPostExecute
				// re-enables it, which prevents a second send while one is running.
				if (Utils.networkAvailable(mContext)) {
					try {
						SendEmail sendQualityEmail = new SendEmail();
						sendQualityEmail.setBody(bodyBuffer.toString());
						sendQualityEmail.execute();
					} catch (Exception e) {
					}
					btnEnviar.setEnabled(false);
				} else {
					Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.wait_quality), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sets the rating from the touch position itself and returns true, so the bar's own touch
	 * handling does not run. It fires on every touch event, so dragging updates the rating as it
	 * moves.
	 */
	View.OnTouchListener onTouchClickListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			CuestionCalidad cuestion = (CuestionCalidad) v.getTag();
			float touchPositionX = event.getX();
			float width = v.getWidth();
			float starsf = (touchPositionX / width) * 5.0f;
			// The fraction of the width maps to five star slots, truncated and shifted by one. For
			// example, x 230 on a 500 px bar gives 2.3, truncated to 2, giving 3 stars.
			int stars = (int) starsf + 1;
			((RatingBar) v).setRating(stars);
			// The stored value is read back from the bar rather than taken from the computed
			// count, so the answer matches whatever rating the bar accepted.
			cuestion.setStars(String.valueOf((int) ((RatingBar) v).getRating()));
			return true;
		}
	};

	/**
	 * Wraps the first three bitmaps in a LayerDrawable tagged with the background,
	 * secondaryProgress and progress ids, which RatingBar uses for empty, secondary and filled
	 * stars. The array must hold at least three bitmaps.
	 */
	private Drawable buildRatingBarDrawables(Bitmap[] bitmaps){
		final int[] RATINGBAR_IDS = new int[]{
			    android.R.id.background,
			    android.R.id.secondaryProgress,
			    android.R.id.progress
			};
		final float[] RATINGBAR_WEIGHT = new float[]{
		    5.0f,5.0f,5.0f,5.0f,5.0f,5.0f,5.0f,5.0f
		};
		Drawable[] ratingbar_drawable= new Drawable[3];
		//set bitmaps from the given array of bitmaps
		for(int i = 0;i < 3; i++){
		    ratingbar_drawable[i] = new BitmapDrawable(this.getResources(),bitmaps[i]);
		}
		LayerDrawable ld = new LayerDrawable(ratingbar_drawable);
		for(int i=0; i <3; i++){
		    ld.setId(i,RATINGBAR_IDS[i]);
		}
		return ld;
	}

}
