/*
 * Exposes two developer key strings as public constants for other classes to read.
 */
package net.bridario.core.v2.util;

public class DeveloperKey {
	public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
	public static final String DEVELOPER_KEY_APP = "YOUR_DEVELOPER_KEY_APP";
}
