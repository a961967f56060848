/*
 * Fetches weather data over HTTP and turns the JSON reply into a WeatherWidgetInfo.
 * queryWebservice builds the request URL from the default locale, the license string from
 * RUtilities and a city id. It hands that URL to queryApi, which sends the GET through one shared
 * HttpClient and returns the body text. queryWebservice then reads the head result, the
 * air-quality block, the city, six forecast days and the current reading. Every temperature passes
 * through fahrenheitToCelsius before it is stored, and both transport and parse failures reach
 * callers as SourceParseException.
 */
package com.dorletec.launcher.weather;

import android.content.Context;
import android.util.Log;

import com.calvafen.launcher.common.utils.RUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WebServiceHelper{
    private static final String TAG = WebServiceHelper.class.getSimpleName();

    /**
     * These pieces are joined in queryWebservice as base URL + "&lang=" + language + "&w=" + city
     * id + "&license=" + encoded license, giving a query such as "?&lang=en_US&w=123&license=...".
     */
    static final String WEBSERVICE_WEATHER_URL = "http://weather-service.example/client/getWeather.html?";
    static final String WEBSETVICE_SEARCH_CITY_URL = "http://weather-service.example/client/search.html?";
    static final long WEBSERVICE_TIMEOUT = 8000;
    static final String WEBSETVICE_CITY_URL = "k=";
    static final String WEBSETVICE_LANG_URL = "&lang=";
    static final String WEBSERVICE_CITYID_URL = "&w=";
    static final String WEBSETVICE_LICENSE_URL = "&license=";


    /**
     * A single checked type that covers both network failures from queryApi and JSON failures from
     * queryWebservice; the original exception is kept as the cause where there is one.
     */
    public static final class SourceParseException extends Exception {
        private static final long serialVersionUID = 1L;

        public SourceParseException(String error) {
            super(error);
        }

        public SourceParseException(String error, Throwable throwable) {
            super(error, throwable);
        }
    }

    /**
     * Built on the first queryApi call and reused for every later request; the thread-safe
     * connection manager lets concurrent callers share its pooled connections.
     */
    private static HttpClient sClient;

    /**
     * Returns the raw response body as a string, or null if an exception other than
     * IllegalStateException or IOException is thrown during execution.
     */
    public static String queryApi(String uri) throws SourceParseException {
        String data = null;
        HttpGet req = new HttpGet(uri);
        req.setHeader("User-Agent", null);
        if(sClient == null ) {
            BasicHttpParams params = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            registry.register(new Scheme("https", factory, 443));
            // set timeout
            HttpConnectionParams.setConnectionTimeout(params, 10 * 1000); // 设置连接超时
            // Both connect and socket-read timeouts are 10 seconds, so a stalled server makes the
            // call fail with an IOException rather than block indefinitely.
            HttpConnectionParams.setSoTimeout(params, 10 * 1000); // 设置请求超时
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params,registry);
            sClient = new DefaultHttpClient(manager, params);
        }
        // Execute the request
        try {
            HttpResponse response = sClient.execute(req);
            StatusLine status = response.getStatusLine();
            Log.d(TAG, "Request returned status " + status);
            HttpEntity entity = response.getEntity();
            // The body is read whatever the status line says, so an error page from the server is
            // returned as data and only fails later when parsed as JSON.
            data = EntityUtils.toString(entity);
        } catch (IllegalStateException e) {
            throw new SourceParseException("Problem calling forecast API", e);
        } catch (IOException e) {
            throw new SourceParseException("Problem calling forecast API", e);
        } catch(Exception e){
            // Any other exception is only printed, leaving data null, which queryWebservice treats
            // as "no response".
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null when the service reports result "0", a blank WeatherWidgetInfo when queryApi
     * returned null, and otherwise a fully filled object stamped with the current time.
     */
    public static WeatherWidgetInfo queryWebservice(String cityId, Context context) throws SourceParseException{
        // Produces language and country joined by an underscore, for example "en_US" or "zh_CN".
        String lang = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
        String version = RUtilities.getLicense(context);
        String uri_info = WEBSERVICE_WEATHER_URL + WEBSETVICE_LANG_URL + lang +"&w="+cityId +WEBSETVICE_LICENSE_URL + URLEncoder.encode(version);
        WeatherWidgetInfo mWeatherWidgetinfo = new WeatherWidgetInfo();
        Log.i("WebServiceHelper", uri_info);
        String source = queryApi(uri_info);
        try{
            // With no body the freshly built object is returned with none of its fields set, so
            // callers cannot tell it apart from an empty reading except by its unset update time.
            if(source != null)
            {
                JSONObject ss = new JSONObject(source);
                JSONObject head = ss.getJSONObject("head");
                String result = head.getString("result");
                // The head result is compared as a string, so only the exact text "0" means
                // failure; any other value goes on to parse the weather block.
                if(result.equals("0")){
                    mWeatherWidgetinfo = null;
                }
                else {
                    JSONObject weather = ss.getJSONObject("weather");
                    JSONObject city =  weather.getJSONObject("city");
                    JSONObject currentWeather =  weather.getJSONObject("currentWeather");
                    JSONArray forecasts = weather.getJSONArray("forecasts");
                    Object aqi_flag = weather.get("aqi");
                    // org.json stores a JSON null as JSONObject.NULL, whose equals(null) is true,
                    // so an explicit null "aqi" sets both air fields to the marker "-1". A missing
                    // "aqi" key instead throws and is reported as a parse failure.
                    if(aqi_flag.equals(null))
                    {
                        mWeatherWidgetinfo.setAir_index("-1");
                        mWeatherWidgetinfo.setQuality_type("-1");
                    }
                    else {
                        JSONObject aqi =  weather.getJSONObject("aqi");
                        mWeatherWidgetinfo.setAir_index(aqi.getString("aqi"));
                        mWeatherWidgetinfo.setQuality_type(aqi.getString("qualityType"));
                    }


                    mWeatherWidgetinfo.setCity(city.getString("city"));
                    mWeatherWidgetinfo.setPlaceCode(city.getString("cityId"));
                    // The forecast array must hold at least six entries; index 0 through 5 fill
                    // slots 1 through 6, and a shorter array throws JSONException, which becomes
                    // SourceParseException below.
                    mWeatherWidgetinfo.setCondition_1(forecasts.getJSONObject(0).getString("status"));
                    mWeatherWidgetinfo.setCondition_2(forecasts.getJSONObject(1).getString("status"));
                    mWeatherWidgetinfo.setCondition_3(forecasts.getJSONObject(2).getString("status"));
                    mWeatherWidgetinfo.setCondition_4(forecasts.getJSONObject(3).getString("status"));
                    mWeatherWidgetinfo.setCondition_5(forecasts.getJSONObject(4).getString("status"));
                    mWeatherWidgetinfo.setCondition_6(forecasts.getJSONObject(5).getString("status"));
                    mWeatherWidgetinfo.setCondition_1_type(forecasts.getJSONObject(0).getString("statusType"));
                    mWeatherWidgetinfo.setCondition_2_type(forecasts.getJSONObject(1).getString("statusType"));
                    mWeatherWidgetinfo.setCondition_3_type(forecasts.getJSONObject(2).getString("statusType"));
                    mWeatherWidgetinfo.setCondition_4_type(forecasts.getJSONObject(3).getString("statusType"));
                    mWeatherWidgetinfo.setCondition_5_type(forecasts.getJSONObject(4).getString("statusType"));
                    mWeatherWidgetinfo.setCondition_6_type(forecasts.getJSONObject(5).getString("statusType"));
                    mWeatherWidgetinfo.setTemp_high_1(fahrenheitToCelsius(forecasts.getJSONObject(0).getString("high")));
                    mWeatherWidgetinfo.setTemp_high_2(fahrenheitToCelsius(forecasts.getJSONObject(1).getString("high")));
                    mWeatherWidgetinfo.setTemp_high_3(fahrenheitToCelsius(forecasts.getJSONObject(2).getString("high")));
                    mWeatherWidgetinfo.setTemp_high_4(fahrenheitToCelsius(forecasts.getJSONObject(3).getString("high")));
                    mWeatherWidgetinfo.setTemp_high_5(fahrenheitToCelsius(forecasts.getJSONObject(4).getString("high")));
                    mWeatherWidgetinfo.setTemp_high_6(fahrenheitToCelsius(forecasts.getJSONObject(5).getString("high")));
                    mWeatherWidgetinfo.setTemp_low_1(fahrenheitToCelsius(forecasts.getJSONObject(0).getString("low")));
                    mWeatherWidgetinfo.setTemp_low_2(fahrenheitToCelsius(forecasts.getJSONObject(1).getString("low")));
                    mWeatherWidgetinfo.setTemp_low_3(fahrenheitToCelsius(forecasts.getJSONObject(2).getString("low")));
                    mWeatherWidgetinfo.setTemp_low_4(fahrenheitToCelsius(forecasts.getJSONObject(3).getString("low")));
                    mWeatherWidgetinfo.setTemp_low_5(fahrenheitToCelsius(forecasts.getJSONObject(4).getString("low")));
                    mWeatherWidgetinfo.setTemp_low_6(fahrenheitToCelsius(forecasts.getJSONObject(5).getString("low")));
                    // The current temperature is taken from the "feelLike" value, not from any
                    // other field of currentWeather.
                    mWeatherWidgetinfo.setTemp_current(fahrenheitToCelsius(currentWeather.getString("feelLike")));
                    mWeatherWidgetinfo.setLastUpdateTime(System.currentTimeMillis());
                }
            }
        }catch(Exception e){ 
            // Wraps any parse-time failure: a missing key, a wrong JSON type, too few forecasts or
            // a temperature that is not numeric.
            throw new SourceParseException("Problem parsing forecast API", e);
        }
        return mWeatherWidgetinfo;
    }
    /**
     * Subtracts 32, divides by 1.8 and truncates toward zero with the int cast, then appends the ℃
     * sign. For example "77" gives 45 / 1.8 = 25, so "25℃", and "0" gives -17.8, truncated to
     * "-17℃". Text that is not a number throws NumberFormatException.
     */
    public static String fahrenheitToCelsius(String fahrenheit) {
        return Integer.toString((int) ((Double.parseDouble(fahrenheit) - 32.0) / 1.8)) + "\u2103";
    }
}
