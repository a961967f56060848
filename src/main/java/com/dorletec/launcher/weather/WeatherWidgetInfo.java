/*
 * Plain mutable holder for one city's weather record: place code, city name, six days of condition
 * text, condition type codes and high and low temperatures, plus current temperature, air index,
 * quality type, last update time and a default flag. The string constants name the same fields as
 * keys, and widgetProjection lists them in one fixed order, the form a query's column projection
 * takes. Values are stored exactly as given, with no checks or conversion. WeatherView reads only
 * the day-one fields and treats a last update time of -1 as never updated.
 */
package com.dorletec.launcher.weather;

public class WeatherWidgetInfo {
    public static final String              PLACE_CODE        = "palceCode";
    public static final String              CITY              = "city";
    /**
     * Numbered keys pair with the numbered fields below; WeatherView shows only the _1 values,
     * while _2 to _6 are carried for other readers.
     */
    public static final String              CONDITION_1       = "condition_1";
    public static final String              CONDITION_2       = "condition_2";
    public static final String              CONDITION_3       = "condition_3";
    public static final String              CONDITION_4       = "condition_4";
    public static final String              CONDITION_5       = "condition_5";
    public static final String              CONDITION_6       = "condition_6";
    public static final String              CONDITION_1_TYPE  = "condition_1_type";
    public static final String              CONDITION_2_TYPE  = "condition_2_type";
    public static final String              CONDITION_3_TYPE  = "condition_3_type";
    public static final String              CONDITION_4_TYPE  = "condition_4_type";
    public static final String              CONDITION_5_TYPE  = "condition_5_type";
    public static final String              CONDITION_6_TYPE  = "condition_6_type";
    public static final String              TEMP_HIGH_1       = "temp_high_1";
    public static final String              TEMP_HIGH_2       = "temp_high_2";
    public static final String              TEMP_HIGH_3       = "temp_high_3";
    public static final String              TEMP_HIGH_4       = "temp_high_4";
    public static final String              TEMP_HIGH_5       = "temp_high_5";
    public static final String              TEMP_HIGH_6       = "temp_high_6";
    public static final String              TEMP_LOW_1        = "temp_low_1";
    public static final String              TEMP_LOW_2        = "temp_low_2";
    public static final String              TEMP_LOW_3        = "temp_low_3";
    public static final String              TEMP_LOW_4        = "temp_low_4";
    public static final String              TEMP_LOW_5        = "temp_low_5";
    public static final String              TEMP_LOW_6        = "temp_low_6";
    public static final String              TEMP_CURRENT      = "temp_current";
    public static final String              AIR_INDEX         = "air_index";
    public static final String              QUALITY_TYPE      = "quality_type";
    public static final String              LAST_UPDATE_TIME  = "lastUpdateTime";
    public static final String              DEFAULT_FLAG      = "default_flag";
    
    /**
     * Thirty-one keys in the same order as the fields are declared, place code first and default
     * flag last. Anything that reads values by position from a result built with this projection
     * depends on that order, so adding or moving a key shifts every later index.
     */
    public static final String[] widgetProjection = new String[] { PLACE_CODE,CITY, CONDITION_1, CONDITION_2, CONDITION_3, 
        CONDITION_4, CONDITION_5, CONDITION_6, CONDITION_1_TYPE, CONDITION_2_TYPE,CONDITION_3_TYPE, 
        CONDITION_4_TYPE, CONDITION_5_TYPE, CONDITION_6_TYPE, TEMP_HIGH_1, TEMP_HIGH_2,TEMP_HIGH_3,
        TEMP_HIGH_4, TEMP_HIGH_5, TEMP_HIGH_6, TEMP_LOW_1, TEMP_LOW_2,
        TEMP_LOW_3, TEMP_LOW_4, TEMP_LOW_5, TEMP_LOW_6, TEMP_CURRENT,
        AIR_INDEX, QUALITY_TYPE, LAST_UPDATE_TIME, DEFAULT_FLAG };
    
    /**
     * Place identifier, kept apart from the display name in city.
     */
    private String placeCode;
    /**
     * WeatherView shows this text and changes nothing else when it is empty.
     */
    private String city;
    /**
     * Day-one condition text. WeatherView shows it and searches it for the haze character, so it
     * must not be null once the record has a last update time other than -1.
     */
    private String condition_1;
    private String condition_2;
    private String condition_3;
    private String condition_4;
    private String condition_5;
    private String condition_6;
    /**
     * Day-one type code held as a string. WeatherView maps "1" to "8" to icons, shows any other
     * value as sunny, and on null leaves the icon and the flag unchanged.
     */
    private String condition_1_type;
    private String condition_2_type;
    private String condition_3_type;
    private String condition_4_type;
    private String condition_5_type;
    private String condition_6_type;
    /**
     * Day-one high as text. Under en_US, WeatherView drops its last character and parses the rest
     * as a number, so it needs a numeric value followed by exactly one extra character.
     */
    private String temp_high_1;
    private String temp_high_2;
    private String temp_high_3;
    private String temp_high_4;
    private String temp_high_5;
    private String temp_high_6;
    /**
     * Day-one low as text, with the same en_US rule as temp_high_1: a number followed by one
     * trailing character.
     */
    private String temp_low_1;
    private String temp_low_2;
    private String temp_low_3;
    private String temp_low_4;
    private String temp_low_5;
    private String temp_low_6;
    /**
     * Current temperature as text; not read by WeatherView.
     */
    private String temp_current;
    private String air_index;
    private String quality_type;
    /**
     * Defaults to 0 when never set. WeatherView treats only -1 as never updated, so a record with
     * 0 is displayed as real data.
     */
    private long lastUpdateTime;
    /**
     * Starts false and is changed only through setDefault; WeatherView does not read it.
     */
    private boolean isDefault = false;

