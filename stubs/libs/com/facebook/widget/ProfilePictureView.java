// Stand-in for the Facebook Android SDK 3 ProfilePictureView: keeps the profile id as its content description; shows a blank picture (no Graph API to load it from).
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

    public ProfilePictureView(Context context) {
        this(context, null);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfilePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.LTGRAY);
    }

    public final void setProfileId(String profileId) {
        setContentDescription(profileId);
    }
}
