/*
 * Shows the comments attached to one notification and lets the user add one, identified by the
 * "idNotification" fragment argument. onCreateView reads the API key and saved nickname from
 * default shared preferences, styles the send button and starts a GetComentarios download.
 * GetComentarios refills mComentarios from the JSON reply, and insertarComentarios then inflates
 * one row per entry into layoutComments. A button click runs PostComment, which on HTTP 201 clears
 * the input, the list and the rows, then starts a new GetComentarios so the new comment appears.
 */
package net.bridario.core.v2.tablet.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Comentario;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComentariosTabletFragment extends Fragment implements View.OnClickListener {


    private LinearLayout layoutComentar,layoutComments;
    private SharedPreferences mPreferences;
    private ViewGroup mLayoutRootNode;
    /**
     * Read once in onCreateView and sent as the X-API-KEY header on both the GET and the POST, so
     * later requests keep the value loaded when the view was created.
     */
    private String x_api_key = "";
    private String usuario = "";
    private String nombre = "";
    private Button btnComentar;
    private EditText mEditComentario,mNickname;
    /**
     * Shared between GetComentarios.onPostExecute, which refills it, and insertarComentarios,
     * which renders it; it is cleared before each refill so entries are not duplicated.
     */
    private ArrayList<Comentario> mComentarios = new ArrayList<Comentario>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.comments_fragment_tablet, container, false); //Cargamos el layout.


        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Applied to the host activity's window, not just this fragment, so the soft keyboard
        // stays hidden when the whole screen gains focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                );
        x_api_key = mPreferences.getString("X-API-KEY", "");
        nombre = mPreferences.getString("usuarioRegistro","");


        mLayoutRootNode = (ViewGroup) v.findViewById(R.id.rootNode);

			/*Layout principal*/
        layoutComments = (LinearLayout)v.findViewById(R.id.cajaComentarios);
        mEditComentario = (EditText) v.findViewById(R.id.editTextComentario);
        mNickname = (EditText) v.findViewById(R.id.editTextNick);
        // The field is prefilled only when a registration name was stored; otherwise it keeps its
        // layout text, and an empty nickname is later replaced by the anonimo string in
        // PostComment.
        if (!nombre.equals("")) {
            mNickname.setText(nombre);
        }
        btnComentar = (Button) v.findViewById(R.id.btnComentar);
        btnComentar.setOnClickListener(this);
        btnComentar.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));



        // Normal and pressed backgrounds share the foreground stroke colour and differ only in
        // fill, main versus hover colour, combined below into one state list for the button.
        GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX,
                Util.getCfg(getActivity()).foregroundHEX);
        GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX,
                Util.getCfg(getActivity()).foregroundHEX);

        //Creamos nuestro StateListDrawable
        StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);

        btnComentar.setBackgroundDrawable(stateDrawable);

        // With no network nothing is fetched and no message is shown, so the comment box stays
        // empty; any exception while building or starting the task, for example from missing
        // arguments, is swallowed.
        if (isAdded()) {
            if (Utils.networkAvailable(getActivity())) {
                try
                {
                    GetComentarios getComentarios = new GetComentarios();
                    getComentarios.setShowProgressDialog(true);
                    getComentarios.execute(new String[] { "https://www.app-platform.example/api/getcommentsofnotification/"+
                                                            getArguments().getString("idNotification")
                    });
                }catch(Exception e)
                {}
            }
        }



        // Interface type 3 gets the light Roboto font; types 1, 2, 4, 7 and 9 get the regular one;
        // any other type leaves the layout's fonts untouched.
        switch (Util.getCfg(getActivity()).tipoInterfaz) {
            case 1:
                FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 2:
                FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 3:
                FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
                break;
            case 4:
                FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 7:
                FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 9:
                FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            default:
                break;
        }


        return v;
    }



    @Override
    public void onResume() {
        super.onResume();

    }
    
    /**
     * Appends rows without clearing layoutComments first, so callers must remove old rows
     * beforehand, as GetComentarios does, or rows repeat.
     */
    public void insertarComentarios() {
    	View childEspacio;
    	TextView textViewDerecha;
    	TextView textViewDerecha2, textViewDerecha3, textViewComentario;
        
    	for(int i=0; i<mComentarios.size(); i++) {
    		// Each row has its own try block: if one fails, for example because created_at is not
    		// a number, that row is never added, but the following comments are still shown.
    		try {
	    		childEspacio = getActivity().getLayoutInflater().inflate(R.layout.list_item_comentario_tablet, null);
	    		childEspacio.setClickable(true);
	    		textViewDerecha = (TextView) childEspacio.findViewById(R.id.textCommentUserIcon);
	    		textViewDerecha2 = (TextView) childEspacio.findViewById(R.id.nickname);
	    		textViewDerecha3 = (TextView) childEspacio.findViewById(R.id.date);
	    		textViewComentario = (TextView) childEspacio.findViewById(R.id.comment);
	    		
	    		textViewDerecha2.setText(mComentarios.get(i).getmNick());
                textViewDerecha2.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
	    		textViewDerecha.setTypeface(Util.getCategoriasFont(getActivity()));
	    		// created_at is parsed as a long before formatting, so a value such as
	    		// "1400000000" works while an ISO date string throws and drops the row.
	    		textViewDerecha3.setText(Utils.formatTimeString2(Long.parseLong(mComentarios.get(i).getmDate())));
	    		textViewComentario.setText(mComentarios.get(i).getmComment());
	    		
	    		layoutComments.addView(childEspacio);
    		} catch(Exception e) {}
    	}
    }



	@Override
	public void onClick(View v) {
		if(v == btnComentar) {
			// Only a zero-length comment is rejected; a comment of just spaces passes this check
			// and is posted.
			if (TextUtils.isEmpty(mEditComentario.getText().toString())) {
				Toast.makeText(getActivity(), R.string.no_deje_el_comentario_vacio, Toast.LENGTH_SHORT).show();
			} else {
				
				if (Utils.networkAvailable(getActivity())) {
			        try
			        {
			        	PostComment postear = new PostComment();
			        	postear.execute(new String[] { "https://www.app-platform.example/api/addcomment"
				        });
			            
			        }catch(Exception e)
			        {}
			    } else {
			    	Toast.makeText(getActivity(), R.string.no_dispone_de_conexion_para_poder_comentar, Toast.LENGTH_SHORT).show();
			    }
			}
		}
	}



    /**
     * Downloads the comment list with a GET; the response body is returned only for HTTP 200, and
     * every other outcome yields null.
     */
    public class GetComentarios extends AsyncTask<String, String, String> {
	    
	    /** flag to see whether we should show a progress dialog or not!*/
	    private boolean showProgressDialog = false;
	    /**
	     * 1 after HTTP 200, 2 for any other status; it stays 0 if the request throws before a
	     * response arrives, though the null result already stops onPostExecute in that case.
	     */
	    int statusCode = 0;
	
	    public GetComentarios() {
	    }
	
	    public boolean isShowProgressDialog() {
	        return showProgressDialog;
	    }
	    
	    public void setShowProgressDialog(boolean showProgressDialog) {
	        this.showProgressDialog = showProgressDialog;
	    }
	
	    @Override
	    protected void onPreExecute() { 
	    	super.onPreExecute();
	    }
	
	    @Override
	    protected String doInBackground(String... uri) {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpGet httpget = new HttpGet(uri[0]);
	        httpget.setHeader("X-API-KEY", x_api_key);
	        String responseString = null;
	        try {
	            HttpResponse response = httpclient.execute(httpget);
	            StatusLine statusLine = response.getStatusLine();
	            
	            // On a non-200 status the body stream is closed and an IOException is thrown,
	            // which the catch below swallows, leaving responseString null.
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                statusCode = 1; 
	                ByteArrayOutputStream out = new ByteArrayOutputStream();
	                // The whole entity is buffered in memory and converted with the platform
	                // default charset.
	                response.getEntity().writeTo(out);
	                out.close();
	                responseString = out.toString();
	            } else{
                statusCode = 2;
	                //Closes the connection.
	                response.getEntity().getContent().close();
	                throw new IOException(statusLine.getReasonPhrase());
	            }
	        } catch (ClientProtocolException e) {
	        } catch (IOException e) {
	        } finally {
	            // Runs on every outcome, including the swallowed exceptions, so the client's
	            // connections are always released.
	            httpclient.getConnectionManager().shutdown();
	        }
	        return responseString;
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
            // A null result, meaning any failure, leaves the current list and rows exactly as they
            // were.
            if (result != null) {
                switch (statusCode) {
                    case 1:

                        // Clearing both before parsing keeps the list and the views in step, so a
                        // repeated fetch replaces rather than appends.
                        mComentarios.clear();
                        layoutComments.removeAllViews();
                        JSONArray jArray;
			            try {
			                // Expects an object with a "comments" array whose elements each hold
			                // id, nickname, comment and created_at; a missing key makes getString
			                // throw, which ends parsing but keeps entries already added. With
			                // three comments where the second lacks "nickname", only the first is
			                // shown.
			                jArray = (new JSONObject(result)).getJSONArray("comments");
                            for(int i=0; i<jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                String idCom = jObj.getString("id");
                                String nickname = jObj.getString("nickname");
                                String comment = jObj.getString("comment");
                            	String created_at = jObj.getString("created_at");

                            	Comentario comm = new Comentario();
                            	comm.setmComment(comment);
                            	comm.setmDate(created_at);
                            	comm.setmNick(nickname);
                            	comm.setmId(idCom);
                            	mComentarios.add(comm);
                            }
			            } catch(Exception e ) {}
			            
                        // Called even after a parse failure, so whatever was parsed before the
                        // error is still displayed.
                        insertarComentarios();

                        break;

                    default:
                        break;
                }
            }
        }
	}



    /**
     * Posts a URL-encoded UTF-8 form with nickname, comment and idNotification; success is
     * recognised only by HTTP 201 Created, not by any other 2xx status.
     */
    public class PostComment extends AsyncTask<String, String, String> {
	    
	    /** flag to see whether we should show a progress dialog or not!*/
	    private boolean showProgressDialog = false;
	    /**
	     * 1 only for HTTP 201 Created and 2 for any other status. It is also 2 when the request
	     * throws, so onPostExecute shows the error toast.
	     */
	    int statusCode = 0;
	
	    public PostComment() {
	    }
	
	    public boolean isShowProgressDialog() {
	        return showProgressDialog;
	    }
	    
	    public void setShowProgressDialog(boolean showProgressDialog) {
	        this.showProgressDialog = showProgressDialog;
	    }
	
	    @Override
	    protected void onPreExecute() { 
	    	super.onPreExecute();
	    }
	
	    @Override
	    protected String doInBackground(String... uri) {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(uri[0]);
	        httppost.setHeader("X-API-KEY", x_api_key);

	        String result = "";
	        try {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            // An empty nickname field sends the localized anonymous name instead, so the
	            // server never receives a blank nickname.
	            if (TextUtils.isEmpty(mNickname.getText().toString())) {
	            	nameValuePairs.add(new BasicNameValuePair("nickname", getActivity().getResources().getString(R.string.anonimo)));
	            } else {
	            	nameValuePairs.add(new BasicNameValuePair("nickname", mNickname.getText().toString()));
	            }
	            nameValuePairs.add(new BasicNameValuePair("comment", mEditComentario.getText().toString()));
	            // Uses the same argument as the GET, so the comment is attached to the
	            // notification whose list is on screen.
	            nameValuePairs.add(new BasicNameValuePair("idNotification", getArguments().getString("idNotification")));


	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	            HttpResponse response = httpclient.execute(httppost);
    	        // The body is read before the status is checked, which consumes the entity on both
    	        // the success and the error path.
    	        result=EntityUtils.toString(response.getEntity());
    	        StatusLine statusLine = response.getStatusLine();
	            if (statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
	            	statusCode = 1;
	            } else {
	            	statusCode = 2;
	            }
	        } catch (ClientProtocolException e) {
	            statusCode = 2;
	        } catch (IOException e) {
	            statusCode = 2;
	        } finally {
	            httpclient.getConnectionManager().shutdown();
	        }
	        return result;
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // Runs on the main thread after doInBackground, reading the statusCode it set.
	        switch (statusCode) {
            case 1:
            	Toast.makeText(getActivity(), R.string.comentario_anadido_con_exito, Toast.LENGTH_SHORT).show();
        		// The input is cleared only after a confirmed 201, so a failed post keeps the
        		// typed text for another try.
        		mEditComentario.setText("");
        		// Rows are removed before the refetch starts, so the list is empty until the new
        		// GET finishes; if there is no network the refetch is skipped and the list stays
        		// empty.
        		layoutComments.removeAllViews();
        		mComentarios.clear();
        		if (isAdded()) {
        		    if (Utils.networkAvailable(getActivity())) {
        		        try
        		        {
        		            GetComentarios getComentarios = new GetComentarios();
        		            getComentarios.setShowProgressDialog(true);
        		            getComentarios.execute(new String[] { "https://www.app-platform.example/api/getcommentsofnotification/"+
        		                                                    getArguments().getString("idNotification")
        		            });
        		        }catch(Exception e)
        		        {}
        		    }
        		}
            	break;
            	
            case 2:
            	// Shown for any non-201 status and for protocol or I/O failures, since both
            	// catches set statusCode to 2.
            	Toast.makeText(getActivity(), R.string.error_al_comentar, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
	    }
	}	
}
