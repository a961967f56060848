/*
 * Keeps the launcher's custom weather, switcher and cleaner views in static string-keyed maps and
 * pushes refreshes out to them. init stores the launcher, creates one content observer, registers
 * the three receivers and that observer, and loads the forecast city code. unregisterReceiver
 * undoes those registrations and stops the cleaner state service. A weather refresh loads
 * forecasts on a background HandlerThread and then posts the view update to the main looper. The
 * maps are plain HashMaps with no locking; updateAllWeather reads them only from its main-thread
 * post.
 */
package com.android.launcher3;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.launcher3.widget.cleaner.CleanerReceiver;
import com.android.launcher3.widget.cleaner.CleanerShortcut;
import com.android.launcher3.widget.cleaner.CleanerStateService;
import com.android.launcher3.widget.switcher.SwitchUtil;
import com.android.launcher3.widget.switcher.SwitcherReceiver;
import com.android.launcher3.widget.switcher.SwitcherView;
import com.dorletec.launcher.weather.ForecastProvider;
import com.dorletec.launcher.weather.ForecastService;
import com.dorletec.launcher.weather.WeatherUpdateReceiver;
import com.dorletec.launcher.weather.WeatherView;
import com.dorletec.launcher.weather.WeatherWidgetInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class RuiWidget {

	static Handler mainHandler;

    private static ContentObserver mWidgetObserver;

	private static HandlerThread handlerThread = new HandlerThread("WeahterHandlerThread");
	private static Handler handler ;

	static {
		 // The thread is started before its looper is read, because HandlerThread.getLooper
		 // returns null for a thread that was never started.
		 handlerThread.start();
		 handler = new Handler(handlerThread.getLooper()); 
		 mainHandler = new Handler(Looper.getMainLooper());
	}

	private static Launcher mLauncher;
	public static final int[] mCellCoordinates = new int[2];
	
	public static HashMap<String, WeatherView> sIdToWeatherViewMap = new HashMap<String, WeatherView>();
	public static HashMap<String, SwitcherView> sIdToSwitchViewMap = new HashMap<String, SwitcherView>();
	public static HashMap<String, CleanerShortcut> sIdToCleanerMap = new HashMap<String, CleanerShortcut>();

	public static void init(Launcher launcher) {
		mLauncher = launcher;
		// The observer is created once and reused by later init calls, so unregisterReceiver
		// removes the same instance that was registered.
		if (mWidgetObserver == null) {
			mWidgetObserver = new AppWidgetResetObserver();
		}
		WeatherUpdateReceiver.registerWeatherReceive(launcher);
		SwitcherReceiver.registerSwitcherReceiver(launcher);
		CleanerReceiver.registerCleanerReceiver(launcher);
		// This runs after mWidgetObserver is assigned above, because the observer is passed by
		// reference when it is registered.
		registerContentObservers(launcher);
		ForecastService.initCityCode(launcher);
	}
	
	public static void unregisterReceiver(Launcher launcher) {
		WeatherUpdateReceiver.unRegister(launcher);
		SwitcherReceiver.unRegister(launcher);
		CleanerReceiver.unRegister(launcher);
		launcher.getContentResolver().unregisterContentObserver(
				mWidgetObserver);
		
		
		Intent intent=new Intent();
		intent.setClass(launcher, CleanerStateService.class);
		launcher.stopService(intent);
	}

	private static void registerContentObservers(Launcher launcher) {
		ContentResolver resolver = launcher.getContentResolver();
		// With notifyForDescendants set to true, changes to child URIs under the reset URI also
		// reach the observer.
		resolver.registerContentObserver(
				LauncherProvider.CONTENT_APPWIDGET_RESET_URI, true,
				mWidgetObserver);
	}

	static class AppWidgetResetObserver extends ContentObserver {
		public AppWidgetResetObserver() {
			// new Handler() binds to the looper of the thread that builds the observer, which is
			// the first caller of init. onChange is delivered on that thread, and that thread must
			// have a looper.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			onAppWidgetReset();
		}
	}

	private static void onAppWidgetReset() {
		// This uses the launcher stored by init, so a reset that arrives before init has run has
		// no launcher to act on.
		mLauncher.getAppWidgetHost().startListening();
	}

    public static void addCleaner(String cellId, CleanerShortcut shortcut) {
	    // The key is the text "cleanerId = " plus the id. For example, addCleaner("5", s) stores
	    // "cleanerId = 5", and removeCleaner(5) builds the same key from its int, so an entry is
	    // only found when the string id is the plain decimal form.
	    sIdToCleanerMap.put("cleanerId = " + cellId, shortcut);
    }
	
    public static void removeCleaner(int cellId) {
        String key = "cleanerId = " + cellId;
        sIdToCleanerMap.remove(key);
	}
    
    public static void startCleanerStateServices(Context context) {
		Intent intent=new Intent();
		intent.setClass(context, CleanerStateService.class);
		context.startService(intent);
	}

	public static void addSwitcher(long itemId, SwitcherView mSwitcherView) {
		// The key is the SwitchUtil prefix plus the item id, so adding a second view for the same
		// item id replaces the first.
		String key = SwitchUtil.SWITCH_PREFIX+itemId;
		sIdToSwitchViewMap.put(key, mSwitcherView);
	}
	
	public static void removeSwitcher(long itemId) {
        String key = SwitchUtil.SWITCH_PREFIX+itemId;
        sIdToSwitchViewMap.remove(key);
	}

	public static void addWeather(long weatherView, WeatherView mWeatherView) {
	    String key = "weatherView = " + weatherView;
        sIdToWeatherViewMap.put(key, mWeatherView);
        // Adding a view refreshes the time on every registered weather view, including the one
        // just added.
        updateAllWeatherTime();
	}
	
	public static void removeWeather(long weatherView) {
        String key = "weatherView = " + weatherView;
        sIdToWeatherViewMap.remove(key);
	}
	
	public static void updateAllWeatherTime() {
		Collection<WeatherView> values = sIdToWeatherViewMap.values();
		for (Iterator<WeatherView> iterator = values.iterator(); iterator
				.hasNext();) {
			WeatherView weatherView = iterator
					.next();
			weatherView.updateTime();
		}
	}
	
	// Refreshes forecasts on the worker thread, then updates the views on the main thread.
	public static void updateAllWeather(final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ForecastProvider.updateAllForecasts(context);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						updateAllWeatherView(context);
					}
				});
			}
		});
	}
	
	public static void updateAllWeatherView(Context context) {
		Collection<WeatherView> values = sIdToWeatherViewMap.values();
		for (Iterator<WeatherView> iterator = values.iterator(); iterator
				.hasNext();) {
			WeatherView weatherView = iterator
					.next();
			// HashMap accepts null values, so null entries are skipped here rather than
			// dereferenced.
			if (weatherView == null) {
				continue;
			}
			WeatherWidgetInfo weatherInfo = ForecastProvider.getDefaultWeatherInfo(context);
			// A null weather info ends the whole loop, so the views not yet visited keep their old
			// content.
			if(weatherInfo == null) return;
			weatherView.updateWeather(weatherInfo);
		}
	}

	public static void startTimeAndWeatherServices(Launcher launcher) {
		// The component is set explicitly, so the action string only tells ForecastService which
		// work to do.
		Intent it = new Intent("com.calvafen.weather.UPDATE_ALL");
		it.setClass(launcher, ForecastService.class);
		launcher.startService(it);
	}
}
