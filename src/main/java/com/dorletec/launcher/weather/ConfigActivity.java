/*
 * Lets the user pick a weather city, either as the default city (intent extra defaultCity is 1) or
 * as an extra city. On a Chinese locale it shows a grid of hot cities read from a local region
 * database and, as the user types, filters the city table into a list. On other locales it shows a
 * fixed list of world cities, and typed text goes to an online search on a worker thread whose
 * results are posted back through handler. Picking the "go" entry starts location through the
 * application's location client and closes the screen. Picking any other entry goes to
 * configComplete, which writes the row through ForecastProvider's content URI, registers the code
 * with ForecastService and finishes.
 */
package com.dorletec.launcher.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.LauncherApplication;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.launcher.xiaohuo.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Parallel arrays filled by initHotWorldCity or initHotWorldCityForIndonesian: index i of the
	 * names pairs with index i of the codes, and entry 0 is the "go" locate entry. getHotWorldCity
	 * and getData both rely on the two arrays having equal length.
	 */
	private String[] hotWorldCityName;
	private String[] hotWorldCityCode;//国际城市
	private ProgressDialog mProgressDialog;
	public final static long UPDATE_HOURS = 3;
	private View mHotContainer;
	private GridView mHotCities;
	/**
	 * Cursor adapter over the hotcity table, built once by showHotCities and reused unless it is
	 * empty; onDestroy closes its cursor.
	 */
	private CursorAdapter mHotCityAdapter;
	private RegionDBHelper mDbHelper;
	private EditText mQueryText;
	private InputMethodManager mInputManager;
	private ListView mQueryResultList;
	/**
	 * Replaced on each local search that finds rows; onDestroy closes only the adapter this field
	 * holds at that point.
	 */
	private CursorAdapter mQueryResultAdapter;
	private View mQueryTip;
	private View mSearchOnline;
	private TextView mTitle;
	private ImageButton clearQuery;
	private RelativeLayout configCity;
	private EditText queryText;

	/**
	 * Created while the activity is built on the main thread, so runnables posted to it from the
	 * search thread run on the UI thread.
	 */
	private Handler handler = new Handler();

	private Context context;
	/**
	 * A value of 1 means the pick replaces the default city row; any other value adds a new city.
	 * Both click listeners and configComplete branch on it.
	 */
	public int defaultCity = 0;		//区分默认城市和添加城市
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_config);
		context = this;
		defaultCity = getIntent().getIntExtra("defaultCity", 0);
		// Java's Locale reports Indonesian with the legacy language code "in", so this check
		// selects the table that puts a Jakarta entry right after the locate entry.
		if(Locale.getDefault().getLanguage().equals("in")){
			initHotWorldCityForIndonesian();
		}else{
			initHotWorldCity();
		}
		
		// Must run after the arrays are built, because on non-Chinese locales setupViews builds
		// the list adapter from them. It must also run before the next lines, which use
		// mQueryText.
		setupViews();
		mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		mInputManager.hideSoftInputFromWindow(mQueryText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// Created after setupViews; showHotCities, showMatches and onDestroy all use this helper.
		mDbHelper = new RegionDBHelper(this);
		
		if(isZh()){
			showHotCities();
		}
		
	}

	/**
	 * Builds one PlaceInfo per index, so position i in this list matches row i of getData;
	 * PlaceSimpleAdapter draws and tags its rows from this list.
	 */
	private ArrayList<PlaceInfo> getHotWorldCity() {
		ArrayList<PlaceInfo> piList = new ArrayList<PlaceInfo>();
		for(int i=0; i<hotWorldCityCode.length; i++){
			PlaceInfo entity = new PlaceInfo(hotWorldCityCode[i], hotWorldCityName[i]);
			piList.add(entity);
		}
		return piList;
	}
	
	/**
	 * One map per name under the key "title". SimpleAdapter takes its row count from this list,
	 * while the row text comes from the PlaceInfo list.
	 */
	private List<Map<String, Object>> getData(){
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		for(int i=0; i<hotWorldCityName.length; i++){
			map = new HashMap<String, Object>();
			map.put("title", hotWorldCityName[i]);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Finds and wires the query field, clear button, back area, result list, search-online row and
	 * hot grid, and stores them in the fields that later methods use.
	 */
	private void setupViews() {
		
		queryText = (EditText)findViewById(R.id.queryCityText);
		clearQuery = (ImageButton)findViewById(R.id.queryCityClear);
		configCity = (RelativeLayout)findViewById(R.id.config_city);
		queryText.clearFocus();
		queryText.addTextChangedListener(mWatcher);
		queryText.setOnClickListener(this);
		mQueryText = queryText;
		clearQuery.setOnClickListener(this);
		
		configCity.setOnClickListener(this);

		
		
		// 国内城市
		ListView queryResult = (ListView) findViewById(R.id.cityList);

		queryResult.setScrollbarFadingEnabled(true);
		// Every row's tag is the PlaceInfo set by getView or bindView, so the cast reads the
		// picked entry. The code "go" marks the locate entry.
		queryResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				final PlaceInfo config = (PlaceInfo)v.getTag();
				if(config.code.equals("go")){
					if (ForecastUtil.isNetworkAvailable(context)) {	
						// Records which flow started locating: 1 for the default city, 2 for an
						// added city.
						if(defaultCity==1){
							LocationListener.locateCity = 1;
						}else{
							LocationListener.locateCity = 2;
						}
						// When the client is null nothing is requested, but the screen still
						// finishes below.
						if (LauncherApplication.locationClient != null) {
							if (LauncherApplication.locationClient.isStarted()) {
								LauncherApplication.locationClient.requestLocation();
							} else {
								LauncherApplication.locationClient.start();
							}
				        }
					} else {
						Toast.makeText(context, context.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
					// Runs whether or not the network was available, so the locate entry always
					// closes this screen.
					finish();//显示主界面
				}else{
					configComplete(String.valueOf(config.code), config.placename);
				}
				
			}
		});
		
		// Non-Chinese locales start with the world-city list already visible.
		if(!isZh()){
			PlaceSimpleAdapter psa = new PlaceSimpleAdapter(getBaseContext(), getData(), 
					R.layout.hot_world_city_item,
					new String[]{"title"}, new int[]{R.id.title},
					getHotWorldCity());
			queryResult.setAdapter(psa);
			queryResult.setVisibility(View.VISIBLE);
		}
		
		mQueryResultList = queryResult;
		
		// 国内没结果况
		View queryTip = findViewById(R.id.noCityText);
		mQueryTip = queryTip;
		
		mSearchOnline = (RelativeLayout)findViewById(R.id.search_online);
		mSearchOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed either by setListAdapter or in the empty-result branch
				// below.
				mProgressDialog = ProgressDialog.show(ConfigActivity.this,
						getBaseContext().getString(R.string.search_city),
						getBaseContext().getString(R.string.searching));
				
				Thread t = new Thread() {						
						public void run() {
							// The query text is read when the thread runs, not when the row was
							// clicked.
							String city_searched = mQueryText.getText().toString();
							//get the placecode by province-country string
							ArrayList<PlaceInfo> list = getSearchCities(city_searched);
							// A non-empty result goes through setListAdapter, which shows it and
							// dismisses the dialog on the UI thread. An empty or failed search
							// dismisses the dialog and shows the no-city tip.
							if (list.size() >0) {
								//display this placecode 
								//		build the list entity that have province-country and placecode, and display them
								setListAdapter(list);
							} else {
								//display no search result
								mProgressDialog.dismiss();
								handler.post(new Runnable() {
									@Override
									public void run() {
										mQueryTip.setVisibility(View.VISIBLE);
									}
								});
							}
						}
					};
					t.start();
			}
		});
		
		mTitle = (TextView) findViewById(R.id.title);
		
		View hotarea = findViewById(R.id.hot_city_container);
		GridView hotCities = (GridView) findViewById(R.id.hotCityGrid);
		// Four hot cities per row.
		hotCities.setNumColumns(4);
		hotCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				final PlaceInfo config = (PlaceInfo)v.getTag();
				if(config.code.equals("go")){
					if (ForecastUtil.isNetworkAvailable(context)) {	
						if(defaultCity==1){
							LocationListener.locateCity = 1;
						}else{
							LocationListener.locateCity = 2;
						}
						if (LauncherApplication.locationClient != null) {
							if (LauncherApplication.locationClient.isStarted()) {
								LauncherApplication.locationClient.requestLocation();
							} else {
								LauncherApplication.locationClient.start();
							}
				        }
					} else {
						Toast.makeText(context, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
					finish();//显示主界面
				}else{
					// Unlike the result list, the grid refuses the code already in the default
					// row. For example, tapping a hot city whose code equals the default row's
					// place code shows city_repeat and keeps the screen open.
					WeatherWidgetInfo widgetEntity = ForecastProvider.getDefaultWeatherInfo(context);
					if(String.valueOf(config.code).equals(widgetEntity.getPlaceCode())){
						Toast.makeText(context, context.getString(R.string.city_repeat), Toast.LENGTH_SHORT).show();
					}else{
						configComplete(String.valueOf(config.code), config.placename);
					}
				}
				
			}
		});
		mHotContainer = hotarea;
		mHotCities = hotCities;
		// Off a Chinese locale the grid is never shown; the list takes its place.
		if(!isZh()){
			hotarea.setVisibility(View.GONE);
		}
	}
	
	//是否为中文操作
	private boolean isZh(){
		Locale l = Locale.getDefault();
		return l.getLanguage().equals("zh");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*刚打开是显示的list*/
	private void showHotCities() {
		if (mHotCityAdapter == null || mHotCityAdapter.isEmpty()) {
			if (mDbHelper == null) {
				mDbHelper = new RegionDBHelper(this);
			}
			Cursor c = mDbHelper.getReadableDb().rawQuery(buildSqlSentence(false, null), new String[0]);
			mHotCityAdapter = new PlaceCursorAdapter(this, c, false);
		}
		mHotCities.setAdapter(mHotCityAdapter);
		showOrHideHot(true);
		mQueryText.setText("");
		mInputManager.hideSoftInputFromWindow(mQueryText.getWindowToken(), 0);
	}

	/**
	 * Switches between the hot grid and the result list and always hides the no-city tip. On
	 * non-Chinese locales the grid stays gone and the list follows show.
	 */
	private void showOrHideHot(boolean show) {
		mHotContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		mQueryResultList.setVisibility(show ? View.GONE : View.VISIBLE);
		mQueryTip.setVisibility(View.GONE);
		if(!isZh()){
			mQueryResultList.setVisibility(show ? View.VISIBLE : View.GONE);
			mHotContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the pick into the weather table. The column names, including "palceCode", must match
	 * the provider's, and lastUpdateTime starts at -1 for the new values.
	 */
	private void configComplete(String code, CharSequence placename) {
		ContentValues values = new ContentValues();
		values.put("palceCode", code);
		values.put("city", (String)placename);
		values.put("lastUpdateTime", -1);
		ContentResolver resolver = getContentResolver();
		// Default-city branch: every write here uses default_flag 1, so the update below targets
		// only the default row.
		if(defaultCity==1){
			values.put("default_flag", 1);
			WeatherWidgetInfo widgetEntity = ForecastProvider.getDefaultWeatherInfo(this);
			// No city in the default row yet, so a new default row is inserted instead of updated.
			if(widgetEntity.getCity() == null){ //默认添加一个城市
				resolver.insert(ForecastProvider.WeatherWidgets.CONTENT_URI, values);
			}else{
				// If the chosen code already has its own row, other than the default row, that row
				// is deleted first. This keeps the update below from leaving two rows with the
				// same code.
				if(ForecastService.isContains(code) && !code.equals(widgetEntity.getPlaceCode())){
					ForecastService.removeCityCode(code);
					resolver.delete(ForecastProvider.WeatherWidgets.CONTENT_URI, "palceCode = ?", new String[]{code});
				}
				// The old default code is unregistered before its row is overwritten with the new
				// code and city.
				ForecastService.removeCityCode(widgetEntity.getPlaceCode());
				resolver.update(ForecastProvider.WeatherWidgets.CONTENT_URI, values, "default_flag = ?", new String[]{"1"});
			}
			// Registers the new code, asks for its update, starts ForecastService and sends the
			// weather update broadcast.
			ForecastService.registerCityCode(code);
			ForecastService.requestUpdate(code);
			startService(new Intent(this, ForecastService.class));
			Intent intent = new Intent();
			intent.setAction("com.dorletec.launcher.weather.update.action");
			context.sendBroadcast(intent);
		}else{
			// Added-city branch: a code ForecastService already holds only shows weather_repeat;
			// nothing is written, and the screen still finishes below.
			if(ForecastService.isContains(code)){
				Toast.makeText(this, getString(R.string.weather_repeat), Toast.LENGTH_SHORT).show();
			}else{
				resolver.insert(ForecastProvider.WeatherWidgets.CONTENT_URI, values);
				ForecastService.registerCityCode(code);
				ForecastService.requestUpdate(code);
				// The forecast fetch runs on the static background thread. mainHandler then
				// rebuilds MoreDetails's static pager on the main looper, moves to its last page
				// and hides the indicator when only one city is left.
				queryhandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if(code != null){
								ForecastProvider.updateForecasts(context, code);
							}	
						} catch (WebServiceHelper.SourceParseException e) {
							e.printStackTrace();
						}
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								MoreDetails.weatherList = ForecastProvider.loadWeatherInfos(context);
								MoreDetails.detailAdapter = new DetailAdapter(context, MoreDetails.weatherList);
								MoreDetails.pager.setAdapter(MoreDetails.detailAdapter);
								MoreDetails.weatherIndicator.setSum(MoreDetails.weatherList.size());
								MoreDetails.pager.setCurrentItem(MoreDetails.weatherList.size()-1);
								if(MoreDetails.weatherList.size() == 1){
									MoreDetails.weatherIndicator.setVisibility(View.INVISIBLE);
								}else{
									MoreDetails.weatherIndicator.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				});
			}
		}
		// Reached in every branch. Posted work keeps running after the activity ends and uses the
		// stored context.
		finish();
		
		
	}

	/**
	 * The search key moves focus to the query field; every other key keeps the default handling
	 * and its result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH: {
				mQueryText.setFocusable(true);
				mQueryText.requestFocus();
				break;
			}
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		if (mHotCityAdapter != null) {
			((PlaceCursorAdapter) mHotCityAdapter).close();
		}
		if (mQueryResultAdapter != null) {
			((PlaceCursorAdapter) mQueryResultAdapter).close();
		}
		if (mDbHelper != null) {
			mDbHelper.close();
		}

		super.onDestroy();
	}

	/**
	 * Local search on a Chinese locale. An empty query returns before the views change, and a
	 * failed query returns after the list has been shown. With no rows the cursor is closed at
	 * once and the search-online row is offered instead.
	 */
	private void showMatches() {
		if (mDbHelper != null) {
			String region = mQueryText.getText().toString().toLowerCase();
			if (region == null || region.length() == 0) {
				return;
			}

			Cursor c;
			showOrHideHot(false);
			try {
				c = mDbHelper.getReadableDb().rawQuery(buildSqlSentence(true, region), new String[0]);
			} catch (Exception e) {
				return;
			}
			if (c.getCount() > 0) {
				mQueryResultAdapter = new PlaceCursorAdapter(this, c, true);
				mQueryResultList.setAdapter(mQueryResultAdapter);
			} else {
				c.close();
				mQueryResultList.setVisibility(View.GONE);
				mSearchOnline.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v != null){
			switch (v.getId()) {
				case R.id.config_city:
					finish();
					break;
				case R.id.queryCityText:
					queryText.setHintTextColor(Color.parseColor("#ffd2d2d2"));
					mInputManager.showSoftInput(mQueryText, InputMethodManager.SHOW_IMPLICIT);
					break;
				case R.id.queryCityClear:
					mQueryText.setText("");
					mInputManager.hideSoftInputFromWindow(mQueryText.getWindowToken(), 0);
					showOrHideHot(true);
					break;

				default:
					break;
			}
		}
		
	}

	/* 拼查询字符串 */
	private String buildSqlSentence(boolean query, String place) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ")
				.append("code AS _id")
				.append(", code")
				.append(", name");
		if (query) {
			sb.append(", province");
		}
		sb.append(" FROM ");
		if (!query) {
			sb.append("hotcity");
		} else {
			sb.append("city");
			sb.append(" WHERE ")
					.append(" name LIKE '" + place.replace("'", "''") + "%'")
					.append(" OR ")
					.append(" province LIKE '" + place.replace("'", "''") + "%'")
					.append(" OR ")
					.append(" fullpinyin LIKE '%" + place.replace("'", "''") + "%'");
		}
		return sb.toString();
	}
	
	/**
	 * Sends the URL-encoded keyword, the language_country string (for example en_US) and the
	 * license from RUtilities to the search service. A failed call leaves result null and returns
	 * an empty list. A JSON error stops the loop and keeps the cities parsed before it. Each entry
	 * needs cityId, city, state and country.
	 */
	private ArrayList<PlaceInfo> getSearchCities(String citySearched) {
		String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		String license = RUtilities.getLicense(this);
		String url="http://weather-search.example/client/search.html?"
				+ "k=" + URLEncoder.encode(citySearched)
				+ "&lang=" + lang
				+ "&license=" + URLEncoder.encode(license);
		String result = null;
		ArrayList<PlaceInfo> piList = new ArrayList<PlaceInfo>();
		try {
			result = WebServiceHelper.queryApi(url);
		} catch (WebServiceHelper.SourceParseException e) {
			e.printStackTrace();
		}
		if (result != null) {
			try {
				JSONObject jsonobj = new JSONObject(result);
				JSONArray cities = jsonobj.getJSONArray("cities");
				for (int i=0; i<cities.length(); i++){
					String cityId = cities.getJSONObject(i).getString("cityId");
					String city = cities.getJSONObject(i).getString("city");
					String state = cities.getJSONObject(i).getString("state");
					String country = cities.getJSONObject(i).getString("country");
					PlaceInfo pi = new PlaceInfo(cityId, city, state, country);
					piList.add(pi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return piList;
	}
	
	/**
	 * beforeTextChanged hides the clear button and darkens the hint on every edit.
	 * afterTextChanged puts the typed text in the title. On Chinese it either restores the grid or
	 * runs showMatches; otherwise it either rebuilds the world list or offers the online search.
	 */
	private TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			clearQuery.setVisibility(ImageButton.GONE);
			queryText.setHintTextColor(Color.parseColor("#ff414141"));
		}

		@Override
		public void afterTextChanged(Editable s) {
			mTitle.setText(getBaseContext().getString(R.string.search_online)
								+ " '" + mQueryText.getText().toString() + "'");
			if(Locale.getDefault().getLanguage().equals("zh")){
				if (mQueryText.getText().toString().equals("") || mQueryText.getText().toString() == null) {
					mSearchOnline.setVisibility(View.GONE);
					showOrHideHot(true);
				} else {
					showMatches();
					clearQuery.setVisibility(ImageButton.VISIBLE);
				}
			}else{
				if (mQueryText.getText().toString().equals("") || mQueryText.getText().toString() == null) {
					mSearchOnline.setVisibility(View.GONE);
					PlaceSimpleAdapter psa = new PlaceSimpleAdapter(getBaseContext(), getData(), 
							R.layout.hot_world_city_item,
							new String[]{"title"}, new int[]{R.id.title},
							getHotWorldCity());
					mQueryResultList.setAdapter(psa);
					mQueryResultList.setVisibility(View.VISIBLE);
				} else {
					mQueryTip.setVisibility(View.GONE);
					mQueryResultList.setVisibility(View.GONE);
					mSearchOnline.setVisibility(View.VISIBLE);
					clearQuery.setVisibility(ImageButton.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * Row count comes from the maps in data, but each row's text and tag come from mList at the
	 * same position, so both lists must line up.
	 */
	private class PlaceSimpleAdapter extends SimpleAdapter{
		private LayoutInflater mInflater;
		ArrayList<PlaceInfo> mList;
		
		public PlaceSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to, ArrayList<PlaceInfo> list) {
			super(context, data, resource, from, to);
			mList = list;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.text_grid_item, parent, false);
			}
			TextView v = (TextView) convertView.findViewById(R.id.hotCityName);
			v.setText(mList.get(position).placename);
			// The tag is what the list's click listener reads back as the chosen PlaceInfo.
			convertView.setTag(mList.get(position));
			return convertView;
		}
		
	}
	
	/**
	 * Shows online search results as name-province-country, and tags each row with its PlaceInfo
	 * for the click listener.
	 */
	private class PlaceBaseAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<PlaceInfo> mList;
		
		public PlaceBaseAdapter(Context context, ArrayList<PlaceInfo> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.text_grid_item, parent, false);
			}
			TextView v = (TextView) convertView.findViewById(R.id.hotCityName);
			v.setText(mList.get(position).placename+"-"+
					mList.get(position).province+"-"+
					mList.get(position).country);
			convertView.setTag(mList.get(position));
			return convertView;
		}	
	}
	
	

	/**
	 * The query flag picks the list layout for search results or the grid layout for hot cities,
	 * and is also passed to CursorAdapter as its auto-requery flag. The cursor is kept so close
	 * can release it in onDestroy.
	 */
	private class PlaceCursorAdapter extends CursorAdapter {
		private LayoutInflater mInflater;
		private boolean mQuery;
		private Cursor mCursor;
		
		public PlaceCursorAdapter(Context context, Cursor cursor, boolean query) {
			super(context, cursor, query);
			mCursor = cursor;

			mInflater = LayoutInflater.from(context);
			mQuery = query;
		}

		public void close() {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(mQuery ? R.layout.text_list_item : R.layout.text_grid_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Rebuilds a PlaceInfo from the code and name columns. Province is read only for
			// search cursors, because the hotcity SELECT has no province column.
			PlaceInfo info = new PlaceInfo(
					cursor.getString(cursor.getColumnIndex("code")),
					cursor.getString(cursor.getColumnIndex("name")));
			if (mQuery) {
				info.province = cursor.getString(cursor.getColumnIndex("province"));
			}
			view.setTag(info);

			if (mQuery) {
				TextView city = ((TextView) view.findViewById(R.id.radioText1));
				TextView tv = (TextView) view.findViewById(R.id.radioText2);
				TextView province = (TextView) view.findViewById(R.id.radioText3);
				city.setText(info.placename);
				city.setTextColor(Color.WHITE);
				tv.setText("-");
				tv.setTextColor(getResources().getColor(R.color.clockweather_city_choose));
				province.setText(info.province);
				province.setTextColor(getResources().getColor(R.color.clockweather_city_choose));
			} else {
				TextView v = (TextView) view.findViewById(R.id.hotCityName);
				v.setText(info.placename);
			}
		}

	}
	
	/**
	 * Called from the search thread; the runnable shows the results on the UI thread and then
	 * dismisses the progress dialog.
	 */
	public void setListAdapter(final ArrayList<PlaceInfo> list) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				PlaceBaseAdapter adapter = new PlaceBaseAdapter(ConfigActivity.this, list);
				mQueryResultList.setAdapter(adapter);
				mQueryResultList.setVisibility(View.VISIBLE);
				mProgressDialog.dismiss();
			}
		});
	}
	
	/** 国际热门城市 **/
	private void initHotWorldCity(){
		// 28 codes and 28 names. Entry 0 is the "go" locate entry; each later code pairs with the
		// name at the same index.
		hotWorldCityCode = new String[]{	
				"go",
				"go1005030",
				"go1005264",
				"go1004225",
				"go1004490",
				"go1004318",
				"go1003589",
				"go1023922",
				"go1143417", 
				"go1001023",
				"go1002276",
				"go1002216",
				"go1001202",
				"go1002723",
				"go1000852",
				"go1009685",
				"go1001501",
				"go1002364",
				"go1143420",
				"go1143424",
				"go1143418",
				"go1143559",
				"go1143473",
				"go1143674",
				"go1008213",
				"go1008296",
				"go1006082",
				"go1005632"};
			hotWorldCityName = new String[]{
				getString(R.string.locate_city),
				getString(R.string.beijing),
				getString(R.string.shanghai),
				getString(R.string.hongkong),
				getString(R.string.tokyo),
				getString(R.string.seoul),
				getString(R.string.dubai),
				getString(R.string.bangkok),
				getString(R.string.london),
				getString(R.string.paris),
				getString(R.string.rome),
				getString(R.string.milan), 
				getString(R.string.madrid),
				getString(R.string.moscow),
				getString(R.string.amsterdam),
				getString(R.string.berlin),
				getString(R.string.frankfurt),
				getString(R.string.athens),
				getString(R.string.newyork),
				getString(R.string.losangeles),
				getString(R.string.washington),
				getString(R.string.sanfrancisco),
				getString(R.string.hawail),
				getString(R.string.vancouver),
				getString(R.string.sydney),
				getString(R.string.melbourne),
				getString(R.string.johannesburg),
				getString(R.string.cairo)};
	}
	private void initHotWorldCityForIndonesian(){
		// Same as initHotWorldCity with one extra pair at index 1, so both arrays hold 29 entries.
		hotWorldCityCode = new String[]{	
				"go",
				"go1031445",
				"go1005030",
				"go1005264",
				"go1004225",
				"go1004490",
				"go1004318",
				"go1003589",
				"go1023922",
				"go1143417", 
				"go1001023",
				"go1002276",
				"go1002216",
				"go1001202",
				"go1002723",
				"go1000852",
				"go1009685",
				"go1001501",
				"go1002364",
				"go1143420",
				"go1143424",
				"go1143418",
				"go1143559",
				"go1143473",
				"go1143674",
				"go1008213",
				"go1008296",
				"go1006082",
				"go1005632"};
			hotWorldCityName = new String[]{
				getString(R.string.locate_city),
				"Jakarta,Jakarta,(INA)",
				getString(R.string.beijing),
				getString(R.string.shanghai),
				getString(R.string.hongkong),
				getString(R.string.tokyo),
				getString(R.string.seoul),
				getString(R.string.dubai),
				getString(R.string.bangkok),
				getString(R.string.london),
				getString(R.string.paris),
				getString(R.string.rome),
				getString(R.string.milan), 
				getString(R.string.madrid),
				getString(R.string.moscow),
				getString(R.string.amsterdam),
				getString(R.string.berlin),
				getString(R.string.frankfurt),
				getString(R.string.athens),
				getString(R.string.newyork),
				getString(R.string.losangeles),
				getString(R.string.washington),
				getString(R.string.sanfrancisco),
				getString(R.string.hawail),
				getString(R.string.vancouver),
				getString(R.string.sydney),
				getString(R.string.melbourne),
				getString(R.string.johannesburg),
				getString(R.string.cairo)};
	}
	
	/**
	 * Created and started once per process by the static block and shared by every instance.
	 * queryhandler runs work on this thread's looper, and mainHandler posts back to the main
	 * looper.
	 */
	private static HandlerThread handlerThread = new HandlerThread("LocationHandlerThread");
	private static Handler queryhandler;
	private static Handler mainHandler;
	static{
		handlerThread.start();
		queryhandler = new Handler(handlerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
	}
}