    public String getPlaceCode() {
        return placeCode;
    }

    public void setPlaceCode(String placeCode) {
        this.placeCode = placeCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCondition_1() {
        return condition_1;
    }

    public void setCondition_1(String condition_1) {
        this.condition_1 = condition_1;
    }

    public String getCondition_2() {
        return condition_2;
    }

    public void setCondition_2(String condition_2) {
        this.condition_2 = condition_2;
    }

    public String getCondition_3() {
        return condition_3;
    }

    public void setCondition_3(String condition_3) {
        this.condition_3 = condition_3;
    }

    public String getCondition_4() {
        return condition_4;
    }

    public void setCondition_4(String condition_4) {
        this.condition_4 = condition_4;
    }

    public String getCondition_5() {
        return condition_5;
    }

    public void setCondition_5(String condition_5) {
        this.condition_5 = condition_5;
    }

    public String getCondition_6() {
        return condition_6;
    }

    public void setCondition_6(String condition_6) {
        this.condition_6 = condition_6;
    }

    public String getCondition_1_type() {
        return condition_1_type;
    }

    public void setCondition_1_type(String condition_1_type) {
        this.condition_1_type = condition_1_type;
    }

    public String getCondition_2_type() {
        return condition_2_type;
    }

    public void setCondition_2_type(String condition_2_type) {
        this.condition_2_type = condition_2_type;
    }

    public String getCondition_3_type() {
        return condition_3_type;
    }

    public void setCondition_3_type(String condition_3_type) {
        this.condition_3_type = condition_3_type;
    }

    public String getCondition_4_type() {
        return condition_4_type;
    }

    public void setCondition_4_type(String condition_4_type) {
        this.condition_4_type = condition_4_type;
    }

    public String getCondition_5_type() {
        return condition_5_type;
    }

    public void setCondition_5_type(String condition_5_type) {
        this.condition_5_type = condition_5_type;
    }

    public String getCondition_6_type() {
        return condition_6_type;
    }

    public void setCondition_6_type(String condition_6_type) {
        this.condition_6_type = condition_6_type;
    }

    public String getTemp_high_1() {
        return temp_high_1;
    }

    public void setTemp_high_1(String temp_high_1) {
        this.temp_high_1 = temp_high_1;
    }

    public String getTemp_high_2() {
        return temp_high_2;
    }

    public void setTemp_high_2(String temp_high_2) {
        this.temp_high_2 = temp_high_2;
    }

    public String getTemp_high_3() {
        return temp_high_3;
    }

    public void setTemp_high_3(String temp_high_3) {
        this.temp_high_3 = temp_high_3;
    }

    public String getTemp_high_4() {
        return temp_high_4;
    }

    public void setTemp_high_4(String temp_high_4) {
        this.temp_high_4 = temp_high_4;
    }

    public String getTemp_high_5() {
        return temp_high_5;
    }

    public void setTemp_high_5(String temp_high_5) {
        this.temp_high_5 = temp_high_5;
    }

    public String getTemp_high_6() {
        return temp_high_6;
    }

    public void setTemp_high_6(String temp_high_6) {
        this.temp_high_6 = temp_high_6;
    }

    public String getTemp_low_1() {
        return temp_low_1;
    }

    public void setTemp_low_1(String temp_low_1) {
        this.temp_low_1 = temp_low_1;
    }

    public String getTemp_low_2() {
        return temp_low_2;
    }

    public void setTemp_low_2(String temp_low_2) {
        this.temp_low_2 = temp_low_2;
    }

    public String getTemp_low_3() {
        return temp_low_3;
    }

    public void setTemp_low_3(String temp_low_3) {
        this.temp_low_3 = temp_low_3;
    }

    public String getTemp_low_4() {
        return temp_low_4;
    }

    public void setTemp_low_4(String temp_low_4) {
        this.temp_low_4 = temp_low_4;
    }

    public String getTemp_low_5() {
        return temp_low_5;
    }

    public void setTemp_low_5(String temp_low_5) {
        this.temp_low_5 = temp_low_5;
    }

    public String getTemp_low_6() {
        return temp_low_6;
    }

    public void setTemp_low_6(String temp_low_6) {
        this.temp_low_6 = temp_low_6;
    }

    public String getTemp_current() {
        return temp_current;
    }

    public void setTemp_current(String temp_current) {
        this.temp_current = temp_current;
    }

    public String getAir_index() {
        return air_index;
    }

    public void setAir_index(String air_index) {
        this.air_index = air_index;
    }

    public String getQuality_type() {
        return quality_type;
    }

    public void setQuality_type(String quality_type) {
        this.quality_type = quality_type;
    }

    /**
     * WeatherView compares this with -1 to choose between the refresh prompt and the forecast
     * display.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Boolean accessor named isDefault rather than getDefault, paired with setDefault below.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
