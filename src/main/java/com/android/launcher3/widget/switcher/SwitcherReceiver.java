/*
 * Keeps one broadcast receiver that refreshes every switcher view when a watched system state
 * changes or a switcher view asks for an update. registerSwitcherReceiver and unRegister share a
 * static flag, so repeated calls register or unregister the single instance at most once. On each
 * broadcast every non-null view redraws its states. A switcher broadcast carrying a switch id also
 * makes the matching view reload its order.
 */
package com.android.launcher3.widget.switcher;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.android.launcher3.Launcher;
import com.android.launcher3.RuiWidget;

public class SwitcherReceiver extends BroadcastReceiver {

    
    public static String  EXTRA_SWITCH_ID = "SwitcherId";

    public static String SWITCH_ACTION = "android.app.action.Apple.SWITCHER";
    private final String TAG = SwitcherReceiver.class.getSimpleName();

    private Launcher launcher;
    private static SwitcherReceiver receiver;

    private static boolean isRegistered = false;

    private SwitcherReceiver(Launcher launcher ) {
        this.launcher = launcher;
    }

    /**
     * The first caller's launcher is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static SwitcherReceiver getInstance(Launcher aluncher) {
        if(receiver == null) {
            receiver = new SwitcherReceiver(aluncher);
        }
        return receiver;
    }

    @Override
    public void onReceive(Context mContext, Intent intent) {
        for(SwitcherView mView : RuiWidget.sIdToSwitchViewMap.values()){
            if(mView != null){
                // A missing extra yields -1, which skips the reorder below.
                long switchId = intent.getLongExtra(EXTRA_SWITCH_ID, -1);
                mView.updateStatusViews();
                if(intent.getAction().equals(SWITCH_ACTION) && switchId != -1){
                    // The map is keyed by the switch prefix followed by the id, so id 7 becomes
                    // SWITCH_PREFIX + "7".
                    String key =SwitchUtil.SWITCH_PREFIX + switchId;
                    SwitcherView target = RuiWidget.sIdToSwitchViewMap.get(key);
                    if (target != null) {
                        target.updateListOrder();
                    }
                }
            }
        }
    }

    public static void registerSwitcherReceiver(Launcher launcher) {
        if (!isRegistered) {
            SwitcherReceiver mSwitcherReceiver = getInstance(launcher);
            IntentFilter filter = new IntentFilter();
            filter.addAction(SwitcherReceiver.SWITCH_ACTION);
            // Besides the switcher's own action, the filter covers changes to Wi-Fi, ringer mode,
            // vibration, Bluetooth, airplane mode and connectivity, each of which triggers a
            // redraw.
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
            filter.addAction("location");
            filter.addCategory(Intent.CATEGORY_ALTERNATIVE);
            launcher.registerReceiver(mSwitcherReceiver, filter);
            isRegistered = true;
        }
    }
    
    public static void unRegister(Launcher launcher){
        if(isRegistered){
            SwitcherReceiver mSwitcherReceiver = getInstance(launcher);
            launcher.unregisterReceiver(mSwitcherReceiver);
            isRegistered = false;
        }
    }

}
