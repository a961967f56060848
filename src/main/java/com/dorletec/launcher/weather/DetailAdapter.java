/*
 * Builds one swipeable page per city for a ViewPager, each page filled with today's weather and
 * five forecast days. The constructor builds every page up front through createItemView, which
 * points the shared view fields at the new page and fills them via setViewData. It then wires the
 * edit, add and list listeners onto the page just built. instantiateItem and destroyItem only
 * attach and detach these prebuilt views, so the page count is fixed once the adapter is built.
 * The static weatherDrawer and isOpened are shared with outside code, and the edit click uses
 * MoreDetails.pager and MoreDetails.weatherList.
 */
package com.dorletec.launcher.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.LauncherApplication;
import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DetailAdapter extends PagerAdapter{

	/**
	 * Static, so each createItemView call overwrites it; after construction it refers to the
	 * drawer inside the last page.
	 */
	public static DrawerLayout weatherDrawer = null;
	/**
	 * Becomes true when the edit click opens the drawer; nothing in this class sets it back to
	 * false.
	 */
	public static boolean isOpened=false;
	/**
	 * These view fields always hold the widgets of the most recently inflated page, because
	 * createItemView reassigns all of them for each city.
	 */
	private ImageView todayImage, todayDefault, cityEdit, cityAdd; // 今天情况
	private TextView oneWeekday, oneTempc, oneWeather, oneDate; // 第一天天气情况
	private TextView twoWeekday, twoTempc, twoWeather, twoDate; // 第二天天气情况
	private TextView threeWeekday, threeTempc, threeWeather, threeDate; // 第三天天气情况
	private TextView fourWeekday, fourTempc, fourWeather, fourDate; // 第四天天气情况
	private TextView fiveWeekday, fiveTempc, fiveWeather, fiveDate; // 第五天天气情况
	private TextView todayTempc, todayWeather, cityName;
	private ImageView oneImage_1,oneImage_2;
	private ImageView twoImage_1,twoImage_2;
	private ImageView threeImage_1,threeImage_2;
	private ImageView fourImage_1,fourImage_2;
	private ImageView fiveImage_1,fiveImage_2;
	private ListView cityList;
	private CityAdapter cityAdapter;
	/**
	 * One prebuilt page per WeatherWidgetInfo, in input order; getCount, instantiateItem and
	 * destroyItem all index into this list.
	 */
	private List<View>detailViewList=new ArrayList<View>();
	private Context context=null;
	private LayoutInflater inflater=null;
	
	/**
	 * An empty weatherInfos list gives zero pages and wires no listeners.
	 */
	public DetailAdapter(Context ct,final List<WeatherWidgetInfo> weatherInfos){		
		context=ct;
		inflater=LayoutInflater.from(context);
		detailViewList.clear();
		for(WeatherWidgetInfo info:weatherInfos){
			// Must run before the listener setup, since createItemView rebinds cityEdit, cityAdd
			// and cityList to this page's widgets.
			detailViewList.add(createItemView(info));
			
			// 城市编辑点击事件
			cityEdit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The list is built from MoreDetails.weatherList at click time, not
							// from weatherInfos. cityList is read as a field when the click
							// happens, so it names the last page's list.
							cityAdapter=new CityAdapter(context,MoreDetails.weatherList);
							cityList.setAdapter(cityAdapter);
							// Jumps to the last page because weatherDrawer belongs to that page;
							// with three cities this selects index 2 before opening its drawer.
							MoreDetails.pager.setCurrentItem(weatherInfos.size()-1);
							weatherDrawer.openDrawer(Gravity.RIGHT);
							isOpened=true;
						}
					});

			// 添加城市点击事件
			cityAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ConfigActivity.class);
							// Needed because startActivity is called on a plain Context, and a
							// start from outside an Activity requires FLAG_ACTIVITY_NEW_TASK.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
			
			// 侧边栏各item点击事件
			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// List positions are used directly as page indices, so the list order
							// must match the pager's page order.
							MoreDetails.pager.setCurrentItem(position);
						}
					});
		}		
	}

	@Override
	public int getCount() {
		return detailViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		// Each page view is its own key, because instantiateItem returns the view itself.
		return view==object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container,int position){
		try{
			// If the view still has a parent, addView throws. The exception is printed and the
			// same view is returned anyway.
			container.addView(detailViewList.get(position));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return detailViewList.get(position);				
	}
	
	@Override
	public void destroyItem(ViewGroup container,int position,Object object){
		// Looks up the view by position instead of using object; both refer to the same prebuilt
		// view.
		container.removeView(detailViewList.get(position));
	}
	
	private RelativeLayout createItemView(WeatherWidgetInfo weatherInfo) {
		// Inflated with no parent so it stays detached until instantiateItem adds it to the pager.
		RelativeLayout itemView=(RelativeLayout) inflater.inflate(R.layout.weather_drawer, null);
		todayTempc = ((TextView) itemView.findViewById(R.id.today_tempc));
		todayWeather = ((TextView) itemView
				.findViewById(R.id.today_weather_detail));
		weatherDrawer = ((DrawerLayout) itemView.findViewById(R.id.drawer_layout));
		cityAdd = ((ImageView) itemView.findViewById(R.id.city_add));
		cityEdit = ((ImageView) itemView.findViewById(R.id.city_edit));
		cityList = ((ListView) itemView.findViewById(R.id.left_drawer));
		cityName = ((TextView) itemView.findViewById(R.id.city_title));
		todayImage = ((ImageView) itemView.findViewById(R.id.today_image_one));
		todayDefault = ((ImageView) itemView
				.findViewById(R.id.today_image_two));
		oneWeekday = ((TextView) itemView.findViewById(R.id.weekday_one));
		oneWeather = ((TextView) itemView.findViewById(R.id.one_condition));
		oneTempc = ((TextView) itemView.findViewById(R.id.one_tempc));
		oneDate = ((TextView) itemView.findViewById(R.id.one_date));
		oneImage_1 = ((ImageView) itemView.findViewById(R.id.weather_image_one));
		oneImage_2 = ((ImageView) itemView.findViewById(R.id.default_image_one));
		twoWeekday = ((TextView) itemView.findViewById(R.id.weekday_two));
		twoWeather = ((TextView) itemView.findViewById(R.id.two_condition));
		twoTempc = ((TextView) itemView.findViewById(R.id.two_tempc));
		twoDate = ((TextView) itemView.findViewById(R.id.two_date));
		twoImage_1 = ((ImageView) itemView.findViewById(R.id.weather_image_two));
		twoImage_2 = ((ImageView) itemView.findViewById(R.id.default_image_two));
		threeWeekday = ((TextView) itemView.findViewById(R.id.weekday_three));
		threeWeather = ((TextView) itemView.findViewById(R.id.three_condition));
		threeTempc = ((TextView) itemView.findViewById(R.id.three_tempc));
		threeDate = ((TextView) itemView.findViewById(R.id.three_date));
		threeImage_1 = ((ImageView) itemView.findViewById(R.id.weather_image_three));
		threeImage_2 = ((ImageView) itemView.findViewById(R.id.default_image_three));
		fourWeekday = ((TextView) itemView.findViewById(R.id.weekday_four));
		fourWeather = ((TextView) itemView.findViewById(R.id.four_condition));
		fourTempc = ((TextView) itemView.findViewById(R.id.four_tempc));
		fourDate = ((TextView) itemView.findViewById(R.id.four_date));
		fourImage_1 = ((ImageView) itemView.findViewById(R.id.weather_image_four));
		fourImage_2 = ((ImageView) itemView.findViewById(R.id.default_image_four));
		fiveWeekday = ((TextView) itemView.findViewById(R.id.weekday_five));
		fiveWeather = ((TextView) itemView.findViewById(R.id.five_condition));
		fiveTempc = ((TextView) itemView.findViewById(R.id.five_tempc));
		fiveDate = ((TextView) itemView.findViewById(R.id.five_date));
		fiveImage_1=((ImageView)itemView.findViewById(R.id.weather_image_five));
		fiveImage_2 = ((ImageView) itemView.findViewById(R.id.default_image_five));
		
		// setViewData writes through the fields bound just above, so it must follow all the
		// lookups.
		setViewData(weatherInfo);
		
		return itemView;		
	}

	private void setViewData(WeatherWidgetInfo widgetEntity) {
		// When the info is null or getLastUpdateTime is -1, nothing is written and the page keeps
		// the layout's default content.
		if((widgetEntity != null)
				&& (widgetEntity.getLastUpdateTime() != -1)){
			// 7.1 设置今日天气详情
			if(Locale.getDefault().toString().equals("en_US")){
				todayTempc
					.setText(WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_low_1().substring(0, widgetEntity.getTemp_low_1().length()-1)) + "℉~"
							+ WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_high_1().substring(0, widgetEntity.getTemp_high_1().length()-1)) + "℉");
			}else{
				// Other locales show the stored low and high strings unchanged, joined by "~".
				todayTempc.setText(widgetEntity.getTemp_low_1() + "~" + widgetEntity.getTemp_high_1());
			}
			
			// A condition containing the haze character is replaced by the localized R.string.haze
			// text; any other condition is shown as stored.
			if (widgetEntity.getCondition_1().contains("霾"))
				todayWeather.setText(context.getString(R.string.haze));
			else
				todayWeather.setText(widgetEntity.getCondition_1());
			cityName.setText(widgetEntity.getCity());
			todayImage.setImageDrawable(setWeatherImage(widgetEntity.getCondition_1_type()));
			// Once a real icon is set, the second image on top is hidden. The same pairing applies
			// to each forecast day below.
			todayDefault.setVisibility(View.INVISIBLE);
			
			if (widgetEntity.getCondition_2().contains("霾"))
				oneWeather.setText(context.getString(R.string.haze));
			else
				oneWeather.setText(widgetEntity.getCondition_2());
			if (widgetEntity.getCondition_3().contains("霾"))
				twoWeather.setText(context.getString(R.string.haze));
			else
				twoWeather.setText(widgetEntity.getCondition_3());
			if (widgetEntity.getCondition_4().contains("霾"))
				threeWeather.setText(context.getString(R.string.haze));
			else
				threeWeather.setText(widgetEntity.getCondition_4());
			if (widgetEntity.getCondition_5().contains("霾"))
				fourWeather.setText(context.getString(R.string.haze));
			else
				fourWeather.setText(widgetEntity.getCondition_5());
			if (widgetEntity.getCondition_6().contains("霾"))
				fiveWeather.setText(context.getString(R.string.haze));
			else
				fiveWeather.setText(widgetEntity.getCondition_6());

			oneImage_1.setImageDrawable(setWeatherImage(widgetEntity.getCondition_2_type()));
			oneImage_2.setVisibility(View.INVISIBLE);
			twoImage_1.setImageDrawable(setWeatherImage(widgetEntity.getCondition_3_type()));
			twoImage_2.setVisibility(View.INVISIBLE);
			threeImage_1.setImageDrawable(setWeatherImage(widgetEntity.getCondition_4_type()));
			threeImage_2.setVisibility(View.INVISIBLE);
			fourImage_1.setImageDrawable(setWeatherImage(widgetEntity.getCondition_5_type()));
			fourImage_2.setVisibility(View.INVISIBLE);
			fiveImage_1.setImageDrawable(setWeatherImage(widgetEntity.getCondition_6_type()));
			fiveImage_2.setVisibility(View.INVISIBLE);
			
			// 7.2 设置第二天温度及天气情况
			if(Locale.getDefault().toString().equals("en_US")){				
				// Forecast days use a "low°/high°" format, unlike today's "low℉~high℉" range.
				oneTempc.setText(WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_low_2().substring(0, widgetEntity.getTemp_low_2().length()-1)) + "°/"
						+ WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_high_2().substring(0, widgetEntity.getTemp_high_2().length()-1)) + "°");
				// 7.3 设置第三天温度及天气情况
				twoTempc.setText(WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_low_3().substring(0, widgetEntity.getTemp_low_3().length()-1)) + "°/"
						+ WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_high_3().substring(0, widgetEntity.getTemp_high_3().length()-1)) + "°");
				// 7.4 设置第四天温度及天气情况
				threeTempc.setText(WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_low_4().substring(0, widgetEntity.getTemp_low_4().length()-1)) + "°/"
						+ WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_high_4().substring(0, widgetEntity.getTemp_high_4().length()-1)) + "°");
				// 7.5 设置第五天温度及天气情况
				fourTempc.setText(WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_low_5().substring(0, widgetEntity.getTemp_low_5().length()-1)) + "°/"
						+ WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_high_5().substring(0, widgetEntity.getTemp_high_5().length()-1)) + "°");
				// 7.6 设置第六天温度及天气情况
				fiveTempc.setText(WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_low_6().substring(0, widgetEntity.getTemp_low_6().length()-1)) + "°/"
						+ WeatherView.celsiusToFahrenheit(widgetEntity.getTemp_high_6().substring(0, widgetEntity.getTemp_high_6().length()-1)) + "°");
			}else{
				// Here the last character is also dropped, but the value is not converted, and a
				// "°" is appended in its place.
				oneTempc.setText(widgetEntity.getTemp_low_2().substring(0, widgetEntity.getTemp_low_2().length()-1) + "°/"
						+ widgetEntity.getTemp_high_2().substring(0, widgetEntity.getTemp_high_2().length()-1) + "°");
				// 7.3 设置第三天温度及天气情况
				twoTempc.setText(widgetEntity.getTemp_low_3().substring(0, widgetEntity.getTemp_low_3().length()-1) + "°/"
						+ widgetEntity.getTemp_high_3().substring(0, widgetEntity.getTemp_high_3().length()-1) + "°");
				// 7.4 设置第四天温度及天气情况
				threeTempc.setText(widgetEntity.getTemp_low_4().substring(0, widgetEntity.getTemp_low_4().length()-1) + "°/"
						+ widgetEntity.getTemp_high_4().substring(0, widgetEntity.getTemp_high_4().length()-1) + "°");
				// 7.5 设置第五天温度及天气情况
				fourTempc.setText(widgetEntity.getTemp_low_5().substring(0, widgetEntity.getTemp_low_5().length()-1) + "°/"
						+ widgetEntity.getTemp_high_5().substring(0, widgetEntity.getTemp_high_5().length()-1) + "°");
				// 7.6 设置第六天温度及天气情况
				fiveTempc.setText(widgetEntity.getTemp_low_6().substring(0, widgetEntity.getTemp_low_6().length()-1) + "°/"
						+ widgetEntity.getTemp_high_6().substring(0, widgetEntity.getTemp_high_6().length()-1) + "°");
			}
			// 7.7 设置各个日期
			oneDate.setText(getDate(1));
			// Offsets 1 to 5 give the dates after today, matching forecast slots one to five.
			twoDate.setText(getDate(2));
			threeDate.setText(getDate(3));
			fourDate.setText(getDate(4));
			fiveDate.setText(getDate(5));
			
			// 7.8 设置各个星期
			oneWeekday.setText(context.getResources().getString(R.string.tomorrow));
			// The first slot is labelled "tomorrow", so weekday names start at offset 2.
			twoWeekday.setText(getWeekday(2));
			threeWeekday.setText(getWeekday(3));
			fourWeekday.setText(getWeekday(4));
			fiveWeekday.setText(getWeekday(5));
		}		
	}
	
	/**
	 * 获取num天后的日期
	 * @param num
	 * @return String
	 */
	public String getDate(int num) {
		// Calendar.add rolls over month and year ends. MONTH is zero-based, hence the +1. For
		// example, January 31 plus 1 gives month 2, day 1, shown as "2" + month suffix + "1" + day
		// suffix.
		String date = "";
		// 当前日历
		Calendar calendar = Calendar.getInstance();

		// 加num天
		calendar.add(Calendar.DATE, num);
		// 月与日
		String month = "" + (calendar.get(Calendar.MONTH) + 1);
		String day = "" + calendar.get(Calendar.DATE);

		date = month+ context.getResources().getString(R.string.month)
				+ day+ context.getResources().getString(R.string.day);

		return date;
	}
	
	/**
	 * 获取num天后的星期
	 * @param num
	 * @return
	 */
	public String getWeekday(int num){
		String weekday = "";
		// 当前日历
		Calendar calendar = Calendar.getInstance();
		// 加num天
		calendar.add(Calendar.DATE, num);

		// 星期
		weekday = ForecastUtil.getDayofWeek(context, (calendar.get(Calendar.DAY_OF_WEEK) - 1));
		return weekday;
	}

	/**
	 * 设置天气图标
	 * @param conditionType
	 * @return
	 */
	public static Drawable setWeatherImage(String conditionType){
		// Each known type code picks its own icon, and any other non-null code falls back to the
		// sunny icon. A null conditionType throws on equals.
		Bitmap conditionBitmap = null;
		if (conditionType.equals("1")) // 雨
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_rain);
		else if (conditionType.equals("2")) // 晴
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_sunny);
		else if (conditionType.equals("3")) // 大部多云
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_mostlycloudy);
		else if (conditionType.equals("4")) // 多云
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_cloudy);
		else if (conditionType.equals("5")) // 雪
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_snow);
		else if (conditionType.equals("6")) // 有雾
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_fog);
		else if (conditionType.equals("7")) // 阵雨
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_shower);
		else if (conditionType.equals("8")) // 雷阵雨
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_thunderstorms);
		else
			conditionBitmap = WeatherView.readBitmap(R.drawable.weather_sunny);
		// Passing the application Resources lets the drawable take its target density from them
		// instead of the bitmap's own density.
		Drawable conditionDrawable = new BitmapDrawable(LauncherApplication.resources,conditionBitmap);
		
		return conditionDrawable;
	}
	
}
