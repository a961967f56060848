/*
 * Shows weather cities as rows, each with a name, a condition icon, the first forecast's low and
 * high temperatures, and a delete button. Every row is inflated anew, and its delete listener
 * captures the row position. Deleting a city that is not the default removes it from the shared
 * MoreDetails list, the forecast service and the database. It then rebuilds the detail pager
 * adapter and page indicator from that list.
 */
package com.dorletec.launcher.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityAdapter extends BaseAdapter{
    
    private List<WeatherWidgetInfo> cityList = new ArrayList<WeatherWidgetInfo>();
    private Context context;
    private WeatherWidgetInfo cityInfo;

    /**
     * The given list replaces the initial empty one; getView and the delete listener both read
     * through this reference.
     */
    public CityAdapter(Context context,List<WeatherWidgetInfo> cityList){
        this.context = context;
        this.cityList = cityList;
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.weather_city_items, null);
        ImageView cityDelete = (ImageView) view.findViewById(R.id.city_detele);
        TextView name = (TextView) view.findViewById(R.id.city_name);
        ImageView imageOne = (ImageView) view.findViewById(R.id.weather_image);
        ImageView imageTwo = (ImageView) view.findViewById(R.id.default_image);
        TextView tempc = (TextView) view.findViewById(R.id.city_tempc);
        cityInfo = cityList.get(position);
        name.setText(cityInfo.getCity());  
        // If the update time is -1, the icon and temperature stay unset and the default image
        // stays visible.
        if(cityInfo.getLastUpdateTime()!=-1){
            imageOne.setImageDrawable(DetailAdapter.setWeatherImage(cityInfo.getCondition_1_type()));
            imageTwo.setVisibility(View.INVISIBLE);
            // Each stored temperature loses its last character before display. Under Locale.US the
            // number is converted to Fahrenheit; otherwise it is shown as is, as in 12°/20°.
            if(Locale.US.equals(Locale.getDefault()))
            tempc.setText(
                    WeatherView.celsiusToFahrenheit(cityInfo.getTemp_low_1().substring(0, cityInfo.getTemp_low_1().length()-1)) + "°/"
                            + WeatherView.celsiusToFahrenheit(cityInfo.getTemp_high_1().substring(0, cityInfo.getTemp_high_1().length()-1)) + "°");
            else
                tempc.setText(
                        cityInfo.getTemp_low_1().substring(0, cityInfo.getTemp_low_1().length()-1) + "°/"
                                + cityInfo.getTemp_high_1().substring(0, cityInfo.getTemp_high_1().length()-1) + "°");           
            
        }
        // The default city is marked with the pressed delete icon.
        if(cityInfo.isDefault())
         cityDelete.setImageResource(R.drawable.city_detele_pressed);
        final int positionFinal = position;
        cityDelete.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Finds the entry whose place code matches the clicked row. For the default city
                // only a toast is shown and hasThisCity stays false, so nothing is removed.
                boolean hasThisCity = false;
                WeatherWidgetInfo cityInfo=null;
                for(WeatherWidgetInfo info : cityList){
                    if(info.getPlaceCode().equals(cityList.get(positionFinal).getPlaceCode())){
                        if(info.isDefault()){
                            Toast.makeText(context,context.getString(R.string.city_detele),Toast.LENGTH_SHORT).show();
                            break;
                        }else
                         hasThisCity = true;
                        cityInfo = info;
                           break;
                    }
                }
                // The city is removed from the shared list, then from the service's codes, then
                // from the database. A new DetailAdapter and indicator count then reflect the
                // shorter list, the indicator resets to the first page, and it is hidden when one
                // city remains.
                if(hasThisCity){
                    MoreDetails.weatherList.remove(cityInfo);
                    ForecastService.removeCityCode(cityInfo.getPlaceCode());
                    ForecastProvider.deleteWeatherInfoFromDB(context,cityInfo);
                    MoreDetails.detailAdapter = new DetailAdapter(context,MoreDetails.weatherList);
                    MoreDetails.pager.setAdapter(MoreDetails.detailAdapter);
                    MoreDetails.weatherIndicator.setSum(MoreDetails.weatherList.size());
                    MoreDetails.weatherIndicator.setCurrentItem(0);
                    if(MoreDetails.weatherList.size()==1)
                        MoreDetails.weatherIndicator.setVisibility(View.INVISIBLE);
                    else
                        MoreDetails.weatherIndicator.setVisibility(View.VISIBLE); 
                }         
            }
        });
        return view;
    }
}
