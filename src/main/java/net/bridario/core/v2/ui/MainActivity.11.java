package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.facebook.Session;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;
import org.json.JSONObject;

/**
 * Main screen. It builds the category list from the stored configuration plus fixed entries, runs
 * the drop-down menu and the social buttons, and rebuilds itself when the configuration changes.
 */
public class MainActivity extends FragmentActivity {
    /**
     * These are static, so the values are shared by every instance and survive recreate().
     * setHeightForWrapContent overwrites the height on each call.
     */
    private static int altoMenuDesplegableM10h;
    private static int anchoMenuDesplegableM10h;

    //Vistas usadas desde varios lugares
    private M10UiHolder m10h;
    private SharedPreferences mPreferences;
    private boolean isUserLogged = false;
    private String myLanguageSelected = "es";
    private boolean isMenuShowed = false;

    /**
     * Configura la activity de la vista principal Bridario Core M10
     *
     */
    private void setupUiM10() {
        m10h = new M10UiHolder(this);
        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        String hexColorTransp = Util.getCfg(getApplicationContext()).mainColorHEX;
        hexColorTransp = hexColorTransp.replace("#", "#70");

        // Fondo de categorias: imagen y vista semitransparente con el color principal
        m10h.mImageBackground = (ImageView) findViewById(R.id.imageAlpha);
        changeBg(m10h.mImageBackground);
        m10h.vistaSemiTransparente = findViewById(R.id.vistaColorMainSemi);
        // The main color is applied at full opacity and faded to half by this alpha.
        m10h.vistaSemiTransparente.setAlpha(0.5f);
        m10h.vistaSemiTransparente.setBackgroundColor(Color.parseColor(Util.getCfg(this).mainColorHEX));

        // Menu desplegable
        m10h.layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        m10h.layoutMenu.setOnClickListener(m10h.ocl);
        m10h.layoutCategoriesShown = (LinearLayout) findViewById(R.id.layoutCategoriesShown);
        getWindowManager().getDefaultDisplay();
        // Ponemos el color de borde en el separador
        m10h.separadorLayout = (LinearLayout) findViewById(R.id.separadorLayout);
        m10h.separadorLayout.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
        // Obtencion de anchura del layout desplegable
        anchoMenuDesplegableM10h = m10h.layoutCategoriesShown.getLayoutParams().width;

        m10h.layoutMenuWithCategories = (LinearLayout) findViewById(R.id.layoutMenuWithCategories);
        m10h.txtMenuPullDown = (TextView) findViewById(R.id.txtMenuPullDown);
        // fuente
        m10h.txtMenuPullDown.setTypeface(Util.getToolsFont(getApplicationContext()));

        // titulo y descripcion
        m10h.mTitle = (TextView) findViewById(R.id.appDescriptionTitle);
        m10h.mTitle.setText(Util.getCfg(getApplicationContext()).title);
        m10h.mTitle.setTypeface(robotoLight);
        m10h.mDescription = (TextView) findViewById(R.id.appDescription);
        m10h.mDescription.setText(Util.getCfg(getApplicationContext()).description);
        m10h.txtMenu = (TextView) findViewById(R.id.txtMenu);
        // fuente
        m10h.txtMenu.setTypeface(Util.getToolsFont(getApplicationContext()));

        // One listener serves every clickable view and dispatches by comparing identity with the
        // views kept in m10h. Branches are tested in order. Any exception thrown while
        // dispatching, including from startActivity, is swallowed, and the vibration below is then
        // skipped.
        m10h.ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v == m10h.btnTwitter) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                        startActivity(i);
                    } else if (v == m10h.btnFacebook) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                        startActivity(i);
                    } else if (v == m10h.layoutMenu) {
                        // The list is measured before animating so its layout params and
                        // altoMenuDesplegableM10h hold its full content height when the animation
                        // starts.
                        setHeightForWrapContent(
                                (Activity) m10h.mContext, m10h.layoutCategoriesShown);

                        // isMenuShowed decides the direction. Here ExpandCollapseAnimation gets
                        // flag 0 to expand and 1 to collapse, both with 300.
                        if (!isMenuShowed) {
                            m10h.layoutMenu.setBackgroundResource(R.drawable.rounded_layout_oval_shown_m10);
                            // The list is made visible before the expand animation starts, so it
                            // is drawn while it grows.
                            m10h.layoutCategoriesShown.setVisibility(View.VISIBLE);
                            ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(m10h.layoutCategoriesShown, 300, 0, m10h.layoutMenu, m10h.layoutCategoriesShown);
                            m10h.layoutCategoriesShown.startAnimation(expandAnimation);
                            isMenuShowed = true;
                        } else {
                            setHeightForWrapContent(
                                    (Activity) m10h.mContext, m10h.layoutCategoriesShown);
                            ExpandCollapseAnimation collapseAnimation = new ExpandCollapseAnimation(m10h.layoutCategoriesShown, 300, 1, m10h.layoutMenu, m10h.layoutCategoriesShown);
                            m10h.layoutMenu.setBackgroundResource(R.drawable.rounded_layout_oval_collapsed_no_border_m10);
                            m10h.layoutCategoriesShown.startAnimation(collapseAnimation);
                            // The listener is re-registered on collapse so the header keeps
                            // toggling.
                            m10h.layoutMenu.setOnClickListener(m10h.ocl);
                            isMenuShowed = false;
                        }

                    } else if (v == m10h.infoButton) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, InfoActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_contact));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m10h.ultimNotifHolder.datosCategoria) {
                        Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList; // ids de categoria de ultimas noticias
                        NotificationFilter filter = new NotificationFilter();
                        // One placeholder is generated per id and the args come from the same set,
                        // so the counts match. For example, 3 ids give 3 placeholders and a
                        // 3-element array.
                        filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                        filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, NotificationsListActivity.class);
                        intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                        intent.putExtra("Categoria", getString(R.string.unread_notifications));
                        // If NotificationsListActivity is already in the task, the activities
                        // above it are closed instead of stacking another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (m10h.geoHolder != null && v == m10h.geoHolder.datosCategoria) {
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria(String.valueOf("11000"));
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute(new String[0]);
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AlertasActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_geopromo));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m10h.contactoHolder.datosCategoria) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, InfoActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_contact));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m10h.registroHolder.datosCategoria) {
                        // The registration entry toggles. When logged in it asks to log out.
                        // Otherwise it opens registration and finishes this screen, so Back does
                        // not return here.
                        if (isUserLogged) {
                            logOut();
                        } else {
                            Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
                            Util.startActivityWithTransition(MainActivity.this, intent);
                            MainActivity.this.finish();
                        }
                    } else if (v == m10h.profileHolder.datosCategoria) {
                        Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m10h.shopHolder.datosCategoria) {
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria(String.valueOf("12000"));
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute(new String[0]);

                        Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);

                        // Finished after launching the shop, so Back from the shop does not return
                        // to this screen.
                        MainActivity.this.finish();
                    }
                    Utils.vibrate(MainActivity.this);
                } catch (Exception e) {

                }
            }
        };

        m10h.infoButton = (Button) findViewById(R.id.menuAdvertiserInfoButton);
        m10h.infoButton.setTypeface(robotoLight);
        m10h.infoButton.setOnClickListener(m10h.ocl);

        // Botones de Social Networks
        m10h.btnTwitter = (Button) findViewById(R.id.btnTw);
        m10h.btnFacebook = (Button) findViewById(R.id.btnFb);
        m10h.btnInstagram = (Button) findViewById(R.id.btnInstagram);
        m10h.btnLinkedIn = (Button) findViewById(R.id.btnLinkedIn);
        m10h.btnFacebook.setOnClickListener(m10h.ocl);
        m10h.btnTwitter.setOnClickListener(m10h.ocl);
        m10h.btnInstagram.setOnClickListener(m10h.ocl);
        m10h.btnLinkedIn.setOnClickListener(m10h.ocl);
        // By this point ocl is assigned, so this registration is the one that takes effect for the
        // menu header.
        m10h.layoutMenu.setOnClickListener(m10h.ocl);
        m10h.layoutMenuWithCategories.setOnClickListener(m10h.ocl);
        // A button is hidden only when its value is exactly the empty string. A null value fails
        // equals() and the button stays visible.
        if ("".equals(Util.getCfg(MainActivity.this).twitter)) {
            m10h.btnTwitter.setVisibility(View.GONE);
        } else {
            m10h.btnTwitter.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(MainActivity.this).facebook)) {
            m10h.btnFacebook.setVisibility(View.GONE);
        } else {
            m10h.btnFacebook.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(MainActivity.this).instagram)) {
            m10h.btnInstagram.setVisibility(View.GONE);
        } else {
            m10h.btnInstagram.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(MainActivity.this).linkedin)) {
            m10h.btnLinkedIn.setVisibility(View.GONE);
        } else {
            m10h.btnLinkedIn.setVisibility(View.VISIBLE);
        }
        // Contenedor de categorias
        m10h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);

        // Fixed entries go into listaCategoriasLayout in this order: unread notifications, the
        // configuration tree, then geo alerts and shop when enabled, then the game category,
        // contact, profile and registration.
        Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
        m10h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(ultimNotifNode, m10h.listaCategoriasLayout, m10h.ultimNotifHolder, m10h.ocl);

        // Categorias del arbol de configuracion
        setupCategoriesM10();

        if (Util.getCfg(MainActivity.this).geoAlerts) {
            Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
            m10h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(geoNode, m10h.listaCategoriasLayout, m10h.geoHolder, m10h.ocl);
        }

        if (Util.getCfg(MainActivity.this).shop) {
            Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "\u2013", true));
            m10h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(shopNode, m10h.listaCategoriasLayout, m10h.shopHolder, m10h.ocl);
        }

        anadirGameCategoryAndChilds(m10h.contactoHolder, m10h.listaCategoriasLayout);

        // Contacto
        Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "\u00b5", true));
        m10h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(contactoNode, m10h.listaCategoriasLayout, m10h.contactoHolder, m10h.ocl);
        // Profile
        Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
        m10h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(profileNode, m10h.listaCategoriasLayout, m10h.profileHolder, m10h.ocl);
        // Registro
        Tree.Node<Categoria> registroNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_register), "", "\u00a1", true));
        m10h.registroHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(registroNode, m10h.listaCategoriasLayout, m10h.registroHolder, m10h.ocl);
        registerViewSetVisibility(View.GONE);
    }

    /**
     * Setup each category
     *
     */
    private void setupCategoriesM10() {
        // Obtenemos todas las categorias que vienen en el arbol y las moldeamos
        Tree<Categoria> categoryData = Util.getCfg(this).catTree;
        // Only the root's children are iterated, so the root node itself never gets a view. Each
        // child is added with no holder.
        List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();
        for (Tree.Node<Categoria> rootChildNode : rootChildren) {
            addViewsRecursively(rootChildNode, m10h.listaCategoriasLayout, null);
        }
    }

    /**
     * Set height for wrap content
     *
     * @param context
     * @param v View
     */
    public static void setHeightForWrapContent(Activity context, View v) {
        // This measures v with the full screen width in pixels as an exact width and an
        // unspecified height, so the measured height is the height its content needs. For example,
        // a 1080 px wide screen gives EXACTLY 1080 and the resulting height. The height is written
        // into the layout params and the static field; no layout pass is requested here.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthDip = dm.widthPixels;
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthDip, View.MeasureSpec.EXACTLY);

        v.measure(widthMeasureSpec, heightMeasureSpec);
        int height = v.getMeasuredHeight();
        v.getLayoutParams().height = height;
        altoMenuDesplegableM10h = height;
    }

    /**
     * cerrar sesion
     *
     */
    public void logOut() {
        // Asks for confirmation first. Only the accept button clears the session; cancel just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.ic_launcher_app);
        builder.setTitle(R.string.menu_logout);
        builder.setMessage(R.string.menu_logout_message);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Session data is cleared by overwriting each key with false or an empty string
                // rather than removing it.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("is_user_logged", false);
                editor.putBoolean("is_user_registered", false);
                editor.putString("password", "");
                editor.putString("X-API-KEY", "");
                editor.putString("id_device", "");
                editor.putString("usuarioRegistro", "");
                editor.putString("apellidoRegistro", "");
                editor.putString("emailRegistro", "");
                editor.putString("idRegistro", "");
                editor.putString("udid", "");
                editor.putBoolean("user_logged_fb", false);
                SharedPreferencesCompat.apply(editor);

                // Any active Facebook session is closed and its token cleared. A failure here is
                // ignored, so the local logout still refreshes the screen.
                try {
                    //for facebook session
                    Session s = Session.getActiveSession();
                    if (s != null) {
                        s.closeAndClearTokenInformation();
                    }
                } catch (Exception e) {
                }

                // cerrar sesion en campos del registro
                checkRegistrationFields();
                // cerrar sesion en area registro
                checkRegister();
                // cerrar sesion en profile
                checkLogin();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Dialogo de seleccion de idioma
     *
     */
    public void showDialogIdiomas() {
        // Language picker. Spanish is always the first row, followed by one row per key of the
        // "locale" object in the last saved configuration JSON.
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.languages_dialog);
        dialog.setCancelable(true);
        dialog.setOwnerActivity(MainActivity.this);
        dialog.show();


        // The window size is set after show(), so MATCH_PARENT width overrides the size the dialog
        // gets when shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        LinearLayout layoutLanguages = (LinearLayout) dialog.findViewById(R.id.layoutLanguages);

        LinearLayout rowLanguageEsp = (LinearLayout) getLayoutInflater().inflate(R.layout.row_language, null);
        rowLanguageEsp.setTag("es");
        rowLanguageEsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLanguageSelected = "es";
                dialog.cancel();
                setLocale(myLanguageSelected);
            }
        });
        ImageView imageLangEsp;
        TextView textLanguageEsp;
        imageLangEsp = (ImageView) rowLanguageEsp.findViewById(R.id.imageLanguage);
        textLanguageEsp = (TextView) rowLanguageEsp.findViewById(R.id.textLanguage);
        // The plain setTextSize(float) takes scaled pixels.
        textLanguageEsp.setTextSize(14);
        textLanguageEsp.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

        imageLangEsp.setImageResource(R.drawable.lang_esp);
        String starText = "Español";
        textLanguageEsp.setText(starText);
        layoutLanguages.addView(rowLanguageEsp);
        View vEsp = new View(getApplicationContext());
        // These separators are 20 px high, because ViewGroup.LayoutParams takes pixels.
        vEsp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20));
        vEsp.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutLanguages.addView(vEsp);

		/*
         * Rellenamos las vistas con los idiomas
		 */
        ArrayList<String> myLocalesJSON = new ArrayList<String>();

        // Obtenemos el último json de configuración guardado
        String newJson = mPreferences.getString("fullNewJsonConfig", "");
        // An empty or malformed saved JSON, or one without a "locale" object, throws here. The
        // list then stays empty and only the Spanish row is shown.
        try {
            JSONObject obj = new JSONObject(newJson);
            Iterator<String> keys = obj.getJSONObject("locale").keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                myLocalesJSON.add(key);
            }
        } catch (Exception e) {
        }

        // Keys other than the three handled below still get a row, but no image or text is set for
        // them here.
        for (int k = 0; k < myLocalesJSON.size(); k++) {
            LinearLayout rowLanguage = (LinearLayout) getLayoutInflater().inflate(R.layout.row_language, null);
            rowLanguage.setTag(myLocalesJSON.get(k));
            rowLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The locale code is read from the clicked row's tag, not from the loop index.
                    myLanguageSelected = v.getTag().toString();
                    dialog.cancel();
                    setLocale(myLanguageSelected);
                }
            });
            ImageView imageLang;
            TextView textLanguage;
            imageLang = (ImageView) rowLanguage.findViewById(R.id.imageLanguage);
            textLanguage = (TextView) rowLanguage.findViewById(R.id.textLanguage);
            textLanguage.setTextSize(14);
            textLanguage.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
            switch (myLocalesJSON.get(k)) {
                case "en":
                    imageLang.setImageResource(R.drawable.lang_ing);
                    textLanguage.setText("English");
                    break;
                case "it":
                    imageLang.setImageResource(R.drawable.lang_ita);
                    textLanguage.setText("Italiano");
                    break;
                case "ca":
                    imageLang.setImageResource(R.drawable.lang_fra);
                    textLanguage.setText("Català");
                    break;
            }
            layoutLanguages.addView(rowLanguage);
            View v = new View(getApplicationContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20));
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            layoutLanguages.addView(v);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks if the API version is HONEYCOMB or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Recreate method is only available since API 11
            recreate();
        } else {
            // Before API 11 there is no recreate(), so the activity finishes and starts again with
            // the same intent.
            finish();
            startActivity(getIntent());
        }
    }
}
