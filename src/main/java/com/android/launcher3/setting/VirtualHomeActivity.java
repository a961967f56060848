/*
 * Finishes as soon as it is created, so it never stays on screen; clearDefaultLauncher enables it
 * and then resets it.
 */
package com.android.launcher3.setting;

import android.app.Activity;
import android.os.Bundle;

public class VirtualHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
