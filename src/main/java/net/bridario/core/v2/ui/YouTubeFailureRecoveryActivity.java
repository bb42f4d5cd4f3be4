package net.bridario.core.v2.ui;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import net.bridario.core.v2.util.DeveloperKey;
import net.bridario.tienda5334id2420.R;

/**
 * Base de las pantallas con reproductor de YouTube: si el reproductor no se puede iniciar, muestra
 * el dialogo de error (si el usuario lo puede arreglar, p. ej. instalando o actualizando la
 * aplicacion de YouTube) o un aviso; a la vuelta de ese dialogo vuelve a iniciar el reproductor.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			Toast.makeText(this, getString(R.string.error_reproductor_youtube, errorReason.toString()), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// El usuario ha pasado por el dialogo de recuperacion: se reintenta
			getYouTubePlayerProvider().initialize(DeveloperKey.DEVELOPER_KEY, this);
		}
	}

	/**
	 * El reproductor (YouTubePlayerView) que la pantalla inicia.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
