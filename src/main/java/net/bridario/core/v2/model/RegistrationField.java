package net.bridario.core.v2.model;

/**
 * Campo del formulario de registro que envía el servidor: nombre, tipo, clave del POST, si es
 * obligatorio y el valor introducido.
 */
public class RegistrationField {

	private String name;
	private String type;
	private String post;
	private boolean required;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
