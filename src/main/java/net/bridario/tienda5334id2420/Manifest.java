/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package net.bridario.tienda5334id2420;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.bridario.tienda5334id2420.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="net.bridario.tienda5334id2420.permission.MAPS_RECEIVE";
    }
}
