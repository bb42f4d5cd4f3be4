package net.bridario.core.v2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import net.bridario.core.v1.commons.components.provider.ProductosCompradosContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the cart alone, without the app's start-up
public class ProductoCompradoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ProductoComprado product(int id, String name, int quantity) {
		ProductoComprado p = new ProductoComprado();
		p.setContext(context);
		p.setmId(id);
		p.setmNombre(name);
		p.setQuantity(quantity);
		p.setmPrecio(2.5f);
		p.setmStock(10);
		p.setmOption("M");
		return p;
	}

	/** The cart as CarritoFragment reads it: id, quantity and title of each row, by id. */
	private String cart() {
		Cursor c = context.getContentResolver().query(ProductosCompradosContract.Productos.CONTENT_URI,
				new String[] {"_id", "quantity", "title", "price"}, null, null, "_id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getInt(0)).append(':').append(c.getInt(1)).append(':').append(c.getString(2))
					.append(':').append(c.getFloat(3)).append(' ');
		}
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void cartStoresChangesAndDeletesProducts() {
		product(4, "Camiseta", 1).save();
		product(9, "Taza", 2).save();
		assertEquals("4:1:Camiseta:2.5 9:2:Taza:2.5", cart());

		ProductoComprado taza = product(9, "Taza", 3);
		assertTrue(taza.alreadyExist());
		assertTrue(taza.update());
		assertEquals("4:1:Camiseta:2.5 9:3:Taza:2.5", cart());

		assertTrue(product(4, "Camiseta", 1).delete());
		assertFalse(product(4, "Camiseta", 1).alreadyExist());
		assertEquals("9:3:Taza:2.5", cart());
	}
}
