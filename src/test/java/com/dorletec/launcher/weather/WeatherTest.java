/*
 * Exercises the weather widget and its city configuration against the weather server, each test on
 * a fresh device. The default locale is set to US, under which the widget is expected to show
 * Fahrenheit, and it is restored in tearDown. The widget under test is the first WeatherView in
 * RuiWidget.sIdToWeatherViewMap after a Launcher is built. Cities are chosen by tapping rows of
 * ConfigActivity's list. The forecast is then fetched by running ForecastService directly or by
 * tapping the widget's prompt, and the tests wait on the widget's range text. PlaceGeocoder
 * replaces Geocoder so that location lookup returns the address a test sets.
 */
package com.dorletec.launcher.weather;

import static com.android.launcher3.LauncherTestSupport.context;
import static com.android.launcher3.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherTestSupport;
import com.android.launcher3.RuiWidget;
import com.dorletec.launcher.xiaohuo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Needs the stub server (stubs/StubServer.java) answering for the weather hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.PlaceGeocoder.class)
public class WeatherTest {

    /** A geocoder that knows the place of every location: the one a test sets. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static and shared across tests, and it keeps its last value. It is empty until a test
         * sets it, so lookups find no address by default.
         */
        static List<Address> places = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }

    private Locale before;
    private Launcher launcher;
    private WeatherView widget;

    @Before
    public void setUp() throws Exception {
        // Locale.setDefault is process-wide, so the previous default is saved here for tearDown to
        // restore.
        before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        LauncherTestSupport.freshDevice();
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Takes whichever entry comes first, so these tests rely on the fresh launcher holding one
        // weather widget.
        widget = RuiWidget.sIdToWeatherViewMap.values().iterator().next();
    }

    @After
    public void tearDown() {
        Locale.setDefault(before);
    }

    private String text(int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private ConfigActivity openConfig(Intent intent) {
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
    }

    /** Taps the row of the list whose text is the name. */
    private static void tapRow(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Matches by prefix, not equality, and the first match wins. "Berlin" therefore
            // matches a row reading "Berlin-Berlin-Germany". A name no row starts with fails the
            // test with an AssertionError.
            if (rowText(row).startsWith(name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("No row " + name);
    }

    private static String rowText(View row) {
        // A row that is itself a TextView is used as it is. Otherwise its hotCityName view is used
        // when present, and radioText1 when not.
        TextView first = (TextView) (row instanceof TextView ? row
                : row.findViewById(R.id.hotCityName) != null ? row.findViewById(R.id.hotCityName)
                : row.findViewById(R.id.radioText1));
        return first.getText().toString();
    }

    /** Runs the forecast service the activity started, as the system would. */
    private static void runForecastService() {
        // Creates the service and delivers one start command with flags 0 and startId 1 on the
        // test thread. The fetch may still finish later, which is why callers wait on the widget
        // afterwards.
        Robolectric.buildService(ForecastService.class).create().startCommand(0, 1);
    }

    @Test
    public void choosingACityFetchesItAndTheWidgetShowsItsRange() throws Exception {
        // Before any fetch the widget shows the click-refresh prompt in its weather text.
        assertEquals(context().getString(R.string.click_refresh), text(R.id.weather));
        widget.findViewById(R.id.city).performClick();
        Intent toConfig = shadowOf(launcher).getNextStartedActivity();
        // Clicking the city name must start the config activity for default city slot 1.
        assertEquals(1, toConfig.getIntExtra("defaultCity", 0));
        ConfigActivity config = openConfig(toConfig);
        tapRow((ListView) config.findViewById(R.id.cityList), "Berlin");
        // Tapping a city finishes the activity and stores that city's place code as the default.
        assertTrue(config.isFinishing());
        assertEquals("go1009685", ForecastProvider.getDefaultWeatherInfo(context()).getPlaceCode());

        // The stored place code is already set, so the service fetches Berlin.
        runForecastService();
        // The server gives 29 °F to 37 °F; stored in whole °C, shown in °F.
        waitFor(() -> "30℉~35℉".equals(text(R.id.tempc)));
        assertEquals("30℉~35℉", text(R.id.tempc));
        assertEquals("Berlin", text(R.id.city));
        assertEquals("Snow", text(R.id.weather));

        String date = text(R.id.date);
        // A time tick must leave the date text as it was.
        launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date, text(R.id.date));

        // A new launcher draws its pages again: the new widget shows the stored forecast.
        Robolectric.buildActivity(Launcher.class).setup();
        // The map's first entry must now be a new view, and it shows Berlin's stored range without
        // another fetch.
        WeatherView redrawn = RuiWidget.sIdToWeatherViewMap.values().iterator().next();
        assertTrue(redrawn != widget);
        widget = redrawn;
        assertEquals("30℉~35℉", text(R.id.tempc));
        assertEquals("Berlin", text(R.id.city));
    }

    @Test
    public void choosingTheDefaultCityAgainKeepsIt() {
        ConfigActivity config = openConfig(new Intent().putExtra("defaultCity", 1));
        tapRow((ListView) config.findViewById(R.id.cityList), "Berlin");
        ConfigActivity again = openConfig(new Intent().putExtra("defaultCity", 1));
        // Choosing the default city a second time must leave its place code stored, not clear it.
        tapRow((ListView) again.findViewById(R.id.cityList), "Berlin");
        assertEquals("go1009685", ForecastProvider.getDefaultWeatherInfo(context()).getPlaceCode());
    }

    @Test
    public void aTapOnThePromptFetchesTheForecast() throws Exception {
        ConfigActivity config = openConfig(new Intent().putExtra("defaultCity", 1));
        tapRow((ListView) config.findViewById(R.id.cityList), "Berlin");
        // No service is run here, so the widget keeps the prompt even though a city is stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context().getString(R.string.click_refresh), text(R.id.weather));

        // The tap on the prompt starts the fetch itself. The one-second idle runs delayed
        // main-looper work before the wait on the range.
        widget.findViewById(R.id.weather).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> "30℉~35℉".equals(text(R.id.tempc)));
        assertEquals("30℉~35℉", text(R.id.tempc));
    }

    @Test
    public void localSearchFindsACityByPinyin() {
        // Under the China locale the local list uses Chinese names and is searched by pinyin, so
        // "hangzhou" must leave exactly one row, 杭州.
        Locale.setDefault(Locale.CHINA);
        ConfigActivity config = openConfig(new Intent().putExtra("defaultCity", 1));
        ((EditText) config.findViewById(R.id.queryCityText)).setText("hangzhou");
        ListView list = (ListView) config.findViewById(R.id.cityList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("杭州", rowText(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void onlineSearchListsTheServersMatches() throws Exception {
        ConfigActivity config = openConfig(new Intent().putExtra("defaultCity", 1));
        ((EditText) config.findViewById(R.id.queryCityText)).setText("Ber");
        // The online search replaces the list's adapter asynchronously, so the wait first checks
        // that an adapter exists at all.
        config.findViewById(R.id.search_online).performClick();
        ListView list = (ListView) config.findViewById(R.id.cityList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && rowText(list.getAdapter().getView(0, null, list)).startsWith("Berlin"));
        // The server's match is shown as city, state and country joined with hyphens.
        assertEquals("Berlin-Berlin-Germany", rowText(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void locateTakesTheCityOfTheDevicesLocation() throws Exception {
        // Location access needs both permissions granted, the GPS provider enabled and a
        // last-known fix, here in Paris, before the locate row can find a city.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address place = new Address(Locale.US);
        place.setLocality("Paris");
        place.setCountryName("France");
        // The geocoder answers Paris, France for any coordinates; the stored code and the widget's
        // city must follow that place.
        PlaceGeocoder.places = Collections.singletonList(place);

        ConfigActivity config = openConfig(new Intent().putExtra("defaultCity", 1));
        tapRow((ListView) config.findViewById(R.id.cityList), context().getString(R.string.locate_city));
        waitFor(() -> "go1001023".equals(ForecastProvider.getDefaultWeatherInfo(context()).getPlaceCode()));
        runForecastService();
        // Only the unit suffix is checked here, not a particular range.
        waitFor(() -> "Paris".equals(text(R.id.city)) && text(R.id.tempc).endsWith("℉"));
        assertEquals("Paris", text(R.id.city));
    }

    @Test
    public void aSecondCityGivesTwoPagesAndDeletingItOne() throws Exception {
        ConfigActivity config = openConfig(new Intent().putExtra("defaultCity", 1));
        tapRow((ListView) config.findViewById(R.id.cityList), "Berlin");
        runForecastService();
        waitFor(() -> "30℉~35℉".equals(text(R.id.tempc)));

        // Tapping the weather image opens MoreDetails. It is built from the intent the launcher
        // started, and its pager and weatherList are static fields read directly.
        widget.findViewById(R.id.weather_image).performClick();
        MoreDetails details = Robolectric.buildActivity(MoreDetails.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals(1, MoreDetails.pager.getAdapter().getCount());
        MoreDetails.pager.findViewById(R.id.city_add).performClick();
        ConfigActivity add = openConfig(shadowOf(details).getNextStartedActivity());
        // Adding Tokyo from the details screen must add a second page. The wait covers the fetch
        // behind it.
        tapRow((ListView) add.findViewById(R.id.cityList), "Tokyo");
        waitFor(() -> MoreDetails.pager.getAdapter().getCount() == 2);
        assertEquals(2, MoreDetails.pager.getAdapter().getCount());

        // A CityAdapter over the same static list, in a throwaway ListView, gives rows whose
        // delete buttons act on the stored cities.
        ListView cities = new ListView(details);
        CityAdapter adapter = new CityAdapter(details, MoreDetails.weatherList);
        // Row 0 is the default city, Berlin. Its delete only shows the city_detele toast.
        adapter.getView(0, null, cities).findViewById(R.id.city_detele).performClick();
        assertEquals(context().getString(R.string.city_detele),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Deleting row 1, Tokyo, removes its page and its code, leaving Berlin's code alone.
        adapter.getView(1, null, cities).findViewById(R.id.city_detele).performClick();
        assertEquals(1, MoreDetails.pager.getAdapter().getCount());
        assertEquals(Collections.singletonList("go1009685"), ForecastProvider.getAllCityCodes(context()));
    }

    @Test
    public void aCityTheServerDoesNotKnowLeavesThePrompt() throws Exception {
        // xiamen is found in the local Chinese list as 厦门, but the server has no such city, so the
        // fetch must not replace the prompt.
        Locale.setDefault(Locale.CHINA);
        ConfigActivity config = openConfig(new Intent().putExtra("defaultCity", 1));
        ((EditText) config.findViewById(R.id.queryCityText)).setText("xiamen");
        tapRow((ListView) config.findViewById(R.id.cityList), "厦门");
        assertFetchLeavesThePrompt("厦门");
    }

    @Test
    public void aForecastShortOfSixDaysLeavesThePrompt() throws Exception {
        ConfigActivity config = openConfig(new Intent().putExtra("defaultCity", 1));
        // Sydney's forecast from the server has fewer than six days, and such a forecast must be
        // dropped.
        tapRow((ListView) config.findViewById(R.id.cityList), "Sydney");
        assertFetchLeavesThePrompt("Sydney");
    }

    /** Runs the forecast service and checks the widget still shows the city with the prompt. */
    private void assertFetchLeavesThePrompt(String city) throws Exception {
        runForecastService();
        // There is no change to wait for, so a fixed 1.5 seconds plus a looper drain gives the
        // fetch time to finish before the checks.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(city, text(R.id.city));
        assertEquals(context().getString(R.string.click_refresh), text(R.id.weather));
        // -1 as the last update time shows that the failed fetch stored no forecast.
        assertEquals(-1, ForecastProvider.getDefaultWeatherInfo(context()).getLastUpdateTime());
    }
}
