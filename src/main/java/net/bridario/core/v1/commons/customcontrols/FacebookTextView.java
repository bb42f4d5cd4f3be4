package net.bridario.core.v1.commons.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import net.bridario.core.v1.commons.model.FacebookWallPost;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v2.analytics.SharePushTask;
import net.bridario.core.v2.asynctask.ShareNotificationTask;
import net.bridario.tienda5334id2420.R;

/**
 * Permite publicar información sobre la aplicación a través de una entrada 
 * en la pared
 * 
 * @see TextView
 *
 */
public class FacebookTextView extends TextView implements ISocialContract{
	
	/**
	 * Keys of the parameter bundle sent to the "feed" dialog. Each value comes from the matching
	 * FacebookWallPost getter.
	 */
	private static final String FB_PARAM_CAPTION 		= "caption";
	private static final String FB_PARAM_DESCRIPTION 	= "description";
	private static final String FB_PARAM_LINK 			= "link";
	private static final String FB_PARAM_PICTURE 		= "picture";
	private static final String FB_PARAM_NAME 			= "name";
	private static final String FB_API_REQUEST 			= "feed";
	/**
	 * Keys for the token and its expiry in the default shared preferences. FacebookButton uses the
	 * same keys and the same file, so a login through either control is visible to the other.
	 */
	private static final String FB_ACCESS_EXPIRES 		= "access_expires";
	private static final String FB_ACCESS_TOKEN 		= "access_token";
	
	private  Facebook mFacebook;
	private Activity mHostActivity;

	private SharedPreferences preferences;
	
	//Código de la actividad configurada para recibir resultados
	private int mActivityCode;
	
	public FacebookTextView(Context context) {
		super(context);
	}
	
	public FacebookTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FacebookTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Este método se encarga de inicializar la clase. 
	 * 
	 * Es necesario invocar a este método antes de utilizar cualquiera de las 
	 * funcionalidades que brinda esta clase
	 * 
	 * @param args El listado de argumentos que necesita esta clase para 
	 * inicializarse
	 */
	public void init(Object... args){
		
		// args[0] must be the host Activity and args[1] an Integer. The wrong order throws
		// ClassCastException, fewer than two throws ArrayIndexOutOfBoundsException, and a null
		// args[1] throws NullPointerException on unboxing.
		mHostActivity = (Activity) args[0];
		mActivityCode = (Integer) args[1];
		
		// Until init runs, preferences, mHostActivity and mFacebook are null, and every other
		// method here throws NullPointerException.
		preferences = PreferenceManager.getDefaultSharedPreferences(mHostActivity);
		
		String APP_ID = "YOUR_FACEBOOK_APP_ID";
		// Each init call builds a new Facebook instance without a token; isSessionValid reloads
		// the token from preferences.
		mFacebook = new Facebook(APP_ID);
	}


	/**
	 * Restaura el token guardado en las preferencias y determina si la sesión 
	 * de Facebook es válida
	 * 
	 * @return Verdadero si la sesión de Facebook es válida
	 */
	public boolean isSessionValid() {
		
		// Missing keys leave the instance as it is: a null token and a zero expiry are skipped
		// rather than written.
		String access_token = preferences.getString(FB_ACCESS_TOKEN, null);
		long expires = preferences.getLong(FB_ACCESS_EXPIRES, 0);
		
		if(access_token != null) {
			mFacebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			mFacebook.setAccessExpires(expires);
		}
		
		Debug.Log("Facebook Session valid: " + String.valueOf(mFacebook.isSessionValid()));
		
		return mFacebook.isSessionValid();
	}

