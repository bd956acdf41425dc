/*
 * A serializable record of one device's geofence rules, built with its device, channel name, open
 * and close rules and location text. The row id and the coordinates are not constructor arguments.
 * They stay 0 and 0.0 until their setters are called. The other rule fields have getters only, so
 * they are fixed once the object is built.
 */
package com.TorteRel;

import java.io.Serializable;

/**
 * A device's geofence: open and/or close rules ("Upon Entry" or "Upon Exit", within a number of
 * miles) around a place. The name holds the channel of a multi-channel blind, "d" when none.
 * A row of the "geofences" table, passed to GeofenceCreationActivity as the "GeoFence" extra.
 */
public class GeoFence implements Serializable {
    /**
     * Is 0 on every newly constructed fence until setGeoFenceID assigns an id, so 0 cannot tell an
     * unsaved fence from a stored one.
     */
    private int geoFenceID;
    private int deviceID;
    private String name;
    /**
     * The open rule is this flag with geofenceOpenUponEntry and geofenceOpenMile. The close rule
     * below has its own flag, trigger and distance, so either rule can be set without the other.
     */
    private int isGeofenceOpen;
    private String geofenceOpenUponEntry;
    private int geofenceOpenMile;
    private int isGeofenceClose;
    private String geofenceCloseUponEntry;
    private int geofenceCloseMile;
    /**
     * Latitude and longitude are kept apart from this location text and default to 0.0, a real
     * point on the map, until setLatitude and setLongitude run.
     */
    private String location;
    private double latitude;
    private double longitude;

    public GeoFence(int deviceID, String name, int isGeofenceOpen, String geofenceOpenUponEntry, int geofenceOpenMile,
                    int isGeofenceClose, String geofenceCloseUponEntry, int geofenceCloseMile, String location) {
        this.deviceID = deviceID;
        this.name = name;
        this.isGeofenceOpen = isGeofenceOpen;
        this.geofenceOpenUponEntry = geofenceOpenUponEntry;
        this.geofenceOpenMile = geofenceOpenMile;
        this.isGeofenceClose = isGeofenceClose;
        this.geofenceCloseUponEntry = geofenceCloseUponEntry;
        this.geofenceCloseMile = geofenceCloseMile;
        this.location = location;
    }

    public int getGeoFenceID() {
        return geoFenceID;
    }

    public void setGeoFenceID(int geoFenceID) {
        this.geoFenceID = geoFenceID;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public String getName() {
        return name;
    }

    public int getIsGeofenceOpen() {
        return isGeofenceOpen;
    }

    public String getGeofenceOpenUponEntry() {
        return geofenceOpenUponEntry;
    }

    public int getGeofenceOpenMile() {
        return geofenceOpenMile;
    }

    public int getIsGeofenceClose() {
        return isGeofenceClose;
    }

    public String getGeofenceCloseUponEntry() {
        return geofenceCloseUponEntry;
    }

    public int getGeofenceCloseMile() {
        return geofenceCloseMile;
    }

    public String getLocation() {
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
