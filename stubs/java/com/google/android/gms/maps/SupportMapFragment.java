/*
 * Stand-in for Google Maps' SupportMapFragment (the Maps SDK and its tile renderer can't be had
 * here): its view is a plain solid surface, and its map keeps camera, markers and listeners.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View surface = new View(getActivity());
        surface.setBackgroundColor(0xFFE5E3DF);
        return surface;
    }

    public final GoogleMap getMap() {
        if (mMap == null && getView() != null) {
            mMap = new GoogleMap(getView());
        }
        return mMap;
    }
}
