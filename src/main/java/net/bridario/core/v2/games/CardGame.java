/*
 * Runs a timed memory game in which the player matches pairs of cards. The level saved in shared
 * preferences sets the grid size. Each grid button gets a hidden pair number that indexes a
 * shuffled list of card pictures, and each tap flips a card through FlipAnimation. A chained
 * four-step countdown holds play back through canPlay and then starts a two-minute timer. Taps
 * record a first and a second card: a matching pair lowers cartasRestantes and raises the score,
 * and a non-matching pair is flipped back once the flip ends. Running out of time and clearing the
 * board both open CardFinishedGameDialog, whose reply either closes the game or replays it.
 */
package net.bridario.core.v2.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.bridario.core.v2.util.FlipAnimation;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class CardGame extends Activity implements View.OnClickListener {
    ImageView imageBackground;
    ViewGroup mRootNode;
    /**
     * One shared listener serves every card button, so card taps never reach this activity's own
     * onClick.
     */
    private ButtonListener buttonListener = new ButtonListener();

    private RelativeLayout mHeadBar;
    private View mHeadBarLogoView;

    private SharedPreferences mPreferences;

    /**
     * Stays null until the first card flip, so ButtonListener can let the very first tap through
     * without checking animating.
     */
    FlipAnimation mFlipAnimation;
    FlipAnimation mFlipAnimationReverse;
    RelativeLayout mLayoutGame;
    ArrayList<Button> listaBotones = new ArrayList<Button>();
    /**
     * Index 0 holds the card back and indexes 1 to 29 hold the fronts in shuffled order; a
     * button's pair number is used directly as an index here.
     */
    private ArrayList<Drawable> images = new ArrayList<Drawable>();
    TextView mTextTime;
    TextView mTextScore;
    CountDownTimer countDownTimer;
    RelativeLayout mLayoutCuenta;
    TextView mTextCuenta1;
    TextView mTextCuenta2;
    TextView mTextCuenta3;
    TextView mTextCuentaYa;
    /**
     * Rows and columns of the grid, set by setupGame before the board is built.
     */
    private int filas;
    private int columnas;
    /**
     * Pairs not yet matched, starting at half the card count and dropping by one per match.
     */
    private int cartasRestantes;
    // Variables para guardar los botones seleccionados
    private Button primeraCarta = null;
    /**
     * Together with primeraCarta, this holds the pending pair; both go back to null once
     * comprobarCartas settles the pair.
     */
    private Button segundaCarta = null;
    /**
     * True only while a forward flip from flipCard is running; reverse flips never set it.
     */
    boolean animating = false;
    /**
     * Stays false during the countdown so card taps are ignored until the timer starts.
     */
    boolean canPlay = false;
    /**
     * Score shown when every pair is matched; it equals the pair count of the level's default
     * grid.
     */
    int scoreMax = 10;
    /**
     * Set when leaving the screen so a countdown or timer still running does not start the timer
     * or open the result dialog.
     */
    boolean exit = false;

    /**
     * Preferences are loaded before setupWidgets because changeBg reads the background from them;
     * the font is applied to the whole view tree, and then the countdown starts, which also builds
     * the board.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_game);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setupWidgets();
        FontUtils.setTypeFace(getApplicationContext(), mRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);

        setupCuentaAtras();

    }

    /**
     * Binds views and colours the time, the score and the header with the colours from
     * Util.getCfg; the header logo is wired to this activity's onClick so it works as a back
     * button.
     */
    public void setupWidgets() {
        imageBackground = (ImageView) findViewById(R.id.imageBackground);

        mRootNode = (ViewGroup) findViewById(R.id.rootNode);

        mLayoutGame = (RelativeLayout) findViewById(R.id.layoutGame);
        mTextTime = (TextView) findViewById(R.id.textTime);
        mTextTime.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
        mTextScore = (TextView) findViewById(R.id.textPoints);
        mTextScore.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
        mLayoutCuenta = (RelativeLayout) findViewById(R.id.layoutCuenta);
        mTextCuenta1 = (TextView) findViewById(R.id.textCuenta1);
        mTextCuenta2 = (TextView) findViewById(R.id.textCuenta2);
        mTextCuenta3 = (TextView) findViewById(R.id.textCuenta3);
        mTextCuentaYa = (TextView) findViewById(R.id.textCuentaYa);

        mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(this).mainColorHEX));

        changeBg(imageBackground);

        mHeadBarLogoView = (View) findViewById(R.id.logoEmpresa);
        mHeadBarLogoView.setOnClickListener(this);
    }

    /**
     * Resets the texts and exit, builds a new board, and then holds taps back until the countdown
     * chain ends. Each stage runs a one-second Landing animation on one label, shows the next
     * label when it ends and hides the previous label as the next one starts, so 3, 2, 1 and the
     * final label appear in turn over about four seconds.
     */
    private void setupCuentaAtras() {
        mTextTime.setText("02:00");
        mTextScore.setText("0");
        exit = false;
        setupGame();
        canPlay = false;
        mLayoutCuenta.setVisibility(View.VISIBLE);
        mTextCuenta3.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Landing).duration(1000).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTextCuenta2.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Landing).duration(1000).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mTextCuenta3.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTextCuenta1.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.Landing).duration(1000).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mTextCuenta2.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mTextCuentaYa.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.Landing).duration(1000).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        mTextCuenta1.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        // If the player left during the countdown, onBackPressed
                                        // or onDestroy has already set exit, so no timer is
                                        // created for a closed screen.
                                        if (exit) {
                                            return;
                                        }
                                        mLayoutCuenta.setVisibility(View.GONE);
                                        canPlay = true;

                                        mTextCuentaYa.setVisibility(View.GONE);

                                        // Counts down about two minutes, ticking once a second.
                                        countDownTimer = new CountDownTimer(120100, 1000) {
                                            @Override
                                            public void onTick(long l) {
                                                // Formats the remaining milliseconds as mm:ss; for l
                                                // = 95000 the minutes are 1 and the seconds 95 - 60
                                                // = 35, which shows "01:35".
                                                mTextTime.setText(String.format("%02d:%02d",
                                                        TimeUnit.MILLISECONDS.toMinutes(l),
                                                        TimeUnit.MILLISECONDS.toSeconds(l) -
                                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));
                                            }

                                            @Override
                                            public void onFinish() {
                                                mTextTime.setText("00:00");
                                                countDownTimer.cancel();

                                                // Time ran out before every pair was matched, so the
                                                // result dialog opens with the current score and
                                                // Exito false; its reply arrives in onActivityResult
                                                // under request code 1000.
                                                if (!exit) {
                                                    Intent intent = new Intent(getApplicationContext(),
                                                            CardFinishedGameDialog.class);
                                                    intent.putExtra("Points", mTextScore.getText().toString());
                                                    intent.putExtra("Exito", false);
                                                    startActivityForResult(intent, 1000);
                                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                                }
                                            }
                                        };
                                        countDownTimer.start();

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).playOn(mTextCuentaYa);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(mTextCuenta1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(mTextCuenta2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(mTextCuenta3);
    }

    /**
     * Reads the level from the key "normal", with a default of 5. Level 4 gives a 4x4 grid, level
     * 5 gives 5 rows by 4 columns, and level 6 gives 6x6. The intent extras "filas" and "columnas"
     * can replace the grid size, but scoreMax follows the level only. Any other level leaves filas
     * and columnas at their previous values, which are 0 on a first run.
     */
    private void setupGame() {
        int level = mPreferences.getInt("normal", 5);
        switch (level) {
            case 4: {
                filas = getIntent().getIntExtra("filas", level);
                columnas = getIntent().getIntExtra("columnas", level);
                scoreMax = 8;
                break;
            }
            case 5: {
                filas = getIntent().getIntExtra("filas", level);
                columnas = getIntent().getIntExtra("columnas", level - 1);
                scoreMax = 10;
                break;
            }
            case 6: {
                filas = getIntent().getIntExtra("filas", level);
                columnas = getIntent().getIntExtra("columnas", level);
                scoreMax = 18;
                break;
            }
        }

        // Las filas y columnas que me pasan lo divido entre 2 porque cada tarjeta
        // forma la mitad de una pareja así consigo la división correcta
        cartasRestantes = (filas * columnas) / 2;
        // Cargo una por una las imagenes con todas las variables que ya tengo
        cargarFotos();

        // Creo el LinearLayout vertical principal de la vista
        LinearLayout buttonsView = new LinearLayout(this);
        buttonsView.removeAllViews();
        buttonsView.setOrientation(LinearLayout.VERTICAL);

        // Con este doble bucle me creo las filas que tienen las columnas
        for (int r = 0; r < filas; r++) {
            // Creamos la fila
            LinearLayout row = new LinearLayout(this);

            // Y le establecemos la orientación
            row.setOrientation(LinearLayout.HORIZONTAL);

            for (int c = 0; c < columnas; c++) {
                // Nos creamos el botón
                Button btn = new Button(this);

                // -1 marks a button that has no pair number yet, so comprobarEstadoBoton never
                // counts it against a real number, since every real number is 1 or more.
                btn.setId(-1);
                btn.setOnClickListener(buttonListener);

                // Le cargo la imagen de la posición cero que es el reverso de las tarjetas
                btn.setBackgroundDrawable(images.get(0));

                // Los añadimos a la fila con los parámetros establecidos antes
                // Ajustamos a partes iguales el tamaño de los botones
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // MATCH_PARENT with weight 1 on every button splits the row width equally between
                // the columns.
                lp.weight = 1.0f;
                // Le damos un margen para que se vea bien
                lp.setMargins(5, 5, 5, 5);

                // Le añadimos el botón a la fila, junto con los parámetros
                row.addView(btn, lp);

                //Añado cada boton creado a la lista
                listaBotones.add(btn);
            }
            // Ajustamos el tamaño de la fila para que sea todo del mismo tamaño
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The same weighting on each row splits the height equally between the rows.
            lp.weight = 1.0f;
            // Y añadimos la fila a la principal
            buttonsView.addView(row, lp);
        }

        // Ajustamos al máximo el tamaño de la principal poniendo el MATCH_PARENT
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Y añadimos la principal a la pantalla
        mLayoutGame.removeAllViews();
        mLayoutGame.addView(buttonsView, lp);

        // Pair numbers are handed out only after every button is in listaBotones, because
        // comprobarEstadoBoton counts over the whole list.
        instanciarEstadoBotones();
    }

    /**
     * Gives each button a pair number, stored as its view id, by drawing random values until one
     * is found that fewer than two buttons already carry. For a 5x4 grid, Math.random() * 20 / 2.0
     * + 1.0 falls in [1, 11) and truncates to 1 to 10, so the 20 buttons end with each number on
     * exactly two buttons. Later buttons need more draws as the numbers fill up.
     */
    public void instanciarEstadoBotones() {
        boolean bandera = false;
        for (int i = 0; i < listaBotones.size(); i++) {
            bandera = false;
            //Añadirle ID aleatorio a cada boton
            do {
                int aleatorio = (int) (Math.random() * (filas * columnas) / 2.0 + 1.0);
                if (comprobarEstadoBoton(aleatorio)) {
                    listaBotones.get(i).setId(aleatorio);
                    bandera = true;
                }
            } while (!bandera);
        }
    }

    /**
     * Counts the buttons whose id equals numero and returns true only for a count of 0 or 1.
     */
    public boolean comprobarEstadoBoton(int numero) {
        int contador = 0;
        for (int i = 0; i < listaBotones.size(); i++) {
            if (listaBotones.get(i).getId() == numero)
                contador++;
        }
        if (contador < 2)
            return true;
        else
            return false;
    }

    /**
     * Builds images with the card back at index 0, followed by card_1 to card_29 in random order.
     * Pair number k (1 to 29) therefore shows a different picture each game; the largest pair
     * number, 18 on a 6x6 grid, stays within range. It appends to images, so setupReplay clears
     * the list before a new round.
     */
    public void cargarFotos() {
        // Añado la foto de la posición 0 que siempre será el reverso
        images.add(getResources().getDrawable(R.drawable.card_0));

        ArrayList<Integer> numbers = new ArrayList<Integer>();
        Random randomGenerator = new Random();
        // Draws values from 1 to 29 and keeps only the unseen ones, ending once all 29 appear,
        // which shuffles them.
        while (numbers.size() < 29) {
            Integer aleatorio = (int) Math.floor(Math.random() * 29) + 1;
            if (!numbers.contains(aleatorio)) {
                numbers.add(aleatorio);
            }
        }

        for (int i = 0; i < numbers.size(); i++) {
            // Looks up the drawable named card_<n> through Util.getResId.
            int idImagenCarta = Util.getResId("card_" + String.valueOf(numbers.get(i)), "drawable", getApplicationContext());
            //Añado el resto de fotos a la lista
            images.add(getResources().getDrawable(idImagenCarta));
        }

    }

    /**
     * Settles a finished pair. When both cards are set and their numbers differ, it flips both
     * back to the card back and enables them again. With both cards set, it always clears the
     * selection so the next tap starts a new pair; matched cards stay face up and disabled. It
     * runs at the end of each forward flip and at the start of each tap, and whichever call comes
     * first after the second card does the work.
     */
    public void comprobarCartas(View viewButton) {
        // Comprobar que solo se han pulsado dos cartas
        if (primeraCarta != null && segundaCarta != null) {
            // Comprobar el id de los cartas pulsados para ver si son
            // Si no son pareja entonces vuelven a su estado inicial
            if (primeraCarta.getId() != segundaCarta.getId()) {
                flipCardReverse(primeraCarta, images.get(primeraCarta.getId()), images.get(0));
                flipCardReverse(segundaCarta, images.get(viewButton.getId()), images.get(0));

                // Les ponemos el enabled para que puedan volver a seleccionarse
                primeraCarta.setEnabled(true);
                segundaCarta.setEnabled(true);
            }
            // Ponemos a null las variables que guardan las cartas seleccionadas
            primeraCarta = null;
            segundaCarta = null;
        }

    }

    /**
     * Counts a match as soon as the second card is tapped, while its flip is still running. For
     * level 5, scoreMax is 10 and cartasRestantes starts at 10: the first match leaves 9 and shows
     * 10 - 9 = 1, and the last match leaves 0, shows 10 and ends the game.
     */
    public void restarPareja(View viewButton) {
        // Comprobamos que se hayan pulsado dos cartas y que además ambas tengan el mismo id para ver si es pareja
        if (primeraCarta != null && segundaCarta != null) {
            if (primeraCarta.getId() == segundaCarta.getId()) {
                // Solo puede restarme si todavia hay cartas, esto quiere decir que si solo hay 1 puede restarme
                // porque es un 1 vs un 1, en cambio cuando no hay ninguna se salta para no sobrepasar el ganador
                if (cartasRestantes != 0) {
                    --cartasRestantes;
                    int score = scoreMax - cartasRestantes;
                    mTextScore.setText("" + score);
                }
                // Si me quedan cero es que has terminado el juego
                if (cartasRestantes == 0) {
                    /// Acciones por terminar el juego
                    mostrarGanador();
                }
            }
        }
    }

    /**
     * Cancels the timer so onFinish cannot open a second result dialog, reports the score with
     * Exito true, and then resets the shown score to 0 for a possible replay.
     */
    public void mostrarGanador() {
        countDownTimer.cancel();
        Intent intent = new Intent(getApplicationContext(), CardFinishedGameDialog.class);
        intent.putExtra("Points", mTextScore.getText().toString());
        intent.putExtra("Exito", true);
        startActivityForResult(intent, 1000);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        mTextScore.setText("0");
    }

    /**
     * Wraps both faces in ImageViews for FlipAnimation and keeps the animation in mFlipAnimation,
     * which the tap listener checks. While the flip runs, animating is true and taps are ignored;
     * when it ends, comprobarCartas settles any finished pair.
     */
    private void flipCard(final View v, Drawable frontFace, Drawable backFace) {
        ImageView img_card1 = new ImageView(getApplicationContext());
        img_card1.setImageDrawable(frontFace);
        ImageView img_card2 = new ImageView(getApplicationContext());
        img_card2.setImageDrawable(backFace);
        mFlipAnimation = new FlipAnimation(v, img_card1, img_card2, frontFace, backFace);

        mFlipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                comprobarCartas(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(mFlipAnimation);
    }

    /**
     * Builds the same flip reversed and adds no listener, so animating stays false while
     * non-matching cards turn back.
     */
    private void flipCardReverse(final View v, Drawable frontFace, Drawable backFace) {
        ImageView img_card1 = new ImageView(getApplicationContext());
        img_card1.setImageDrawable(frontFace);
        ImageView img_card2 = new ImageView(getApplicationContext());
        img_card2.setImageDrawable(backFace);
        mFlipAnimationReverse = new FlipAnimation(v, img_card1, img_card2, frontFace, backFace);
        mFlipAnimationReverse.reverse();
        v.startAnimation(mFlipAnimationReverse);
    }

    /**
     * Like goBackIco, this goes through onBackPressed, so the timer is cancelled too.
     */
    protected void goBack(View v) {
        onBackPressed();
    }

    protected void goBackIco(View v) {
        onBackPressed();
    }

    /**
     * Handles the reply of the result dialog. Code 1 closes the game and passes 1 back to the
     * caller, and code 2 starts a new round; any other code leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1) {
                countDownTimer.cancel();
                countDownTimer = null;
                setResult(1);
                finish();
            } else if (resultCode == 2) {
                setupReplay();
            }
        }
    }

    /**
     * Clears the buttons, pictures and selection before setupCuentaAtras rebuilds them, because
     * setupGame and cargarFotos append to these lists.
     */
    private void setupReplay() {
        listaBotones.clear();
        images.clear();
        primeraCarta = null;
        segundaCarta = null;
        countDownTimer.cancel();
        countDownTimer = null;
        setupCuentaAtras();
    }

    /**
     * Sets exit before cancelling the timer, so a countdown chain still animating will not start a
     * new timer after the screen closes.
     */
    @Override
    public void onBackPressed() {
        exit = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        finish();
    }

    /**
     * Same guard as onBackPressed, for when the activity is destroyed by other means.
     */
    @Override
    protected void onDestroy() {
        exit = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Decodes the base64 text saved under "bgBase64" into a bitmap and shows it as the screen
     * background.
     */
    private void changeBg(ImageView imagenBackground) {
        String bgBase64 = mPreferences.getString("bgBase64", "");
        byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
        Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        imagenBackground.setImageBitmap(logoEmpresaBitmap);
    }

    //Listener de los botones
    class ButtonListener implements View.OnClickListener {

        /**
         * Taps are ignored until the countdown ends. The very first flip is allowed while
         * mFlipAnimation is still null; later taps count only when no forward flip is running.
         * Each accepted tap first settles a pending pair, records the card as first or second,
         * disables it so it cannot be tapped again, flips it face up to images[id], and checks for
         * a match.
         */
        @Override
        public void onClick(View v) {
            if (canPlay) {
                if (mFlipAnimation == null) {
                    comprobarCartas(v);
                    Button boton = (Button) v;

                    if (primeraCarta == null) {
                        primeraCarta = boton;
                        primeraCarta.setEnabled(false);
                    } else if (primeraCarta != boton) {
                        segundaCarta = boton;
                        segundaCarta.setEnabled(false);
                    }
                    flipCard(v, images.get(0), images.get(boton.getId()));
                    restarPareja(v);
                } else {
                    if (!animating) {
                        comprobarCartas(v);
                        Button boton = (Button) v;

                        if (primeraCarta == null) {
                            primeraCarta = boton;
                            primeraCarta.setEnabled(false);
                        } else if (primeraCarta != boton) {
                            segundaCarta = boton;
                            segundaCarta.setEnabled(false);
                        }
                        flipCard(v, images.get(0), images.get(boton.getId()));
                        restarPareja(v);
                    }
                }
            }
        }
    }

    /**
     * Only the header logo is registered with this listener, and tapping it behaves like the back
     * button.
     */
    @Override
    public void onClick(View v) {
        if (v == mHeadBarLogoView) {
            onBackPressed();
        }
    }
}
