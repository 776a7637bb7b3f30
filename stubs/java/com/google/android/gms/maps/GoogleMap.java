/*
 * Stand-in for Google Maps' GoogleMap (the Maps SDK and its renderer can't be had here). It draws
 * nothing; it keeps the camera, whose visible region follows the target, the zoom (Web Mercator,
 * 256 * 2^zoom pixels for 360 degrees of longitude) and the map view's size, the markers, and the
 * listeners it is given. Every camera move calls the camera-change listener, as the real map does;
 * an animated move lands when its time has passed on the main looper, and a newer move cancels it.
 * clickMarker and clickInfoWindow deliver a user's tap as the real map would.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private Runnable mAnimation;
    private CancelableCallback mAnimationCallback;

    GoogleMap(View view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        mCameraPosition = update.applyTo(mCameraPosition);
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        mAnimationCallback = callback;
        mAnimation = new Runnable() {
            public void run() {
                mAnimation = null;
                mAnimationCallback = null;
                moveCamera(update);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        // A zero or negative duration is simply posted here, whereas the Maps SDK throws
        // IllegalArgumentException.
        mHandler.postDelayed(mAnimation, durationMs);
    }

    private void cancelAnimation() {
        if (mAnimation != null) {
            mHandler.removeCallbacks(mAnimation);
            mAnimation = null;
            if (mAnimationCallback != null) {
                mAnimationCallback.onCancel();
                mAnimationCallback = null;
            }
        }
    }

    public Projection getProjection() {
        int width = mView.getWidth();
        int height = mView.getHeight();
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        double worldPixels = 256 * Math.pow(2, mCameraPosition.zoom);
        LatLng target = mCameraPosition.target;
        double halfLng = width / 2.0 / worldPixels * 360;
        double mercatorY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(target.latitude) / 2));
        double halfY = height / 2.0 / worldPixels * 2 * Math.PI;
        LatLng southwest = new LatLng(Math.toDegrees(Math.atan(Math.sinh(mercatorY - halfY))), target.longitude - halfLng);
        LatLng northeast = new LatLng(Math.toDegrees(Math.atan(Math.sinh(mercatorY + halfY))), target.longitude + halfLng);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers on the map now. */
    public List<Marker> getMarkers() {
        // The Maps GoogleMap has no marker list. This copy keeps callers' changes from reaching
        // the map.
        return new ArrayList<Marker>(mMarkers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    /** A tap on a marker: the listener's, or else the map's own answer (info window shown). */
    public void clickMarker(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** A tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
