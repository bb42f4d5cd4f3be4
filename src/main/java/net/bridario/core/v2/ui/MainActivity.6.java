package net.bridario.core.v2.ui;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import java.util.List;
import java.util.Set;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v1.commons.ui.PhoneOptionsDialog;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;

public class MainActivity extends FragmentActivity {

    private M5UiHolder m5h;
    private ViewGroup mLayoutRootNode;
    private boolean isUserLogged = false;

    /**
     * Builds the main screen into a fresh holder on every call. The content view and
     * mLayoutRootNode must already be set, since the code below reads views with findViewById and
     * colors the root.
     */
    private void setupUiM5() {
        m5h = new M5UiHolder(this);

        // Color.parseColor throws IllegalArgumentException on a value it cannot read, so
        // mainColorHEX must be a valid color string here and at every later use.
        mLayoutRootNode.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

        //menu
        m5h.slidingMenu = new SlidingMenu(this);
        m5h.slidingMenu.setMode(SlidingMenu.LEFT);
        // TOUCHMODE_MARGIN on both sides means a swipe opens or closes the menu only from the
        // screen edge, so swipes inside the content stay with the content.
        m5h.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        m5h.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        m5h.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        m5h.slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        // At 0.25 the menu moves at a quarter of the content's speed while sliding.
        m5h.slidingMenu.setBehindScrollScale(0.25f);
        m5h.slidingMenu.setFadeDegree(0.25f);
        // Must come before the menu_frame lookup below, because that frame lives in this menu
        // layout and is not found until it is set.
        m5h.slidingMenu.setMenu(R.layout.principal_m1_menu_left_frame);

        // imagen cabecera
        m5h.mImageBackground = (ImageView) findViewById(R.id.cabeceraImageView);
        changeBg(m5h.mImageBackground);

        //margen transparente
        FrameLayout frameLayoutCategories = (FrameLayout) m5h.slidingMenu.findViewById(R.id.menu_frame);
        // Adds an alpha byte after the hash, e.g. "#FF0000" becomes "#70FF0000", about 44% opaque
        // (0x70 = 112 of 255). This needs mainColorHEX in six-digit "#RRGGBB" form; an eight-digit
        // value would become ten digits and parseColor would throw.
        frameLayoutCategories.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX.replace("#", "#70")));
        m5h.slidingMenu.setShadowDrawable(R.drawable.sliding_menu_left_shadow);
        // SLIDING_CONTENT slides only the activity content while the window decor stays in place.
        m5h.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        //listener
        m5h.ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == m5h.slidingCategoryButtoTextView) {
                    m5h.slidingMenu.toggle();
                } else if (v == m5h.mAppInfoTextView) {
                    Intent intentInfo = new Intent();
                    intentInfo.setClass(MainActivity.this, InfoActivity.class);
                    intentInfo.putExtra("Categoria", getString(R.string.menu_contact));
                    Util.startActivityWithTransition(MainActivity.this, intentInfo);
                } else if (v == m5h.mAppFacebookTextView) {
                    String url = Util.getCfg(MainActivity.this).facebook;
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The link opens in another app's task, not on top of this activity.
                    facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, facebookIntent);
                } else if (v == m5h.mAppTwitterTextView) {
                    String url = Util.getCfg(MainActivity.this).twitter;
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, twitterIntent);
                } else if (v == m5h.mAppInstagramTextView) {
                    String url = Util.getCfg(MainActivity.this).instagram;
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, instagramIntent);
                } else if (v == m5h.mAppLinkedInTextView) {
                    String url = Util.getCfg(MainActivity.this).linkedin;
                    Intent linkedInIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    linkedInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, linkedInIntent);
                } else if (v == m5h.mAppPhoneLayout) {
                    Intent intentPhoneOptions = new Intent(MainActivity.this, PhoneOptionsDialog.class);
                    Util.startActivityWithTransition(MainActivity.this, intentPhoneOptions);
                } else if (v == m5h.mAppMailLayout) {
                    String url = Util.getCfg(MainActivity.this).email;
                    Utils.requestSendMail(MainActivity.this, url, "", null);
                } else if (v == m5h.mAppWebLayout) {
                    String url = Util.getCfg(MainActivity.this).webpage;
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, webIntent);
                } else if (v == m5h.ultimNotifHolder.datosCategoria) {
                    Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;
                    NotificationFilter filter = new NotificationFilter();
                    // The placeholder string and the argument array are both sized from
                    // pushCatId.size(), so each category id binds to exactly one placeholder.
                    filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                    filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));
                    Intent intentNotificaciones = new Intent();
                    intentNotificaciones.setClass(MainActivity.this, NotificationsListActivity.class);
                    intentNotificaciones.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                    intentNotificaciones.putExtra("Categoria", getString(R.string.unread_notifications));
                    // CLEAR_TOP brings an existing NotificationsListActivity in this task to the
                    // front and removes the activities above it, so repeated taps do not stack
                    // copies.
                    intentNotificaciones.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Util.startActivityWithTransition(MainActivity.this, intentNotificaciones);
                } else if (m5h.geoHolder != null && v == m5h.geoHolder.datosCategoria) {
                    // añadimos la categoria a las leídas
                    final OpenCategoryTask openCategory = new OpenCategoryTask();
                    // String.valueOf on a literal returns the same text. The geopromo entry always
                    // reports this fixed category id.
                    openCategory.setIdCategoria(String.valueOf("11000"));
                    openCategory.setmContext(getApplicationContext());
                    openCategory.execute();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, AlertasActivity.class);
                    intent.putExtra("Categoria", getString(R.string.menu_geopromo));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                } else if (v == m5h.contactoHolder.datosCategoria) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, InfoActivity.class);
                    intent.putExtra("Categoria", getString(R.string.menu_contact));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                } else if (v == m5h.registroHolder.datosCategoria) {
                    // A logged-in user is logged out and stays here. Otherwise the pre-register
                    // screen opens and this activity finishes, so Back does not return to it.
                    if (isUserLogged) {
                        logOut();
                    } else {
                        Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                        finish();
                    }
                } else if (v == m5h.profileHolder.datosCategoria) {
                    Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                    Util.startActivityWithTransition(MainActivity.this, intent);
                } else if (v == m5h.shopHolder.datosCategoria) {
                    // añadimos la categoria a las leídas
                    final OpenCategoryTask openCategory = new OpenCategoryTask();
                    // The shop entry always reports this fixed category id before opening the
                    // shop.
                    openCategory.setIdCategoria(String.valueOf("12000"));
                    openCategory.setmContext(getApplicationContext());
                    openCategory.execute();
                    Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                    Util.startActivityWithTransition(MainActivity.this, intent);
                    // Finishing removes this screen from the back stack once the shop opens.
                    finish();
                }
            }
        };

        // uih de information
        m5h.mainSeparatorView = findViewById(R.id.mainSeparator);
        m5h.mainSeparatorView.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

        m5h.mAppNameTextView = (TextView) findViewById(R.id.appName);
        m5h.mAppNameTextView.setText(Util.getCfg(this).title);
        m5h.mAppNameTextView.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
        m5h.mAppNameTextView.setTypeface(Util.getThirstyScriptExtraBoldDemoFont(getApplicationContext()));

        m5h.mAppDescTextView = (TextView) findViewById(R.id.appDesc);
        m5h.mAppDescTextView.setText(Util.getCfg(this).description);

        m5h.mAppInfoTextView = (TextView) findViewById(R.id.appInfo);
        m5h.mAppInfoTextView.setOnClickListener(m5h.ocl);

        m5h.mAppFacebookTextView = (TextView) findViewById(R.id.appFacebook);
        // A social button is shown only for a non-null, non-empty config value. Only then does it
        // get the listener, so the listener's URL branches never see an empty value from a hidden
        // button.
        if (Util.getCfg(this).facebook != null && !Util.getCfg(this).facebook.equals("")) {
            m5h.mAppFacebookTextView.setVisibility(View.VISIBLE);
            m5h.mAppFacebookTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppFacebookTextView.setOnClickListener(m5h.ocl);
        } else m5h.mAppFacebookTextView.setVisibility(View.GONE);

        m5h.mAppTwitterTextView = (TextView) findViewById(R.id.appTwitter);
        if (Util.getCfg(this).twitter != null && !Util.getCfg(this).twitter.equals("")) {
            m5h.mAppTwitterTextView.setVisibility(View.VISIBLE);
            m5h.mAppTwitterTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppTwitterTextView.setOnClickListener(m5h.ocl);
        } else m5h.mAppTwitterTextView.setVisibility(View.GONE);

        m5h.mAppInstagramTextView = (TextView) findViewById(R.id.appInstagram);
        if (Util.getCfg(this).instagram != null && !Util.getCfg(this).instagram.equals("")) {
            m5h.mAppInstagramTextView.setVisibility(View.VISIBLE);
            m5h.mAppInstagramTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppInstagramTextView.setOnClickListener(m5h.ocl);
        } else m5h.mAppInstagramTextView.setVisibility(View.GONE);

        m5h.mAppLinkedInTextView = (TextView) findViewById(R.id.appLinkedIn);
        if (Util.getCfg(this).linkedin != null && !Util.getCfg(this).linkedin.equals("")) {
            m5h.mAppLinkedInTextView.setVisibility(View.VISIBLE);
            m5h.mAppLinkedInTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppLinkedInTextView.setOnClickListener(m5h.ocl);
        } else m5h.mAppLinkedInTextView.setVisibility(View.GONE);

        m5h.mAppPhoneLayout = (LinearLayout) findViewById(R.id.appPhoneLayout);
        // The listener is attached before the visibility check, but an empty phone hides the whole
        // layout. The icon and text views are looked up only when shown, so they stay unset
        // otherwise. The same holds for mail and web below.
        m5h.mAppPhoneLayout.setOnClickListener(m5h.ocl);
        if (Util.getCfg(this).phone != null && !Util.getCfg(this).phone.equals("")) {
            m5h.mAppPhoneLayout.setVisibility(View.VISIBLE);

            m5h.mAppPhoneTextIcon = (TextView) findViewById(R.id.appPhoneTextIcon);
            m5h.mAppPhoneTextIcon.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
            m5h.mAppPhoneTextIcon.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppPhoneTextView = (TextView) findViewById(R.id.appPhoneTextView);
            m5h.mAppPhoneTextView.setText(Util.getCfg(this).phone);
        } else m5h.mAppPhoneLayout.setVisibility(View.GONE);

        m5h.mAppMailLayout = (LinearLayout) findViewById(R.id.appMailLayout);
        m5h.mAppMailLayout.setOnClickListener(m5h.ocl);
        if (Util.getCfg(this).email != null && !Util.getCfg(this).email.equals("")) {
            m5h.mAppMailLayout.setVisibility(View.VISIBLE);

            m5h.mAppMailTextIcon = (TextView) findViewById(R.id.appMailTextIcon);
            m5h.mAppMailTextIcon.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
            m5h.mAppMailTextIcon.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppMailTextView = (TextView) findViewById(R.id.appMailTextView);
            m5h.mAppMailTextView.setText(Util.getCfg(this).email);
        } else m5h.mAppMailLayout.setVisibility(View.GONE);

        m5h.mAppWebLayout = (LinearLayout) findViewById(R.id.appWebLayout);
        m5h.mAppWebLayout.setOnClickListener(m5h.ocl);
        if (Util.getCfg(this).webpage != null && !Util.getCfg(this).webpage.equals("")) {
            m5h.mAppWebLayout.setVisibility(View.VISIBLE);

            m5h.mAppWebTextIcon = (TextView) findViewById(R.id.appWebTextIcon);
            m5h.mAppWebTextIcon.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
            m5h.mAppWebTextIcon.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppWebTextView = (TextView) findViewById(R.id.appWebTextView);
            m5h.mAppWebTextView.setText(Util.getCfg(this).webpage);
        } else m5h.mAppWebLayout.setVisibility(View.GONE);

        //listener menu deslizante
        m5h.slidingCategoryButtoTextView = (TextView) findViewById(R.id.slidingCategoryButton);
        // The layout may lack this button, so it is wired only when found.
        if (m5h.slidingCategoryButtoTextView != null) {
            m5h.slidingCategoryButtoTextView.setOnClickListener(m5h.ocl);
            m5h.slidingCategoryButtoTextView.setTypeface(Util.getToolsFont(getApplicationContext()));
        }

        m5h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);
        // noficiaciones unread
        Tree.Node<Categoria> treeUltimNotif = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
        m5h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        // The order of the addViewsRecursively calls sets the menu order: unread notifications,
        // config categories, geopromo, shop, game, contact, profile, register.
        addViewsRecursively(treeUltimNotif, m5h.listaCategoriasLayout, m5h.ultimNotifHolder, m5h.ocl);

        setupCategoriesM5();

        // geopromo
        if (Util.getCfg(this).geoAlerts) {
            // Added only when geoAlerts is on, which is why the listener checks geoHolder for
            // null.
            Tree.Node<Categoria> treeGeoPromo = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
            m5h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(treeGeoPromo, m5h.listaCategoriasLayout, m5h.geoHolder, m5h.ocl);
        }

        // shop
        if (Util.getCfg(this).shop) {
            // shopHolder stays unset when the shop flag is off.
            Tree.Node<Categoria> treeShop = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "–", true));
            m5h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(treeShop, m5h.listaCategoriasLayout, m5h.shopHolder, m5h.ocl);
        }

        //game
        anadirGameCategoryAndChilds(m5h.contactoHolder, m5h.listaCategoriasLayout);

        // añadimos el contacto
        Tree.Node<Categoria> treeContacto = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "µ", true));
        m5h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(treeContacto, m5h.listaCategoriasLayout, m5h.contactoHolder, m5h.ocl);

        // añadimos perfil
        Tree.Node<Categoria> treePerfil = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
        m5h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(treePerfil, m5h.listaCategoriasLayout, m5h.profileHolder, m5h.ocl);

        // añadimos el registro
        Tree.Node<Categoria> treeRegistro = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_register), "", "¡", true));
        m5h.registroHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(treeRegistro, m5h.listaCategoriasLayout, m5h.registroHolder, m5h.ocl);

        registerViewSetVisibility(View.GONE);

    }

    /**
     * Adds one entry per child of the config tree root. The root gets no row of its own, and an
     * empty child list adds none.
     */
    private void setupCategoriesM5() {
        Tree<Categoria> catTree = Util.getCfg(this).catTree;
        List<Tree.Node<Categoria>> children = catTree.getRoot().getChildren();
        for (Tree.Node<Categoria> node : children) {
            // No holder is kept for these rows, so the shared listener's reference checks never
            // match them.
            addViewsRecursively(node, m5h.listaCategoriasLayout, null);
        }
    }

}
