// Stand-in for the advertiser's backend: reads its data files (stubs/backend/data, from the project root).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class Data {

	static final Path ROOT = Paths.get("stubs", "backend", "data").toAbsolutePath();
	/** Images, the RSS feed and the privacy page, served by their path. */
	static final Path FILES = ROOT.resolve("files");

	private Data() {
	}

	/** A JSON data file without its "_comment" key. */
	static JsonObject json(String name) {
		try {
			JsonObject o = JsonParser.parseString(Files.readString(ROOT.resolve(name), StandardCharsets.UTF_8)).getAsJsonObject();
			o.remove("_comment");
			return o;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The file under files/ that a request path names, or null if there is none. */
	static Path file(String path) {
		Path p = FILES.resolve(path.replaceFirst("^/+", "")).normalize();
		return p.startsWith(FILES) && Files.isRegularFile(p) ? p : null;
	}
}
