/*
 * Callback through which a listener receives a media player's state as a string.
 */
package net.bridario.core.v2.tablet.listeners;

public interface MediaPlayerListener {

    void refreshState(String state);
}
