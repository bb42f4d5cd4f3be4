package net.bridario.core.v2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;

/**
 * Screen for the M9 layout: a title band, social buttons and a side menu of category entries that
 * slides in and out.
 */
public class MainActivity extends FragmentActivity{

    //region View Holders
    private static class M9UiHolder {
        /**
         * Keeps every view the shared click listener has to recognise, so clicks can be matched by
         * identity.
         */
        private Context mContext;
        public M9UiHolder(Context mContext) {
            this.mContext = mContext;
        }
        private ImageView mImageBackground;

        //region Aux 2
        private View.OnClickListener ocl;

        private LinearLayout layoutMenu;
        private TextView txtMenu;
        private TextView tituloApp;
        private View bandaColorApp;
        private Button btnTwitter;
        private Button btnFacebook;
        private Button btnInstagram;
        private Button btnLinkedIn;

        //endregion

        //region Side-menu
        private ViewGroup listaCategoriasLayout;
        private CategoryNodeViewHolder ultimNotifHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        //endregion

        //region Extra: Geofences
        private CategoryNodeViewHolder geoHolder;
        //endregion

        //region Extra: Shop
        private CategoryNodeViewHolder shopHolder;
        //endregion

    }
    /**
     * Replaced with a new holder on each setupUiM9 call. Views from an earlier holder no longer
     * match in the listener.
     */
    private M9UiHolder m9h;

    //endregion

    private boolean isUserLogged = false;
    /**
     * Only layoutMenu clicks change this flag, and it must stay in step with the visibility of
     * listaCategoriasLayout.
     */
    private boolean isMenuShowed = false;

