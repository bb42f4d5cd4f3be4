package net.bridario.core.v2.gallerypush;

import android.graphics.drawable.Drawable;

/**
 * One card of the gallery stack: the notification it stands for, its title, and in description
 * the URL of the image the card shows.
 */
public class CardModel {

    private final String mIdNotification;
    private final String mTitle;
    private final String mDescription;

    /**
     * cardImage is not kept: the card shows the image at the description's URL.
     */
    public CardModel(String idNotification, String title, String description, Drawable cardImage) {
        mIdNotification = idNotification;
        mTitle = title;
        mDescription = description;
    }

    public String getIdNotification() {
        return mIdNotification;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
