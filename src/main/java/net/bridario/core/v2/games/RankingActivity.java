/*
 * Shows a ranking screen: onCreate styles the header and background from the stored config and
 * preferences, then starts RankingTask to POST the advertiser id to the ranking endpoint when the
 * device reports a network. The task's background step returns the response body and records an
 * outcome code in opcionDevuelta. onPostExecute reads both on the UI thread, and only a 200 reply
 * is parsed as a JSON array of users, sorted, numbered and bound to the list through
 * RankingAdapter. Every other outcome ends in a short error toast. Tapping the header logo or
 * pressing back closes the screen with a vibration and a custom transition.
 */
package net.bridario.core.v2.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.adapters.RankingAdapter;
import net.bridario.core.v2.model.UsuarioRanking;
import net.bridario.core.v2.util.Util;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class RankingActivity extends FragmentActivity implements View.OnClickListener {

    private TextView mTitleTextView;
    private View mHeadBarView;
    ViewGroup mRootNode;
    ImageView imageBackground;

    private RelativeLayout mHeadBar;

    /**
     * Bound at construction to this activity instance and used wherever a Context is needed,
     * including from the task's callbacks.
     */
    private Context mContext = RankingActivity.this;

    private SharedPreferences mPreferences;

    private RankingAdapter mRankingAdapter;

    ListView mListView;
    RankingTask rankingTask;

    /**
     * HTTP status code treated as success; any other status sets outcome 2.
     */
    private int RESPONSE_OK = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // Must be assigned before setupWidgets, because changeBg reads the background image from
        // these preferences.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setupWidgets();

        // Without a network no task is created, so the list stays empty and only a toast is shown.
        if (Utils.networkAvailable(RankingActivity.this)) {
            rankingTask = new RankingTask();
            rankingTask.execute("https://backend.example/api/points/ranking");
        } else {
            Toast.makeText(mContext, R.string.error_network_not_available, Toast.LENGTH_SHORT).show();

        }

    }

    private void setupWidgets() {

        imageBackground = (ImageView) findViewById(R.id.imageBackground);

        mTitleTextView = (TextView) findViewById(R.id.titleScreen);
        mTitleTextView.setText(mContext.getResources().getString(R.string.ranking_juegos));

        // Colors come from hex strings in the shared config; Color.parseColor throws
        // IllegalArgumentException if a string is not a valid color.
        mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(RankingActivity.this).foregroundHEX));

        mHeadBarView = findViewById(R.id.logoEmpresa);
        // The logo view acts as the close button; onClick compares the tapped view against this
        // reference.
        mHeadBarView.setOnClickListener(this);
        mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

        mListView = (ListView) findViewById(R.id.ranking_listview);

        changeBg(imageBackground);

    }

    @Override
    public void onClick(View v) {

        if (v == mHeadBarView) {
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Shared by the logo tap and the back key so both exit the same way: vibrate, finish, then
     * override the transition, which must follow finish to apply to this exit.
     */
    private void closeActivity() {
        Utils.vibrate(mContext);
        this.finish();
        this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
    }

	/**
	 * Decodes the Base64 text stored under "bgBase64" into bytes, builds a Bitmap from them and
	 * shows it as the screen background.
	 */
	private void changeBg(ImageView imagenBackground) {
		final String bgBase64 = mPreferences.getString("bgBase64", "");
		byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
		Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		imagenBackground.setImageBitmap(logoEmpresaBitmap);
	}

    /**
     * Runs the request off the UI thread; doInBackground returns the raw body and leaves its
     * outcome in opcionDevuelta for onPostExecute to read.
     */
    private class RankingTask extends AsyncTask<String, String, String> {

        /**
         * Outcome code: 0 when an exception interrupted the request, 1 for a 200 reply, 2 for any
         * other status, and 4 when no network was found at run time.
         */
        private int opcionDevuelta = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            // The API key is read from preferences each time the task runs.
            httppost.addHeader("X-API-KEY", mPreferences.getString("X-API-KEY", ""));
            String result = null;
            try {

                // Connectivity is checked again because it may change between onCreate and the
                // background run; in that case a message string is returned, but outcome 4 makes
                // onPostExecute show the generic error.
                if (!Utils.networkAvailable(mContext)) {
                    opcionDevuelta = 4;
                    result = "No dispone de conexi\u00f3n a internet";
                } else {
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // The form body carries a single field, the advertiser id from the shared
                    // config, encoded as UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("idAdvertiser",
                            String.valueOf(Util.getCfg(RankingActivity.this).idAdvertiser)));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    // The body is read before the status is checked, so result holds the server
                    // text even for a non-200 reply; if reading fails, result stays null.
                    result = EntityUtils.toString(response.getEntity());

                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine.getStatusCode() == RESPONSE_OK) {

                        opcionDevuelta = 1;

                    } else {
                        opcionDevuelta = 2;
                    }
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike so the client's connections are released.
                httpclient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ArrayList<UsuarioRanking> mUsers = new ArrayList<UsuarioRanking>();

            // Null means no body was read, which also covers an exception raised before the body
            // was read.
            if (result != null) {
                switch (opcionDevuelta) {
                    case 1:
                        // exito

                        try {

                            // Any JSON error, such as a missing "id", "name" or "points" key or a
                            // body that is not an array, jumps to the catch and shows the error
                            // toast instead of a partial list.
                            JSONArray jArray = new JSONArray(result);

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonUser = jArray.getJSONObject(i);

                                UsuarioRanking user = new UsuarioRanking();

                                String id = jsonUser.getString("id");
                                String name = jsonUser.getString("name");
                                int points = jsonUser.getInt("points");

                                user.setId(id);
                                user.setName(name);
                                // The points value is stored as the user's stars, which the sort
                                // below compares.
                                user.setStars(points);

                                mUsers.add(user);

                            }

                            //ordeno el arraylist
                            Collections.sort(mUsers, UsuarioRanking.DESCENDING_STARS_COMPARATOR);

                            // Positions are assigned after sorting and follow list order, starting
                            // at 1: three users sorted as 50, 30 and 30 points get "1", "2" and
                            // "3", so equal scores still get different positions.
                            int positionList = 1;

                            for (int i = 0; i < mUsers.size(); i++) {
                                mUsers.get(i).setPosition(String.valueOf(positionList));
                                positionList++;
                            }

                            // A new adapter replaces any previous one each time the task finishes.
                            mRankingAdapter = new RankingAdapter(RankingActivity.this, mUsers);
                            mListView.setAdapter(mRankingAdapter);

                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.error_ws, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    default:
                        Toast.makeText(mContext, R.string.error_ws, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(mContext, R.string.error_ws, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
