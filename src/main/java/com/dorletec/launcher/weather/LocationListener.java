/*
 * Turns a location fix from the Baidu location client into a stored weather city.
 * onReceiveLocation trims the city name and looks up its code in the bundled city database through
 * searchCityCode and buildSqlSentence. Only if that finds nothing does it ask the Geocoder for a
 * country and query the web service in getCityCodeByWeb. configComplete then writes the city
 * through the forecast provider and registers it with ForecastService, branching on the static
 * locateCity mode. setLauncher must run before any fix arrives, because every step reads the
 * static mContext.
 */
package com.dorletec.launcher.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.LauncherApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.launcher.xiaohuo.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationListener implements BDLocationListener {
	public static Context mContext;
	/**
	 * Selects how configComplete stores a located city: 1 replaces the default entry, 2 adds
	 * another city and rebuilds the details pager, and any other value inserts or updates the
	 * city, marking it default only when none exists.
	 */
	public static int locateCity = 0;
	/**
	 * One background thread shared by all instances; forecast downloads posted from configComplete
	 * run on it.
	 */
	private static HandlerThread handlerThread = new HandlerThread("LocationHandlerThread");
	private static Handler handler;
	private static Handler mainHandler;
	private String cityName = null;
	/**
	 * Kept as a field, so the background task posted in configComplete checks this value when it
	 * runs rather than the value passed to configComplete.
	 */
	private String cityCode = null;
	
	static {
	    // The thread must be started before getLooper, which returns null for a thread that is not
	    // alive.
	    handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			cityName = location.getCity(); // 获取城市
			if (cityName != null) {
				// A name containing the suffix character has its last character dropped before
				// lookup; names without it are used whole.
				if (cityName.contains("市")) {
				    cityName = cityName.substring(0, cityName.length() - 1);
				}
				
				// The local database is tried first; the Geocoder and network path below runs only
				// when no row matched.
				cityCode = searchCityCode(mContext, cityName);
				if (cityCode == null) {
					try {
					    Geocoder gc = new Geocoder(mContext, Locale.getDefault());
					    // Up to three addresses are requested, but only the first is used, to
					    // supply the country name for the web query.
					    List<Address> addressList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 3);
					    if (addressList != null && addressList.size() > 0) {
                        	Address address = addressList.get(0);
						
                        	cityCode = getCityCodeByWeb(location.getLatitude(), location.getLongitude(), cityName, location.getProvince(), address.getCountryName());
					    }
					} catch (WebServiceHelper.SourceParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (cityCode != null) {
					configComplete(cityName, cityCode);
				}
			}
		}
	}
	
	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/**
	 * Applies GPS, the bd09ll coordinate type, full address data, a scan span of 500 and no cache
	 * to the given client through setLocOption.
	 */
	public static void setLocationOption(LocationClient location) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		option.setScanSpan(500);
		option.disableCache(true);
		location.setLocOption(option);
	}

	public static void setLauncher(Context context) {
		mContext = context;
	}
	
    /**
     * Returns column 0, the _id alias of code, from the first matching row, or null when nothing
     * matches. Several rows can match a short name, and only the first is taken.
     */
    private String searchCityCode(Context context, String city){
		String cityCode = null;
		RegionDBHelper mDbHelper = new RegionDBHelper(context);
		String sql = buildSqlSentence(true,city);
		Cursor c = mDbHelper.getReadableDb().rawQuery(sql, new String[] {});
		if(c.moveToFirst()&&c.getCount()>0){
			cityCode = c.getString(0);
		}
		c.close();
		mDbHelper.close();
		return cityCode;
	}
	
    /**
     * With query true, matches names or provinces that start with place, or pinyin that contains
     * it. Single quotes are doubled, so "Xi'an" becomes 'Xi''an%'. With query false it selects
     * every hotcity row and ignores place.
     */
    private String buildSqlSentence(boolean query ,String place){
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT code AS _id, code, name");
		if (query) {
			sb.append(", province");
		}
		sb.append(" FROM ");
		if( !query ){
			sb.append("hotcity");
		} else {
			sb.append("city");
			sb.append(" WHERE ");
			sb.append(" name LIKE '" + place.replace("'", "''") + "%'");
			sb.append(" OR ");
			sb.append(" province LIKE '" + place.replace("'", "''") + "%'"); 
			sb.append(" OR ");
			sb.append(" fullpinyin LIKE '%" + place.replace("'", "''") + "%'");
		}
		return sb.toString();
	}
	
	/**
	 * Stores the city row through the forecast provider. Whichever branch runs, it then stops the
	 * shared location client and starts ForecastService.
	 */
	private void configComplete(String city, String code) {
		ContentValues cv = new ContentValues();
		cv.put("palceCode", code);
		cv.put("city", city);
		cv.put("lastUpdateTime", -1);
		ContentResolver resolver = mContext.getContentResolver();
		WeatherWidgetInfo widgetEntity = ForecastProvider.getDefaultWeatherInfo(mContext);
		if (locateCity == 1) {
			cv.put("default_flag", "1");
			// No default city exists yet, so a new default row is inserted.
			if (widgetEntity.getCity() == null) {
				resolver.insert(ForecastProvider.WeatherWidgets.CONTENT_URI, cv);
			} else if (widgetEntity.getCity().equals(city)) {
				Toast.makeText(mContext, mContext.getString(R.string.locate_city), Toast.LENGTH_SHORT).show();
			} else {
			    // If the code is already stored as another city, that row is deleted first, so
			    // only the rewritten default row holds this code.
			    if (ForecastService.isContains(code)) {
			    	ForecastService.removeCityCode(code);
			    	resolver.delete(
			    				ForecastProvider.WeatherWidgets.CONTENT_URI, 
			    				"palceCode = ?", 
			    				new String[] { code });
			    }
				
			    // The old default code is unregistered, and the default row is rewritten in place
			    // with the new city and code.
			    ForecastService.removeCityCode(widgetEntity.getPlaceCode());
			    resolver.update(
			    			ForecastProvider.WeatherWidgets.CONTENT_URI, 
			    			cv, 
			    			"default_flag = ?", 
			    			new String[] { "1" });
			}
			
			// Reached from all three sub-branches above, including the toast case.
			ForecastService.registerCityCode(code);
			ForecastService.requestUpdate(code);
		} else if (locateCity == 2) {
			// Mode 2 refuses a code that ForecastService already tracks and shows a toast instead.
			if (ForecastService.isContains(code)) {
				Toast.makeText(mContext, mContext.getString(R.string.weather_repeat), Toast.LENGTH_SHORT).show();
			} else {
				resolver.insert(ForecastProvider.WeatherWidgets.CONTENT_URI, cv);
				ForecastService.registerCityCode(code);
				ForecastService.requestUpdate(code);
				// The forecast download runs on the background thread. The pager rebuild is posted
				// back to the main looper because it touches views.
				handler.post(new Runnable() {
		  	        public void run() {
		  	        	if (cityCode != null) {
		  	        		try {
								ForecastProvider.updateForecasts(mContext, code);
							} catch (WebServiceHelper.SourceParseException e) {
								e.printStackTrace();
							}
		  	        	}
		  	        	// Runs even when the update threw: it reloads the list from the provider
		  	        	// and pages to the last item. MoreDetails.pager and weatherIndicator must
		  	        	// already have been set by MoreDetails.setupView.
		  	        	mainHandler.post(new Runnable() {
		  	        	    public void run() {
				  	        	MoreDetails.weatherList = ForecastProvider.loadWeatherInfos(mContext);
				  	        	MoreDetails.detailAdapter = new DetailAdapter(mContext, MoreDetails.weatherList);
							    MoreDetails.pager.setAdapter(MoreDetails.detailAdapter);
							    MoreDetails.weatherIndicator.setSum(MoreDetails.weatherList.size());
							    MoreDetails.pager.setCurrentItem(MoreDetails.weatherList.size() - 1);
							    if (MoreDetails.weatherList.size() == 1) {
									MoreDetails.weatherIndicator.setVisibility(View.INVISIBLE);
								} else {
									MoreDetails.weatherIndicator.setVisibility(View.VISIBLE);
								}
		  	        	    }
		  	        	});
		  	        	
		  	        }
				});
			}
		} else {
			// In the remaining modes the row is marked default only when there is no default city
			// yet.
			if (widgetEntity.getCity() == null) {
			    cv.put("default_flag", "1");
			}
			
			// A code that is already tracked is updated in place, so repeated fixes for one city
			// add no duplicate rows.
			if (ForecastService.isContains(code)) {
				resolver.update(
							ForecastProvider.WeatherWidgets.CONTENT_URI, 
							cv, 
							"palceCode = ?", 
							new String[] { code });
			} else {
				ForecastService.registerCityCode(code);
				resolver.insert(ForecastProvider.WeatherWidgets.CONTENT_URI, cv);
			}
			
			ForecastService.requestUpdate(code);
			
		}
    	
		// Reached only when a code was found, so a failed lookup leaves the client running.
		LauncherApplication.locationClient.stop();
        mContext.startService(new Intent(mContext, ForecastService.class));
	}
	
	/**
	 * Sends the coordinates and names to the web service. It returns the cityId of the first entry
	 * in cities whose city exactly equals the given name, or null. String.valueOf turns a null
	 * name into the text "null" before encoding.
	 */
	private String getCityCodeByWeb(Double lat, Double lng, String city, String state, String country) throws WebServiceHelper.SourceParseException {
		String license = RUtilities.getLicense(mContext);
		// The latitude and longitude are joined by %2C, an encoded comma.
		String url = "http://weather.example/client/gps.html?" +
				"latlng=" + lat + "%2C" + lng + "&lang=en_US" +
				"&city=" + URLEncoder.encode(String.valueOf(city)) + "&state=" + URLEncoder.encode(String.valueOf(state)) +
				"&country=" + URLEncoder.encode(String.valueOf(country)) + "&license=" + URLEncoder.encode(license);
		String result = WebServiceHelper.queryApi(url);
		String cityCode = null;
		// Any JSON error, a null response or a head.result of "0" gives null.
		try {
			if (result != null) {
				JSONObject root = new JSONObject(result);
				String code = root.getJSONObject("head").getString("result");
				if ( !code.equals("0") ) {
					JSONArray cities = root.getJSONArray("cities");
					for (int i = 0; i < cities.length(); i++) {
						JSONObject cityObject = cities.getJSONObject(i);
						String cityName = cityObject.getString("city");
						if (cityName.equals(city)) {
							cityCode = cityObject.getString("cityId");
							break;
						}
					}
				}
			}
		} catch(Exception e) {}
		
		return cityCode;
	}
}
