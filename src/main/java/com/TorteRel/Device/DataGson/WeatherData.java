/*
 * Mirrors a nested weather response field for field so a JSON mapper can fill it, with nested
 * static classes for coordinates, conditions, readings, wind, rain, clouds and sun times. Callers
 * read it only through the outer getters, which reach into main and the first weather entry.
 */
package com.TorteRel.Device.DataGson;

public class WeatherData {
	private OWcoord coord;
	private OWweather[] weather;
	private String base;
	private OWmain main;
	private OWwind wind;
	private OWrain rain;
	private OWclouds  clouds;
	private long dt;
	private OWsys sys;
	private long id;
	private String  name;
	private int cod;

	static class OWcoord{
		double lon;
		double lat;
	}

	static class OWweather {
		int id;
		String main;
		String  description;
		String icon;

		public int getId(){
			return id;
		}
		public String getDescription() {
			return description;
		}
		public String getIcon() {
			return icon;
		}
	}

	static class OWmain{
		float temp;
		float pressure;
		int humidity;
		float temp_min;
		float temp_max;
		float sea_level;
		float grnd_level;

		public float getTemp(){
			return  temp;
		}
	}

	static class OWwind{
		float speed;
		float deg;
	}

	static class OWrain{
		int _3h;
	}

	static class OWclouds{
		int all;
	}

	static class OWsys{
		int type;
		int id;
		float message;
		String country;
		long sunrise;
		long sunset;
	}

	/**
	 * The cast truncates toward zero, so 21.7 gives 21 and -3.6 gives -3. main must be filled.
	 */
	public int getTemp(){
		return  (int)main.getTemp();
	}

	/**
	 * These three getters read only the first conditions entry, so weather must hold at least one.
	 */
	public  int getWeatherID(){
		return weather[0].getId();
	}

	public String getDescription(){
		return weather[0].getDescription();
	}

	public  String getWeatherIcon(){
		return  weather[0].getIcon();
	}

	public long getDt(){
		return dt;
	}
}