    /**
     * Side menu entries appear in the order they are added: unread notifications, config
     * categories, geo alerts (optional), shop (optional), contact, my info, register.
     */
    private void setupUiM9() {
        m9h = new M9UiHolder(this);
        String colorMain = Util.getCfg(getApplicationContext()).mainColorHEX;
        final Animation animationCategoriasIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidein_right_to_left);
        final Animation animationCategoriasOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideout_left_to_right);
        // One listener serves all buttons and menu entries. It matches the clicked view against
        // the views held in m9h, and the first matching branch wins.
        m9h.ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle a social URL, startActivity throws. The click then ends
                // here, with no vibration.
                try {
                    if(v == m9h.btnTwitter) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                        startActivity(i);
                    }
                    else if(v == m9h.btnFacebook) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                        startActivity(i);
                    }
                    else if(v == m9h.btnInstagram) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
                        startActivity(i);
                    }
                    else if(v == m9h.btnLinkedIn) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
                        startActivity(i);
                    }
                    else if(v == m9h.layoutMenu) {

                        // Visibility changes at once while the slide animation runs, and the flag
                        // flips on every click.
                        if(isMenuShowed) {
                            //si la lista está desplegada la replegamos
                            m9h.listaCategoriasLayout.startAnimation(animationCategoriasOut);
                            m9h.listaCategoriasLayout.setVisibility(View.GONE);
                            isMenuShowed = false;
                        } else {
                            //si la lista está plegada la desplegamos
                            m9h.listaCategoriasLayout.startAnimation(animationCategoriasIn);
                            m9h.listaCategoriasLayout.setVisibility(View.VISIBLE);
                            isMenuShowed = true;
                        }
                    }
                    else if(v == m9h.ultimNotifHolder.datosCategoria) {
                        //get filter from cfg
                        Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;
                        final NotificationFilter notifFilter = new NotificationFilter();
                        // One placeholder is generated per category id, and the argument array has
                        // the same size, so they line up. With 3 ids there are 3 placeholders and
                        // 3 args.
                        notifFilter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                        notifFilter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

                        Intent notifs = new Intent();
                        notifs.setClass(MainActivity.this, NotificationsListActivity.class);
                        notifs.putExtra("com.bridario.puublix2.extra.notification_filter", notifFilter);
                        notifs.putExtra("Categoria", getString(R.string.unread_notifications));
                        // If NotificationsListActivity is already in the task, the activities
                        // above it are cleared instead of stacking a new copy.
                        notifs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Util.startActivityWithTransition(MainActivity.this,notifs);
                    }
                    //extras: geoalertas
                    else if(m9h.geoHolder != null && v == m9h.geoHolder.datosCategoria) {
                        //registra la apertura de la categoria de geoalertas
                        OpenCategoryTask geoAlertasCatSimuTask = new OpenCategoryTask();
                        // The analytics record uses this fixed id string rather than an id from
                        // the config tree.
                        geoAlertasCatSimuTask.setIdCategoria(String.valueOf("11000"));
                        geoAlertasCatSimuTask.setmContext(getApplicationContext());
                        geoAlertasCatSimuTask.execute();

                        Intent copyIntent = new Intent();

                        copyIntent.setClass(MainActivity.this, AlertasActivity.class);
                        copyIntent.putExtra("Categoria",getString(R.string.menu_geopromo));
                        Util.startActivityWithTransition(MainActivity.this,copyIntent);
                    }
                    //extras: fin geoalertas
                    else if(v == m9h.contactoHolder.datosCategoria) {
                        Intent copyIntent = new Intent();
                        copyIntent.setClass(MainActivity.this, InfoActivity.class);
                        copyIntent.putExtra("Categoria",getString(R.string.menu_contact));
                        Util.startActivityWithTransition(MainActivity.this,copyIntent);
                    }
                    else if(v == m9h.registroHolder.datosCategoria) {
                        // The same entry logs out a logged-in user. Otherwise it opens
                        // pre-registration and finishes this screen.
                        if (isUserLogged) {
                            logOut();
                        } else {
                            Intent copyIntent = new Intent(MainActivity.this, PreRegisterActivity.class);
                            Util.startActivityWithTransition(MainActivity.this, copyIntent);
                            // Finishing here means Back from pre-registration does not return to
                            // this screen.
                            finish();
                        }
                    }
                    else if(v == m9h.profileHolder.datosCategoria) {
                        Intent copyIntent = new Intent(MainActivity.this, PerfilActivity.class);
                        Util.startActivityWithTransition(MainActivity.this,copyIntent);
                    }
                    else if(v == m9h.shopHolder.datosCategoria) {
                        //registra la apertura de la categoria de la tienda
                        OpenCategoryTask shopAlertasCatSimuTask = new OpenCategoryTask();
                        shopAlertasCatSimuTask.setIdCategoria(String.valueOf("12000"));
                        shopAlertasCatSimuTask.setmContext(getApplicationContext());
                        shopAlertasCatSimuTask.execute();

                        Intent copyIntent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                        Util.startActivityWithTransition(MainActivity.this, copyIntent);
                        // This screen is finished after the shop opens, so Back does not return
                        // here.
                        MainActivity.this.finish();
                    }
                    // Reached for any click that throws nothing, including clicks that match no
                    // branch.
                    Utils.vibrate(MainActivity.this);
                } catch(Exception e) {}
            }
        };

        m9h.mImageBackground = (ImageView) findViewById(R.id.background);
        changeBg(m9h.mImageBackground);

        m9h.layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        m9h.layoutMenu.setOnClickListener(m9h.ocl);
        m9h.txtMenu = (TextView)findViewById(R.id.txtMenu);
        m9h.txtMenu.setTypeface(Util.getToolsFont(getApplicationContext()));

        m9h.tituloApp = (TextView)findViewById(R.id.tituloApp9);
        m9h.tituloApp.setText(Util.getCfg(this).title);
        m9h.tituloApp.setTypeface(Util.getRobotoLightFont(this));
        m9h.bandaColorApp = (View)findViewById(R.id.bandaColorApp);
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB". Any other text throws
        // IllegalArgumentException and stops the rest of the setup.
        m9h.bandaColorApp.setBackgroundColor(Color.parseColor(colorMain));

        m9h.btnTwitter = (Button)findViewById(R.id.btnTw);
        m9h.btnFacebook = (Button)findViewById(R.id.btnFb);
        m9h.btnInstagram = (Button)findViewById(R.id.btnInstagram);
        m9h.btnLinkedIn = (Button)findViewById(R.id.btnLinkedIn);

        m9h.btnFacebook.setOnClickListener(m9h.ocl);
        m9h.btnTwitter.setOnClickListener(m9h.ocl);
        m9h.btnInstagram.setOnClickListener(m9h.ocl);
        m9h.btnLinkedIn.setOnClickListener(m9h.ocl);

        // A button is hidden only for an exact empty string. Because "".equals(null) is false, a
        // null value leaves the button visible.
        if("".equals(Util.getCfg(this).twitter)) m9h.btnTwitter.setVisibility(View.GONE);
        else m9h.btnTwitter.setVisibility(View.VISIBLE);

        if("".equals(Util.getCfg(this).facebook)) m9h.btnFacebook.setVisibility(View.GONE);
        else m9h.btnFacebook.setVisibility(View.VISIBLE);

        if("".equals(Util.getCfg(this).instagram)) m9h.btnInstagram.setVisibility(View.GONE);
        else m9h.btnInstagram.setVisibility(View.VISIBLE);

        if("".equals(Util.getCfg(this).linkedin)) m9h.btnLinkedIn.setVisibility(View.GONE);
        else m9h.btnLinkedIn.setVisibility(View.VISIBLE);




        m9h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);

        //Notificaciones no leidas
        Tree.Node<Categoria> child1 = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
        // The holder is kept in m9h so the listener can compare clicks with its datosCategoria.
        m9h.ultimNotifHolder = new CategoryNodeViewHolder(0,getLayoutInflater(), null);
        addViewsRecursively(child1, m9h.listaCategoriasLayout, m9h.ultimNotifHolder, m9h.ocl);

        //anade las categorias de la configuracion
        setupCategoriesM9();

        //extras: geoalerts (condicional)
        if(Util.getCfg(this).geoAlerts) {
            // Added only when geoAlerts is true, which places this entry after the config
            // categories.
            Tree.Node<Categoria> availableNodesChild = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
            m9h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(availableNodesChild, m9h.listaCategoriasLayout, m9h.geoHolder, m9h.ocl);
        }

        //extras: shop (condicional)
        if(Util.getCfg(this).shop) {
            Tree.Node<Categoria> availableNodesChild = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.shop), "", "–", true));
            m9h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(availableNodesChild, m9h.listaCategoriasLayout, m9h.shopHolder, m9h.ocl);
        }

            anadirGameCategoryAndChilds(m9h.contactoHolder, m9h.listaCategoriasLayout);
            Tree.Node<Categoria> availableNodesChild = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "µ", true));
            m9h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(availableNodesChild, m9h.listaCategoriasLayout, m9h.contactoHolder, m9h.ocl);

        //Mi Informacion
        Tree.Node<Categoria> userNodesChild = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
        m9h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(userNodesChild, m9h.listaCategoriasLayout, m9h.profileHolder, m9h.ocl);

        //Registro
        Tree.Node<Categoria> userNodesChild2 = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_register), "", "¡", true));
        m9h.registroHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(userNodesChild2, m9h.listaCategoriasLayout, m9h.registroHolder, m9h.ocl);

        registerViewSetVisibility(View.GONE);
    }

    /**
     * Adds each direct child of the config tree root, with no holder. The listener therefore has
     * no branch for these entries. An empty root adds nothing.
     */
    private void setupCategoriesM9() {
        Tree<Categoria>  categoryData = Util.getCfg(this).catTree;

        List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();
        for (Tree.Node<Categoria> rootChild : rootChildren) {
            //buscar las catgorias nivel 1
            addViewsRecursively(rootChild, m9h.listaCategoriasLayout,null);
        }
    }



}
