package net.bridario.core.v2.util.menu.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Map;

import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.ui.WebActivity;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.games.CardGameLevelDialog;
import net.bridario.core.v2.games.RankingActivity;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.ui.CalendarioActivity;
import net.bridario.core.v2.ui.CalidadActivity;
import net.bridario.core.v2.ui.FidelizacionActivity;
import net.bridario.core.v2.ui.ListEncuestasActivity;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.MapsActivity;
import net.bridario.core.v2.ui.NotificationsGalleryListActivity;
import net.bridario.core.v2.ui.NotificationsListActivity;
import net.bridario.core.v2.ui.PasswordDialog;
import net.bridario.core.v2.ui.PlayerFragment;
import net.bridario.core.v2.ui.RSSActivity;
import net.bridario.core.v2.ui.VideosActivity;
import net.bridario.core.v2.ui.VideosActivityOld;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.tienda5334id2420.R;

/**
 * Handles a tap on a category row. A password-protected category first asks for the password. The
 * listener then opens the screen for the category's type and sends an analytics event.
 */
public class CategoryNodeOnClickListener implements View.OnClickListener {

    /**
     * The activity passed to this listener. refreshControlsStateForAllOthersPlayersFragments uses
     * the activity passed to the most recently constructed listener, held weakly.
     */
    private final Activity act;
    private static WeakReference<Activity> lastAct;
    private final Tree.Node<Categoria> node;
    private CategoryNodeViewHolder viewHolder;

    public CategoryNodeOnClickListener(Activity act, Tree.Node<Categoria> node, CategoryNodeViewHolder viewHolder) {
        this.act = act;
        CategoryNodeOnClickListener.lastAct = new WeakReference<Activity>(act);
        this.node = node;
        this.viewHolder = viewHolder;
    }

    /**
     * Only taps on datosCategoria are handled; other views wired to this listener do nothing.
     */
    @Override
    public void onClick(View v) {
        //Obtenemos los datos de la categoría
        Categoria data = node.getData();

        //Seleccionamos el tipo de click a realizar
        if (v == viewHolder.datosCategoria) {
            //Requiere Password?
            if (node.getData().isPasswordProtected()) {
                //Implementamos el methodo que completa el click una vez que es introducida la contraseña
                PasswordDialog.OnPasswordAcceptedListener pal = new PasswordDialog.OnPasswordAcceptedListener() {
                    // Called by the dialog once the password is accepted. It continues with the
                    // category the dialog hands back.
                    @Override
                    public void onPasswordAccepted(Categoria category) {

                        performClick(category);
                    }
                };

                //En caso de password valida el click continúa
                Dialog dialog = PasswordDialog.createDialog((MainActivity) act, pal, data);
                // A transparent window background leaves only the dialog's own layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            } else {
                //Si no hay contraseña el click continúa
                performClick(data);
            }

        }
    }


