/*
 * A single shared receiver handles clock, connectivity and the custom update broadcast for the
 * launcher's weather widgets. Time changes refresh the displayed time. Regained connectivity
 * starts locating when no city is stored, or refreshes every stored city. The custom action pushes
 * the default city's data into every WeatherView. The isRegistered flag makes repeated register
 * and unregister calls no-ops.
 */
package com.dorletec.launcher.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherApplication;
import com.android.launcher3.RuiWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class WeatherUpdateReceiver extends BroadcastReceiver {
	public static final String WEATHER_CITY_CODE = "city_code";
	public static final String WEATHER_UPDATE_ACTION = "com.dorletec.launcher.weather.update.action";
	private Launcher launcher;
	private static boolean isRegistered;
	private static WeatherUpdateReceiver receiver;
	
	private WeatherUpdateReceiver() {
		
	}
	
	private WeatherUpdateReceiver(Launcher l) {
		launcher = l;
	}
	
	/**
	 * Creates the single instance lazily; a Launcher passed on later calls is ignored.
	 */
	public static WeatherUpdateReceiver getInstance(Launcher l) {
		if (receiver == null) {
			receiver = new WeatherUpdateReceiver(l);
		}
		
		return receiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_TIME_CHANGED)
				|| action.equals(Intent.ACTION_TIME_TICK)
				|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
			RuiWidget.updateAllWeatherTime();
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Nothing happens while the network is still unavailable.
			if (ForecastUtil.isNetworkAvailable(context)) {
				ArrayList<String> codes = ForecastProvider.getAllCityCodes(context);
				if (codes.isEmpty()) {
					// With no stored city, a running client is asked for a new fix and a stopped
					// one is started, which leads LocationListener to store the located city.
					if (LauncherApplication.locationClient != null) {
						if (LauncherApplication.locationClient.isStarted()) {
							LauncherApplication.locationClient.requestLocation();
						} else {
							LauncherApplication.locationClient.start();
						}
					}
				} else {
				    RuiWidget.updateAllWeather(context);
				}
			}
		} else {
			WeatherWidgetInfo widgetEntity = ForecastProvider.getDefaultWeatherInfo(context);
			// Returns early when there is no default city row.
			if ( widgetEntity == null ) return;
			WeatherView weather = null;
			Collection<WeatherView> views = RuiWidget.sIdToWeatherViewMap.values();
			for (Iterator<WeatherView> i = views.iterator(); i.hasNext();) {
				weather = i.next();
				// Views change only for WEATHER_UPDATE_ACTION, the one remaining action the filter
				// admits.
				if (action.equals(WEATHER_UPDATE_ACTION)) {
					weather.updateWeather(widgetEntity);
				} 
			}
		}

	}
	
	public static void registerWeatherReceive(Launcher l){
		WeatherUpdateReceiver mWeatherUpdateReceiver = WeatherUpdateReceiver.getInstance(l);
		if (!isRegistered) {
			IntentFilter weatherFilter = new IntentFilter();
			weatherFilter.addAction(Intent.ACTION_TIME_TICK);
			weatherFilter.addAction(Intent.ACTION_TIME_CHANGED);
			weatherFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			weatherFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			weatherFilter.addAction(WEATHER_UPDATE_ACTION);
			// ACTION_TIME_TICK is delivered only to receivers registered in code, like this one.
			l.registerReceiver(mWeatherUpdateReceiver, weatherFilter);
			isRegistered = true;
		}
	}
	
	public static void unRegister(Launcher launcher) {
		if (isRegistered) {
			launcher.unregisterReceiver(getInstance(launcher));
			isRegistered = false;
		}
	}

}
