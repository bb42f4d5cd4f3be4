package net.bridario.core.v1.commons.model;

import android.content.Context;

import net.bridario.core.v1.commons.customcontrols.IWallPost;
import net.bridario.tienda5334id2420.R;

/**
 * Permite crear una 'POJO' para representar una entrada dentro del muro de 
 * Facebook de la app.
 * 
 */
public class FacebookWallPost implements IWallPost{
	
	/**
	 * Título del post
	 */
	private String mTitleInfo;
	
	/**
	 * Descripción del Post
	 */
	private String mDescriptionInfo;

	/**
	 * Subtitle del Post
	 */
	private String mSubtitleInfo;
	
    /**
     * Imagen a mostrarse en el post
     */
    private String mUrlMainPictureInfo;
    
    /**
     * Link del post
     */
    private String mLinkInfo;
    
    /**
     * Every field starts null. publishOnWall sends null for any field left unset, except the
     * subtitle, which it omits.
     */
    public FacebookWallPost() {}
    
    /**
     * Constructor que inicializa todos los campos del post
     */
    public FacebookWallPost(
    		String titleInfo, 
    		String subtitleInfo, 
    		String descriptionInfo,
    		String urlMainPictureInfo,
    		String linkInfo) {
    	
    	// All five parameters are strings, in the order title, subtitle, description, picture URL,
    	// link, so a swapped argument still compiles.
    	mTitleInfo 			= titleInfo;
    	mDescriptionInfo 	= descriptionInfo;
    	mSubtitleInfo		= subtitleInfo;
    	mUrlMainPictureInfo	= urlMainPictureInfo;
    	mLinkInfo			= linkInfo;
    }

	/**
	 * Asigna un título básico a la entrada en el muro
	 * 
	 * @param titleInfo el título a asignarse 
	 */
	public void setTitleInfo(String titleInfo) {
		mTitleInfo = titleInfo;
	}

	/**
	 * Obtiene el título de la entrada en el muro
	 */
	public String getTitleInfo() {
		return mTitleInfo;
	}

	/**
	 * Asigna una descripción básica para la entrada en el muro
	 * 
	 * @param descriptionInfo la descripción básica a ser publicada
	 */
	public void setDescriptionInfo(String descriptionInfo) {
		mDescriptionInfo = descriptionInfo;
	}

	/**
	 * Obtiene la descripción de la entrada publicada en el muro
	 */	
	public String getDescriptionInfo() {
		return mDescriptionInfo;
	}
	
	/**
	 * Permite asignar un Subtitle
	 * 
	 * @param sloganInfo el slogan a ser publicado
	 */
	public void setSubtitleInfo(String sloganInfo) {
		mSubtitleInfo = sloganInfo;
	}
	
	/**
	 * Permite obtener el Subtitle del post
	 */
	public String getSubtitleInfo() {
		return mSubtitleInfo;
	}
	
	/**
	 * Permite asignar una imagen 
	 * 
	 * @param urlMainPictureInfo La URL de internet asociada a la imagen a ser 
	 * mostrada
	 */
	public void setURLMainPictureInfo(String urlMainPictureInfo) {
		mUrlMainPictureInfo = urlMainPictureInfo;
	}
	
	/**
	 * Permite obtener la URL a la imagen a mostrar en el post
	 */
	public String getURLMainPictureInfo() {
		return mUrlMainPictureInfo;
	}
	
	/**
	 * Permite asignar el link del post
	 * 
	 * @param linkInfo URL asociada al link post
	 */
	public void setLinkInfo(String linkInfo) {
		mLinkInfo = linkInfo;
	}
	
	/**
	 * Permite obtener el link del post
	 */
	public String getLinkInfo() {
		return mLinkInfo;
	}
	
	/**
	 * Devuelve una representación textual de esta clase
	 */
	@Override
	public String toString() {
		// All five fields are included, and unset ones print as "null".
		return "FacebookWallPost [titleInfo=" + mTitleInfo
				+ ", descriptionInfo=" + mDescriptionInfo + ", subtitleInfo=" + mSubtitleInfo
				+ ", urlMainPictureInfo=" + mUrlMainPictureInfo + ", linkInfo="
				+ mLinkInfo + "]";
	}

	/**
	 * Crea un WallPost con información relacionada a la app
	 * 
	 * @return el objeto FacebookWallPost con información relacionada a la app
	 */
	public static FacebookWallPost getAppAdvertiseFacebookEntry(Context context) {
		
		// The link is never set here and stays null. The three texts come from resources and are
		// never null, so the caption is always sent.
		FacebookWallPost infoToPublish = new FacebookWallPost();
		infoToPublish.setTitleInfo(context.getResources().getString(R.string.title_appFacebookWall));
		infoToPublish.setSubtitleInfo(context.getResources().getString(R.string.subtitle_appFacebookWall));		
		infoToPublish.setDescriptionInfo(context.getResources().getString(R.string.description_appFacebookWall));
		// The same fixed picture URL is used on every call.
		infoToPublish.setURLMainPictureInfo("http://appserver.example/api/logo/index/id");
		
		return infoToPublish;
	}
	
}
