package net.bridario.core.v2.saxrssreader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Elemento de un canal RSS: título, enlace, descripción, contenido y fecha de publicación.
 */
public class RssItem {

	private String title;
	private String link;
	private String description;
	private String content;
	private Date pubDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getPubDate() {
		return pubDate;
	}

	/**
	 * Interpreta la fecha en el formato de RSS 2.0, p. ej. "Tue, 10 Jun 2003 04:00:00 GMT" o con
	 * zona "+0200". Si no se puede interpretar, getPubDate devuelve null.
	 */
	public void setPubDate(String pubDate) {
		try {
			this.pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(pubDate.trim());
		} catch (ParseException e) {
			this.pubDate = null;
		}
	}

}
