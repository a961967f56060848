/*
 * Shows one weather page per stored city in a ViewPager, with a dot indicator below it. The views,
 * adapter and list are public statics, so LocationListener can rebuild the pager after adding a
 * city, but only once onCreate has set them. initData reloads everything and is reused by
 * onNewIntent.
 */
package com.dorletec.launcher.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.List;

public class MoreDetails extends Activity {
	public static ViewPager pager = null;
	public static CityAdapter cityAdapter = null;
	public static WeatherIndicator weatherIndicator = null;
	public static DetailAdapter detailAdapter = null;
	public static List<WeatherWidgetInfo> weatherList = new ArrayList<WeatherWidgetInfo>();
	private int currentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_weather_more);
		setupView();
		initData(getIntent());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Guards the modulo below against division by zero.
				if (weatherList.size() == 0) return;
				// A drawer left open on the previous page is closed when the page changes.
				if (DetailAdapter.isOpened) {
					DetailAdapter.weatherDrawer.closeDrawers();
					DetailAdapter.isOpened = false;
				}
				// Wraps the position into the list range: position 5 with 3 cities selects dot 2.
				position = position % weatherList.size();
				currentIndex = position;
				weatherIndicator.setCurrentItem(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setupView() {
		weatherIndicator = (WeatherIndicator) findViewById(R.id.weather_indicator);
		pager = (ViewPager) findViewById(R.id.contentPager);
	}
	
	public void initData(Intent intent) {
		weatherList = ForecastProvider.loadWeatherInfos(this);
		if  (weatherList.isEmpty()) return;
		for (int i = 0; i < weatherList.size(); i++) {
			WeatherWidgetInfo info = weatherList.get(i);
			// Starts on the default city. If none is marked, the index keeps its previous value, 0
			// on first creation.
			if (info.isDefault()) {
				currentIndex = i;
				break;
			}
			
		}
		// Any cityCode extra jumps to the last page instead, whatever the extra's value.
		if (intent != null && intent.getStringExtra("cityCode") != null) {
			currentIndex = weatherList.size() - 1;
		}
		detailAdapter = new DetailAdapter(this, weatherList);

		pager.setAdapter(detailAdapter);
		pager.setCurrentItem(currentIndex);
		weatherIndicator.setSum(weatherList.size());
		weatherIndicator.setCurrentItem(currentIndex);
		// A single city hides the dots, but INVISIBLE keeps their space in the layout.
		if (weatherList.size() == 1) {
			weatherIndicator.setVisibility(View.INVISIBLE);
		} else {
			weatherIndicator.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}
}
