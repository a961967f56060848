// Stand-in for the maker's app store, which can't be had here: it only says so.
package com.dorletec.appstore;

import android.app.Activity;
import android.os.Bundle;

import com.dorletec.launcher.xiaohuo.R;

public class AppStoreLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_launcher);
    }
}
