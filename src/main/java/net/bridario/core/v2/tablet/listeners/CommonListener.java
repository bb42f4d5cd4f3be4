/*
 * Callback with two methods, one to show and one to hide a right-side shadow in the portrait
 * drawer layout.
 */
package net.bridario.core.v2.tablet.listeners;

public interface CommonListener {

    void showRightViewShadowDrawerPortraitLayout();

    void hideRightViewShadowDrawerPortraitLayout();
}
