package net.bridario.core.v2.model;

/**
 * Pregunta del cuestionario de calidad: título y número de estrellas, guardado como texto.
 */
public class CuestionCalidad {

	private String title;
	private String stars;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

}
