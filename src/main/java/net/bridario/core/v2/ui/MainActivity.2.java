package net.bridario.core.v2.ui;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.AudioCategoryNodeViewHolder;
import net.bridario.core.v2.util.menu.data.CategoryNodeOnClickListener;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;

public class MainActivity extends FragmentActivity{
    
    private M1UiHolder m1h;
    private M2UiHolder m2h;
    private M3UiHolder m3h;
    private M4UiHolder m4h;
    private M5UiHolder m5h;
    private M6UiHolder m6h;
    private M7UiHolder m7h;
    private M8UiHolder m8h;
    private M9UiHolder m9h;
    private M10UiHolder m10h;
    private int contadorChildren = 0;
    /**
     * Only the holder for the configured menu style is touched. Styles 4 and 8 expose a plain
     * profileView, the rest a profileHolder. A tipoMenuPrincipal outside 1..10 changes nothing.
     */
    private void profileViewSetVisibility(int viewVisibility) {
        if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 1) {
            m1h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 2) {
            m2h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 3) {
            m3h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 4) {
            m4h.profileView.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 5) {
            m5h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 6) {
            m6h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 7) {
            m7h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 8) {
            m8h.profileView.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 9) {
            m9h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 10) {
            m10h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        }
    }
    
    /**
     * Builds the holder for one category. Audio categories get an audio holder plus a
     * PlayerFragment in their container. The second overload then styles the holder, recurses into
     * children and attaches the result.
     */
    private void addViewsRecursively(final Tree.Node <Categoria> node, ViewGroup viewGroup, ViewGroup root) {
        CategoryNodeViewHolder viewHolder;
        
        if ("audio".equals(node.getData().type)) {
            viewHolder = new AudioCategoryNodeViewHolder(node, getLayoutInflater(), root);
            LinearLayout nodoViewGroup = (LinearLayout) viewHolder.mainViewGroup.findViewById(R.id.nodoViewGroup);
            
            // M6UiHolder quiere un RelativeLayout como contenedor
            LinearLayout layfragmentContainer;
            View layInfoCategory;
            
            // Style 6 lays out layInfoCategory as a RelativeLayout. The cast must match the layout
            // used by the active style, or findViewById's result throws ClassCastException.
            if (Util.getCfg(MainActivity.this).tipoMenuPrincipal == 6) {
                layInfoCategory = (RelativeLayout) nodoViewGroup.findViewById(R.id.layInfoCategory);
            } else {
                layInfoCategory = (LinearLayout) nodoViewGroup.findViewById(R.id.layInfoCategory);
            }
            
            // In styles 4 and 8 the player container sits directly under the main view group. In
            // the others it is nested inside layInfoCategory.
            if (Util.getCfg(MainActivity.this).tipoMenuPrincipal == 4 || Util.getCfg(MainActivity.this).tipoMenuPrincipal == 8) {
                layfragmentContainer = (LinearLayout) viewHolder.mainViewGroup.findViewById(R.id.fragment_player_container);
            } else {
                layfragmentContainer = (LinearLayout) layInfoCategory.findViewById(R.id.fragment_player_container);
            }
            
            // The player fragment is added by this id, so the container must carry the category id
            // before the transaction below. Integer.valueOf throws NumberFormatException if the id
            // is not a decimal integer.
            layfragmentContainer.setId(Integer.valueOf(node.getData().id));
            
            // Agregando fragment programaticamente
            if (Util.getCfg(MainActivity.this).tipoMenuPrincipal != 4 && Util.getCfg(MainActivity.this).tipoMenuPrincipal != 8) {
                // The fragment is tagged with the category title, and a new one is added only when
                // no fragment with that tag exists. In styles other than 4 and 8, a second audio
                // category with the same title gets no player.
                if (getSupportFragmentManager().findFragmentByTag(node.getData().title) == null){
                    PlayerFragment playerFragment = new PlayerFragment();
                    Bundle b = new Bundle();
                    b.putString("category", node.getData().title);
                    playerFragment.setArguments(b);
                    // commit() runs later, after this method returns. By then the second overload
                    // has attached the holder's view to the parent if the category is enabled.
                    getSupportFragmentManager().beginTransaction().add(layfragmentContainer.getId(), playerFragment, node.getData().title).commit();
                }
            } else {
                // Styles 4 and 8 skip the tag check, so every call adds another PlayerFragment.
                PlayerFragment playerFragment = new PlayerFragment();
                Bundle b = new Bundle();
                b.putString("category", node.getData().title);
                playerFragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().add(layfragmentContainer.getId(), playerFragment, node.getData().title).commit();
            }
        } else {
            viewHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), root);
        }
        
        CategoryNodeOnClickListener nodeOnClickListener = new CategoryNodeOnClickListener(MainActivity.this, node, viewHolder);
        
        addViewsRecursively(node, viewGroup, viewHolder, nodeOnClickListener);
    }
    
    /**
     * Styles the holder for the configured menu type and builds child views depth-first into
     * childrenViewGroup. Then it sets the click listener and attaches the row to viewGroup, or
     * hides it.
     */
    private void addViewsRecursively(final Tree.Node <Categoria> node, ViewGroup viewGroup, CategoryNodeViewHolder viewHolder, View.OnClickListener nodeOnClickListener) {
        int nodeLevel = Util.calculeNodeLevel(node);
        
        // These two titles are pushed one level deeper only to get the indent margin. The title
        // must be non-null, and the match is against the localized strings.
        if(node.getData().title.equals(getString(R.string.menu_cartas)) || node.getData().title.equals(getString(R.string.ranking_juegos))) {
            ++nodeLevel; // subir un nivel para que tenga el margen
        }

        // Color.parseColor throws IllegalArgumentException unless each configured value is a valid
        // color string such as #RRGGBB or #AARRGGBB.
        int parsedMainColorHEX = Color.parseColor(Util.getCfg(MainActivity.this).mainColorHEX);
        int parsedHoverColorHEX = Color.parseColor(Util.getCfg(MainActivity.this).hoverColorHEX);
        int parsedForegroundHEX = Color.parseColor(Util.getCfg(MainActivity.this).foregroundHEX);
        
        viewHolder.nombreCategoria.setText(node.getData().title);

        if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 1) {
            // CREAR LA lISTA DE ESTADOS
            final StateListDrawable colorStateList = new StateListDrawable();
            // INCLUIR LOS ESTADOS EN LA LISTA
            colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(parsedHoverColorHEX));
            // The empty state set matches every state, and StateListDrawable picks the first
            // matching entry. This fallback must stay last, or the hover color never shows.
            colorStateList.addState(new int[]{}, new ColorDrawable(parsedMainColorHEX));
            
            // ASIGNAR LA LISTA ESTADOS AL ELEMENTO
            viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);
            
            // ASIGNAR COLOR TEXTO SEGUN foregroundHEX
            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            
            // ASIGNAR COLOR a los separadores segun foregroundHEX
            viewHolder.separadorHijos.setBackgroundColor(parsedForegroundHEX);
            
            viewHolder.categoriaFontIcon.setTextColor(parsedForegroundHEX);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
        
            // Indent width is 20dp per level, so level 2 gives 40dp wide by 40dp high. Level 0
            // gets zero width.
            viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 20) * nodeLevel, (int) Util.dipToPixels(MainActivity.this, 40)));
        
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                // Children pass a null root, and their rows go into this node's childrenViewGroup,
                // so nesting follows the tree.
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
            
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 2) {
            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            // Text shrinks 3 per level with a floor of 15. Level 0 gets 23, level 1 gets 20, level
            // 2 gets 17, and deeper levels get 15.
            viewHolder.nombreCategoria.setTextSize(Math.max(15, (23 - (nodeLevel * 3))));

            viewHolder.nombreCategoria.setShadowLayer(2.0f, 1.0f, 0.0f, Util.getColorToShadowTextContrast(Util.getCfg(MainActivity.this).foregroundHEX));
            
            // Top margin is 15dp minus 5dp per level, clamped at 0. Level 0 gets 15dp, level 1
            // gets 10dp, level 2 gets 5dp, and level 3 or deeper gets 0.
            LinearLayout.LayoutParams margenSuperiorCategoriaParams = new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 100), Math.max(0, (int) Util.dipToPixels(MainActivity.this, 15 - (nodeLevel * 5))));
            margenSuperiorCategoriaParams.gravity = Gravity.RIGHT;
            
            // Indent in this style is 30dp per level.
            viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 30) * nodeLevel, (int) Util.dipToPixels(MainActivity.this, 40)));
            viewHolder.margenSuperiorCategoria.setLayoutParams(margenSuperiorCategoriaParams);
        
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
            
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 3) {
            String mainColor70HEX = Util.getCfg(MainActivity.this).mainColorHEX.replace("#", "#70");

            final StateListDrawable colorStateList = new StateListDrawable();
            colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[]{}, new ColorDrawable(android.R.color.transparent));
    
            // ASIGNAR LA LISTA ESTADOS AL ELEMENTO
            viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);

            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            viewHolder.separadorHijos.setBackgroundColor(parsedForegroundHEX);
        
            viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 20) * nodeLevel, (int) Util.dipToPixels(MainActivity.this, 40)));
        
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 4) {
            // Styles 4 and 8 build no child views; only this node's own row is styled.
            final GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(
                    MainActivity.this, 
                    Util.getCfg(MainActivity.this).mainColorHEX, 
                    Util.getCfg(MainActivity.this).foregroundHEX);
            final GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(
                    MainActivity.this, 
                    Util.getCfg(MainActivity.this).hoverColorHEX, 
                    Util.getCfg(MainActivity.this).foregroundHEX);
    
            StateListDrawable buttonDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
    
            viewHolder.datosCategoria.setBackground(buttonDrawable);
            
            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
    
            viewHolder.categoriaFontIcon.setTextColor(parsedForegroundHEX);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
            
        }  else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 5) {
            final int parsedColorBlackAlpha30 = Color.parseColor("#4D000000"); // #1A = 10% .. #0F = 5% #40 = 25% #4D = 30% #59 = 35% #66 = 40% #CC = 80% #D9 = 85% #E6 = 90%
    
            final StateListDrawable colorStateList = new StateListDrawable();
            // Categories of type "none" use the main color in every state, so pressing them shows
            // no hover color.
            if(node.getData().type.equals("none")){
                colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(parsedMainColorHEX));
                colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(parsedMainColorHEX));
                colorStateList.addState(new int[] {}, new ColorDrawable(parsedMainColorHEX));
            } else {
                colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(parsedHoverColorHEX));
                colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(parsedHoverColorHEX));
                colorStateList.addState(new int[] {}, new ColorDrawable(parsedMainColorHEX));
            }
    
            // ASIGNAR LA LISTA ESTADOS AL ELEMENTO
            viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);
            
            // Below the root, labels are uppercased, size 10, and drawn in 30% black.
            if(nodeLevel != 0) {
                viewHolder.nombreCategoria.setText(node.getData().title.toUpperCase());
                viewHolder.nombreCategoria.setTextSize(10);
                viewHolder.nombreCategoria.setTextColor(parsedColorBlackAlpha30);
            } else {
                viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            }
    
            if (nodeLevel == 0) {
                viewHolder.darkerView.setVisibility(View.VISIBLE);
                viewHolder.separadorHijos.setBackgroundColor(parsedMainColorHEX);
                viewHolder.separadorSecundario.setVisibility(View.GONE);
        
                // A root of type "none" drops its separator and shows the arrow instead.
                if(node.getData().type.equals("none")){
                    viewHolder.separadorHijos.setVisibility(View.GONE);
                    viewHolder.darkArrowImageView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.darkerView.setVisibility(View.GONE);
                viewHolder.separadorHijos.setVisibility(View.GONE);
            }
    
            if(nodeLevel != 0) {
                viewHolder.categoriaFontIcon.setTextColor(parsedColorBlackAlpha30);
            } else {
                viewHolder.categoriaFontIcon.setTextColor(parsedForegroundHEX);
            }
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
    
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 6) {
            
            // M6 no lleva foregroundHEX
            
            // CREAR LA lISTA DE ESTADOS
            final StateListDrawable colorStateList = new StateListDrawable();
            // INCLUIR LOS ESTADOS EN LA LISTA
            colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(Color.parseColor("#0A0A0A")));
            colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#0A0A0A")));
            colorStateList.addState(new int[]{}, new ColorDrawable(Color.parseColor("#1A1A1A")));
            
            // ASIGNAR LA LISTA ESTADOS AL ELEMENTO
            viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);
    
            // The font is loaded from assets on every call. createFromAsset throws if the file is
            // missing.
            final Typeface roboto_medium = Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/Roboto-Medium.ttf");
            viewHolder.nombreCategoria.setTypeface(roboto_medium);
            // This uppercases the title already set above, so it must come after that setText.
            viewHolder.nombreCategoria.setText(viewHolder.nombreCategoria.getText().toString().toUpperCase());
    
            viewHolder.categoriaFontIcon.setTextColor(parsedMainColorHEX);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
    
            if(nodeLevel == 1) {
                // For level 1 this flat color replaces the state list set just above, so these
                // rows have no pressed color.
                viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#333333"));
                viewHolder.nombreCategoria.setTextColor(Color.parseColor("#cccccc"));
                viewHolder.separadorHijos.setBackgroundColor(Color.parseColor("#4D4D4D"));
                viewHolder.categoriaFontIcon.setVisibility(View.GONE);
                
                // contadorChildren is a field that keeps its value across calls, so it depends on
                // every node built so far, in depth-first order. Each level-1 node adds one, and
                // only the node that brings it to exactly 1 shows the shadow drawable. For a first
                // root with level-1 children B and C, B sees 1 and gets the shadow; C sees 2 and
                // gets an invisible flat #333333 strip.
                ++contadorChildren;
                if(contadorChildren == 1) {
                    viewHolder.shadow.setVisibility(View.VISIBLE);
                    viewHolder.shadow.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.repeat_shadow));
                } else {
                    viewHolder.shadow.setVisibility(View.INVISIBLE);
                    viewHolder.shadow.setBackgroundColor(Color.parseColor("#333333"));
                }
            } else {
                // Any other level takes one off the counter and never goes below zero. It does not
                // reset the counter.
                if(contadorChildren != 0) {
                    --contadorChildren;
                } else {
                    contadorChildren = 0;
                }
            }
            
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 7) {
            
            // CREAR LA lISTA DE ESTADOS
            final StateListDrawable colorStateList = new StateListDrawable();
            // INCLUIR LOS ESTADOS EN LA LISTA
            colorStateList.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[]{}, new ColorDrawable(parsedMainColorHEX));
            
            // ASIGNAR COLOR BLANCO DE FONDO
            viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#FFFFFF"));
            
            // ASIGNAR COLOR DE LOS TEXTOS #4D4D4D
            viewHolder.nombreCategoria.setTextColor(Color.parseColor("#4d4d4d"));
            
            // ASIGNAR COLOR A LOS SEPARADORES SEGUN #cccccc
            viewHolder.separadorHijos.setBackgroundColor(Color.parseColor("#CCCCCC"));
    
            viewHolder.categoriaFontIcon.setTextColor(parsedMainColorHEX);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
    
            // NIVEL 1: TEXTO GRIS CON VIÑETA, MARGEN Y SEPARADOR PROPIOS
            if(nodeLevel == 1){
                viewHolder.nombreCategoria.setTextColor(Color.parseColor("#999999"));
                // Level-1 rows prepend a bullet to the title already set.
                viewHolder.nombreCategoria.setText(" •  " + viewHolder.nombreCategoria.getText().toString());
                viewHolder.categoriaFontIcon.setTextColor(Color.parseColor("#CCCCCC"));
                viewHolder.categoriaFontIcon.setText(node.getData().icon);
                viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
    
                // nodeLevel is always 1 here, so the indent is 16dp wide by 32dp high.
                viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 16) * nodeLevel, (int) Util.dipToPixels(MainActivity.this, 32)));
    
                // The height 2 and the left margin 16 are raw pixels, not dp.
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                lp.setMargins(16, 0, 0, 0);
                viewHolder.separadorHijos.setLayoutParams(lp);
            }
    
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 8) {
            viewHolder.nombreCategoria.setText(node.getData().title.toUpperCase());
            viewHolder.categoriaFontIcon.setTextColor(parsedForegroundHEX);
            
            GradientDrawable normalState = Util.createOvalShapeDrawable(MainActivity.this, Util.getCfg(MainActivity.this).mainColorHEX);
            GradientDrawable pressedState = Util.createOvalShapeDrawable(MainActivity.this, Util.getCfg(MainActivity.this).hoverColorHEX);
    
            StateListDrawable buttonDrawable = Util.createButtonStateListDrawable(normalState, pressedState);
            
            viewHolder.categoriaFontIcon.setBackground(buttonDrawable);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 9) {
            // The outline is 25% black (#40000000). The drawables are built with the application
            // context.
            final GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).mainColorHEX, "#40000000", 1.0f, 50);
            final GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).hoverColorHEX, "#40000000", 1.0f, 50);
            final StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
            viewHolder.datosCategoria.setBackgroundDrawable(stateDrawable);
            
            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            viewHolder.nombreCategoria.setTypeface(Util.getRobotoMediumFont(MainActivity.this));
    
            if(nodeLevel == 1){
                // Level 1 swaps in a #333333 base while keeping the configured hover color for
                // presses.
                final GradientDrawable normalState2 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), "#333333", "#40000000", 1.0f, 50);
                final GradientDrawable pressedState2 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).hoverColorHEX, "#40000000", 1.0f, 50);
                final StateListDrawable stateDrawable2 = Util.createM4ButtonStateListDrawable(normalState2, pressedState2);
                viewHolder.datosCategoria.setBackgroundDrawable(stateDrawable2);
                viewHolder.nombreCategoria.setTextColor(Color.parseColor("#999999"));
            }
            // Padding is 10 raw pixels on each side.
            viewHolder.nombreCategoria.setPadding(10, 10, 10, 10);
    
            LinearLayout.LayoutParams margenSuperiorCategoriaParams = new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 100), Math.max(0, (int) Util.dipToPixels(MainActivity.this, 15 - (nodeLevel * 5))));
            margenSuperiorCategoriaParams.gravity = Gravity.RIGHT;
            viewHolder.margenSuperiorCategoria.setLayoutParams(margenSuperiorCategoriaParams);
    
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 10) {
            // ASIGNAR Fondo
            viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#00000000"));
            // The label copies the row's drawable state, so its color list follows presses on
            // datosCategoria.
            viewHolder.nombreCategoria.setDuplicateParentStateEnabled(true);
            viewHolder.nombreCategoria.setTextColor(createColorStateListM10(0));
            
            if(nodeLevel == 1) {
                viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#E6E6E6"));
                viewHolder.nombreCategoria.setTextColor(createColorStateListM10(1));
            }
            
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        }
        
        // The listener goes on the row for every style, after styling.
        viewHolder.datosCategoria.setOnClickListener(nodeOnClickListener);

        // type must be non-null here. A disabled category is never added to the parent, even
        // though its children were already built. An audio row is also set GONE.
        if (node.getData().type.equals("audio")) {
            if (node.getData().enabled)
                viewGroup.addView(viewHolder.mainViewGroup);
            else
                viewHolder.mainViewGroup.setVisibility(View.GONE);
        } else {
            if (node.getData().enabled)
                viewGroup.addView(viewHolder.mainViewGroup);
        }

        // Si la categoría no es mostrada...
        if (node.getData().type.equals("loyalty") && !Util.getCfg(MainActivity.this).loyalty)
            viewHolder.mainViewGroup.setVisibility(View.GONE);
    }
}