	/**
	 * Publica la información relacionada a la app. en el muro de la cuenta de usuario en Facebook
	 * 
	 * @param wallEntry contiene la información a publicarse
	 */
	@Override
	public void publishOnWall(final IWallPost wallEntry, 
							  final String versionCode,
							  final String idPush,
							  final Context mContext) {
		
		// Only a FacebookWallPost is accepted. Any other IWallPost throws ClassCastException here,
		// outside the try block.
		FacebookWallPost facebookWallComment = (FacebookWallPost)wallEntry;
		
		Bundle params = new Bundle();
		
		params.putString(FB_PARAM_NAME, facebookWallComment.getTitleInfo());
		// The caption is added only when present. The other four keys are always put, possibly
		// with null values.
		if(facebookWallComment.getSubtitleInfo() != null)
			params.putString(FB_PARAM_CAPTION, facebookWallComment.getSubtitleInfo());
		params.putString(FB_PARAM_DESCRIPTION, facebookWallComment.getDescriptionInfo());
		params.putString(FB_PARAM_PICTURE, facebookWallComment.getURLMainPictureInfo());
		params.putString(FB_PARAM_LINK, facebookWallComment.getLinkInfo());

		try{
			// Results arrive later through the listener. The catch only sees exceptions thrown
			// while opening the dialog.
			mFacebook.dialog(mHostActivity, FB_API_REQUEST, params, new Facebook.DialogListener() {

				@Override
				public void onComplete(Bundle values) {

					// A completion without "post_id" counts as no post: no toast and no report.
					String postId = values.getString("post_id");
					
					if (postId != null){

						showToast(R.string.facebook_confirm_publish);
						
						// Unlike the version-code report below, this push-share report is sent for
						// every confirmed post, with idPush passed as given.
						SharePushTask sharePush = new SharePushTask();
						sharePush.setmContext(mContext);
						sharePush.setRedSocial("FB");
						sharePush.setIdNotification(idPush);
						
						sharePush.execute();
						
						//Tarea asincrona que notifica la publicación
						if(!versionCode.equals("")){
							
							// Reached only for a non-empty versionCode. A null versionCode throws
							// NullPointerException in the check above.
							ShareNotificationTask shareNotification = new ShareNotificationTask();
							shareNotification.setIdVersionCode(versionCode);
							shareNotification.setRedSocial("FB");
							shareNotification.setmContext(mContext);
							
							shareNotification.execute();
						}

					}
				}

				@Override
				public void onFacebookError(FacebookError e) {
					showToast(R.string.facebook_error);
				}

				@Override
				public void onError(DialogError e) {
					showToast(R.string.facebook_error);
				}

				// Cancelling is silent: nothing is shown, stored or sent.
				@Override
				public void onCancel() {
				}
			});
		}catch(Exception ex){
			
			Debug.LogError(ex);
			
			showToast(R.string.facebook_error);

		}
	}

	/**
	 * Inicia sesión en Facebook y, si se completa, publica la entrada en el muro
	 * 
	 * @param wallEntry contiene la información a publicarse
	 */
	@Override
	public void LogInAndPublish(final IWallPost wallEntry, 
								final String versionCode,
								final String idPush,
								final Context mContext) {
		
		// The login result comes back through the host Activity. It must reach this same Facebook
		// instance, which getFacebookIntance returns.
		mFacebook.authorize(mHostActivity, new String[] { "publish_actions" }, mActivityCode, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {

				// The token and expiry are stored so that a later isSessionValid can restore the
				// session without a new login.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(FB_ACCESS_TOKEN, mFacebook.getAccessToken());
				editor.putLong(FB_ACCESS_EXPIRES, mFacebook.getAccessExpires());
				SharedPreferencesCompat.apply(editor);
				
				// publishOnWall uses the token already held by mFacebook, so it does not depend on
				// the preference write having finished. Only a completed login publishes.
				publishOnWall(wallEntry, versionCode, idPush, mContext);
			}

			@Override
			public void onFacebookError(FacebookError error) {

				showToast(R.string.facebook_error);
				Log.i("bridario", error.getMessage());
			}

			@Override
			public void onError(DialogError e) {
				
				showToast(R.string.facebook_error);
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * Returns the instance that holds the session, for callers that must hand it login results.
	 */
	public Facebook getFacebookIntance(){
		return mFacebook;
	}
	
    protected void showToast(int resId)
    {
        // The toast uses the host Activity as context, so init must have run first.
        Toast.makeText(this.mHostActivity, resId, Toast.LENGTH_LONG).show();
    }
}
