/*
 * Service that, from its first start command, broadcasts the percent of memory in use every five
 * seconds under the action and extra keys CleanerReceiver handles. Binding returns null. onDestroy
 * cancels the timer and clears the field, so a later start command creates a new timer.
 */
package com.android.launcher3.widget.cleaner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class CleanerStateService extends Service{
    private boolean DEBUG=false;
	private Timer timer;
    private String TAG=CleanerStateService.class.getSimpleName();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if(timer==null){
    		// Runs as a daemon thread; later start commands find the timer set and schedule
    		// nothing more.
    		timer=new Timer("cleanerUpdateTimer",true);
    		timer.schedule(updateTask, 0, 5*1000);
    	}
        return super.onStartCommand(intent, flags, startId);
    }
    private TimerTask updateTask=new TimerTask() {
		
		@Override
		public void run() {
			double totalMemory=CleanerUtilise.obtainTotalMemory();
			double availMemory=CleanerUtilise.obtainAvailMemory(getApplicationContext());
			int value = (int) (((totalMemory - availMemory) / totalMemory) * 100);
			Intent intent = new Intent();
			intent.setAction("com.dorletec.xiaohuo.cleaner.update.action");
			intent.putExtra("key_percent", value + "%");
			intent.putExtra("key_progress", value);
			sendBroadcast(intent);
		}
	};
	@Override
	public void onDestroy() {
		if(DEBUG){
			Log.v(TAG, "===>onDestroy");
		}
		super.onDestroy();
		timer.cancel();
		timer=null;
	}
}
