/*
 * Runs a timed memory card-matching game on a tablet screen. onCreateView builds the views, then
 * setupCuentaAtras fills a grid of buttons via setupGame, plays a 3-2-1 countdown, and only then
 * sets canPlay and starts a two-minute timer. Each button's id holds a pair number that also
 * indexes the images list, where index 0 is the card back, so a click flips the button to
 * images.get(id). ButtonListener, flipCard, comprobarCartas and restarPareja share primeraCarta,
 * segundaCarta and cartasRestantes to track the open pair and the pairs still hidden. Matching
 * every pair, or running out of time, pops this fragment from the back stack and opens
 * CardFinishedGameDialogTabletFragment with the score and a success flag.
 */
package net.bridario.core.v2.tablet.games;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.FlipAnimation;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class CardGameTabletFragment extends Fragment {

    //Varibales flipCard
    FlipAnimation mFlipAnimation;
    /**
     * mFlipAnimation keeps the last forward flip, and ButtonListener treats null as no card
     * flipped yet; this one keeps the last flip-back started by comprobarCartas, which has no
     * listener, so it never changes animating and clicks are accepted while it runs.
     */
    FlipAnimation mFlipAnimationReverse;

    //Buttons
    private ButtonListener buttonListener = new ButtonListener();
    /**
     * One entry per grid cell in row-major order, filled by setupGame; instanciarEstadoBotones and
     * comprobarEstadoBoton scan it to assign and count pair ids.
     */
    ArrayList<Button> listaBotones;

    //Imagenes en memoria.
    private ArrayList<Drawable> images = new ArrayList<Drawable>();
    /**
     * First and second face-up cards of the current attempt; both are null between attempts, and
     * comprobarCartas clears them once both are set.
     */
    private Button primeraCarta = null;
    private Button segundaCarta = null;

    //Contadores, Timers, Puntos...
    ViewGroup mRootNode;
    TextView mTextTime, mTextScore;
    /**
     * Created only when the countdown animation ends, so it is null before play and after
     * onDestroyView; mostrarGanador cancels it without a check, which holds because a match needs
     * canPlay, set in the same callback that creates the timer.
     */
    CountDownTimer countDownTimer;

    //Extra
    RelativeLayout mLayoutGame, mLayoutCuenta, mLayoutSnow;
    private RelativeLayout mHeadBar;
    private SharedPreferences mPreferences;
    TextView mToolbarCarta;
    TextView mToolbarPremios;
    private TextView mTitleTextView;

    //Iconos de la barra y estrellitas
    ImageView imageIcoCarta, imageIcoPremios;
    ImageView imageStar1, imageStar2, imageStar3, imageStar4, imageStar5, imageStar6, imageStar7;

    //Fondo
    private ImageView mImageBackground;

    //Cuenta atras
    TextView mTextCuenta1, mTextCuenta2, mTextCuenta3, mTextCuentaYa;

    //Fila Columnas
    private int filas;
    private int columnas;
    /**
     * Pairs still hidden: set to rows times columns divided by two in setupGame and decremented by
     * restarPareja; the shown score is scoreMax minus this value.
     */
    private int cartasRestantes;
    /**
     * True only while a forward flip runs; set by flipCard's listener and read by ButtonListener
     * to ignore clicks during it.
     */
    boolean animating = false;
    /**
     * False while the 3-2-1 countdown plays and set true just before the game timer starts, so
     * early clicks are dropped.
     */
    boolean canPlay = false;

    private DrawerArrowDrawable drawerArrowDrawable;
    private ImageView imageView;

    /**
     * Replaced per level in setupGame; with the default board sizes it equals the number of pairs,
     * e.g. 10 for a 5 by 4 board, so the score reaches it exactly when the last pair is found.
     */
    int scoreMax = 10;
    /**
     * Set when the view or fragment is destroyed; the timer's onFinish reads it so a late finish
     * does not pop or navigate.
     */
    boolean exit = false;

    /**
     * Taken from the Categoria argument; shown as the title and built into the back-stack name and
     * the result screen's id.
     */
    private String tituloCategoria;

    View v = null;

    /**
     * Order matters: setupWidgets looks up the views that the theme block and configBar use, and
     * setupCuentaAtras runs last so the board is built and the countdown starts on a complete
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        v = inflater.inflate(R.layout.card_tablet_game, container, false);

        if (isAdded()) {
            setupWidgets(v);
        }

        // Applies Roboto Medium to the views under mRootNode, which setupWidgets looked up.
        FontUtils.setTypeFace(getActivity(), mRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);

        // Both theme branches set the same white text and star score icon; only theme 1 also
        // starts the blinking stars. Any exception raised here is swallowed, leaving the layout's
        // default look.
        try {
            if (Util.getCfgValue(getActivity(), "theme_selected").equals("1")) {
                mTextTime.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.star_santa, 0);
                mTextCuenta3.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextCuenta2.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextCuenta1.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextCuentaYa.setTextColor(getActivity().getResources().getColor(R.color.white));

                setupStarsAnimation();
            } else {
                mTextTime.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextCuenta3.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextCuenta2.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextCuenta1.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextCuentaYa.setTextColor(getActivity().getResources().getColor(R.color.white));
                mTextScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.star_santa, 0);
            }
        } catch (Exception e) {

        }

        //Configurar TabsBar
        configBar();

        if (isAdded()) {
            //Empezar cuenta atras
            setupCuentaAtras();
        }

        return v;
    }

    //Funcion que cambia el fondo por el guardado en base64 en las preferencias.
    private void changeBg(ImageView imagenBackground) {
        // Reads the background stored as Base64 text under bgBase64; if the decoded bytes are not
        // a valid image, decodeByteArray returns null and setImageBitmap leaves the view without a
        // bitmap.
        String bgBase64 = mPreferences.getString("bgBase64", "");
        byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
        Bitmap bgBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        imagenBackground.setImageBitmap(bgBitmap);

    }

    /**
     * Looks up every view the rest of the fragment uses and creates listaBotones, so it has to run
     * before setupGame, configBar and the countdown; it reads Categoria from the arguments.
     */
    public void setupWidgets(View v) {

        // Preferences are loaded first because changeBg, a few lines down, and later setupGame
        // read from them.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listaBotones = new ArrayList<Button>();

        tituloCategoria = getArguments().getString("Categoria");

        mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

        mRootNode = (ViewGroup) v.findViewById(R.id.rootNode);
        mLayoutSnow = (RelativeLayout) v.findViewById(R.id.layoutSnow);
        mLayoutGame = (RelativeLayout) v.findViewById(R.id.layoutGame);

        mTextTime = (TextView) v.findViewById(R.id.textTime);
        mTextScore = (TextView) v.findViewById(R.id.textPoints);
        mToolbarCarta = (TextView) v.findViewById(R.id.toolbar_ver_carta);
        imageIcoCarta = (ImageView) v.findViewById(R.id.imageIcoCarta);
        mToolbarPremios = (TextView) v.findViewById(R.id.toolbar_ver_premios);
        imageIcoPremios = (ImageView) v.findViewById(R.id.imageIcoPremios);

        imageStar1 = (ImageView) v.findViewById(R.id.imageStar1);
        imageStar2 = (ImageView) v.findViewById(R.id.imageStar2);
        imageStar3 = (ImageView) v.findViewById(R.id.imageStar3);
        imageStar4 = (ImageView) v.findViewById(R.id.imageStar4);
        imageStar5 = (ImageView) v.findViewById(R.id.imageStar5);
        imageStar6 = (ImageView) v.findViewById(R.id.imageStar6);
        imageStar7 = (ImageView) v.findViewById(R.id.imageStar7);

        //Cuenta atras
        mLayoutCuenta = (RelativeLayout) v.findViewById(R.id.layoutCuenta);
        mTextCuenta1 = (TextView) v.findViewById(R.id.textCuenta1);
        mTextCuenta2 = (TextView) v.findViewById(R.id.textCuenta2);
        mTextCuenta3 = (TextView) v.findViewById(R.id.textCuenta3);
        mTextCuentaYa = (TextView) v.findViewById(R.id.textCuentaYa);

        imageView = (ImageView) v.findViewById(R.id.drawer_indicator);

        mImageBackground = (ImageView) v.findViewById(R.id.imageBackground);
        changeBg(mImageBackground);
        mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);

        mTitleTextView.setText(getArguments().getString("Categoria"));
        mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));

        // Orientation value 2 hides this title; setAndGoToCardFinishedGameFragment sets the
        // activity's title instead in that case.
        if (UtilTablet.getOrientacionPantalla(getActivity()) == 2) {
            mTitleTextView.setVisibility(View.GONE);
        }

        if (isAdded()) {
            //Configura el icono del drawer en la cabecera
            setHeadBar();
        }
    }

    /**
     * In orientation 1 the header shows a drawer arrow that follows the activity's drawer and
     * toggles it on click; in any other orientation the icon is hidden. A NullPointerException
     * while wiring the drawer is caught, leaving the icon without listeners.
     */
    private void setHeadBar() {
        if (isAdded()) {
            if (UtilTablet.getOrientacionPantalla(getActivity()) == 1) {
                drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
                drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
                imageView.setImageDrawable(drawerArrowDrawable);

                try {
                    if (isAdded()) {
                        ((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                            private float offset;
                            private boolean flipped;

                            @Override
                            public void onDrawerSlide(View drawerView, float slideOffset) {
                                // The flip flag changes only near the ends of the slide, at 0.995
                                // or more and 0.005 or less, so it switches once per full open or
                                // close while setParameter still follows every intermediate
                                // offset.
                                offset = slideOffset;

                                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                                if (slideOffset >= .995) {
                                    flipped = true;
                                    drawerArrowDrawable.setFlip(flipped);
                                } else if (slideOffset <= .005) {
                                    flipped = false;
                                    drawerArrowDrawable.setFlip(flipped);
                                }

                                drawerArrowDrawable.setParameter(offset);
                            }
                        });
                    }

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the start-side drawer if any part of it is visible, otherwise
                            // opens it.
                            if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
                                ((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
                            } else {
                                ((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
                            }

                        }
                    });
                } catch (NullPointerException e) {
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the clock text and exit flag, rebuilds the board, then chains four Landing animations
     * for 3, 2, 1 and ya. Each one is started from the previous one's end callback and hides the
     * previous label when it starts, so only one label shows at a time; play opens only in the
     * last end callback.
     */
    private void setupCuentaAtras() {

        // The clock shows the full two minutes while the countdown runs, before the timer takes
        // over.
        mTextTime.setText("02:00");

        // Clears any earlier exit so the new timer's onFinish can end the game.
        exit = false;

        if (isAdded()) {
            //Configurar juego
            setupGame();
        }

        // The board is already built here, but clicks stay ignored until the countdown finishes.
        canPlay = false;

        mLayoutCuenta.setVisibility(View.VISIBLE);
        mTextCuenta3.setVisibility(View.VISIBLE);

        // Each animation lasts 1000 ms, so the 3-2-1-ya sequence takes about four seconds before
        // play opens.
        YoYo.with(Techniques.Landing).duration(1000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                //Hace aparecer el siguiente numero
                mTextCuenta2.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.Landing).duration(1000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        //Oculta el numero anterior de la cuenta atras
                        mTextCuenta3.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        //Hace aparecer el siguiente numero
                        mTextCuenta1.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.Landing).duration(1000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                //Oculta el numero anterior de la cuenta atras
                                mTextCuenta2.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                //Hace aparecer el "ya"
                                mTextCuentaYa.setVisibility(View.VISIBLE);

                                YoYo.with(Techniques.Landing).duration(1000).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                        //Oculta el numero anterior de la cuenta atras
                                        mTextCuenta1.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                                        // End of the countdown: hide the overlay, open play, then
                                        // create the game clock; canPlay is already true by the
                                        // time the timer exists.
                                        mLayoutCuenta.setVisibility(View.GONE);

                                        //puede jugar
                                        canPlay = true;

                                        //Hace invisible la animacion de cuenta atras
                                        mTextCuentaYa.setVisibility(View.GONE);

                                        //Empieza cuenta por segundos que durara 2 minutos.
                                        countDownTimer = new CountDownTimer(120100, 1000) {
                                            // Formats remaining time as mm:ss: minutes are whole
                                            // minutes, and seconds are total seconds minus those
                                            // minutes. For 95000 ms that gives 1 and 95 - 60 = 35,
                                            // shown as 01:35; with the 120100 ms total, the first
                                            // tick, fired right at start, reads 02:00.
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                //Formatea el contador en minutos y segundos.
                                                mTextTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Time ran out: the game ends as a loss unless
                                                // onDestroyView or onDestroy set exit, in which case
                                                // nothing navigates.
                                                mTextTime.setText("00:00");
                                                //Cancela los cuenta atras
                                                countDownTimer.cancel();

                                                //Si no se ha salido, muestra la pantalla de fin de juego
                                                if (!exit) {

                                                    // popBackStack is asynchronous, so the fragment is
                                                    // still added when
                                                    // setAndGoToCardFinishedGameFragment checks isAdded
                                                    // right after.
                                                    removeThisFragment();

                                                    setAndGoToCardFinishedGameFragment(false);
                                                }

                                            }
                                        }.start();
                                    }
                                }).playOn(mTextCuentaYa);
                            }
                        }).playOn(mTextCuenta1);
                    }
                }).playOn(mTextCuenta2);
            }
        }).playOn(mTextCuenta3);

    }

    /**
     * Shows the seven decorative stars and starts a blink on each, spreading five animation
     * resources among them so the stars blink at different rates; called only for theme 1.
     */
    private void setupStarsAnimation() {

        if (isAdded()) {
            //Animacion parpadeo
            Animation blink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            Animation blink_fast = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_fast);
            Animation blink_slow = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_slow);
            Animation blink_min_alpha = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_min_alpha);
            Animation blink_fast_min_alpha = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_fast_min_alpha);

            imageStar1.setVisibility(View.VISIBLE);
            imageStar2.setVisibility(View.VISIBLE);
            imageStar3.setVisibility(View.VISIBLE);
            imageStar4.setVisibility(View.VISIBLE);
            imageStar5.setVisibility(View.VISIBLE);
            imageStar6.setVisibility(View.VISIBLE);
            imageStar7.setVisibility(View.VISIBLE);

            imageStar1.startAnimation(blink);
            imageStar2.startAnimation(blink_slow);
            imageStar3.startAnimation(blink);
            imageStar4.startAnimation(blink_fast);
            imageStar5.startAnimation(blink_fast);
            imageStar6.startAnimation(blink_min_alpha);
            imageStar7.startAnimation(blink_fast_min_alpha);
        }
    }

    //Configura el tablero de cartas segun el nivel.
    private void setupGame() {

        // Builds the whole board: picks the size by level, loads images, creates one button per
        // cell and assigns pair ids. cargarFotos must run before the loop because every button
        // takes images.get(0) as its back.
        if (isAdded()) {
            int level = mPreferences.getInt("normal", 5);
            // Level comes from the preference normal, default 5. Each level reads filas and
            // columnas from the arguments, falling back to 4x4, 5x4 or 6x6, with scoreMax 8, 10 or
            // 18. A level outside 4 to 6 leaves rows, columns and scoreMax unchanged. Example for
            // level 5 with no overrides: 5 by 4 gives 20 cards and 20 / 2 = 10 pairs.
            switch (level) {
                case 4:
                    filas = getArguments().getInt("filas", level);
                    columnas = getArguments().getInt("columnas", level);

                    scoreMax = 8;
                    break;

                case 5:
                    filas = getArguments().getInt("filas", level);
                    columnas = getArguments().getInt("columnas", level - 1);

                    scoreMax = 10;
                    break;

                case 6:
                    filas = getArguments().getInt("filas", level);
                    columnas = getArguments().getInt("columnas", level);

                    scoreMax = 18;
                    break;
            }

            //Numero de parejas.
            cartasRestantes = (filas * columnas) / 2;

            if (isAdded()) {
                //Carga las fotos para un array.
                cargarFotos();
            }

            //Crear LinearLayout de botones.
            LinearLayout buttonsView = new LinearLayout(getActivity());
            buttonsView.removeAllViews();
            buttonsView.setOrientation(LinearLayout.VERTICAL);

            //Recorre las filas.
            for (int x = 0; x < filas; x++) {

                //Crear LinearLayout horizontal.
                LinearLayout rowView = new LinearLayout(getActivity());
                rowView.setOrientation(LinearLayout.HORIZONTAL);

                //Recoreer las columnas.
                for (int y = 0; y < columnas; y++) {
                    Button btn = new Button(getActivity());
                    // Id -1 marks an unassigned card; comprobarEstadoBoton never counts it, since
                    // pair ids start at 1.
                    btn.setId(-1);
                    btn.setOnClickListener(buttonListener);
                    // Every card starts face down with the back image at index 0.
                    btn.setBackgroundDrawable(images.get(0));

                    // Configurar los botones y añadir a las filas
                    LinearLayout.LayoutParams btnLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    // Weight 1 on every button and every row splits the game area evenly, so all
                    // cards share one size whatever the grid.
                    btnLParams.weight = 1;
                    btnLParams.setMargins(5, 5, 5, 5);
                    rowView.addView(btn, btnLParams);

                    //Añadir boton al arraylist
                    listaBotones.add(btn);

                }

                // Configurar la fila y añadirla al LinearLayout de botones.
                LinearLayout.LayoutParams rowLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                rowLParams.weight = 1;
                buttonsView.addView(rowView, rowLParams);

            }

            // Añadir el LinearLayout de botones al layout del juego
            ViewGroup.LayoutParams screenLParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            // Clearing the game layout first keeps a rebuilt board from stacking on top of an
            // earlier one.
            mLayoutGame.removeAllViews();

            mLayoutGame.addView(buttonsView, screenLParams);

            // Ids are assigned only after every button is in listaBotones, because
            // comprobarEstadoBoton counts across the whole list.
            if (isAdded()) {
                //Instanciar el id de cada boton para posteriormente saber donde esta la imagen.
                instanciarEstadoBotones();
            }
        }
    }


    // Para instanciar los estados a cada boton.
    public void instanciarEstadoBotones() {
        // Gives each button a random pair number from 1 to rows*columns/2, retrying until
        // comprobarEstadoBoton reports that number is on fewer than two buttons; with an even card
        // count every number ends up on exactly two. For 20 cards, Math.random() * 20 / 2.0 + 1.0
        // lies in [1, 11), so the cast yields 1 to 10. The last buttons may retry many times until
        // a remaining number comes up.
        for (int i = 0; i < listaBotones.size(); i++) {
            boolean bandera = false;

            do {
                //Generar un aleatorio.
                int aleatorio = (int) (Math.random() * (filas * columnas) / 2.0 + 1.0);

                if (comprobarEstadoBoton(aleatorio)) {
                    listaBotones.get(i).setId(aleatorio);//Instancio en el boton el ID.
                    bandera = true;
                }

            } while (bandera == false);
        }

    }

    //Comprobar si el numero aleatorio me completa la pareja.
    public boolean comprobarEstadoBoton(int numero) {
        // Counts buttons already holding numero and returns true only while it is on zero or one
        // button, which caps each pair number at two cards.
        int contador = 0; // Para sumar las apariciones del numero.

        for (int i = 0; i < listaBotones.size(); i++) {
            if (listaBotones.get(i).getId() == numero) {
                contador++;
            }
        }

        if (contador < 2) {
            return true;
        } else {
            return false;
        }
    }

    //Lista de imagenes.
    public void cargarFotos() {
        //Agrega el dorso de la carta al principio, todas las demás mediante un bucle.
        images.add(getResources().getDrawable(R.drawable.card_0));

        //ArrayList tmp que almacenará una lista de números aleatorios sin repetir que son las imágenes para las cartas.
        ArrayList<Integer> numbers = new ArrayList<Integer>();

        Random generator = new Random();

        // Draws numbers until all 29 are present, giving a random order of the 29 faces. images
        // then holds the back at index 0 and these faces at 1 to 29, so pair id k shows the face
        // numbered numbers.get(k - 1).
        while (numbers.size() < 29) {
            // Math.floor(Math.random() * 29.0) is 0 to 28; adding 1 gives 1 to 29.
            int aleatorio = (int) Math.floor(Math.random() * 29.0) + 1;

            if (!numbers.contains(aleatorio)) {
                numbers.add(aleatorio);
            }
        }

        //Agrega imágenes del array.
        for (int i = 0; i < numbers.size(); i++) {

            // Looks up the face drawable by the name card_ followed by the shuffled number.
            int idImagenCarta = Util.getResId("card_" + String.valueOf(numbers.get(i)), "drawable", getActivity());
            images.add(getResources().getDrawable(idImagenCarta));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Records this screen's id_fragment argument as the last shown fragment each time it
        // resumes.
        ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
    }

    /**
     * Settles a completed attempt: when both cards are set and their pair ids differ, both flip
     * back and are re-enabled; matching cards stay face up and disabled. Either way the selection
     * is cleared. It runs when a forward flip ends and at the start of each click, and does
     * nothing while fewer than two cards are open.
     */
    public void comprobarCartas(View viewButton) { // si las cartas no son iguales las voltea
        if (primeraCarta != null && segundaCarta != null) {
            if (primeraCarta.getId() != segundaCarta.getId()) {
                // The face is passed as the first image and the back as the second;
                // flipCardReverse runs the animation backwards.
                flipCardReverse(primeraCarta, images.get(primeraCarta.getId()), images.get(0));
                flipCardReverse(segundaCarta, images.get(segundaCarta.getId()), images.get(0));

                primeraCarta.setEnabled(true);
                segundaCarta.setEnabled(true);
            }

            primeraCarta = null;
            segundaCarta = null;
        }
    }

    /**
     * Counts a match as soon as the second card is chosen, before its flip ends. With 10 pairs and
     * scoreMax 10, the first match drops cartasRestantes from 10 to 9 and shows 10 - 9 = 1; the
     * tenth shows 10 and calls mostrarGanador.
     */
    public void restarPareja(View viewButton) {
        if (primeraCarta != null && segundaCarta != null) {
            if (primeraCarta.getId() == segundaCarta.getId()) {
                // The non-zero guard keeps the count from going below zero.
                if (cartasRestantes != 0) {
                    cartasRestantes--;

                    int score = scoreMax - cartasRestantes;

                    mTextScore.setText(score + "");
                }

                if (cartasRestantes == 0) {
                    mostrarGanador();
                }
            }
        }
    }

    /**
     * Win path: stops the clock so onFinish cannot also report a loss, pops this fragment and
     * opens the result screen with success true. The result bundle reads the score text before it
     * is reset to 0 here, so the final score is what gets passed on.
     */
    public void mostrarGanador() {

        //Parar el cronometro de cuenta atras
        countDownTimer.cancel();

        //Destruir este fragmente
        removeThisFragment();

        //Establecer e ir al fragmento de finished game de carta.
        setAndGoToCardFinishedGameFragment(true);

        //Poner puntaje a 0
        mTextScore.setText("0");

    }

    /**
     * Pops back to and including the entry named card_game_fragment plus the category and the
     * fixed suffix; if no entry has that name, nothing is popped. Any exception is swallowed.
     */
    private void removeThisFragment() {

        try {
            if (isAdded()) {
                ((MainActivityTablet) getActivity()).getSupportFragmentManager().popBackStack("card_game_fragment" + tituloCategoria + ",90012", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the result fragment's arguments: its id, the category, the score text as shown and
     * whether all pairs were found. The same id is stored in ConstsTablet.ID_LAST_FRAGMENT before
     * switching.
     */
    private void setAndGoToCardFinishedGameFragment(boolean exito) {
        CardFinishedGameDialogTabletFragment f = new CardFinishedGameDialogTabletFragment();

        Bundle b = new Bundle();
        b.putString("id_fragment", "card_finished_game_fragment" + tituloCategoria + ",90012");
        b.putString("Categoria", tituloCategoria);
        b.putString("Points", mTextScore.getText().toString());
        b.putBoolean("Exito", exito);

        ConstsTablet.ID_LAST_FRAGMENT = "card_finished_game_fragment" + tituloCategoria + ",90012";

        f.setArguments(b);

        if (isAdded()) {
            ((MainActivityTablet) getActivity()).switchContent(f);
            // Orientation 2 hides this screen's own title, so the activity title is set to the
            // category instead; orientation 1 closes the menu.
            if (UtilTablet.getOrientacionPantalla(getActivity()) == 2) {
                ((MainActivityTablet) getActivity()).setTitleScreen(tituloCategoria);
            }
            if (UtilTablet.getOrientacionPantalla(getActivity()) == 1) {
                ((MainActivityTablet) getActivity()).closeMenu();
            }
        }

    }

    /**
     * Hides the carta and premios toolbar entries and their icons, so neither shows on the game
     * screen.
     */
    private void configBar() {
        mToolbarCarta.setVisibility(View.GONE);
        imageIcoCarta.setVisibility(View.GONE);
        mToolbarPremios.setVisibility(View.GONE);
        imageIcoPremios.setVisibility(View.GONE);
    }

    /**
     * Runs a FlipAnimation on the button from frontFace to backFace, using two new ImageViews
     * built from the drawables. Its listener holds animating true for the duration and calls
     * comprobarCartas at the end, which is where a mismatched pair gets flipped back. The
     * animation is kept in mFlipAnimation, which ButtonListener uses to tell whether any flip has
     * started yet.
     */
    private void flipCard(View v, Drawable frontFace, Drawable backFace) {

        ImageView img1 = new ImageView(getActivity());
        img1.setImageDrawable(frontFace);
        ImageView img2 = new ImageView(getActivity());
        img2.setImageDrawable(backFace);
        mFlipAnimation = new FlipAnimation(v, img1, img2, frontFace, backFace);
        mFlipAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                comprobarCartas(v);
            }
        });

        v.startAnimation(mFlipAnimation);
    }

    /**
     * Runs the same kind of flip backwards and without a listener, so it neither sets animating
     * nor triggers comprobarCartas.
     */
    private void flipCardReverse(View v, Drawable frontFace, Drawable backFace) {
        ImageView img1 = new ImageView(getActivity());
        img1.setImageDrawable(frontFace);
        ImageView img2 = new ImageView(getActivity());
        img2.setImageDrawable(backFace);
        mFlipAnimationReverse = new FlipAnimation(v, img1, img2, frontFace, backFace);

        mFlipAnimationReverse.reverse();
        v.startAnimation(mFlipAnimationReverse);
    }

    /**
     * Restarts the game: both lists are emptied first because setupGame appends buttons and
     * cargarFotos appends images, and the old timer is cancelled before setupCuentaAtras creates a
     * new one.
     */
    private void setupReplay() {
        listaBotones.clear();
        images.clear();
        countDownTimer.cancel();
        countDownTimer = null;
        setupCuentaAtras();
    }

    /**
     * Sets exit before cancelling so that, should onFinish still run, it skips popping and
     * navigating; nulling the timer lets later cleanup skip it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Marca la salida y cancela el contador.
        exit = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Same cleanup as onDestroyView, but only while isAdded() is still true; the null check
        // covers a timer that onDestroyView already cleared.
        if (isAdded()) {
            //Marca la salida y cancela el contador.
            exit = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    //Clase que necesito para escuchar los clicks de los botones.
    class ButtonListener implements View.OnClickListener {
        //Cuando se hace un click
        public void onClick(View v) {

            // Handles every card click. Clicks are ignored before play starts and while a forward
            // flip runs; both branches do the same work, the first covering the case where no flip
            // has been created yet. Each accepted click settles any finished pair, stores the
            // button as first or second card and disables it, flips it to its face, and checks for
            // a match.
            if (canPlay) {
                if (mFlipAnimation == null) {

                    // Settles the previous attempt before this click is recorded, so a third card
                    // starts a new pair instead of overwriting segundaCarta.
                    comprobarCartas(v);

                    Button boton = (Button) v;

                    // primeraCarta != boton keeps a repeated click on the first card from also
                    // filling segundaCarta.
                    if (primeraCarta == null) {
                        primeraCarta = boton;
                        primeraCarta.setEnabled(false);
                    } else if (primeraCarta != boton) {
                        segundaCarta = boton;
                        segundaCarta.setEnabled(false);
                    }

                    // Flips from the back at index 0 to the face indexed by this button's pair id;
                    // restarPareja then counts the pair at once if both ids match.
                    flipCard(v, images.get(0), images.get(boton.getId()));
                    restarPareja(v);
                } else {
                    // A click during a forward flip is dropped rather than queued.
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

}
