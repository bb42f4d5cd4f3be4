/*
 * Shows a confirmation screen after a purchase, with the order number taken from the Intent extra
 * "Pedido". The screen also has an accept button coloured from the configured theme. Both the
 * accept button and Back go through closeActivity. That method first reloads every stored cart row
 * from the content provider into mListaProductos, then deletes each one. It then finishes with a
 * slide-out animation, so leaving the screen either way empties the saved cart. ObtenerCarrito
 * must run before the delete loop, because the loop only sees what that call just loaded.
 */
package net.bridario.core.v2.tablet.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.bridario.core.v1.commons.components.provider.ProductosCompradosContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class OrderOkTabletDialog extends Activity implements View.OnClickListener{

    /**
     * Holds the activity itself, so it is only usable for resources and the content resolver once
     * onCreate has started.
     */
    private Context mContext= this;

    private String infoPedido="";
    private ViewGroup mLayoutRootNode;
    private TextView mInfoPedido;

    private Button btnAceptar;

    /**
     * Cleared and refilled on every ObtenerCarrito call, so it holds only the rows of the latest
     * query.
     */
    private ArrayList<ProductoComprado> mListaProductos = new ArrayList<ProductoComprado>();
    private TextView imageMenu;

    ProgressDialog progress;

    //---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_ok);

        // Slide-up entry animation, paired with the slide-down exit set in closeActivity.
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

        // Must run before the order text is set, because it assigns mInfoPedido.
        setupWidgets();

        // If the extra is missing, getStringExtra returns null and the message shows the text
        // "null".
        infoPedido = getIntent().getStringExtra("Pedido");
        mInfoPedido.setText(""+"¡Gracias por su compra! Su nº de pedido es: " +"\n"+infoPedido);

        imageMenu= (TextView) findViewById(R.id.imageCart);
        imageMenu.setTypeface(Util.getCategoriasFont(mContext));
        imageMenu.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
    }

    /**
     * Builds rounded drawables for the normal state (main colour) and the pressed state (hover
     * colour), both with a #CCCCCC stroke. It combines them into one state list used as the button
     * background.
     */
    private void setupWidgets() {

        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);

        mInfoPedido = (TextView) findViewById(R.id.textInfoPedido);

        GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(mContext,
                Util.getCfg(mContext).mainColorHEX, "#CCCCCC");

        GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(mContext,
                Util.getCfg(mContext).hoverColorHEX, "#CCCCCC");

        StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);

        btnAceptar= (Button) findViewById(R.id.btnEnviar);
        btnAceptar.setOnClickListener(this);
        btnAceptar.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        btnAceptar.setBackgroundDrawable(stateDrawable);

        //Tipografia
        FontUtils.setTypeFace(mContext, mLayoutRootNode,
                FontUtils.Font.ROBOTO_MEDIUM, true, false);
    }

    /**
     * Does not call super, so finishing is left to closeActivity, which also clears the cart
     * first.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }
    //---------------------------------------------------------------------------------------------------------------------
    //Metodo para cerrar la Activity y vaciar el carrito. Se hace en el caso de que se pulse el botón "Atras" o se de a otro boton
    private void closeActivity(){

        //Vaciamos el carrito
        ObtenerCarrito();
        ProductoComprado productoBorrar;

        // Each product was created without a context in ObtenerCarrito, so one is set right before
        // delete.
        for (int i = 0; i < mListaProductos.size(); i++) {
            productoBorrar = mListaProductos.get(i);
            productoBorrar.setContext(mContext);
            productoBorrar.delete();
        }
        finish();
        // Called right after finish so the exit uses the slide-down animation instead of the
        // default.
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }

    public void onClick(View v) {
        //Boton aceptar de la ventana de pedido
        if(v==btnAceptar){
            closeActivity();
        }
    }
    /**
     * Reads all purchased-product rows into mListaProductos, copying each projected column onto a
     * new ProductoComprado.
     */
    public void ObtenerCarrito() {

        mListaProductos.clear();

        String[] projection=new String[]{
                "_id",
                "quantity",
                "title",
                "sku",
                "description",
                "price",
                "saleprice",
                "stock",
                "link",
                "option_selected"
        };

        ProductoComprado producto;

        Cursor cur=null;  
        try {
            try {
                ContentResolver cr=  mContext.getContentResolver();
                // Null selection and arguments mean every row in the provider is returned.
                cur = cr.query(ProductosCompradosContract.Productos.CONTENT_URI,projection, null, null, null);

                //Leemos los valores en un bucle
                while (cur.moveToNext()) {
                    producto=new ProductoComprado();

                    producto.setmId(cur.getInt(cur.getColumnIndex("_id")));
                    producto.setQuantity(cur.getInt(cur.getColumnIndex("quantity")));
                    producto.setmNombre(cur.getString(cur.getColumnIndex("title")));
                    producto.setmSku(cur.getString(cur.getColumnIndex("sku")));
                    producto.setmDescripcion(cur.getString(cur.getColumnIndex("description")));
                    producto.setmPrecio(cur.getInt(cur.getColumnIndex("price")));
                    producto.setmPrecioOferta(cur.getInt(cur.getColumnIndex("saleprice")));
                    producto.setmStock(cur.getInt(cur.getColumnIndex("stock")));
                    producto.setLink_img(cur.getString(cur.getColumnIndex("link")));
                    producto.setmOption(cur.getString(cur.getColumnIndex("option_selected")));
                    mListaProductos.add(producto);
                }

            }catch (Exception ex) {
                // On any failure the rows read so far stay in the list, so closeActivity still
                // deletes those.
                Debug.LogError(ex);
            }
        } finally {
            // Runs whether or not the read failed, so the cursor is always released.
            if (cur != null) {
                cur.close();
            }
        }
    }
}
