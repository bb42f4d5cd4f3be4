package net.bridario.core.v2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import java.util.List;
import java.util.Set;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;

public class MainActivity extends FragmentActivity {

    private M6UiHolder m6h;
    private boolean isUserLogged = false;
    /**
     * Holds the views and row holders created in setupUiM6. The listener reads them to work out
     * which view was clicked.
     */
    private static class M6UiHolder {
        private Context mContext;
        private ImageView mImageBackground;
        private ScrollView scrollView;
        private LinearLayout maskLayout;
        private SlidingMenu slidingMenu;
        private TextView slidingCategoryLabelTextView;
        private Button infoButton;
        private ImageView mask;
        private View.OnClickListener ocl;
        private ViewGroup listaCategoriasLayout;
        private TextView mTitle;
        private TextView mDescription;
        private Button mTwitterView;
        private Button mFacebookView;
        private Button mInstagramView;
        private Button mLinkedInView;
        private CategoryNodeViewHolder ultimNotifHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder shopHolder;

        public M6UiHolder(Context mContext) {
            this.mContext = mContext;
        }
    }
    /**
     * Builds the side menu and the home screen from the loaded config. It relies on the current
     * layout already containing the looked-up ids. Menu rows appear in the order they are added:
     * unread notifications, configured categories, geo, shop, game, contact, profile, register.
     */
    private void setupUiM6() {
        m6h = new M6UiHolder(this);
        Typeface robotoLightTf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface robotoRegularTf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        //inicializamos o slidingMenu lateral
        m6h.slidingMenu = new SlidingMenu(this);
        m6h.slidingMenu.setMode(SlidingMenu.LEFT);
        // With MARGIN mode, dragging only starts near the screen edge, which keeps horizontal
        // gestures inside the content usable.
        m6h.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        m6h.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        m6h.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_m6);
        m6h.slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        m6h.slidingMenu.setBehindScrollScale(0.25f);
        m6h.slidingMenu.setFadeDegree(0.25f);
        m6h.slidingMenu.setMenu(R.layout.principal_m1_menu_left_frame);
        m6h.mImageBackground = (ImageView) findViewById(R.id.image);
        changeBg(m6h.mImageBackground);

