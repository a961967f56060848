/*
 * Launcher home-screen view that draws a four-digit image clock with the date and weekday, plus
 * the first day of one city's weather, and sends taps to a clock app, a city settings screen, a
 * detail screen or a refresh. Child views are looked up in onFinishInflate, so the public
 * updateTime and updateWeather calls must come after inflation. A refresh tap spins the default
 * icon and posts task to one background HandlerThread shared by the whole process; after a second,
 * task hops to the main thread and either asks for a location fix or updates all weather. The
 * static isConfigured flag is written by updateWeather and shared by every instance, and it
 * decides whether a weather tap opens details or starts a refresh.
 */
package com.dorletec.launcher.weather;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.LauncherApplication;
import com.android.launcher3.RuiWidget;
import com.dorletec.launcher.xiaohuo.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeatherView extends LinearLayout implements View.OnClickListener,View.OnLongClickListener{
	private static final String TAG = "WeatherView";
	private Context context;
	private PackageManager packageManager;
	private TextView tempc;
	private TextView date;
	private TextView weather;
	private TextView city;
	private ImageView weather_image;
	private ImageView weather_default;
	private LinearLayout clock;
	/**
	 * Digit images for hour tens, hour units, minute tens and minute units, filled in that order
	 * by updateTime.
	 */
	private ImageView clock_1;
	private ImageView clock_2;
	private ImageView clock_3;
	private ImageView clock_4;
	// Clock app packages, tried in order; the first installed one is launched
	String clockPackageNames[] = {"com.android.deskclock",
									"com.google.android.deskclock",
									"com.htc.android.worldclock",
									"com.sec.android.app.clockpackage",
									"com.android.alarmclock",
									"com.pekall.clockset",
									"com.android.clock",
									"com.yulong.android.xtime",
									"com.sonyericsson.organizer",
									"com.lenovomobile.deskclock",
									"zte.com.cn.alarmclock"
									};		
	/**
	 * Static, so every WeatherView posts to the same thread; task only forwards its work to
	 * mainHandler, because views and Toast must be touched on the main thread.
	 */
	private static HandlerThread handlerThread = new HandlerThread("WeahterHandlerThread");
	private static Handler handler;
	private static Handler mainHandler;
    /**
     * Set to true only by updateWeather after it shows an icon for a non-null condition type. It
     * is cleared by each constructor call, by a null info and by a record whose last update time
     * is -1.
     */
    public static boolean isConfigured = false;

	static{
		// The thread is started before getLooper is called, because a HandlerThread has no looper
		// until it runs.
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Clears the shared flag, so a newly created view treats weather as unconfigured until
	 * updateWeather shows data again.
	 */
	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isConfigured = false;
		this.context = context;
		packageManager = this.context.getPackageManager();
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Padding is reset to zero on every layout pass, which overrides any padding set in XML or
		// by the parent.
		setPadding(0, 0, 0, 0);
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Binds the children and registers this instance as both click and long-click listener on five
	 * of them; tempc and date get no listeners.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		weather_image = (ImageView) findViewById(R.id.weather_image);
		weather_default = (ImageView) findViewById(R.id.weather_default);
		tempc = (TextView) findViewById(R.id.tempc);
		date = (TextView) findViewById(R.id.date);
		weather = (TextView) findViewById(R.id.weather);
		city = (TextView) findViewById(R.id.city);
		clock_1 = (ImageView) findViewById(R.id.clock_1);
		clock_2 = (ImageView) findViewById(R.id.clock_2);
		clock_3 = (ImageView) findViewById(R.id.clock_4);
		clock_4 = (ImageView) findViewById(R.id.clock_5);
	    clock = (LinearLayout) findViewById(R.id.clock_group);
	    clock.setOnClickListener(this);
	    city.setOnClickListener(this);
	    weather.setOnClickListener(this);
	    weather_default.setOnClickListener(this);
	    weather_image.setOnClickListener(this);
	    clock.setOnLongClickListener(this);
	    city.setOnLongClickListener(this);
	    weather.setOnLongClickListener(this);
	    weather_default.setOnLongClickListener(this);
	    weather_image.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Walks clockPackageNames in order and returns after the first successful start. If
		// starting throws, the loop moves on to the next name; if no name works, the tap does
		// nothing.
		if(v == clock){
			for(int i=0;i<clockPackageNames.length;i++){
				if (isInstalled(clockPackageNames[i])) {
				    try{
				    	Intent intent=new Intent();
				    	  intent = packageManager.getLaunchIntentForPackage(clockPackageNames[i]);			      		    	 
				        context.startActivity(intent);
				        return;
				    }catch(Exception e){
				        e.printStackTrace();
				    }
				} 
			}
		}else if(v == city){
		    // Opens ConfigActivity and passes defaultCity as the int 1.
		    Intent intent = new Intent(context, ConfigActivity.class);
		    intent.putExtra("defaultCity", 1);
		    context.startActivity(intent);
		}else if(v == weather_image || v == weather_default){
		    // The icons open MoreDetails once a forecast is shown; before that they start a
		    // refresh.
		    if(isConfigured){
		        //show weather daily info
                context.startActivity(new Intent(context, MoreDetails.class));
            }else{
                autoUpdate();
            }
		}else if(v == weather){
		    // Tapping the condition text does nothing once configured; before that it refreshes
		    // like the icons, for example while it shows the click_refresh prompt.
		    if(isConfigured){
		        return ;
		    }else{
		        autoUpdate();
		    }
		}
	}

    /**
     * Spins weather_default anticlockwise twice (one run plus one repeat, 400 ms each, 800 ms in
     * total) around a pivot given as fractions of its own width and height, then schedules task
     * one second later. Each tap posts another task, and each one checks isConfigured again before
     * it acts.
     */
    private void autoUpdate() {
        LinearInterpolator li = new LinearInterpolator();
        RotateAnimation rotateAnimation = new RotateAnimation(0,-360,Animation.RELATIVE_TO_SELF,0.389f,Animation.RELATIVE_TO_SELF,0.585f);
        rotateAnimation.setRepeatCount(1);
        rotateAnimation.setDuration(400);
        rotateAnimation.setInterpolator(li);
        weather_default.startAnimation(rotateAnimation);
        handler.postDelayed(task, 1000);
    }
	
	/**
	 * Fetches the full installed-package list on every call and scans it linearly; returns false
	 * if no packageName equals name. The clock tap calls it once per candidate, so a tap can fetch
	 * the list up to eleven times.
	 */
	private boolean isInstalled(String name) { 
	    List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0); 
	    boolean installed = false;
	    for (int i = 0; i < packageInfo.size(); i++) { 
	      if (name.equals(packageInfo.get(i).packageName)) { 
	        installed = true; 
	        break; 
	      }
	    }
	    return installed; 
	}
	
	/**
	 * Reads the calendar once, converts the hour to 12-hour form when the system uses 12-hour
	 * time, pads the hour and minute to two digits and shows each digit as an image.
	 */
	public void updateTime() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH starts at 0, so March comes back as 2 and is shown as 3.
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		String day = cal.get(Calendar.DAY_OF_MONTH) + "";
		int hours = cal.get(Calendar.HOUR_OF_DAY);
        // In 12-hour mode hours above 12 are reduced and midnight is 12: 15 becomes 3, 0 becomes
        // 12, and 12 stays as it is.
        if(!is24(getContext()) && hours > 12){
            hours = hours -12;
        }
        if(!is24(getContext()) && hours == 0){
            hours = 12;
        }
        String hours_tmp = formatTime(hours);
		String mins = formatTime(cal.get(Calendar.MINUTE));
		
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so the index passed is 0 for Sunday through 6
		// for Saturday.
		String week = ForecastUtil.getDayofWeek(getContext(),(cal.get(Calendar.DAY_OF_WEEK)-1));
		// formatTime gives exactly two characters for hours and minutes in range, so both
		// substrings exist: 9:05 becomes "09" and "05", which split into 0, 9, 0 and 5.
		String hours_1= hours_tmp.substring(0,1);
		String hours_2= hours_tmp.substring(1,2);
		String mins_1= mins.substring(0,1);
		String mins_2= mins.substring(1,2);

		setClockImage(hours_1, clock_1);
		setClockImage(hours_2, clock_2);
		setClockImage(mins_1, clock_3);
		setClockImage(mins_2, clock_4);
		
		// The date line is month, localized month suffix, day, day suffix, two spaces and the
		// weekday name.
		date.setText(month + context.getResources().getString(R.string.month)
				+ day + context.getResources().getString(R.string.day)
				+ "  " + week);
	}

	/**
	 * Left-pads single digits with a zero: 7 becomes "07" and 10 stays "10".
	 */
	private String formatTime(int time) {
        String str="";
        if(time>=10){
            str=""+time;
        }else{
            str="0"+time;
        }
        return str;
    }
	
	/**
	 * Follows the system 12/24-hour setting for the given context; updateTime asks twice per
	 * update.
	 */
	public boolean is24(Context context){
	    return DateFormat.is24HourFormat(context);
	}

	/**
	 * Maps a one-character digit string to the matching clock_0 to clock_9 drawable and decodes it
	 * again on each call. Any other string leaves the image unchanged and logs a verbose message.
	 */
	private void setClockImage(String time, ImageView image) {
		Bitmap clock_Bitmap = null;
		if (time.equals("0")) {
			clock_Bitmap = readBitmap(R.drawable.clock_0);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("1")) {
			clock_Bitmap = readBitmap(R.drawable.clock_1);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("2")) {
			clock_Bitmap = readBitmap(R.drawable.clock_2);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("3")) {
			clock_Bitmap = readBitmap(R.drawable.clock_3);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("4")) {
			clock_Bitmap = readBitmap(R.drawable.clock_4);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("5")) {
			clock_Bitmap = readBitmap(R.drawable.clock_5);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("6")) {
			clock_Bitmap = readBitmap(R.drawable.clock_6);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("7")) {
			clock_Bitmap = readBitmap(R.drawable.clock_7);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("8")) {
			clock_Bitmap = readBitmap(R.drawable.clock_8);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else if (time.equals("9")) {
			clock_Bitmap = readBitmap(R.drawable.clock_9);
			image.setImageDrawable(new BitmapDrawable(getResources(),
					clock_Bitmap));
		} else {
			Log.v("WeatherView", "ERROR!");
		}
	}

	/**
	 * A null info only clears the flag and leaves every view as it is. If the city text ends up
	 * empty, nothing else changes, the flag included.
	 */
	public void updateWeather(WeatherWidgetInfo info) {
		if(info == null){
			isConfigured = false;
			return; 
		}
	    city.setText(info.getCity());	    
	    if(city.getText().length() != 0){
	        // A last update time of -1 means the record has never been filled, so the refresh
	        // prompt and both default images are shown and tapping refreshes.
	        if(info.getLastUpdateTime() == -1){
	            isConfigured = false;
                tempc.setText("");
                weather.setText(context.getString(R.string.click_refresh));
                final Bitmap weather_image_Bitmap = readBitmap(R.drawable.weather_default_one);
                weather_image.setImageDrawable(new BitmapDrawable(getResources(), weather_image_Bitmap));
                final Bitmap weather_default_Bitmap = readBitmap(R.drawable.weather_default_two);
                weather_default.setImageDrawable(new BitmapDrawable(getResources(), weather_default_Bitmap));
                weather_default.setVisibility(View.VISIBLE);
            }else{
                // Only the exact en_US locale gets Fahrenheit. The last character of each stored
                // value is cut off before conversion, so a low of "-5" plus one trailing character
                // becomes "-5", then 23, shown as 23℉.
                if (Locale.getDefault().toString().equals("en_US")) {
                    tempc.setText(celsiusToFahrenheit(info.getTemp_low_1().substring(0, info.getTemp_low_1().length() - 1))
                            + "℉"
                            + "~" + celsiusToFahrenheit(info.getTemp_high_1().substring(0, info.getTemp_high_1().length() - 1)) + "℉");
                } else {
                    // Other locales show the stored strings joined by a tilde, unchanged.
                    tempc.setText(info.getTemp_low_1() + "~" + info.getTemp_high_1());
                }
                // A condition containing this character is replaced by the localized haze string;
                // other conditions are shown as received.
                if(info.getCondition_1().contains("霾")){
                    weather.setText(context.getString(R.string.haze));
                }else{
                    weather.setText(info.getCondition_1());
                }      
                Bitmap weather_Bitmap = null;
                String conditionType = info.getCondition_1_type();
                // With a null type, the icon, the default image's visibility and the flag all stay
                // as they were, although the temperatures and text above were already updated.
                if(conditionType !=null ){
                    // Type codes 1 to 8 each pick their own icon; any other code falls back to the
                    // sunny one.
                    if(conditionType.equals("1")){
                        weather_Bitmap = readBitmap(R.drawable.weather_rain);
                    }else if(conditionType.equals("2")){
                        weather_Bitmap = readBitmap(R.drawable.weather_sunny);
                    }else if(conditionType.equals("3")){
                        weather_Bitmap = readBitmap(R.drawable.weather_mostlycloudy);
                    }else if(conditionType.equals("4")){
                        weather_Bitmap = readBitmap(R.drawable.weather_cloudy);
                    }else if(conditionType.equals("5")){
                        weather_Bitmap = readBitmap(R.drawable.weather_snow);
                    }else if(conditionType.equals("6")){
                        weather_Bitmap = readBitmap(R.drawable.weather_fog);
                    }else if(conditionType.equals("7")){
                        weather_Bitmap = readBitmap(R.drawable.weather_shower);
                    }else if(conditionType.equals("8")){
                        weather_Bitmap = readBitmap(R.drawable.weather_thunderstorms);
                    }else{
                        weather_Bitmap = readBitmap(R.drawable.weather_sunny);
                    }
                    // The flag becomes true only here, and from then on icon taps open details
                    // instead of refreshing.
                    isConfigured = true;
                    weather_image.setImageDrawable(new BitmapDrawable(getResources(),weather_Bitmap));
                    weather_default.setVisibility(View.GONE);
                }
            }
	    }
	}
	
	/**
	 * Static and reads through LauncherApplication.resources, so it needs no view instance. It
	 * decodes in RGB_565, which stores no alpha channel. It returns null if the data cannot be
	 * decoded. The stream is closed after decoding, and a close failure is only printed.
	 */
	public static Bitmap readBitmap(int id) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = LauncherApplication.resources.openRawResource(id);
		Bitmap bmap = null;
		bmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return bmap;
	}
		
	/**
	 * Parses the text as a double, applies C × 1.8 + 32 and truncates toward zero: 21 gives 69.8,
	 * shown as 69, and -18 gives -0.4, shown as 0. Text that is not a number throws
	 * NumberFormatException to the caller.
	 */
	public static String celsiusToFahrenheit(String temperature) {
		int fahrenheit=0;
		double s = Double.parseDouble(temperature);
		fahrenheit = (int) (s * 1.8 + 32.0);
		return Integer.toString(fahrenheit);
	}
	
	/**
	 * Runs on the background thread after the delay, but does its work on the main thread and
	 * checks isConfigured there, because an update may have arrived while it waited.
	 */
	private Runnable task = new Runnable(){
		@Override
		public void run() {
		    mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isConfigured){
                        if (ForecastUtil.isNetworkAvailable(context)){
                            // With no city codes, a location fix is requested (started first if
                            // needed). With codes, the forecasts are fetched. Without network,
                            // only a toast is shown.
                            if(ForecastService.isCityCodesEmpty()){
                                // With no location client, this branch does nothing.
                                if(LauncherApplication.locationClient != null){
                                    if(LauncherApplication.locationClient .isStarted()){
                                        LauncherApplication.locationClient .requestLocation();
                                    }else{
                                        LauncherApplication.locationClient .start();
                                    }
                                }  
                            }else{
                                RuiWidget.updateAllWeather(context);
                            }                
                        }else{
                            Toast.makeText(context, context.getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });
		}
	};

	/**
	 * A long press on any wired child is handled as a long press on this view as a whole, and its
	 * result is returned.
	 */
	@Override
	public boolean onLongClick(View v) {
		return performLongClick();
	}

}
