package net.bridario.core.v2.model;

import java.util.Comparator;

/**
 * Fila del ranking del juego de cartas: id del dispositivo, nombre, estrellas (puntos) y
 * posición en la lista, guardada como texto.
 */
public class UsuarioRanking {

	/**
	 * Ordena de más a menos estrellas.
	 */
	public static final Comparator<UsuarioRanking> DESCENDING_STARS_COMPARATOR = new Comparator<UsuarioRanking>() {
		@Override
		public int compare(UsuarioRanking lhs, UsuarioRanking rhs) {
			return Integer.compare(rhs.getStars(), lhs.getStars());
		}
	};

	private String id;
	private String name;
	private int stars;
	private String position;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

}
