/*
 * Confirms a finished purchase. It reads the order number from the launching intent's "Pedido"
 * extra, shows it in a thank-you message, and styles the accept button and cart icon from the
 * shop's configured colors and fonts. Both the button and the back key lead to closeActivity.
 * closeActivity reloads all purchased-product rows from the content provider into mListaProductos
 * through ObtenerCarrito, deletes each one, and then finishes with a slide-out animation.
 */
package net.bridario.core.v2.ui.shop;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class OrderOkDialog extends Activity implements View.OnClickListener {


    /**
     * The activity itself, used for provider queries and for config and font lookups.
     */
    private Context mContext = this;
    private ViewGroup mLayoutRootNode;
    private TextView mInfoPedido;

    private Button btnAceptar;

    private TextView imageMenu;

    ProgressDialog progress;

    private String infoPedido = "";

    /**
     * Filled only by ObtenerCarrito, which clears it first so repeated closes do not add duplicate
     * entries.
     */
    private ArrayList<ProductoComprado> mListaProductos = new ArrayList<ProductoComprado>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_ok);

        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

        // This must run before the setText call below, because it binds mInfoPedido; reversing the
        // order would throw a NullPointerException.
        setupWidgets();
        // If the extra is missing, getStringExtra returns null and the message shows the text
        // "null".
        infoPedido = getIntent().getStringExtra("Pedido");



        mInfoPedido.setText("¡Gracias por su compra! Su nº de pedido es: \n" + infoPedido);

        imageMenu = (TextView) findViewById(R.id.imageCart);
        imageMenu.setTypeface(Util.getCategoriasFont(mContext));
        imageMenu.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));



    }

    private void setupWidgets() {
        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        mInfoPedido = (TextView) findViewById(R.id.textInfoPedido);


        // Both drawables have a gray stroke; the first is filled with the main color for the
        // normal state and the second with the hover color for the pressed state.
        GradientDrawable gradientDrawableNormal    = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX, "#CCCCCC");
        GradientDrawable gradientDrawablePressed   = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).hoverColorHEX, "#CCCCCC");

        // Combining them in a state list makes the button switch background while it is pressed.
        StateListDrawable stateListDrawable = Util.createM4ButtonStateListDrawable(gradientDrawableNormal, gradientDrawablePressed);

        btnAceptar = (Button) findViewById(R.id.btnEnviar);

        btnAceptar.setOnClickListener(this);


        btnAceptar.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        btnAceptar.setBackgroundDrawable(stateListDrawable);

        FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);
    }

    @Override
    public void onBackPressed() {
        // Back runs the same cart cleanup as the accept button instead of simply finishing.
        closeActivity();
    }

    // Empties the stored cart once the order is confirmed
    private void closeActivity(){

        // Reloads the rows so the deletion covers what the provider currently stores.
        ObtenerCarrito();
        ProductoComprado productoBorrar;
        for (int i = 0; i < mListaProductos.size(); i++) {
            productoBorrar = mListaProductos.get(i);
            // The context is attached to each product before delete() is called on it.
            productoBorrar.setContext(mContext);
            productoBorrar.delete();

        }


        finish();
        // Called after finish() to replace the default exit animation with a slide down, matching
        // the slide-in from onCreate.
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }

    @Override
    public void onClick(View v) {

        // Only btnAceptar is registered with this listener, and the identity check keeps any other
        // view from closing the screen.
        if(v == btnAceptar){
            closeActivity();
        }

    }
    public void ObtenerCarrito() {
        mListaProductos.clear();
        Cursor cursor = null;
        // Every column read below must be in this projection, or getColumnIndex returns -1 and the
        // read fails.
        String projection[] = { "_id", "quantity", "title", "sku", "description", "price", "saleprice", "stock", "link",
                "option_selected"};


        try {
            // The catch logs any query or read error and keeps the products read so far; a null
            // cursor throws on moveToNext, so the list stays empty. The outer finally closes the
            // cursor in every case.
            try {
                cursor = mContext.getContentResolver().query(ProductosCompradosContract.Productos.CONTENT_URI,
                        projection, null, null, null);
                while(cursor.moveToNext()) {
                    ProductoComprado producto = new ProductoComprado();
                    producto.setmId(cursor.getInt(cursor.getColumnIndex("_id")));
                    producto.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
                    producto.setmNombre(cursor.getString(cursor.getColumnIndex("title")));
                    producto.setmSku(cursor.getString(cursor.getColumnIndex("sku")));
                    producto.setmDescripcion(cursor.getString(cursor.getColumnIndex("description")));
                    // Price and sale price are read as ints.
                    producto.setmPrecio(cursor.getInt(cursor.getColumnIndex("price")));
                    producto.setmPrecioOferta(cursor.getInt(cursor.getColumnIndex("saleprice")));
                    producto.setmStock(cursor.getInt(cursor.getColumnIndex("stock")));
                    producto.setLink_img(cursor.getString(cursor.getColumnIndex("link")));
                    producto.setmOption(cursor.getString(cursor.getColumnIndex("option_selected")));
                    mListaProductos.add(producto);
                }

            } catch (Exception ex) {
                Debug.LogError(ex);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
