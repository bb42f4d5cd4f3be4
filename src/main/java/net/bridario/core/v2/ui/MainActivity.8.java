package net.bridario.core.v2.ui;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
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

public class MainActivity extends FragmentActivity {

    private M7UiHolder m7h; // M7

    private boolean isUserLogged = false;
    public static ImageView imgForFooter; // M7

    private void setupUiM7() { // M7

        m7h = new M7UiHolder(this); // M7

        // Builds an ARGB colour by putting alpha 0x70 (about 44% opacity) in front of the
        // configured colour, e.g. "#1A2B3C" becomes "#701A2B3C". This only parses if mainColorHEX
        // is in "#RRGGBB" form. An "#AARRGGBB" value would give ten digits and Color.parseColor
        // would throw IllegalArgumentException.
        String colorMainTrans = Util.getCfg(getApplicationContext()).mainColorHEX.replace("#", "#70");
        m7h.imgFooter = (ImageView) findViewById(R.id.imageFooter); // M7

        m7h.mLayoutAppView = (LinearLayout) findViewById(R.id.layoutNameAppInfo); // M7
        m7h.mLayoutAppView.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX)); // M7
        m7h.mAuxiliarView = (LinearLayout) findViewById(R.id.layoutAuxiliar); // M7
        m7h.mAuxiliarView.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).hoverColorHEX)); // M7

        m7h.mLayoutStickyBox = (RelativeLayout) findViewById(R.id.uno); // M7

        imgForFooter = (ImageView) findViewById(R.id.image1); // M7
        imgForFooter.setScaleType(ImageView.ScaleType.CENTER_CROP); // M7
        // The drawing cache must be on before the layout listener below reads getDrawingCache()
        // from this view.
        imgForFooter.setDrawingCacheEnabled(true); // M7
        m7h.scrollViewm7 = (StickyScrollView) findViewById(R.id.ScrollView); // M7

        // This is the same view as imgForFooter, since both are looked up by R.id.image1.
        m7h.mImageBackground = (ImageView) findViewById(R.id.image1); // M7
        changeBg(m7h.mImageBackground); // M7

        m7h.tituloApp = (TextView) findViewById(R.id.nameApp); // M7
        m7h.tituloApp.setText(Util.getCfg(getApplicationContext()).title); // M7

        m7h.viewTrans = findViewById(R.id.viewTrans); // M7
        m7h.viewTrans.setBackgroundColor(Color.parseColor(colorMainTrans)); // M7

        m7h.ocl = new View.OnClickListener() { // M7
            @Override
            public void onClick(View v) { // M7
                // Any exception in a branch, such as startActivity finding no app for a social
                // URL, is swallowed. It also skips the vibration, which runs only after a branch
                // completes normally.
                try { // M7
                    if (v == m7h.mTwitterView) { // M7
                        Intent i = new Intent(Intent.ACTION_VIEW); // M7
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter)); // M7
                        startActivity(i); // M7
                    } else if (v == m7h.mFacebookView) { // M7
                        Intent i = new Intent(Intent.ACTION_VIEW); // M7
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook)); // M7
                        startActivity(i); // M7
                    } else if (v == m7h.mInstagramView) { // M7
                        Intent i = new Intent(Intent.ACTION_VIEW); // M7
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram)); // M7
                        startActivity(i); // M7
                    } else if(v == m7h.mLinkedInView) { // M7
                        Intent i = new Intent(Intent.ACTION_VIEW); // M7
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin)); // M7
                        startActivity(i); // M7
                    } else if (m7h.geoHolder != null && v == m7h.geoHolder.datosCategoria) { // M7

                        OpenCategoryTask openCategory = new OpenCategoryTask(); // M7
                            openCategory.setIdCategoria(String.valueOf("11000")); // M7
                            openCategory.setmContext(getApplicationContext()); // M7
                            openCategory.execute(); // M7

                        Intent intent = new Intent(); // M7
                        intent.setClass(MainActivity.this, AlertasActivity.class); // M7
                            intent.putExtra("Categoria",  getString(R.string.menu_geopromo)); // M7
                            Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    } else if(v == m7h.ultimNotifHolder.datosCategoria) { // M7
                                Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList; // M7
                                NotificationFilter filter = new NotificationFilter(); // M7
                                    // The placeholder count and the argument array both come from
                                    // pushCatId.size(), so they stay equal in length.
                                    filter.setSelection(
                                            "id_category IN "
                                                    + Util.generaCadenaInterrogantes(pushCatId.size()));
                                filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()])); // M7
                                Intent intent = new Intent(); // M7
                                    intent.setClass(MainActivity.this, NotificationsListActivity.class); // M7
                                intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter); // M7
                                intent.putExtra("Categoria", getString(R.string.unread_notifications)); // M7
                        // If NotificationsListActivity is already in the task, the activities
                        // above it are cleared rather than a second copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // M7
                                Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    }	else if(v == m7h.contactoHolder.datosCategoria) { // M7
                                    Intent intent = new Intent(); // M7
                                        intent.setClass(MainActivity.this, InfoActivity.class); // M7
                                        intent.putExtra("Categoria", getString(R.string.menu_contact)); // M7
                                        Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    } else if (v == m7h.imageInfo) { // M7
                                        Intent intent = new Intent(); // M7
                            intent.setClass(MainActivity.this, InfoActivity.class); // M7
                        intent.putExtra("Categoria", getString(R.string.menu_contact)); // M7
                        Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    } else if (v == m7h.mRegisterView) { // M7
                        // When logged in, the register button acts as log-out. Otherwise
                        // pre-registration opens and this activity finishes, so Back does not
                        // return here.
                        if (isUserLogged) { // M7
                        // si el usuario esta conectado actua como boton logOut
                                logOut(); // M7
                        } else { // M7
                                Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class); // M7
                                Util.startActivityWithTransition(MainActivity.this, intent); // M7
                        MainActivity.this.finish(); // M7
                        } // M7
                    } else if (v == m7h.profileHolder.datosCategoria) { // M7
                        Intent intent = new Intent(MainActivity.this, PerfilActivity.class); // M7
                        Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    } else if (v == m7h.shopHolder.datosCategoria) { // M7

                        OpenCategoryTask openCategory = new OpenCategoryTask(); // M7
                            openCategory.setIdCategoria(String.valueOf("12000")); // M7
                            openCategory.setmContext(getApplicationContext()); // M7
                        openCategory.execute(); // M7

                        Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class); // M7
                        Util.startActivityWithTransition(MainActivity.this, intent); // M7
                        // This activity finishes so that Back from the shop does not land on this
                        // menu.
                        finish(); // M7


                    } // M7
                        Utils.vibrate(MainActivity.this); // M7
                } catch (Exception e) { // M7

                } // M7
            } // M7
        }; // M7

        m7h.imageInfo = (TextView) findViewById(R.id.imageInfo); // M7
        m7h.imageInfo.setOnClickListener(m7h.ocl); // M7
        m7h.imageInfo.setTypeface(Util.getCategoriasFont(getApplicationContext())); // M7
        m7h.mTwitterView = (RelativeLayout) findViewById(R.id.btnTwitter); // M7
        m7h.mFacebookView = (RelativeLayout) findViewById(R.id.btnFacebook); // M7
        m7h.mInstagramView = (RelativeLayout) findViewById(R.id.btnInstagram); // M7
        m7h.mLinkedInView = (RelativeLayout) findViewById(R.id.btnLinkedIn); // M7
        m7h.mFacebookView.setOnClickListener(m7h.ocl); // M7
        m7h.mTwitterView.setOnClickListener(m7h.ocl); // M7
        m7h.mInstagramView.setOnClickListener(m7h.ocl); // M7
        m7h.mLinkedInView.setOnClickListener(m7h.ocl); // M7

        // A button is hidden only when its URL is exactly the empty string. A null value leaves it
        // visible.
        if ("".equals(Util.getCfg(this).twitter)) { // M7
            m7h.mTwitterView.setVisibility(View.GONE); // M7
        } else { // M7
            m7h.mTwitterView.setVisibility(View.VISIBLE); // M7
        } // M7

        if("".equals(Util.getCfg(this).facebook)) { // M7
            m7h.mFacebookView.setVisibility(View.GONE); // M7
        } else { // M7
            m7h.mFacebookView.setVisibility(View.VISIBLE); // M7
        } // M7
        if("".equals(Util.getCfg(this).instagram)) { // M7
            m7h.mInstagramView.setVisibility(View.GONE); // M7
        } else { // M7
            m7h.mInstagramView.setVisibility(View.VISIBLE); // M7
        } // M7
        if("".equals(Util.getCfg(this).linkedin)) { // M7
            m7h.mLinkedInView.setVisibility(View.GONE); // M7
        } else { // M7
            m7h.mLinkedInView.setVisibility(View.VISIBLE); // M7
        } // M7

        m7h.mRegisterView = (RelativeLayout) findViewById(R.id.btnRegistro); // M7
        m7h.mRegisterText = (TextView) findViewById(R.id.textRegistro); // M7
        m7h.mRegisterView.setOnClickListener(m7h.ocl); // M7

        // The register button is hidden right after its listener is attached. The listener has no
        // effect until something makes it visible again.
        m7h.mRegisterView.setVisibility(View.GONE); // M7

        m7h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout); // M7



        // Rows are added in this call order: unread notifications, the configured category tree,
        // geo alerts and shop when enabled, the game entries, contact, then profile.
        Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true)); // M7
        m7h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
        addViewsRecursively(ultimNotifNode, m7h.listaCategoriasLayout, m7h.ultimNotifHolder, m7h.ocl); // M7

        setupCategoriesM7(); // M7

        if (Util.getCfg(this).geoAlerts) { // M7
            Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true)); // M7
            m7h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
            addViewsRecursively(geoNode, m7h.listaCategoriasLayout, m7h.geoHolder, m7h.ocl); // M7
        } // M7

        if (Util.getCfg(this).shop) { // M7
            Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "\u2013", true)); // M7
            m7h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
            addViewsRecursively(shopNode, m7h.listaCategoriasLayout, m7h.shopHolder, m7h.ocl); // M7
        } // M7


        anadirGameCategoryAndChilds(m7h.contactoHolder, m7h.listaCategoriasLayout); // M7
        Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "\u00b5", true)); // M7
        m7h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
        addViewsRecursively(contactoNode, m7h.listaCategoriasLayout, m7h.contactoHolder, m7h.ocl); // M7

        Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true)); // M7
        m7h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
        addViewsRecursively(profileNode, m7h.listaCategoriasLayout, m7h.profileHolder, m7h.ocl); // M7




        // dar color al footer
        final ViewTreeObserver vto = imgForFooter.getViewTreeObserver(); // M7
        // Runs after layout, when mLayoutStickyBox has a measured height and the drawing cache can
        // be built. The listener removes itself at the end, so the footer is painted once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { // M7
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() { // M7

                final Bitmap bitmapEscalado = imgForFooter.getDrawingCache(); // M7

                // Cuts out the bottom strip of the background, as tall as the sticky box. E.g. for
                // an 800 px bitmap and a 120 px box, rows 680 to 799 are kept. The box must not be
                // taller than the bitmap, or createBitmap throws IllegalArgumentException.
                final Bitmap bitmapCortado = Bitmap.createBitmap(bitmapEscalado, 0, bitmapEscalado.getHeight()-m7h.mLayoutStickyBox.getMeasuredHeight(), bitmapEscalado.getWidth(), m7h.mLayoutStickyBox.getMeasuredHeight(), null, true); // M7
                final Paint paint = new Paint(); // M7
                String colorMainTrans = Util.getCfg(getApplicationContext()).mainColorHEX.replace("#", "#70"); // M7
                // SRC_IN paints the translucent main colour wherever the strip has alpha. Drawing
                // it back onto the strip overlays the image with the tint.
                ColorFilter filter = new PorterDuffColorFilter(Color.parseColor(colorMainTrans), PorterDuff.Mode.SRC_IN); // M7
                paint.setColorFilter(filter); // M7
                final Canvas canvas = new Canvas(bitmapCortado); // M7
                canvas.drawBitmap(bitmapCortado, 0, 0, paint); // M7
                m7h.imgFooter.setImageBitmap(bitmapCortado); // M7

                imgForFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this); // M7
            } // M7
        }); // M7
    } // M7

    /**
     * Only the children of the tree root get rows; the root itself is not shown. An empty child
     * list adds nothing.
     */
    private void setupCategoriesM7() {

        Tree<Categoria> categoryData = Util.getCfg(this).catTree;
        List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();
        for(Tree.Node<Categoria> rootChild : rootChildren) {
            // These rows get no holder, so the click listener above never matches them by holder.
            addViewsRecursively(rootChild, m7h.listaCategoriasLayout, null);
        }
    }
} // M7
