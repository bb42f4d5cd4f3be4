/*
 * Lets the player pick a difficulty and starts CardGame. Each choice saves 4, 5 or 6 under the
 * preference key "normal", which CardGame reads to size its grid, and shows the chosen label in
 * white and the other two in black. When CardGame returns result 1, this screen finishes with
 * result 5.
 */
package net.bridario.core.v2.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.tienda5334id2420.R;

public class CardGameLevelDialog extends Activity {
    private Context mContext = this;
    private Activity activity = this;

    private SharedPreferences mPreferences;

    RelativeLayout mLayoutRootDialog;
    RelativeLayout mLayoutSnow;
    ImageView mImageFacil;
    ImageView mImageNormal;
    ImageView mImageDificil;
    ImageView mImagePlay;
    TextView mTextWhat;
    TextView mTextFacil;
    TextView mTextNormal;
    TextView mTextDificil;

    /**
     * CardGame uses these values as its grid size: 4 gives 4x4, 5 gives 5 rows by 4 columns, and 6
     * gives 6x6.
     */
    private static int GAME_LEVEL_EASY = 4;
    private static int GAME_LEVEL_NORMAL = 5;
    private static int GAME_LEVEL_HARD = 6;

    boolean firstShakeSnowMan = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_game_level_dialog);

        mLayoutRootDialog = (RelativeLayout) findViewById(R.id.rootNode);
        mLayoutSnow = (RelativeLayout) findViewById(R.id.layoutSnow);
        mImageFacil = (ImageView) findViewById(R.id.imageFacil);
        mImageNormal = (ImageView) findViewById(R.id.imageNormal);
        mImageDificil = (ImageView) findViewById(R.id.imageDificil);
        mImagePlay = (ImageView) findViewById(R.id.imagePlay);
        mTextWhat = (TextView) findViewById(R.id.textWhat);
        mTextFacil = (TextView) findViewById(R.id.textFacil);
        mTextNormal = (TextView) findViewById(R.id.textNormal);
        mTextDificil = (TextView) findViewById(R.id.textDificil);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Runs the click handling of the normal option as the screen opens, so that option starts
        // out selected.
        mImageNormal.performClick();

        FontUtils.setTypeFace(mContext, mLayoutRootDialog, FontUtils.Font.ROBOTO_REGULAR, true, false);
    }

    /**
     * Saves the easy level through SharedPreferencesCompat.apply before setupGame reads it on the
     * next game start, then highlights the easy label.
     */
    public void doEasy(View v) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("normal", GAME_LEVEL_EASY);
        SharedPreferencesCompat.apply(editor);

        mTextFacil.setTextColor(Color.parseColor("#FFFFFF"));
        mTextNormal.setTextColor(Color.parseColor("#000000"));
        mTextDificil.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Same as doEasy for level 5, and also clears firstShakeSnowMan.
     */
    public void doNormal(View v) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("normal", GAME_LEVEL_NORMAL);
        SharedPreferencesCompat.apply(editor);

        mTextFacil.setTextColor(Color.parseColor("#000000"));
        mTextNormal.setTextColor(Color.parseColor("#FFFFFF"));
        mTextDificil.setTextColor(Color.parseColor("#000000"));

        firstShakeSnowMan = false;
    }

    /**
     * Same as doEasy for level 6.
     */
    public void doDificil(View v) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("normal", GAME_LEVEL_HARD);
        SharedPreferencesCompat.apply(editor);

        mTextFacil.setTextColor(Color.parseColor("#000000"));
        mTextNormal.setTextColor(Color.parseColor("#000000"));
        mTextDificil.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Starts CardGame with request code 1000, which onActivityResult checks.
     */
    public void goPlay(View v) {
        Intent intent = new Intent(mContext, CardGame.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * Closes the screen with a fade rather than the default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Result 1 is what CardGame sets when its finished dialog replies 1; this screen then closes
     * as well and reports 5 to whatever opened it, while other results leave it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1) {
                setResult(5);
                finish();
            }
        }
    }
}
