/*
 * Fills a list with one tappable image for each entry of the wallpapers resource array. A tap sets
 * that resource as the system wallpaper through WallpaperManager, then closes the activity whether
 * or not the set worked.
 */
package com.android.launcher3;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorletec.launcher.xiaohuo.R;

import java.io.IOException;

/**
 * Offers the launcher's wallpapers; a tap sets one and closes the picker.
 */
public class WallpaperPickerActivity extends Activity {
    private static final String TAG = "WallpaperPicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_picker);
        ViewGroup list = (ViewGroup) findViewById(R.id.wallpaper_list);
        TypedArray wallpapers = getResources().obtainTypedArray(R.array.wallpapers);
        for (int i = 0; i < wallpapers.length(); i++) {
            // An entry that is not a resource yields 0 here, the default given.
            final int resId = wallpapers.getResourceId(i, 0);
            // Inflating with the list as parent, but not attaching, gives the item the list's
            // layout params. addView attaches it below.
            View item = LayoutInflater.from(this).inflate(R.layout.wallpaper_picker_item, list, false);
            ((ImageView) item.findViewById(R.id.wallpaper_image)).setImageResource(resId);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        WallpaperManager.getInstance(WallpaperPickerActivity.this).setResource(resId);
                    } catch (IOException e) {
                        Log.w(TAG, "Could not set the wallpaper", e);
                    }
                    // This sits after the catch, so a failed set still closes the picker; the
                    // failure goes only to the log.
                    finish();
                }
            });
            list.addView(item);
        }
        // The array is recycled once every id is read. Each listener holds its own copy of resId,
        // so no listener reads the array later.
        wallpapers.recycle();
    }
}
