package net.bridario.core.v2.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding with the rules of JavaScript's encodeURIComponent.
 */
public final class EncodingUtil {

	private EncodingUtil() {
	}

	/**
	 * Encodes as UTF-8 like encodeURIComponent: unlike URLEncoder, a space becomes "%20" and
	 * ! ' ( ) ~ are left as they are. "a b/c(1)" gives "a%20b%2Fc(1)".
	 */
	public static String encodeURIComponent(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8")
					.replace("+", "%20")
					.replace("%21", "!")
					.replace("%27", "'")
					.replace("%28", "(")
					.replace("%29", ")")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available.
			return s;
		}
	}
}
