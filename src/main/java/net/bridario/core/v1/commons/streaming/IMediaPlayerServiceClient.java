package net.bridario.core.v1.commons.streaming;

/**
 * Callbacks from MediaPlayerService to the bound screen that plays a station.
 */
public interface IMediaPlayerServiceClient {

	/**
	 * The player started connecting; message says to what.
	 */
	void onInitializePlayerStart(String message);

	/**
	 * The stream is prepared and playing.
	 */
	void onInitializePlayerSuccess();

	/**
	 * The stream could not be opened or failed while playing.
	 */
	void onError();
}
