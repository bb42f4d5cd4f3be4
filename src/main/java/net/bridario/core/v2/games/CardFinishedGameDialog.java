/*
 * Shows the end-of-game screen for the card game. It reads the "Exito" flag and the "Points"
 * string from the launching intent and shows a win or sorry message with the points. When the
 * points are nonzero and a device id is stored, it posts them to a server on a background
 * SumPointsTask. The task gets the device id and points from onCreate and the API key from this
 * activity's default preferences, then reports the outcome with a toast. The buttons finish with
 * result code 1 or 2 for the caller, or open the ranking screen while this one stays.
 */
package net.bridario.core.v2.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.util.FontUtils;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CardFinishedGameDialog extends Activity {

    RelativeLayout mLayoutRootDialog;
    ImageView mImageReplay;
    TextView mTextWhat;
    TextView mTextStars;
    private Context mContext = this;
    /**
     * Loaded in onCreate. SumPointsTask reads the API key from this outer field, so the task
     * depends on onCreate having run first.
     */
    private SharedPreferences mPreferences;
    Typeface typePoetsen;
    private boolean success = false;
    private String mejor = "";
    private String points = "";
    /**
     * An empty string means no device id is stored, and onCreate then skips the upload.
     */
    private String idUserDevice = "";
    private Activity a = this;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_card_dialog);
        // Must follow setContentView because findViewById searches the inflated layout; called
        // earlier, every lookup would return null.
        setupWidgets();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        typePoetsen = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
        success = getIntent().getBooleanExtra("Exito", false);
        points = getIntent().getStringExtra("Points");
        idUserDevice = mPreferences.getString("id_device", "");
        final ViewTreeObserver viewTreeObserver = mTextStars.getViewTreeObserver();
        if(success) {
            mTextWhat.setText(mContext.getResources().getString(R.string.game_win));
            if(viewTreeObserver.isAlive()) {
                // Registered once and removed on the first layout pass, so the callback runs a
                // single time.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override public void onGlobalLayout() {
                        mTextStars.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
        else {
            mTextWhat.setText(mContext.getResources().getString(R.string.game_sorry));
            if(viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override public void onGlobalLayout() {
                        mTextStars.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
        mTextStars.setText(points);
        // A missing "Points" extra counts as 0. A present but non-numeric string throws
        // NumberFormatException here and stops onCreate: "12" becomes 12, while "" throws.
        int pointsEarned = points != null ? Integer.valueOf(points) : 0;
        // The upload needs nonzero points and a known device id. With points "0" or a device id of
        // "", the screen still shows, but no network call is made.
        if (points != null && pointsEarned != 0 && !idUserDevice.equals("")) {
            SumPointsTask sumPoints = new SumPointsTask();
            // The application context outlives this activity, so the toasts in onPostExecute still
            // have a context after this screen has finished.
            sumPoints.setmContext(getApplicationContext());
            sumPoints.setIdUserDevice(idUserDevice);
            sumPoints.setPoints(pointsEarned);
            sumPoints.execute("https://rewards.example/api/points/addPoints");
        }
        // Applies Roboto Regular to the dialog's views through the root layout.
        FontUtils.setTypeFace(mContext, mLayoutRootDialog, FontUtils.Font.ROBOTO_REGULAR, true, false);
    }

    private void setupWidgets(){
        mLayoutRootDialog = (RelativeLayout) findViewById(R.id.rootNode);
        mImageReplay = (ImageView) findViewById(R.id.imageReplay);
        mTextWhat = (TextView) findViewById(R.id.textWhat);
        mTextStars = (TextView) findViewById(R.id.textStars);
    }

    /**
     * Result code 1 is also what the back button returns, so the caller sees the same result for
     * both; goReplay returns 2.
     */
    public void goMain(View v) {
        setResult(1);
        finish();
    }

    public void goReplay(View v){
        setResult(2);
        finish();
    }

    /**
     * Starts the ranking screen without finishing this one, so going back returns here.
     */
    public void goRanking(View v){
        Intent intent = new Intent(mContext, RankingActivity.class);
        startActivity(intent);
    }

    @Override public void onBackPressed() {
        setResult(1);
        finish();
    }

    /**
     * Posts the earned points as a URL-encoded form with three fields and records the HTTP status
     * in opcionDevuelta: 1 for 200, 2 for 404, and 0 for any other status or when the request
     * throws. The setters must be called before execute because doInBackground reads their values
     * on a worker thread.
     */
    private class SumPointsTask extends AsyncTask<String, String, String> {
        Context mContext;
        private String idUserDevice;
        private int points;
        private int RESPONSE_OK = 200;
        private int RESPONSE_ERROR = 404;
        private SharedPreferences preferences;
        private int opcionDevuelta = 0;

        public Context getmContext() {return mContext;}
        public void setmContext(Context mContext) {this.mContext = mContext;}
        public String getIdUserDevice() {return idUserDevice;}
        public void setIdUserDevice(String idUser) {this.idUserDevice = idUser;}
        public int getPoints() {return points;}
        public void setPoints(int points) {this.points = points;}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preferences = PreferenceManager.getDefaultSharedPreferences(getmContext());
        }
        @Override
        protected String doInBackground(String... uri) {
            // A fresh client per request; the finally block shuts its connection manager down
            // whether the call succeeded or threw.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            // Reads the key from the outer activity's preferences, so the header value is empty
            // when no key is saved.
            httppost.addHeader("X-API-KEY", mPreferences.getString("X-API-KEY",""));
            String result = null;
            // Protocol and I/O errors are caught without rethrowing, which leaves result null and
            // leads onPostExecute to show the error toast.
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("idUserDevice", getIdUserDevice()));
                nameValuePairs.add(new BasicNameValuePair("points", String.valueOf(getPoints())));
                nameValuePairs.add(new BasicNameValuePair("concept", "Juego de cartas"));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                // The body is read before the status check, so any reply with a body gives a
                // non-null result. For example, a 500 reply with text gives a non-null result
                // while opcionDevuelta stays 0, and that case ends in the error toast.
                result = EntityUtils.toString(response.getEntity());

                final StatusLine responseStatus = response.getStatusLine();

                if (responseStatus.getStatusCode() == RESPONSE_OK) opcionDevuelta = 1;
                else if (responseStatus.getStatusCode() == RESPONSE_ERROR) opcionDevuelta = 2;

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only a 200 reply takes case 1. A null result, a 404 and any other status all end in
            // the same error toast.
            if (result != null) {
                switch (opcionDevuelta) {
                    case 1:
                        try {
                            // Case 1 needs a JSON body with an integer "points" key; if parsing
                            // fails, the exception is caught and no toast appears. The toast shows
                            // the points this device sent, placed between two string resources and
                            // separated by spaces.
                            JSONObject reader = new JSONObject(result);
                            int points = reader.getInt("points");

                            Toast.makeText(mContext, new StringBuilder(mContext.getResources().getString(R.string.has_conseguido)).append(" ").append(getPoints()).append(" ").append(mContext.getResources().getString(R.string.puntos)).toString(), Toast.LENGTH_SHORT).show();

                        } catch(Exception e){
                        }
                        break;
                    case 2:
                    default:
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.error_ws), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            else Toast.makeText(mContext, mContext.getResources().getString(R.string.error_ws), Toast.LENGTH_SHORT).show();
        }

    }
}
