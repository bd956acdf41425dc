// Test stand-in: the weather service behind http://weather.example/data/weather (Weather.getWeatherServUri), on
// HttpHost. It answers a request for a place's coordinates with a reading in the shape of Device/DataGson/WeatherData.
package com.TorteRel.standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The reading is worked out from the request: the temperature falls with the distance from the equator, below
 * freezing it snows, beyond 40° of latitude it is cloudy, else clear; °F for units=imperial, else °C. Coordinates
 * missing or out of range are refused with 400, as the service does.
 */
public class WeatherServer {
    public static final String HOST = "weather.example", PATH = "/data/weather";

    public static void start() {
        HttpHost.handle(HOST, PATH, exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            double lat, lon;
            try {
                lat = Double.parseDouble(query.get("lat"));
                lon = Double.parseDouble(query.get("lon"));
            } catch (NullPointerException | NumberFormatException e) {
                lat = lon = Double.NaN;
            }
            if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
                HttpHost.reply(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
                return;
            }
            double celsius = 30 - 0.5 * Math.abs(lat);
            int id = celsius < 0 ? 600 : Math.abs(lat) > 40 ? 802 : 800;
            String description = id == 600 ? "light snow" : id == 802 ? "scattered clouds" : "clear sky";
            String icon = id == 600 ? "13d" : id == 802 ? "03d" : "01d";
            double temp = "imperial".equals(query.get("units")) ? celsius * 1.8 + 32 : celsius;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            HttpHost.reply(exchange, 200, String.format(Locale.US, "{\"coord\":{\"lon\":%s,\"lat\":%s},"
                            + "\"weather\":[{\"id\":%d,\"main\":\"\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                            + "\"main\":{\"temp\":%.2f},\"dt\":%d,\"name\":\"\",\"cod\":200}",
                    lon, lat, id, description, icon, temp, System.currentTimeMillis() / 1000));
        });
    }

    /** The service is down: its requests find nothing. */
    public static void stop() {
        try {
            HttpHost.on(HOST).removeContext(PATH);
        } catch (IllegalArgumentException notStarted) {
            // already down
        }
    }
}
