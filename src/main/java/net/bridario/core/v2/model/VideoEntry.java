/*
 * Holds a video's caption, thumbnail URL and a full watch URL built from the given id.
 */
package net.bridario.core.v2.model;

public class VideoEntry {
	private String text;
	private String urlThumb;
	private String videoId;

	public VideoEntry(String text, String videoId, String urlThumb) {
		this.text = text;
		// The constructor stores the id as a YouTube watch URL, but setVideoId stores its argument
		// unchanged, so a full URL must be passed there.
		this.videoId = "http://www.youtube.com/watch?v=" + videoId;
		this.urlThumb = urlThumb;
	}

	public String getText() {
		return text;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getUrlThumb() {
		return urlThumb;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setUrlThumb(String urlThumb) {
		this.urlThumb = urlThumb;
	}

}
