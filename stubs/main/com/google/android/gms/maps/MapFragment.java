/*
 * Stand-in for MapFragment of Google Play services maps, which needs the Play services app that no run
 * here has. A plain android.app.Fragment whose view is the GoogleMap stand-in's; getMapAsync reports the
 * map ready on the main thread once the view exists. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) mMap = new GoogleMap(inflater.getContext());
        for (OnMapReadyCallback callback : mPending) getMapAsync(callback);
        mPending.clear();
        return mMap.mView;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mPending.add(callback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
