package net.bridario.core.v2.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding with the rules of JavaScript's encodeURIComponent, but for "/" and ":": the callers encode
 * a path or a URL, add it to a host or compare it with a URL, so those stay.
 */
public final class EncodingUtil {

	private EncodingUtil() {
	}

	/**
	 * Encodes as UTF-8 like encodeURIComponent: unlike URLEncoder, a space becomes "%20" and
	 * ! ' ( ) ~ are left as they are, and so are / and :. "http://h/a b(1)" gives "http://h/a%20b(1)".
	 */
	public static String encodeURIComponent(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8")
					.replace("+", "%20")
					.replace("%21", "!")
					.replace("%27", "'")
					.replace("%28", "(")
					.replace("%29", ")")
					.replace("%7E", "~")
					.replace("%2F", "/")
					.replace("%3A", ":");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available.
			return s;
		}
	}
}
