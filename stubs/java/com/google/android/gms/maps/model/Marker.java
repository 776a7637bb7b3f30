/*
 * Stand-in for Google Maps' Marker (the Maps SDK can't be had here): a pin on the map that draws
 * nothing; it keeps its options, its visibility and whether its info window shows.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions mOptions;
    private final List<Marker> mMarkersOnMap;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options, List<Marker> markersOnMap) {
        mOptions = options;
        mMarkersOnMap = markersOnMap;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public String getTitle() {
        return mOptions.title;
    }

    /** The image resource the marker shows. */
    public int getIconResourceId() {
        // Not in the Maps Marker; fails when no icon was set.
        return mOptions.icon.resourceId;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /** Takes the marker off its map. */
    public void remove() {
        mMarkersOnMap.remove(this);
    }
}
