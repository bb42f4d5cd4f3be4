/*
 * Immutable holder for one integer id, set once by the constructor.
 */
package net.bridario.core.v2.util.menu.base;

public class BaseData {

    public final int id;

    public BaseData(int id) {
        this.id = id;
    }
	
}