    /**
     * Picks the action from data.type. An unknown type opens nothing. Every type, including
     * unknown ones, still sends the analytics event at the end. Several branches cast act to
     * MainActivity, so act must be one.
     */
    private void performClick(Categoria data) {
        //Acción según el tipo de categoría
        if (data.type.equals("none")) {
            // "none" is a folder. Menu types 4 and 8 replace the shown children. Type 5 does
            // nothing. Any other menu type toggles the children container in place.
            if (Util.getCfg(act).tipoMenuPrincipal == 4) {
                //Cambiamos los hijos que muestra la ruta dependiendo de los hijos de la subcategoría seleccionada
                ((MainActivity) act).replaceCategoriesM4ChildrenOfNode(node);
            } else if (Util.getCfg(act).tipoMenuPrincipal == 8) {
                //Cambiamos los hijos que muestra la ruta dependiendo de los hijos de la subcategoría seleccionada
                ((MainActivity) act).replaceCategoriesM8ChildrenOfNode(node);
                //Opción por defecto
            } else if (Util.getCfg(act).tipoMenuPrincipal != 5) {
                //Los menus con subcategorías las carga o bién si ya están visualesas se cierran, si al cerrarlas no son visibles se abren, así sucesivamente
                if (viewHolder.childrenViewGroup.getVisibility() == View.VISIBLE) {
                    // Any other state, such as INVISIBLE, counts as closed, so the next tap opens it.
                    viewHolder.childrenViewGroup.setVisibility(View.GONE);

                    if (Util.getCfg(act).tipoMenuPrincipal == 6) {
                        // Menu type 6 shows a lighter row background while open. The shadow is
                        // hidden in both states.
                        viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#1A1A1A"));
                        viewHolder.shadow.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.childrenViewGroup.setVisibility(View.VISIBLE);

                    if (Util.getCfg(act).tipoMenuPrincipal == 6) {
                        viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#333333"));
                        viewHolder.shadow.setVisibility(View.INVISIBLE);
                    }
                }
            }
            //Categoría PUSH
        } else if (data.type.equals("push")) {
            NotificationFilter filter = new NotificationFilter();
            filter.setSelection("id_category = ?");
            // extraData must hold an Integer under "idCategory". Anything else throws here, before
            // the screen opens.
            filter.setSelectionArgs(new String[]{((Integer) data.extraData.get("idCategory")).toString()});

            //Lanzamos la lista de Notifiaciones con la categoría seleccionada
            Intent intent = new Intent();
            intent.setClass(act, NotificationsListActivity.class);
            // The extra keys are plain strings that the receiving activity reads back, so both
            // sides must use the same text.
            intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
            intent.putExtra("Categoria", data.title);
            intent.putExtra("com.bridario.puublix2.extra.category_id", data.id);
            // If this activity is already in the task, the activities above it are closed instead
            // of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //lanza el Nuevo activity
            Util.startActivityWithTransition(act, intent);
            //Categoría STATIC
        } else if (data.type.equals("static")) {
            //Lanzamos el WebActivity y mostramos el Tito y la descripción Estatica en El plugin
            Intent intent = new Intent();
            intent.setClass(act, WebActivity.class);
            intent.putExtra("com.bridario.puublix2.extra.web_activity_titulo", data.title);
            //Pasamos por el bundle la descripcion en formato html extraida del Json
            intent.putExtra("com.bridario.puublix2.extra.web_activity_static_data", (String) data.extraData.get("staticDescription"));
            //lanza el Nuevo activity
            Util.startActivityWithTransition(act, intent);
            //Categoría WEB
        } else if (data.type.equals("web")) {
            //Lanzamos el WebActivity y mostramos el Titulo y la dirección Web en El plugin
            Intent intent = new Intent();
            intent.setClass(act, WebActivity.class);
            intent.putExtra("com.bridario.puublix2.extra.web_activity_titulo", data.title);
            //Pasamos por el bundle la url
            intent.putExtra("com.bridario.puublix2.extra.web_activity_url", (String) data.extraData.get("url"));
            //lanza el Nuevo activity
            Util.startActivityWithTransition(act, intent);
            //Categoría YOUTCUBE
        } else if (data.type.equals("youtube")) {
            //Lanzamos el VideosActivity o el VideosActivityOLD dependiendo de la version del dispositivo
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= 14) {
                //Para la versión 4.0 o superior
                intent.setClass(act, VideosActivity.class);
            } else {
                //Para las versiones anteriores a la v4.0
                intent.setClass(act, VideosActivityOld.class);
            }
            //Pasamos el Usuario por el bundle
            intent.putExtra("com.bridario.puublix2.extra.youtube_activity_user", (String) data.extraData.get("user"));
            //lanza el Nuevo activity
            Util.startActivityWithTransition(act, intent);
            //Categoría VIDEO
        } else if (data.type.equals("video")) {
            //Reproducimos el Stream indicado en el evento.
            try {
                // Exceptions from parsing the url or starting the viewer are caught and shown as
                // the error_player toast.
                Uri stream = Uri.parse((String) data.extraData.get("url"));
                Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
                //lanza el Nuevo activity
                Util.startActivityWithTransition(act, videointent);
            } catch (Exception e) {
                Toast.makeText(act, act.getResources().getString(R.string.error_player), Toast.LENGTH_SHORT).show();
            }
            //Categoría RSS
        } else if (data.type.equals("rss")) {
            //Lanzamos el RSSActivity
            Intent intent = new Intent();
            intent.setClass(act, RSSActivity.class);
            intent.putExtra("com.bridario.puublix2.extra.rss_activity_titulo", data.title);
            //Pasamos la url por el bundle
            intent.putExtra("com.bridario.puublix2.extra.rss_activity_url", (String) data.extraData.get("url"));
            //lanza el Nuevo activity
            Util.startActivityWithTransition(act, intent);
            //Categoría CALIDAD
        } else if (data.type.equals("quality")) {
            // Quality, map and loyalty open only when MainActivity reports an API key. Otherwise
            // only the must_register toast is shown.
            boolean api_key_exist = ((MainActivity) act).checkApiKey();

            //Lanzamos el CalidadActivity
            Intent intent = new Intent();
            intent.setClass(act, CalidadActivity.class);
            //Pasamos el id de categoría de calidad por el bundle
            intent.putExtra("com.bridario.puublix2.extra.category_id", data.id);
            //lanza el Nuevo activity
            if (api_key_exist) {
                Util.startActivityWithTransition(act, intent);
            } else {
                Toast.makeText(act, act.getResources().getString(R.string.must_register), Toast.LENGTH_SHORT).show();
            }
            //Categoría MAPA
        } else if (data.type.equals("map")) {
            // Same API key gate as quality.
            boolean api_key_exist = ((MainActivity) act).checkApiKey();

            //Lanzamos el MapsActivity si existe la api key
            Intent intent = new Intent();
            intent.setClass(act, MapsActivity.class);
            intent.putExtra("com.bridario.puublix2.extra.map_activity_titulo", data.title);
            //Pasamos por el bundle las propiedades del plugin como es el mapId de Google Maps
            intent.putExtra("com.bridario.puublix2.extra.map_activity_map_id", (String) data.extraData.get("mapId"));
            //lanza el Nuevo activity
            if (api_key_exist) {
                Util.startActivityWithTransition(act, intent);
            } else {
                Toast.makeText(act, act.getResources().getString(R.string.must_register), Toast.LENGTH_SHORT).show();
            }
            //Categoría AUDIO
        } else if (data.type.equals("audio")) {
            ((PlayerFragment) ((MainActivity) act).getSupportFragmentManager().findFragmentByTag(data.title)).mPlayerButton.performClick();
            // The category title is both this fragment's tag and a key of the station map. Every
            // other station is then paused and unchecked after this one's button is toggled.
            refreshControlsStateForAllOthersPlayersFragments(data.title);
            //Categoría FIDELIZACION
        } else if (data.type.equals("loyalty")) {
            // Same API key gate as quality.
            boolean api_key_exist = ((MainActivity) act).checkApiKey();

            //Lanzamos el FidelizacionActivity
            Intent intent = new Intent();
            intent.setClass(act, FidelizacionActivity.class);
            //Pasamos el id de la categoría de fidelización por el bundle
            intent.putExtra("com.bridario.puublix2.extra.category_id", data.id);
            //lanza el Nuevo activity
            if (api_key_exist) {
                Util.startActivityWithTransition(act, intent);
            } else {
                Toast.makeText(act, act.getResources().getString(R.string.must_register), Toast.LENGTH_SHORT).show();
            }
            //Categoría CALENDARIO
        } else if (data.type.equals("calendar")) {
            //Lanzamos el CalendarioActivity y pasamos el id de la categoría por el Bundle
            Intent intent = new Intent();
            intent.setClass(act, CalendarioActivity.class);
            //Pasamos el id de la categoría de calendario por el bundle
            intent.putExtra("com.bridario.puublix2.extra.category_id", data.id);
            //lanza el Nuevo activity
            Util.startActivityWithTransition(act, intent);
            //Categoría GALLERY
        } else if (data.type.equals("gallery")) {
            NotificationFilter filter = new NotificationFilter();
            //Creamos los filtros
            filter.setSelection("id_category = ?");
            // As for push, idCategory must be an Integer.
            filter.setSelectionArgs(new String[]{((Integer) data.extraData.get("idCategory")).toString()});

            //Lanzamos la lista de Notifiaciones con la categoría seleccionada
            Intent intent = new Intent();
            intent.setClass(act, NotificationsGalleryListActivity.class);
            intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
            intent.putExtra("Categoria", data.title);
            intent.putExtra("com.bridario.puublix2.extra.category_id", data.id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //lanza el Nuevo activity
            Util.startActivityWithTransition(act, intent);
            // Categoría Encuesta
        } else if (data.type.equals("survey")) {
            Intent intent = new Intent();
            intent.setClass(act, ListEncuestasActivity.class);
            intent.putExtra("com.bridario.puublix2.extra.category_id", data.id);
            // Lanza el nuevo activity
            Util.startActivityWithTransition(act, intent);
            // Games
        } else if (data.type.equals("card_game")) {
            Intent intent = new Intent();
            intent.setClass(act, CardGameLevelDialog.class);
            intent.putExtra("com.bridario.puublix2.extra.category_id", data.id);
            // Lanza el nuevo activity
            Util.startActivityWithTransition(act, intent);
            // Ranking
        } else if (data.type.equals("ranking_game")) {
            Intent intent = new Intent();
            intent.setClass(act, RankingActivity.class);
            // Ranking is opened without any category extras.
            Util.startActivityWithTransition(act, intent);
        }
        //Mandamos tag de analítica
        OpenCategoryTask openCategory = new OpenCategoryTask();
        //Llamamos al metodo que nos asigna la categoría abierta
        openCategory.setIdCategoria(String.valueOf(data.id));
        // Passes the application context, so the task keeps no reference to the activity.
        openCategory.setmContext(act.getApplicationContext());
        // Runs even when a gated type only showed a toast or the video failed to start.
        openCategory.execute();

    }

    /**
     * Pauses and unchecks the PlayerFragment of every configured station except idFragment. The
     * station labels in hashMapLabelStreamStationsUrl are used as fragment tags.
     */
    public static void refreshControlsStateForAllOthersPlayersFragments(String idFragment) {
        Activity act = lastAct == null ? null : lastAct.get();
        if (act == null) {
            return;
        }

        for (Map.Entry<String, String> pair : Util.getCfg(act).hashMapLabelStreamStationsUrl.entrySet()) {
            // A failure for one station, such as no fragment under that tag, is swallowed so the
            // remaining stations are still processed.
            try {
                if (!(pair.getKey().toString().equals(idFragment))) {
                    ((PlayerFragment) ((MainActivity) act).getSupportFragmentManager().findFragmentByTag(pair.getKey().toString())).onPause();
                    ((PlayerFragment) ((MainActivity) act).getSupportFragmentManager().findFragmentByTag(pair.getKey().toString())).mPlayerButton.setChecked(false);
                }
            } catch (Exception e) {
            }
        }

    }

}
