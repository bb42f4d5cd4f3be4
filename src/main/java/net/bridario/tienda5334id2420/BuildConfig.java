package net.bridario.tienda5334id2420;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