        // menu_frame belongs to the layout passed to setMenu above, so setMenu has to run before
        // this lookup.
        FrameLayout frameLayoutCategories = (FrameLayout) m6h.slidingMenu.findViewById(R.id.menu_frame);
        //TODO: -> To resources
        frameLayoutCategories.setBackgroundColor(Color.parseColor("#1A1A1A"));
        m6h.slidingMenu.setShadowDrawable(R.drawable.sliding_menu_left_shadow);
        // Attaching with SLIDING_CONTENT slides only the content area, not the whole window
        // including the title.
        m6h.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // One listener serves every clickable view and dispatches by identity. Each branch matches
        // one specific view instance.
        m6h.ocl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == m6h.slidingCategoryLabelTextView) {
                    m6h.slidingMenu.toggle();
                } else if (v == m6h.infoButton) {
                    Intent intent = new Intent();
                    intent.setClass( MainActivity.this , InfoActivity.class );
                    intent.putExtra("Categoria", getString(R.string.menu_contact));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                }
                else if (v == m6h.mFacebookView){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // This only runs for a non-empty value, because the button is hidden when the
                    // configured string is "".
                    i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                    startActivity(i);
                }
                else if (v == m6h.mTwitterView){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                    startActivity(i);
                }
                else if (v == m6h.mInstagramView){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
                    startActivity(i);
                }
                else if (v == m6h.mLinkedInView){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
                    startActivity(i);
                }
                else if (v == m6h.ultimNotifHolder.datosCategoria) {
                    Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;

                    NotificationFilter filter = new NotificationFilter();
                    // The placeholder count is taken from the same set that fills the selection
                    // args, so the number of placeholders always matches the number of arguments.
                    filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                    // The args come out in the set's own iteration order. Any ordering is fine
                    // because IN doesn't care about position.
                    filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

                    Intent intent = new Intent();
                    intent.setClass( MainActivity.this , NotificationsListActivity.class );
                    intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                    intent.putExtra("Categoria", getString(R.string.unread_notifications));
                    // If a NotificationsListActivity is already on the back stack, CLEAR_TOP
                    // removes the activities above it instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Util.startActivityWithTransition(MainActivity.this, intent);

                } else if (m6h.geoHolder != null && v == m6h.geoHolder.datosCategoria) {
                    OpenCategoryTask openCategory=new OpenCategoryTask();
                    openCategory.setIdCategoria(String.valueOf("11000"));
                    // The task gets the application context, which outlives this activity even
                    // when the navigation that follows finishes it.
                    openCategory.setmContext(getApplicationContext());
                    openCategory.execute();
                    Intent intent = new Intent();
                    intent.setClass( MainActivity.this , AlertasActivity.class );
                    intent.putExtra("Categoria", getString(R.string.menu_geopromo));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                } else if (v == m6h.contactoHolder.datosCategoria) {
                    Intent intent = new Intent();
                    intent.setClass( MainActivity.this , InfoActivity.class );
                    intent.putExtra("Categoria", getString(R.string.menu_contact));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                }

                else if (v == m6h.registroHolder.datosCategoria) {
                    // A logged-in user is logged out on the spot. Otherwise the pre-register
                    // screen opens and this activity finishes, so Back doesn't return to the menu.
                    if(isUserLogged) {
                        logOut();
                    } else {
                        Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                        finish();
                    }
                }

                else if (v == m6h.profileHolder.datosCategoria) {
                    Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                    Util.startActivityWithTransition(MainActivity.this, intent);
                }

                else if (v == m6h.shopHolder.datosCategoria) {
                    OpenCategoryTask openCategory=new OpenCategoryTask();
                    openCategory.setIdCategoria(String.valueOf("12000"));
                    openCategory.setmContext(getApplicationContext());
                    openCategory.execute();
                    Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                    Util.startActivityWithTransition(MainActivity.this, intent);
                    // This activity finishes here so the shop screen replaces it on the back
                    // stack.
                    finish();

                }
            }
        };

        m6h.maskLayout = (LinearLayout) findViewById(R.id.maskLayout);
        // Color.parseColor throws IllegalArgumentException if the configured hex string is
        // malformed.
        m6h.maskLayout.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

        m6h.mTitle = (TextView) findViewById(R.id.appDescriptionTitle);
        m6h.mTitle.setText(Util.getCfg(this).title);
        m6h.mTitle.setTypeface(robotoLightTf);
        m6h.mTitle.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
        m6h.mDescription = (TextView) findViewById(R.id.appDescription);
        m6h.mDescription.setText(Util.getCfg(this).description);
        m6h.mDescription.setTypeface(robotoRegularTf);

        m6h.mTwitterView = (Button) findViewById(R.id.btnTw);
        m6h.mFacebookView = (Button) findViewById(R.id.btnFb);
        m6h.mInstagramView = (Button) findViewById(R.id.btnInstagram);
        m6h.mLinkedInView = (Button) findViewById(R.id.btnLinkedIn);
        m6h.mFacebookView.setOnClickListener(m6h.ocl);
        m6h.mTwitterView.setOnClickListener(m6h.ocl);
        m6h.mInstagramView.setOnClickListener(m6h.ocl);
        m6h.mLinkedInView.setOnClickListener(m6h.ocl);

        // Only an exact empty string hides a button. A null value fails the equals check, so the
        // button stays visible.
        if ("".equals(Util.getCfg(this).twitter)) {
            m6h.mTwitterView.setVisibility(View.GONE);
        }
        else {
            m6h.mTwitterView.setVisibility(View.VISIBLE);

        }
        if ("".equals(Util.getCfg(this).facebook)){
            m6h.mFacebookView.setVisibility(View.GONE);
        }
        else {
            m6h.mFacebookView.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(this).instagram)){
            m6h.mInstagramView.setVisibility(View.GONE);
        }
        else {
            m6h.mInstagramView.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(this).linkedin)){
            m6h.mLinkedInView.setVisibility(View.GONE);
        }
        else {
            m6h.mLinkedInView.setVisibility(View.VISIBLE);
        }

        m6h.slidingCategoryLabelTextView = (TextView) findViewById(R.id.slidingCategoryLabel);
        m6h.slidingCategoryLabelTextView.setOnClickListener(m6h.ocl);
        m6h.slidingCategoryLabelTextView.setTypeface(Util
                .getToolsFont(getApplicationContext()));

        m6h.infoButton = (Button)findViewById(R.id.menuAdvertiserInfoButton);
        m6h.infoButton.setTypeface(robotoRegularTf);
        if (m6h.infoButton !=  null) {

            //TODO: -> To resources
            GradientDrawable defaultGradientStatePushButton = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),"#FFFFFF","#CCCCCC",1,2);

            //TODO: -> To resources
            GradientDrawable pressedGradientStatePushButton = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),"#FFFFFF","#CCCCCC",1,2);

            StateListDrawable stateDrawablePushButton = Util.createM4ButtonStateListDrawable(defaultGradientStatePushButton, pressedGradientStatePushButton);
            m6h.infoButton.setBackgroundDrawable(stateDrawablePushButton);

            //TODO: -> To resources
            m6h.infoButton.setTextColor(Color.parseColor("#0a0a0a"));
            m6h.infoButton.setOnClickListener(m6h.ocl);
        }

        m6h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);


        // This row is built in code rather than taken from the configured category tree. Its
        // holder is wired to the shared listener so clicks reach the unread-notifications branch.
        Tree.Node<Categoria> ultimNotifCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
        m6h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

        addViewsRecursively(ultimNotifCategoria, m6h.listaCategoriasLayout, m6h.ultimNotifHolder, m6h.ocl);

        // The configured categories go right after the unread-notifications row and before the
        // optional geo and shop rows.
        setupCategoriesM6();

        // The geo row exists only when geoAlerts is on. Otherwise geoHolder stays null.
        if (Util.getCfg(this).geoAlerts) {
            Tree.Node<Categoria> geoCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
            m6h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(geoCategoria, m6h.listaCategoriasLayout, m6h.geoHolder, m6h.ocl);
        }

        if(Util.getCfg(this).shop) {
            Tree.Node<Categoria> shopCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.shop), "", "–", true));
            m6h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(shopCategoria, m6h.listaCategoriasLayout, m6h.shopHolder, m6h.ocl);
        }

        anadirGameCategoryAndChilds( m6h.contactoHolder, m6h.listaCategoriasLayout);

        Tree.Node<Categoria> contactoCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "µ", true));
        m6h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

        addViewsRecursively(contactoCategoria, m6h.listaCategoriasLayout, m6h.contactoHolder, m6h.ocl);

        Tree.Node<Categoria> profileCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
        m6h.profileHolder = new CategoryNodeViewHolder(0,getLayoutInflater(),null);

        addViewsRecursively(profileCategoria, m6h.listaCategoriasLayout, m6h.profileHolder, m6h.ocl);


        Tree.Node<Categoria> registroCategoria = new Tree.Node<>(new Categoria(0,false,"",getString(R.string.menu_register),"","¡",true));
        m6h.registroHolder = new CategoryNodeViewHolder(0,getLayoutInflater(),null);

        addViewsRecursively(registroCategoria, m6h.listaCategoriasLayout, m6h.registroHolder, m6h.ocl);

        // The register row is built like the others but hidden once setup is done.
        registerViewSetVisibility(View.GONE);
    }
    /**
     * Adds the configured category tree to the menu list. Only the root's children are passed in,
     * so the root itself never gets a row.
     */
    private void setupCategoriesM6()
    {
        Tree<Categoria> catTree = Util.getCfg(this).catTree;
        List<Tree.Node<Categoria>> tree = catTree.getRoot().getChildren();
        for (Tree.Node<Categoria> node : tree){
            // These rows use the overload without a click listener, so they are not dispatched
            // through the shared listener above.
            addViewsRecursively(node, m6h.listaCategoriasLayout, null);

        }
    }
}
