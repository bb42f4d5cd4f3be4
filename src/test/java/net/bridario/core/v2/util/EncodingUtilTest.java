package net.bridario.core.v2.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodingUtilTest {

	/** Where URLEncoder and encodeURIComponent part: the space and ! ' ( ) ~. */
	@Test
	public void encodesAsJavaScriptEncodeURIComponentDoes() {
		// URLEncoder alone gives "a+b%21%27%28%29%7E*-_.%2F%3F%26%3D%C3%B1"
		assertEquals("a%20b!'()~*-_.%2F%3F%26%3D%C3%B1",
				EncodingUtil.encodeURIComponent("a b!'()~*-_./?&=ñ"));
	}
}
