/*
 * Reads and changes eleven quick switches, each named by an int id from 0 to 10 that indexes both
 * LABELS and ACTIONS, so the array order must match the constants. getSwitcherDrawable reads the
 * current state from system services and Settings and picks the image. toggleSwitcher moves the
 * switch to its next state. Each getSwitcherBitmap call decodes the image for the state at that
 * moment. The flashlight is the only switch whose state is held here, in sTorchOn. Both switch
 * statements treat any id outside 0 to 9 as sync, while the array lookups throw for ids outside 0
 * to 10.
 */
package com.android.launcher3.widget.switcher;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceView;

import com.dorletec.launcher.xiaohuo.R;

/**
 * The eleven switches, by id in SwitchUtil.DEFAULT_INDEX order: their state, image, label, the
 * settings screen a long press opens, and the toggle.
 */
public class SwitcherHelper {
    private static final String TAG = "SwitcherHelper";

    public static final int WIFI = 0;
    public static final int BLUETOOTH = 1;
    public static final int AIRPLANE = 2;
    public static final int MOBILE_DATA = 3;
    public static final int GPS = 4;
    public static final int ROTATION = 5;
    public static final int BRIGHTNESS = 6;
    public static final int RING = 7;
    public static final int FLASHLIGHT = 8;
    public static final int SCREEN_TIMEOUT = 9;
    public static final int SYNC = 10;

    /**
     * The manual brightness steps are on the 0 to 255 scale. TIMEOUT_SHORT_MS is 30 seconds and
     * TIMEOUT_LONG_MS is 30 minutes.
     */
    private static final int BRIGHTNESS_LOW = 30;
    private static final int BRIGHTNESS_MID = 128;
    private static final int BRIGHTNESS_HIGH = 255;
    private static final int TIMEOUT_SHORT_MS = 30000;
    private static final int TIMEOUT_LONG_MS = 1800000;

    /**
     * Only toggleSwitcher changes this, and only after setTorchMode returns without throwing. It
     * starts false in each process and is never read from the system, so a torch turned on
     * elsewhere still shows off.
     */
    private static boolean sTorchOn;

    private static final int[] LABELS = { R.string.wifi_name, R.string.bluetooth_name,
            R.string.flight_name, R.string.gprs_name, R.string.gps_name, R.string.rotate_name,
            R.string.bright_name, R.string.sound_name, R.string.light_name,
            R.string.screen_on_name, R.string.account_name };

    /**
     * The flashlight entry is null, so it has no settings screen. Rotation, brightness and screen
     * timeout all share the display settings screen.
     */
    private static final String[] ACTIONS = { Settings.ACTION_WIFI_SETTINGS,
            Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS,
            Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
            Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS,
            Settings.ACTION_SOUND_SETTINGS, null, Settings.ACTION_DISPLAY_SETTINGS,
            Settings.ACTION_SYNC_SETTINGS };

    /** The switch's label. */
    public static int getSwitcherText(int id) {
        return LABELS[id];
    }

    /** The settings screen of the switch; null when it has none. */
    public static String getSwitcherAction(int id) {
        return ACTIONS[id];
    }

    /** The switch's image for its current state. */
    public static Bitmap getSwitcherBitmap(Context context, int id) {
        // Decoded anew on every call, with no caching, so the image always reflects the state read
        // just now.
        return BitmapFactory.decodeResource(context.getResources(), getSwitcherDrawable(context, id));
    }

