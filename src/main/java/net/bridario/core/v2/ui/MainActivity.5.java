package net.bridario.core.v2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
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
import net.bridario.core.v2.util.menu.base.Tree.Node;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;

public class MainActivity extends FragmentActivity {
    private boolean isUserLogged = false;
    private M4UiHolder m4h;

    private void setupUiM4() {

        m4h = new M4UiHolder(this);

        // One listener serves every button and chooses its action by comparing the clicked view
        // with the holder fields.
        m4h.ocl = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (v == m4h.contactViev) {

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,
                                InfoActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_contact));

                        Util.startActivityWithTransition(MainActivity.this, intent);

                    } else if (v == m4h.geoView) {

                        // The analytics task is started before the screen opens and is not
                        // awaited. The same happens for the shop below with its own id.
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria(String.valueOf("11000"));
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute();


                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,
                                AlertasActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_geopromo));

                        Util.startActivityWithTransition(MainActivity.this, intent);

                    } else if(v == m4h.unreadNotifView) {

                        Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;

                        NotificationFilter notFilter = new NotificationFilter();

                        // One placeholder is made per category id, and the set's iteration order
                        // must match the argument array below. Both are taken from the same set,
                        // so they line up.
                        notFilter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                        notFilter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));


                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,
                                NotificationsListActivity.class);

                        intent.putExtra("com.bridario.puublix2.extra.notification_filter", notFilter);
                        intent.putExtra("Categoria", getString(R.string.unread_notifications));
                        // If NotificationsListActivity is already in the task, the activities
                        // above it are cleared instead of a second copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        Util.startActivityWithTransition(MainActivity.this, intent);

                    } else if (v == m4h.registerView) {
                        // logout
                        if(isUserLogged) {
                            logOut();
                        } else {

                            Intent intent = new Intent(MainActivity.this,
                                    PreRegisterActivity.class);

                            Util.startActivityWithTransition(MainActivity.this, intent);

                            // MainActivity is closed after opening pre-registration, so Back from
                            // there does not return to it.
                            finish();
                        }

                    } else if(v == m4h.facebookView) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                        startActivity(i);

                    } else if(v == m4h.twitterView) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                        startActivity(i);

                    } else if(v == m4h.instagramView) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
                        startActivity(i);

                    } else if(v == m4h.linkedinView) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
                        startActivity(i);

                    } else if (v == m4h.profileView) {

                        Intent intent = new Intent(MainActivity.this,
                                PerfilActivity.class);

                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m4h.shopView) {

                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria(String.valueOf("12000"));
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute();


                        Intent intent = new Intent(MainActivity.this,
                                PrincipalActivityShop.class);

                        Util.startActivityWithTransition(MainActivity.this, intent);

                        // Opening the shop also finishes this activity and removes it from the
                        // back stack.
                        finish();
                    }

					// The vibration runs after any click that got through its branch, even on a
					// view that matched no branch. Any exception from a branch is swallowed, so
					// that click neither vibrates nor reports an error.
					Utils.vibrate(MainActivity.this);
				} catch (Exception e) {
				}

			}
		};

        // Back-ground
        m4h.mImageBackground = (ImageView) findViewById(R.id.background);
        changeBg(m4h.mImageBackground);

        m4h.appNameText = (TextView) findViewById(R.id.appNameText);
        m4h.appNameText.setText(Util.getCfg(getApplicationContext()).title);
        // Color.parseColor throws IllegalArgumentException when the configured hex is malformed,
        // which would stop setup here.
        int mainFGColor = Color.parseColor(Util.getCfg(this).foregroundHEX);

        // CONTACT BUTTON
        m4h.contactViev = findViewById(R.id.contactButton);
        m4h.contactViev.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
        TextView textViewContact = (TextView) findViewById(R.id.contactText);
        textViewContact.setTextColor(mainFGColor);
        TextView textViewAppName = (TextView) findViewById(R.id.appNameText);
        textViewAppName.setTextColor(mainFGColor);
        m4h.contactViev.setOnClickListener(m4h.ocl);

        //GEO BUTTON
        if(Util.getCfg(this).geoAlerts) {

            // geoView and shopView are only assigned when their feature flag is on. Otherwise they
            // stay null and the click comparisons never match them.
            m4h.geoView = findViewById(R.id.geoButton);
            m4h.geoView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
            TextView textViewGeo = (TextView) m4h.geoView.findViewById(R.id.geoText);
            textViewGeo.setTextColor(mainFGColor);
            m4h.geoView.setOnClickListener(m4h.ocl);
            m4h.geoView.setVisibility(View.VISIBLE);

            TextView textViewGeoFontIcon = (TextView) m4h.geoView.findViewById(R.id.geoButtonFontIcon);
            textViewGeoFontIcon.setTextColor(mainFGColor);
            textViewGeoFontIcon.setTypeface(Util.getCategoriasFont(this));

        }

        if(Util.getCfg(this).shop) {

            m4h.shopView = findViewById(R.id.shopButton);
            m4h.shopView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
            TextView textViewShop = (TextView) m4h.shopView.findViewById(R.id.shopText);
            textViewShop.setTextColor(mainFGColor);
            m4h.shopView.setOnClickListener(m4h.ocl);
            m4h.shopView.setVisibility(View.VISIBLE);

            TextView textViewShopFontIcon = (TextView) m4h.shopView.findViewById(R.id.shopButtonFontIcon);
            textViewShopFontIcon.setTextColor(mainFGColor);
            textViewShopFontIcon.setTypeface(Util.getCategoriasFont(this));
        }

        // UNREAD NOTIFICATIONS
        m4h.unreadNotifView = findViewById(R.id.unreadNotificationsButton);
        m4h.unreadNotifView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
        TextView textViewUnreadNotificationsText = (TextView) findViewById(R.id.unreadNotifText);
        textViewUnreadNotificationsText.setTextColor(mainFGColor);
        m4h.unreadNotifView.setOnClickListener(m4h.ocl);

        TextView textViewUnreadNotificationsFontIcon = (TextView) m4h.unreadNotifView.findViewById(R.id.unreadNotificationsButtonFontIcon);
        textViewUnreadNotificationsFontIcon.setTextColor(mainFGColor);
        textViewUnreadNotificationsFontIcon.setTypeface(Util.getCategoriasFont(this));

        // PROFILE BUTTON
        m4h.profileView = findViewById(R.id.profileButton);
        m4h.profileView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
        TextView textViewProfile = (TextView) findViewById(R.id.profileText);
        textViewProfile.setTextColor(mainFGColor);
        m4h.profileView.setOnClickListener(m4h.ocl);

        TextView textViewProfileFontIcon = (TextView) m4h.profileView.findViewById(R.id.profileButtonFontIcon);
        textViewProfileFontIcon.setTextColor(mainFGColor);
        textViewProfileFontIcon.setTypeface(Util.getCategoriasFont(this));

        // REGISTER/LOGOUT BUTTON
        m4h.registerView = findViewById(R.id.registerButton);
        m4h.registerView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));

        TextView textViewRegister = (TextView) findViewById(R.id.registerText);
        textViewRegister.setTextColor(mainFGColor);
        m4h.registerView.setOnClickListener(m4h.ocl);
        // The register/logout button always starts hidden, whatever isUserLogged holds.
        m4h.registerView.setVisibility(View.GONE);

        TextView textViewRegisterFontIcon = (TextView) m4h.registerView.findViewById(R.id.registerButtonFontIcon);
        textViewRegisterFontIcon.setTextColor(mainFGColor);
        textViewRegisterFontIcon.setTypeface(Util.getCategoriasFont(this));

        // FACEBOOK BUTTON
        m4h.facebookView = findViewById(R.id.facebookButton);
        // Each social network button uses fixed colors rather than the configured theme colors.
        // Instagram and LinkedIn use the same color for both states.
        m4h.facebookView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, "#3B5998", Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, "#557ED3", Util.getCfg(this).foregroundHEX)));
        m4h.facebookView.setOnClickListener(m4h.ocl);

        TextView textViewFbFontIcon = (TextView) m4h.facebookView.findViewById(R.id.facebookButtonFontIcon);
        textViewFbFontIcon.setTypeface(Util.getCategoriasFont(this));

        // The button is hidden only when the configured URL is exactly the empty string. Any other
        // value, including null, leaves it visible.
        if("".equals(Util.getCfg(this).facebook)) {
            m4h.facebookView.setVisibility(View.GONE);
        }else {
            m4h.facebookView.setVisibility(View.VISIBLE);
        }

        // TWITTER BUTTON
        m4h.twitterView = findViewById(R.id.twitterButton);
        m4h.twitterView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, "#55ACEE", Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, "#58D1ED", Util.getCfg(this).foregroundHEX)));
        m4h.twitterView.setOnClickListener(m4h.ocl);

        TextView textViewTwitterFontIcon = (TextView) m4h.twitterView.findViewById(R.id.twitterButtonFontIcon);
        textViewTwitterFontIcon.setTypeface(Util.getCategoriasFont(this));

        if("".equals(Util.getCfg(this).twitter)) {
            m4h.twitterView.setVisibility(View.GONE);
        }else {
            m4h.twitterView.setVisibility(View.VISIBLE);
        }

        // INSTAGRAM BUTTON
        m4h.instagramView = findViewById(R.id.instagramButton);
        m4h.instagramView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, "#125688", Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, "#125688", Util.getCfg(this).foregroundHEX)));
        m4h.instagramView.setOnClickListener(m4h.ocl);

        TextView textViewInstagramFontIcon = (TextView) m4h.instagramView.findViewById(R.id.instagramButtonFontIcon);
        textViewInstagramFontIcon.setTypeface(Util.getCategoriasFont(this));

        if("".equals(Util.getCfg(this).instagram)) {
            m4h.instagramView.setVisibility(View.GONE);
        }else {
            m4h.instagramView.setVisibility(View.VISIBLE);
        }

        // LINKEDIN BUTTON
        m4h.linkedinView = findViewById(R.id.linkedinButton);
        m4h.linkedinView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, "#0077b5", Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, "#0077b5", Util.getCfg(this).foregroundHEX)));
        m4h.linkedinView.setOnClickListener(m4h.ocl);

        TextView textViewLinkedinFontIcon = (TextView) m4h.linkedinView.findViewById(R.id.linkedinButtonFontIcon);
        textViewLinkedinFontIcon.setTypeface(Util.getCategoriasFont(this));

        if("".equals(Util.getCfg(this).linkedin)) {
            m4h.linkedinView.setVisibility(View.GONE);
        }else {
            m4h.linkedinView.setVisibility(View.VISIBLE);
        }

        m4h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);

        // This must run after listaCategoriasLayout is assigned, because the category grid is
        // added into it.
        setupCategoriesM4();

    }

    /**
     * Each call appends another games node, with a card-game child, to the root of the tree held
     * by the config. Calling it twice on the same tree therefore adds the node twice.
     */
    private void setupCategoriesM4() {
            // Both nodes use id 0 and are built here, not read from the config tree.
            Tree.Node<Categoria> gamesNode = new Tree.Node<>(new Categoria(0, false, "none", getString(R.string.menu_juegos), "", "\u00b5", true));
            Tree.Node<Categoria> cardGameNode = new Tree.Node<>(new Categoria(0, false, "card_game", getString(R.string.menu_cartas), "", "\u00b5", true));
            gamesNode.addChild(cardGameNode);

            Tree<Categoria> categoryData = Util.getCfg(this).catTree;
            categoryData.getRoot().addChild(gamesNode);

            Tree.Node<Categoria> root  = categoryData.getRoot();

            replaceCategoriesM4ChildrenOfNode(root);
    }

    /**
     * Holds the views and the shared click listener for the M4 layout. The click listener tells
     * buttons apart by comparing view identity against these fields, so each must reference the
     * view that received the listener.
     */
    private static class M4UiHolder {
        private View geoView;
        private TextView appNameText;
        private View.OnClickListener ocl;
        private View registerView;
        private View profileView;
        private View facebookView;
        private View twitterView;
        private View instagramView;
        private View linkedinView;
        private View contactViev;
        private View shopView;
        private View unreadNotifView;
        private ImageView mImageBackground;
        private ViewGroup listaCategoriasLayout;
        private Node<Categoria> lastCategoryNode;
        private Context mContext;

        public M4UiHolder(Context ctx) {
            mContext = ctx;
        }
    }

    /**
     * Rebuilds the category grid from catNode's children and records catNode as the level now
     * shown. Font setup runs last, after every tile exists.
     */
    public void replaceCategoriesM4ChildrenOfNode(final Node<Categoria> catNode) {

        // The back tile reads this field rather than catNode, so it must be set before any tile is
        // built. Each redraw moves it to the node now shown.
        m4h.lastCategoryNode = catNode;

        List<Tree.Node<Categoria>> childrenList = catNode.getChildren();

        LinearLayout nodeLinearLayout = null;
        // The cast requires listaCategoriasLayout to be a LinearLayout. Clearing and the fragment
        // removal below only run when something was drawn before, which is never the case on the
        // very first call.
        if (((LinearLayout) m4h.listaCategoriasLayout).getChildCount() > 0) {
            ((LinearLayout) m4h.listaCategoriasLayout).removeAllViews();

            // The fragment is looked up by the title of the node being opened, so only a
            // PlayerFragment tagged with that exact title is removed.
            PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(catNode.getData().title);
            if(playerFragment != null){
                getSupportFragmentManager().beginTransaction()
                        .remove(playerFragment)
                        .commit();
            }
        }

        for (int i = 0; i < childrenList.size(); i++) {
            Node<Categoria> node = childrenList.get(i);

            // Categories are laid out two per row: even indexes open a new horizontal row and odd
            // ones join it. For example, five children give rows [0,1], [2,3], [4].
            if(i % 2 == 0) {
                //Nueva fila
                nodeLinearLayout = new LinearLayout(this);
                nodeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                nodeLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                m4h.listaCategoriasLayout.addView(nodeLinearLayout);
            }

            // The row is passed both as the parent and as the container for the child's views.
            addViewsRecursively(node, nodeLinearLayout, nodeLinearLayout);
        }

        // Only the root has no parent, so every level except the top gets a back tile. At the root
        // with no children, nodeLinearLayout stays null and is never used.
        if(catNode.getParent() != null) {
            // The back tile only gets its own row when the child count is even, because then the
            // last row is already full. With three children the rows are [0,1], [2,back]; with
            // four they are [0,1], [2,3], [back]; with none the back tile sits alone in a new row.
            if(childrenList.size() %2 == 0) {
                //Nueva fila
                nodeLinearLayout = new LinearLayout(this);
                nodeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                nodeLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                m4h.listaCategoriasLayout.addView(nodeLinearLayout);
            }

            CategoryNodeViewHolder returnNodeView = new CategoryNodeViewHolder(0, getLayoutInflater(), nodeLinearLayout);

			int mainFGColor = Color.parseColor(Util.getCfg(this).foregroundHEX);
			// The normal and pressed colors are swapped compared with the other buttons here:
			// hoverColorHEX is the first drawable and mainColorHEX the second.
			returnNodeView.datosCategoria.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX)));
			returnNodeView.nombreCategoria.setTextColor(mainFGColor);
            returnNodeView.nombreCategoria.setText(R.string.volver);

            returnNodeView.categoriaFontIcon.setTextColor(mainFGColor);
            returnNodeView.categoriaFontIcon.setText("");
            returnNodeView.categoriaFontIcon.setTypeface(Util.getCategoriasFont(this));

            returnNodeView.datosCategoria.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
                    // Going back from a node with no parent does nothing, so the list stays on the
                    // current level.
                    if (m4h.lastCategoryNode != null) {
                        Node<Categoria> parentOfSubTreeToDisplay = m4h.lastCategoryNode.getParent();
                        if(parentOfSubTreeToDisplay != null) {
                            replaceCategoriesM4ChildrenOfNode(parentOfSubTreeToDisplay);
                        }
                    }
				}
			});

            nodeLinearLayout.addView(returnNodeView.mainViewGroup);
        }

        setTypeFace();
    }

	}
