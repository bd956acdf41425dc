package com.TorteRel.Device.WeatherHideTests;

import android.content.Context;
import android.net.Uri;

import com.Network.MyVolley;
import com.TorteRel.Device.DataGson.WeatherData;
import com.TorteRel.Device.Device;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.torvoto.db.DeviceDB;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The zone's outside weather, kept in its "Weather" device row: the state holds the temperature (°F, shown beside
 * the inside temperature in °F), the description the weather's description, the channel its condition id, the
 * password its icon code and the last access the time of the reading.
 */
@SuppressWarnings("serial")
public class Weather extends Device {
    public static final String UNAVAILABLE = "Unavailable";

    /** Rows: clear, clouds, rain, snow, unavailable. Columns: blue, white, red. */
    private static final int[][] WEATHER_IMAGES = {
            {R.drawable.weather_clear_blue, R.drawable.weather_clear_white, R.drawable.weather_clear_red},
            {R.drawable.weather_clouds_blue, R.drawable.weather_clouds_white, R.drawable.weather_clouds_red},
            {R.drawable.weather_rain_blue, R.drawable.weather_rain_white, R.drawable.weather_rain_red},
            {R.drawable.weather_snow_blue, R.drawable.weather_snow_white, R.drawable.weather_snow_red},
            {R.drawable.weather_unavailable_blue, R.drawable.weather_unavailable_white, R.drawable.weather_unavailable_red}};

    public Weather(Device device) {
        super(device);
    }

    public static Uri.Builder getWeatherServUri(double latitude, double longitude) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http").authority("weather.example").appendPath("data").appendPath("weather")
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude))
                .appendQueryParameter("units", "imperial");
        return builder;
    }

    /** Asks the weather service for the zone's place; the reply goes to the listeners on the main thread. */
    public void updateWeather(Context context, Zone zone, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // The zone's coordinates go into the query. A zone whose coordinates were never set asks
        // for 0.0, 0.0.
        String url = getWeatherServUri(zone.getLatitude(), zone.getLongitude()).build().toString();
        // The cast picks the constructor that takes a JSONObject body. Null sends the GET without
        // a body.
        MyVolley.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener));
    }

    /** Stores a weather service reply (WeatherData's shape). */
    public void saveWeather(Context context, String json) {
        WeatherData data = new Gson().fromJson(json, WeatherData.class);
        setState(String.valueOf(data.getTemp()));
        setDescription(data.getDescription());
        setChannel(data.getWeatherID());
        setPassword(data.getWeatherIcon());
        // The reply's time is in seconds. The last access is kept in milliseconds, like
        // System.currentTimeMillis below.
        setLast_accessed(data.getDt() * 1000);
        save(context);
    }

    /** Marks the weather unavailable, with the values a new zone's weather row starts with. */
    public void saveUnavailableInfo(Context context) {
        // This state is never shown: getWeatherDegree gives "--°" while the description is
        // UNAVAILABLE.
        setState("20");
        setDescription(UNAVAILABLE);
        setChannel(0);
        setPassword("unknown");
        setLast_accessed(System.currentTimeMillis());
        save(context);
    }

    private void save(Context context) {
        // Opened and closed around each write, so nothing stays open between saves.
        DeviceDB deviceDB = new DeviceDB(context);
        deviceDB.open();
        deviceDB.updateDeviceWeather(this);
        deviceDB.close();
    }

    /** The outside temperature, or "--°" while the weather is unavailable. */
    public String getWeatherDegree() {
        return UNAVAILABLE.equals(getDescription()) ? "--°" : getState() + "°";
    }

    /** The icon of the weather's description in the given colour: "blue", "white" or "red". */
    public int getWeatherImageId(String color) {
        // Locale.US keeps the lower-casing the same on every phone language. A null description
        // counts as unavailable.
        String description = getDescription() == null ? "" : getDescription().toLowerCase(Locale.US);
        int kind;
        // The order matters: "rain and snow" matches snow before rain, and anything unmatched
        // falls to clouds.
        if (description.isEmpty() || description.equals(UNAVAILABLE.toLowerCase(Locale.US))) kind = 4;
        else if (description.contains("snow") || description.contains("sleet")) kind = 3;
        else if (description.contains("rain") || description.contains("drizzle") || description.contains("thunder")) kind = 2;
        else if (description.contains("clear")) kind = 0;
        else kind = 1; // clouds, mist, fog, haze
        // Any other colour, null included, gives the blue column.
        int column = "white".equals(color) ? 1 : "red".equals(color) ? 2 : 0;
        return WEATHER_IMAGES[kind][column];
    }
}
