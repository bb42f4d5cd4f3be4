// Stand-in for the Facebook Android SDK 3 LoginActivity: the login screen, which here answers RESULT_OK at once (the Session is already open).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