    private static int getSwitcherDrawable(Context context, int id) {
        ContentResolver cr = context.getContentResolver();
        switch (id) {
            case WIFI:
                return wifi(context).isWifiEnabled() ? R.drawable.switch_item_wifi_on_nor
                        : R.drawable.switch_item_wifi_off_nor;
            case BLUETOOTH:
                // A device without Bluetooth has no default adapter, so this switch always shows
                // off there.
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                return bt != null && bt.isEnabled() ? R.drawable.switch_item_bluetooth_on_nor
                        : R.drawable.switch_item_bluetooth_off_nor;
            case AIRPLANE:
                return Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
                        ? R.drawable.switch_item_airplane_on_nor : R.drawable.switch_item_airplane_off_nor;
            case MOBILE_DATA:
                // "mobile_data" is read as a raw key name, and a missing value counts as off.
                return Settings.Global.getInt(cr, "mobile_data", 0) == 1
                        ? R.drawable.switch_item_gprs_on_nor : R.drawable.switch_item_gprs_off_nor;
            case GPS:
                return location(context).isProviderEnabled(LocationManager.GPS_PROVIDER)
                        ? R.drawable.switch_item_gps_on_nor : R.drawable.switch_item_gps_off_nor;
            case ROTATION:
                return Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
                        ? R.drawable.switch_item_gravity_on_nor : R.drawable.switch_item_gravity_off_nor;
            case BRIGHTNESS:
                // Automatic mode wins over any level. Otherwise 255 shows on, 128 to 254 shows
                // mid, and below 128 shows off. A missing level defaults to 128, so it shows mid.
                if (Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                        == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    return R.drawable.switch_item_brightness_auto_nor;
                }
                int brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, BRIGHTNESS_MID);
                return brightness >= BRIGHTNESS_HIGH ? R.drawable.switch_item_brightness_on_nor
                        : brightness >= BRIGHTNESS_MID ? R.drawable.switch_item_brightness_mid_nor
                        : R.drawable.switch_item_brightness_off_nor;
            case RING:
                switch (audio(context).getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        return R.drawable.switch_item_rightone_on_nor;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        return R.drawable.switch_item_rightone_vibrate_nor;
                    // Silent, and any other mode, shows off.
                    default:
                        return R.drawable.switch_item_rightone_off_nor;
                }
            case FLASHLIGHT:
                return sTorchOn ? R.drawable.switch_item_light_on : R.drawable.switch_item_light_off;
            case SCREEN_TIMEOUT:
                // A timeout of 30 minutes or more shows on. Anything shorter shows off, including
                // a missing value, which counts as 30 seconds.
                return Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUT_SHORT_MS)
                        >= TIMEOUT_LONG_MS ? R.drawable.switch_item_screen_on : R.drawable.switch_item_screen_off;
            default:
                // Every id not matched above, SYNC included, lands here and shows the global
                // auto-sync state.
                return ContentResolver.getMasterSyncAutomatically()
                        ? R.drawable.switch_item_sync_on_nor : R.drawable.switch_item_sync_off_nor;
        }
    }

    /**
     * Changes the switch's state. Where an app can't change it itself, as airplane mode, mobile
     * data and GPS, its settings screen opens instead.
     */
    public static void toggleSwitcher(Context context, int id, SurfaceView surfaceView) {
        ContentResolver cr = context.getContentResolver();
        switch (id) {
            case WIFI:
                WifiManager wifi = wifi(context);
                wifi.setWifiEnabled(!wifi.isWifiEnabled());
                break;
            case BLUETOOTH:
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                // With no adapter the tap does nothing.
                if (bt != null) {
                    if (bt.isEnabled()) {
                        bt.disable();
                    } else {
                        bt.enable();
                    }
                }
                break;
            case AIRPLANE:
            case MOBILE_DATA:
            case GPS:
                // These three open their settings screen from ACTIONS. The new-task flag lets the
                // start work from a non-activity context.
                context.startActivity(new Intent(ACTIONS[id]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case ROTATION:
                Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION,
                        Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0) == 1 ? 0 : 1);
                break;
            case BRIGHTNESS:
                // The next step is chosen from the image the current state maps to, so the cycle
                // follows what the user sees. Off goes to 128, mid to 255, on to automatic, and
                // automatic back to manual at 30. For example, a level of 200 shows mid, so the
                // tap writes manual mode and 255.
                int drawable = getSwitcherDrawable(context, id);
                int mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                int level = BRIGHTNESS_LOW;
                if (drawable == R.drawable.switch_item_brightness_off_nor) {
                    level = BRIGHTNESS_MID;
                } else if (drawable == R.drawable.switch_item_brightness_mid_nor) {
                    level = BRIGHTNESS_HIGH;
                } else if (drawable == R.drawable.switch_item_brightness_on_nor) {
                    mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                }
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
                // The level is written only in manual mode; switching to automatic keeps the last
                // manual level stored.
                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, level);
                }
                break;
            case RING:
                AudioManager audio = audio(context);
                // Cycles normal, then vibrate, then silent, then back to normal.
                switch (audio.getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    default:
                        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                }
                break;
            case FLASHLIGHT:
                CameraManager camera = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    // The torch is set on the first camera id listed. With no cameras, nothing
                    // changes and sTorchOn keeps its value.
                    String[] ids = camera.getCameraIdList();
                    if (ids.length > 0) {
                        camera.setTorchMode(ids[0], !sTorchOn);
                        sTorchOn = !sTorchOn;
                    }
                } catch (CameraAccessException | IllegalArgumentException e) {
                    Log.w(TAG, "No flashlight", e);
                }
                break;
            case SCREEN_TIMEOUT:
                Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT,
                        Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUT_SHORT_MS)
                                >= TIMEOUT_LONG_MS ? TIMEOUT_SHORT_MS : TIMEOUT_LONG_MS);
                break;
            default:
                ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
                break;
        }
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static LocationManager location(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
