/*
 * Shows a per-category quality questionnaire on tablets and sends the answers by email through a
 * web mailing endpoint. onCreateView reads the category's question list from the app config, wraps
 * each question in a CuestionCalidad starting at one star, and inflates one RatingBar row per
 * question. The shared touch listener writes each tapped rating straight into the CuestionCalidad
 * held in that bar's tag. The send button builds an HTML body from those objects and runs
 * SendEmail, which posts it with the stored API key. Only a successful send records its timestamp
 * in preferences, and that timestamp limits sending to once every 24 hours.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.EncodingUtil;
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

public class CuestionarioCalidadTabletFragment extends Fragment implements View.OnClickListener {

    /**
     * Raw question titles from the category's extra data; each one becomes a CuestionCalidad in
     * mCuestiones, in the same order.
     */
    private List<String>                mStringsCuestiones = new ArrayList<>();
    private ArrayList<CuestionCalidad>  mCuestiones;

    /**
     * Millisecond time of the last successful send, loaded from preferences and updated in
     * onPostExecute; 0 when nothing was ever sent.
     */
    private long                        dateLastSentEmail;
    private ViewGroup                   mLayoutParent;

    private DrawerArrowDrawable drawerArrowDrawable;
    private View    mHeadBarView;
    private RelativeLayout      mHeadBar;
    private ImageView           imageView;
    private Context             mContext = getActivity();
    private TextView            mTitleTextView;
    private TextView            mInfoText;
    private Button              btnEnviar;
    private EditText            mObservacionesView;
    private LinearLayout        layoutCuestiones;
    private String              nombreEmpresa;
    private SharedPreferences   preferences;
    private int opcionDevuelta = 0;

    private String titulo = "";
    private int catId;

    ProgressDialog progress;
    /**
     * Sent as the X-API-KEY header of the mailing request; empty when the preference is missing.
     */
    private String x_api_key = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(Util.getCalidadActivityLayoutResId(getActivity()), container, false);
        mCuestiones = new ArrayList<>();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        x_api_key = preferences.getString("X-API-KEY", "");
        nombreEmpresa = preferences.getString("nameB", "");
        dateLastSentEmail = preferences.getLong("date_last_sent", 0);

        // The category id comes from the fragment arguments (0 when absent), and the next line
        // needs that id in categoryMapById, because its title is read with no null check.
        catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
        titulo = Util.getCfg(getActivity()).categoryMapById.get(catId).title;
        setupWidgets(v);

        /**
         * * Escondemos el softKeyboard **
         */

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Unchecked cast: the category's "questions" extra must hold a List of Strings, or
        // iterating it fails.
        mStringsCuestiones = (List<String>) Util.getCfg(getActivity()).categoryMapById.get(catId).extraData
                .get("questions");
        for (int i = 0; i < mStringsCuestiones.size(); i++) {
            CuestionCalidad cuestion = new CuestionCalidad();
            cuestion.setTitle(mStringsCuestiones.get(i));
            // Each question starts at one star, so one that is never touched is still reported as
            // 1 in the email.
            cuestion.setStars("1");
            mCuestiones.add(cuestion);
        }

        Bitmap[] bitmaps = new Bitmap[] {
                BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_ko),
                BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_ko),
                BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_ok), };

        for (int i = 0; i < mCuestiones.size(); i++) {
            View questions = getActivity().getLayoutInflater().inflate(R.layout.list_item_quality_puntuation_tablet,
                    null);

            TextView textTitle = (TextView) questions.findViewById(R.id.title);
            textTitle.setText(mCuestiones.get(i).getTitle());
            textTitle.setTypeface(Util.getRobotoBoldFont(getActivity()));
            textTitle.setTextSize(17);

            RatingBar ratingBar = (RatingBar) questions.findViewById(R.id.ratingBar);

            // The tag links the bar to its model object, so the single shared touch listener knows
            // which answer to update without any index bookkeeping.
            ratingBar.setTag(mCuestiones.get(i));
            ratingBar.setOnTouchListener(onTouchClickListener);

            layoutCuestiones.addView(questions);
        }
        mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The fragment is found again by its own tag and removed in a new transaction; any
            // exception here, such as a detached activity, is ignored.
            Fragment fragment = (getFragmentManager().findFragmentByTag(getTag()));
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen's id in a static shared with the rest of the tablet UI; the host
        // must be a MainActivityTablet for the title cast below.
        ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
        ((MainActivityTablet) getActivity()).setTitleScreen(titulo);
    }

    View.OnTouchListener onTouchClickListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            CuestionCalidad cuestion = (CuestionCalidad) v.getTag();

            float touchPositionX = event.getX();
            float width = v.getWidth();
            // Maps the touch position to a star count by truncation. For example, on a 250 px wide
            // bar a touch at x=120 gives 120/250*5 = 2.4, which becomes 2, plus 1, so 3 stars. x=0
            // gives 1 star and x=249 gives 5.
            float starsf = (touchPositionX / width) * 5.0f;
            int stars = (int) starsf + 1;

            ((RatingBar) v).setRating(stars);
            // The model reads back the bar's own rating, so the stored value matches what the
            // widget accepted.
            cuestion.setStars(String.valueOf((int) ((RatingBar) v).getRating()));

            // Returning true consumes every touch event (down, move, up), so the RatingBar's
            // built-in drag handling never runs and only this calculation sets the rating.
            return true;
        }
    };

    private void setupWidgets(View v) {
        mLayoutParent = (ViewGroup) v.findViewById(R.id.rootNode);
        mTitleTextView = (TextView)    v.findViewById(R.id.titleScreen);
        mTitleTextView.setText(titulo);
        // All colours come from hex strings in the config; Color.parseColor throws
        // IllegalArgumentException if a string is malformed.
        mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
        // The in-layout title is hidden in landscape; onResume still sets the activity's title.
        if(UtilTablet.getOrientacionPantalla(getActivity())==Configuration.ORIENTATION_LANDSCAPE)mTitleTextView.setVisibility(View.GONE);
        mInfoText = (TextView)    v.findViewById(R.id.textInfo);
        mHeadBarView = v.findViewById(R.id.logoEmpresa);
        mHeadBarView.setOnClickListener(this);

        mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

        mObservacionesView = (EditText) v.findViewById(R.id.editTextMessage);
        btnEnviar = (Button) v.findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(this);
        btnEnviar.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
        GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(),
                Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX);
        GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(),
                Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX);
        // Normal and pressed backgrounds differ only in fill colour (main versus hover), so the
        // button gives press feedback in the configured theme.
        StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);

        btnEnviar.setBackgroundDrawable(stateDrawable);
        layoutCuestiones = (LinearLayout) v.findViewById(R.id.layoutCuestiones);
        imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
        
        // imageView has to be assigned before this call, because setHeadBar uses it.
        if(isAdded())setHeadBar();
        
    }
    
    /**
     * Builds the drawer toggle only in portrait; in landscape the indicator is hidden.
     */
    private void setHeadBar(){
    	if(isAdded())if((MainActivityTablet)getActivity()!=null){
	        if(UtilTablet.getOrientacionPantalla(getActivity())==Configuration.ORIENTATION_PORTRAIT) {
	            drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
	            drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
	            imageView.setImageDrawable(drawerArrowDrawable);
	
				try {
		            ((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
		                private float             offset;
		                private boolean           flipped;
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
		                    // The raw offset drives the hamburger-to-arrow morph continuously
		                    // between 0 and 1.
		                    drawerArrowDrawable.setParameter(offset);
		                }
		            });
		
		        imageView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                // The icon toggles the start drawer: it closes the drawer when any part of
		                // it is visible and opens it otherwise.
		                if(((MainActivityTablet)getActivity()).getDrawer().isDrawerVisible(Gravity.START)){
		                    ((MainActivityTablet)getActivity()).getDrawer().closeDrawer(Gravity.START);
		                }else{
		                    ((MainActivityTablet)getActivity()).getDrawer().openDrawer(Gravity.START);
		                }
		            }
		        });
				}catch (NullPointerException io){}
	
	        } else {
	
	            imageView.setVisibility(View.GONE);
	        }
    	}
    }

    @Override
    public void onClick(View view) {
            if (view == btnEnviar){
                long dateInThisTime = System.currentTimeMillis();
                // 24*60*60*1000 = 86,400,000 ms. With a last send at 0 (never sent), any current
                // time passes; a second send 10 hours after a successful one is refused with the
                // wait message.
                if ((dateInThisTime - dateLastSentEmail) > 24 * 60 * 60 * 1000){
                    StringBuilder bodyBuffer = new StringBuilder();
                    // The body is HTML; <br> tags separate the lines, and each question appears as
                    // "title: N" followed by the localised stars word.
                    bodyBuffer.append(getActivity().getResources().getString(R.string.header_body_cuestionario) + "<br><br>");
                    for (int i = 0; i < mCuestiones.size(); i++) {
                        String tituloCuestion = mCuestiones.get(i).getTitle();
                        String starsCuestion = mCuestiones.get(i).getStars();
                        bodyBuffer.append(tituloCuestion + ": " + starsCuestion + " "
                                + getActivity().getResources().getString(R.string.rate_stars) + " <br>");
                    }

                    // Appends the footer with the company name from preferences and the contact
                    // email, web page and address from the config. These values are inserted
                    // without escaping.
                    bodyBuffer
                            .append("© 2015 " + nombreEmpresa
                                    + "Todos los derechos reservados. &lt;br /&gt; Telefono: 900 00 00 00 &lt;br /&gt; " + "Mail:  <a href='mailto:" + Util.getCfg(getActivity()).email
                                    + "'> " + Util.getCfg(getActivity()).email + "</a> &lt;br /&gt;  Web:  <a href='"
                                    + Util.getCfg(getActivity()).webpage + "'>" + Util.getCfg(getActivity()).webpage + "</a> &lt;br /&gt;"
                                    + Util.getCfg(getActivity()).address);
                    if (!TextUtils.isEmpty(mObservacionesView.getText().toString())) {
                        // Only the free-text observations are HTML-escaped, so user input cannot
                        // add markup to the body; the section is left out when the field is empty.
                        bodyBuffer.append(getActivity().getResources().getString(R.string._sugerencias_) + StringEscapeUtils.escapeHtml4(mObservacionesView.getText().toString()));
                    }

                    if (Utils.networkAvailable(getActivity())) {
						try {
	                        SendEmail sendQualityEmail = new SendEmail();
	                        sendQualityEmail.setBody(bodyBuffer.toString());
	                        // An AsyncTask instance can run only once, so each send creates a new
	                        // task.
	                        sendQualityEmail.execute();
						}catch (Exception e){
							
						}
                        // The button stays disabled until onPostExecute turns it back on, which
                        // blocks a second send while one is still running.
                        btnEnviar.setEnabled(false);
                    } else {
                        Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Shown when the last successful send was less than 24 hours ago; nothing is
                    // built or sent.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wait_quality), Toast.LENGTH_SHORT).show();
                }
            }
    }

    /**
     * Combines three bitmaps into one LayerDrawable in RatingBar order: images[0] as background,
     * images[1] as secondary progress, images[2] as progress. The array must hold at least three
     * entries.
     */
    private Drawable buildRatingBarDrawables(Bitmap[] images) {
        int[] requiredIds = new int[]{android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};

        float[] fs = new float[] {5, 5, 5, 5, 5, 5, 5, 5};
        Drawable[] pieces = new Drawable[3];
        for (int i = 0; i < 3; i++)
            pieces[i] = new BitmapDrawable(getResources(), images[i]);

        LayerDrawable ld = new LayerDrawable(pieces);

        for (int i = 0; i < 3; i++)
            ld.setId(i, requiredIds[i]);

        return ld;
    }

    /**
     * Posts one email in the background. The body must be set before execute(), and recipient and
     * subject are filled in onPreExecute on the UI thread.
     */
    public class SendEmail extends AsyncTask<String, String, String> {

        private boolean showProgressDialog = false;
        private String  body = "";
        private String  destinatary = "";
        private String  subject = "";
        /**
         * Outcome code shared from doInBackground to onPostExecute: 1 means HTTP 200, 2 means any
         * other status or an I/O failure, and 0 (not run) matches no case.
         */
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
            // Recipient, subject and dialog are set only while the fragment is attached; otherwise
            // the request goes out with empty recipient and subject.
            if(isAdded()){
                destinatary = Util.getCfg(getActivity()).email;
                subject = getActivity().getResources().getString(R.string.valoracion_anonimo);
                // The dialog goes into the outer fragment's field so onPostExecute can dismiss it.
                progress = new ProgressDialog(getActivity());
                progress.setIcon(getActivity().getResources().getDrawable((R.drawable.ic_launcher_app)));
                progress.setTitle(getActivity().getResources().getString(R.string.valoracion_anonimo));
                progress.setMessage(getActivity().getResources().getString(R.string.procesando));
                progress.show();
            }
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://mail-service.example/api/mailing/sendmail/format/json");
            httppost.setHeader("X-API-KEY", x_api_key);
            String result = "";
            try {
                // The form carries three fields, destinatary, content and subject, encoded as
                // UTF-8 so accented text in the body survives.
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                nameValuePairs.add(new BasicNameValuePair("destinatary", destinatary));
                nameValuePairs.add(new BasicNameValuePair("content", getBody()));
                nameValuePairs.add(new BasicNameValuePair("subject", subject));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                
                HttpResponse response = httpclient.execute(httppost);
                // The response body is read whatever the status is, so even an error reply is
                // passed on as the result.
                result = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;
				} else{
					opcionDevuelta = 2;
				}

            } catch (ClientProtocolException e) {
                // On an exception, result stays "", so onPostExecute still gets a non-null result
                // and shows the failure toast.
                opcionDevuelta = 2;
            } catch (IOException e) {
                opcionDevuelta = 2;
            } finally {
                // Shutting down the connection manager frees the client's connections on every
                // path, success or failure.
                httpclient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progress != null && isAdded()) {
                progress.dismiss();
            }
            // The button is enabled again even if the fragment was detached, because btnEnviar
            // still points to the old view.
            btnEnviar.setEnabled(true);
            if (result != null){

				switch (opcionDevuelta) {
				case 1:
					if (isAdded()) {
						String message = EncodingUtil.encodeURIComponent(result.replace("\"", ""));
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.rate_send),
								Toast.LENGTH_SHORT).show();
						long fechaTimeStam = System.currentTimeMillis();

						SharedPreferences.Editor editor = preferences.edit();
						// Only a successful send stores the timestamp, in both preferences and the
						// field, so the 24-hour limit applies at once and across restarts. A
						// failed send leaves it unchanged, so the user can retry straight away.
						editor.putLong("date_last_sent", fechaTimeStam);
						SharedPreferencesCompat.apply(editor);
						dateLastSentEmail = fechaTimeStam;
					}
					break;
				case 2:
					if (isAdded()) {
						// On failure the user sees only a generic error toast; the server's reply
						// is unescaped here but not displayed.
						String message = StringEscapeUtils.unescapeJava(result);

						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_sending),
								Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
