// Test stand-in: the phone's geocoding service (a Play services back end no run has). Robolectric's own Geocoder
// shadow answers only a Geocoder the test holds and no forward lookup, while the app makes a new Geocoder for each
// lookup; this shadow (robolectric.properties) answers every Geocoder from the places the host has set.
package com.TorteRel.standin;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Geocoder.class)
public class Geocoding {
    private static final List<Address> PLACES = new CopyOnWriteArrayList<>();
    /** The names looked up so far, in turn. */
    public static final List<String> ASKED = new CopyOnWriteArrayList<>();

    public static void clear() {
        PLACES.clear();
        ASKED.clear();
    }

    /** A place the service knows: its address line, its town and where it is; returned for more of its fields. */
    public static Address place(String line, String locality, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLocality(locality);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        PLACES.add(address);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        // Fixed true, where Geocoder.isPresent() is false without a back end.
        return true;
    }

    /** The places whose address line holds the name, case aside; a blank name finds none. */
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        ASKED.add(name);
        List<Address> found = new ArrayList<>();
        for (Address place : PLACES) {
            if (found.size() < maxResults && !name.trim().isEmpty() && place.getAddressLine(0).toLowerCase().contains(name.trim().toLowerCase())) {
                found.add(place);
            }
        }
        return found;
    }

    /** The place nearest to the point, if one is within a kilometre. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        float[] metres = new float[1];
        float nearest = 1000;
        for (Address place : PLACES) {
            // Unchecked here; Geocoder throws IllegalArgumentException for latitude beyond ±90 or
            // longitude beyond ±180.
            Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), metres);
            if (metres[0] <= nearest && maxResults > 0) {
                nearest = metres[0];
                found.clear();
                found.add(place);
            }
        }
        return found;
    }
}
