package net.bridario.core.v2.ui;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import java.util.Set;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.tienda5334id2420.R;

public class MainActivity extends FragmentActivity {

    private M8UiHolder m8h;
    private boolean isUserLogged = false;

    private void setupUiM8() {
        m8h = new M8UiHolder(this);

        m8h.ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clicks are dispatched by view identity. geoView and shopView stay null when
                    // their feature flags are off, so those branches cannot match then.
                    if (v == m8h.contactViev) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, InfoActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_contact));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m8h.mAppFacebookTextView) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                        startActivity(i);
                    } else if (v == m8h.mAppTwitterTextView) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                        startActivity(i);
                    } else if (v == m8h.mAppInstagramTextView) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
                        startActivity(i);

                    } else if (v == m8h.mAppLinkedInTextView) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
                        startActivity(i);

                    } else if (v == m8h.geoView) {
                        // The category open is reported before navigating. The task gets the
                        // application context, so it holds no reference to this activity once it
                        // finishes.
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria(String.valueOf("11000"));
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute();
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AlertasActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_geopromo));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m8h.unreadNotifView) {
                        Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;

                        // Creamos un filtro con las categorías que se ven desde el menú principal, para mostrar
                        // las notificaciones que lleguen
                        NotificationFilter filter = new NotificationFilter();
                        // The placeholder string is built for exactly pushCatId.size() entries,
                        // and the args below come from the same set, so the count of placeholders
                        // and args always agrees. With three category ids there are three
                        // placeholders and three args.
                        filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                        // Args are bound in the set's iteration order. That order does not matter
                        // for an IN list.
                        filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, NotificationsListActivity.class);
                        intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                        intent.putExtra("Categoria", getString(R.string.unread_notifications));
                        // CLEAR_TOP reuses a NotificationsListActivity already in the task and
                        // drops whatever sits above it, instead of stacking a second list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m8h.registerView) {

                        if (isUserLogged) {
                            logOut();
                        } else {
                            Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
                            Util.startActivityWithTransition(MainActivity.this, intent);
                            // This menu is finished after the register screen starts, so Back from
                            // there does not return here.
                            MainActivity.this.finish();
                        }

                    } else if (v == m8h.volverLayout) {
                        MainActivity.this.onBackPressed();
                    } else if (v == m8h.profileView) {
                        Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m8h.shopView) {
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria(String.valueOf("12000"));
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute();
                        Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                        // As with register, the menu is closed so Back from the shop leaves it
                        // rather than coming back to this screen.
                        MainActivity.this.finish();
                    }
                    // Vibration runs after every click that reaches this point, including one that
                    // matched no branch. An exception in a branch skips it.
                    Utils.vibrate(MainActivity.this);

                } catch (Exception e) {

                }
            }
        };

        m8h.mImageBackground = (ImageView) findViewById(R.id.background);
        changeBg(m8h.mImageBackground);

        // Parsed once and shared by every menu icon below. A malformed foregroundHEX makes
        // Color.parseColor throw, and the rest of setup does not run.
        int parsedTextColor = Color.parseColor(Util.getCfg(this).foregroundHEX);

        m8h.mAppNameTextView = (TextView) findViewById(R.id.appName);
        m8h.mAppNameTextView.setText(Util.getCfg(this).title);

        m8h.mAppFacebookTextView = (TextView) findViewById(R.id.appFacebook);
        // A social button is shown and wired only when its URL is non-null and non-empty.
        // Otherwise it is GONE and has no listener, so the matching click branch is never reached.
        if (Util.getCfg(this).facebook != null && !Util.getCfg(this).facebook.equals("") ) {
            m8h.mAppFacebookTextView.setVisibility(View.VISIBLE);
            m8h.mAppFacebookTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m8h.mAppFacebookTextView.setOnClickListener(m8h.ocl);
            m8h.mAppFacebookTextView.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this,"#2F5A9B"),
                    Util.createOvalShapeDrawable(this,"#3D7CC8")));
        }else{
            m8h.mAppFacebookTextView.setVisibility(View.GONE);
        }

        m8h.mAppTwitterTextView = (TextView) findViewById(R.id.appTwitter);
        if (Util.getCfg(this).twitter != null &&  !Util.getCfg(this).twitter.equals("")) {
            m8h.mAppTwitterTextView.setVisibility(View.VISIBLE);
            m8h.mAppTwitterTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m8h.mAppTwitterTextView.setOnClickListener(m8h.ocl);
            m8h.mAppTwitterTextView.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this,"#00C8FF"),
                    Util.createOvalShapeDrawable(this,"#00EAFF")));
        }else{
            m8h.mAppTwitterTextView.setVisibility(View.GONE);
        }

        m8h.mAppInstagramTextView = (TextView) findViewById(R.id.appInstagram);
        if (Util.getCfg(this).instagram != null && !Util.getCfg(this).instagram.equals("")) {
            m8h.mAppInstagramTextView.setVisibility(View.VISIBLE);
            m8h.mAppInstagramTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m8h.mAppInstagramTextView.setOnClickListener(m8h.ocl);
            m8h.mAppInstagramTextView.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this,"#125688"),
                    Util.createOvalShapeDrawable(this,"#125688")));
        }else{
            m8h.mAppInstagramTextView.setVisibility(View.GONE);
        }


        m8h.mAppLinkedInTextView = (TextView) findViewById(R.id.appLinkedIn);
        if (Util.getCfg(this).linkedin != null && !Util.getCfg(this).linkedin.equals("")) {
            m8h.mAppLinkedInTextView.setVisibility(View.VISIBLE);
            m8h.mAppLinkedInTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m8h.mAppLinkedInTextView.setOnClickListener(m8h.ocl);
            m8h.mAppLinkedInTextView.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this,"#0077b5"),
                    Util.createOvalShapeDrawable(this,"#0077b5")));
        }else{
            m8h.mAppLinkedInTextView.setVisibility(View.GONE);
        }

        m8h.contactViev = findViewById(R.id.contactButton);
        ((TextView) findViewById(R.id.contactText)).setText(getResources().getString(R.string.contact).toUpperCase());
        m8h.contactViev.setOnClickListener(m8h.ocl);
        TextView contactButtonFontIcon = ((TextView) m8h.contactViev.findViewById(R.id.contactButtonFontIcon));
        contactButtonFontIcon.setTextColor(parsedTextColor);
        contactButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
        contactButtonFontIcon.setTypeface(Util.getCategoriasFont(this));


        m8h.profileView = findViewById(R.id.profileButton);
        ((TextView) findViewById(R.id.profileText)).setText(getResources().getString(R.string.my_info).toUpperCase());
        m8h.profileView.setOnClickListener(m8h.ocl);
        TextView profileButtonFontIcon = ((TextView) m8h.profileView.findViewById(R.id.profileButtonFontIcon));
        profileButtonFontIcon.setTextColor(parsedTextColor);
        profileButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
        profileButtonFontIcon.setTypeface(Util.getCategoriasFont(this));

        // With geoAlerts off, geoView stays null and the button keeps whatever visibility the
        // layout gives it.
        if (Util.getCfg(this).geoAlerts) {
            m8h.geoView = findViewById(R.id.geoButton);
            ((TextView) m8h.geoView.findViewById(R.id.geoText)).setText(getResources().getString(R.string.menu_geopromo).toUpperCase());
            m8h.geoView.setOnClickListener(m8h.ocl);
            m8h.geoView.setVisibility(View.VISIBLE);
            TextView geoButtonFontIcon = ((TextView) m8h.geoView.findViewById(R.id.geoButtonFontIcon));
            geoButtonFontIcon.setTextColor(parsedTextColor);
            geoButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                    Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
            geoButtonFontIcon.setTypeface(Util.getCategoriasFont(this));
        }

        // Same rule as geo: shopView is only looked up, wired and shown when the shop flag is set.
        if (Util.getCfg(this).shop) {
            m8h.shopView = findViewById(R.id.shopButton);
            ((TextView) m8h.shopView.findViewById(R.id.shopText)).setText(getResources().getString(R.string.shop).toUpperCase());
            m8h.shopView.setOnClickListener(m8h.ocl);
            m8h.shopView.setVisibility(View.VISIBLE);
            TextView shopButtonFontIcon = ((TextView) m8h.shopView.findViewById(R.id.shopButtonFontIcon));
            shopButtonFontIcon.setTextColor(parsedTextColor);
            shopButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                    Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
            shopButtonFontIcon.setTypeface(Util.getCategoriasFont(this));
        }

        m8h.unreadNotifView = findViewById(R.id.unreadNotificationsButton);
        ((TextView) findViewById(R.id.unreadNotifText)).setText(getResources().getString(R.string.unread_notifications).toUpperCase());
        m8h.unreadNotifView.setOnClickListener(m8h.ocl);
        TextView unreadNotificationsButtonFontIcon = (TextView) m8h.unreadNotifView.findViewById(R.id.unreadNotificationsButtonFontIcon);
        unreadNotificationsButtonFontIcon.setTextColor(parsedTextColor);
        unreadNotificationsButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
        unreadNotificationsButtonFontIcon.setTypeface(Util.getCategoriasFont(this));

        m8h.registerView = findViewById(R.id.registerButton);
        ((TextView) findViewById(R.id.registerText)).setText(getResources().getString(R.string.menu_register).toUpperCase());
        m8h.registerView.setOnClickListener(m8h.ocl);
        // The register button is wired like the others but starts hidden.
        m8h.registerView.setVisibility(View.GONE);
        TextView registerButtonFontIcon = ((TextView) m8h.registerView.findViewById(R.id.registerButtonFontIcon));
        registerButtonFontIcon.setTextColor(parsedTextColor);
        registerButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
        registerButtonFontIcon.setTypeface(Util.getCategoriasFont(this));

        m8h.layoutEstatico1 = (LinearLayout) findViewById(R.id.layoutEstatico1);
        m8h.layoutEstatico2 = (LinearLayout) findViewById(R.id.layoutEstatico2);
        m8h.layoutEstatico3 = (LinearLayout) findViewById(R.id.layoutEstatico3);
        m8h.volverLayout = (LinearLayout) findViewById(R.id.volverLayout);
        m8h.volverLayout.setOnClickListener(m8h.ocl);

        m8h.volverText = (TextView) findViewById(R.id.volverText);
        m8h.volverFontIcon = (TextView) findViewById(R.id.volverFontIcon);
        m8h.volverFontIcon.setTypeface(Util.getToolsFont(getApplicationContext()));

        m8h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);
        // Must run last. It uses the layoutEstatico fields, volverLayout, volverText and
        // listaCategoriasLayout, which are all assigned above.
        setupCategoriesM8();
    }



    /**
     * The menu always starts from the root of the configured category tree.
     */
    private void setupCategoriesM8() {
        Tree<Categoria> categoryData = Util.getCfg(this).catTree;
        Tree.Node<Categoria> root = categoryData.getRoot();
        replaceCategoriesM8ChildrenOfNode(root);


    }

    /**
     * Rebuilds the category grid for the given node's children and remembers that node in
     * lastCategoryNode. listaCategoriasLayout must be a LinearLayout, or the casts below throw.
     */
    public void replaceCategoriesM8ChildrenOfNode(Tree.Node<Categoria> node){
        m8h.lastCategoryNode = node;
        List<Tree.Node<Categoria>> rootChildren = node.getChildren();
        LinearLayout linearLayout = null;
        if (((LinearLayout) m8h.listaCategoriasLayout).getChildCount() > 0) {
            ((LinearLayout) m8h.listaCategoriasLayout).removeAllViews();
            // The fragment is looked up by the title of the node now being shown. The lookup and
            // removal only happen when the grid already had content. commit() schedules the
            // removal rather than running it at once.
            PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(node.getData().title);
            if (playerFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(playerFragment).commit();
            }
        }
        // Children are laid out three per row. Seven children give rows of 3, 3 and 1. With no
        // children nothing is added and the grid stays empty.
        for (int i = 0; i < rootChildren.size(); i++) {
            Tree.Node<Categoria> rootChild = rootChildren.get(i);
            // Index 0 always opens a row, so linearLayout is never null when used below.
            if (i%3==0) {
                linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                m8h.listaCategoriasLayout.addView(linearLayout);
            }
            addViewsRecursively(rootChild, linearLayout, linearLayout);

        }

        // Below the root, the static sections are hidden and a back bar titled with the current
        // node is shown. At the root they are restored and the back bar is hidden.
        if (node.getParent()!=null){
            m8h.layoutEstatico1.setVisibility(View.GONE);
            m8h.layoutEstatico2.setVisibility(View.GONE);
            m8h.layoutEstatico3.setVisibility(View.GONE);
            m8h.volverLayout.setVisibility(View.VISIBLE);
           m8h.volverText.setText(node.getData().title.toUpperCase());
        }else{
            m8h.layoutEstatico1.setVisibility(View.VISIBLE);
            m8h.layoutEstatico2.setVisibility(View.VISIBLE);
            m8h.layoutEstatico3.setVisibility(View.VISIBLE);
            m8h.volverLayout.setVisibility(View.GONE);
        }
        setTypeFace();
    }


    /**
     * Holds the menu's view references and click listener. It is static, so it keeps no implicit
     * reference to the activity beyond the context passed in.
     */
    private static class M8UiHolder {
        private LinearLayout volverLayout;
        private Tree.Node<Categoria> lastCategoryNode;
        private View.OnClickListener ocl;
        private ImageView mImageBackground;
        private TextView mAppNameTextView;
        private TextView mAppFacebookTextView;
        private TextView mAppTwitterTextView;
        private TextView mAppInstagramTextView;
        private TextView mAppLinkedInTextView;
        private TextView volverText;
        private TextView volverFontIcon;
        private ViewGroup listaCategoriasLayout;
        private LinearLayout layoutEstatico1;
        private LinearLayout layoutEstatico2;
        private LinearLayout layoutEstatico3;

        private View registerView;
        private View contactViev;
        private View profileView;
        private View geoView;
        private View shopView;
        private View unreadNotifView;
        private Context mContext;

        public M8UiHolder(Context context) {
            mContext = context;
        }
    }
}
