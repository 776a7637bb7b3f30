/*
 * Shows stored providers as markers on a Google map and keeps them in step with the visible area.
 * setupMap wires the marker, info-window and camera listeners. A camera change below zoom 8 is
 * pushed back to 8. Any other change stores the visible bounds, calls refreshMarkers to query
 * providers inside them and add or drop markers, and tells the Listener unless the move came from
 * a marker tap. Markers are tracked per service type and provider id so toggleMarkers can flip a
 * whole type, and by position so an info-window tap can be traced back to its provider for the
 * detail view.
 */
package gov.mellatro.locator.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.activity.ProviderDetailActivity;
import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.app.Constants;
import gov.mellatro.locator.android.app.GlobalApplication;
import gov.mellatro.locator.android.dal.DatabaseHelper;
import gov.mellatro.locator.android.dal.ProviderRepo;
import gov.mellatro.locator.android.datatype.Provider;
import gov.mellatro.locator.android.gms.maps.MyLocation;
import gov.mellatro.locator.android.gms.maps.TransparentSupportMapFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapFragment extends TransparentSupportMapFragment {
    private static String TAG = "MapFragment";

    /**
     * Replaced wholesale by setProviders on each refresh; getProviderAt searches only this latest
     * result.
     */
    private ArrayList<Provider> mProviders = new ArrayList<Provider>();
    /**
     * Null until the first camera change that passes the zoom check; refreshMarkers and
     * isProviderOutOfBounds dereference it, so they must not run before then.
     */
    private LatLngBounds mMapBounds;

    /**
     * Maps service type to a map of provider id to Marker. refreshMarkers and trackMarker create
     * the inner maps on first use.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Marker>> mMarkerHashMap = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Marker>>();
    /**
     * Maps marker position to provider LatLng; setupMap creates it, so it is null before setupMap
     * runs.
     */
    private Hashtable<LatLng, LatLng> mLatLngMap;

    /**
     * Holds a fixed default coordinate set in onCreate until a location fix arrives.
     */
    private LatLng mCurrentLatLng;

    private Listener mListener;

    private ProgressDialog mLoadingDialog;

    //this variable make sure only searches with user intention(move and zoom) will update list
    //while searches triggered by other things won't update list.
    private boolean mProviderSelectMovement = false;

    public MapFragment() {
        super();
        // The instance is retained across configuration changes, so these fields survive activity
        // recreation while getActivity refers to the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentLatLng = new LatLng(38.915613, -77.01416);
        // Passing true shows the settings prompt if both location sources are off.
        updateMyLocation(true);
    }

    public LatLng getCurrentLatLng() {
        return mCurrentLatLng;
    }

    public void updateMyLocation(boolean showAlert) {
        if(isLocationAvailable(showAlert)) {
            // The dialog is dismissed inside gotLocation on both the success and the failure path.
            mLoadingDialog = ProgressDialog.show(getActivity(),"", "Gathering Location");
            MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
                @Override
                public void gotLocation(Location location){
                    try {
                        // A null location throws here, which lands in the catch and shows the
                        // unable-to-determine-location alert instead of moving the camera.
                        mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        GlobalApplication.setMyLocation(mCurrentLatLng);

                        // UI work is posted with runOnUiThread so the camera move runs on the UI
                        // thread whatever thread delivers the callback.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                moveToMyLocation();
                            }
                        });

                        mLoadingDialog.dismiss();
                    } catch( Exception e) {
                        Log.v("AIDS", "Location Exception " + e.toString());
                        mLoadingDialog.dismiss();
                        getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setMessage(getActivity().getResources().getString(R.string.unable_determine_location));
                                dialog.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //can add something here in case an action is needed
                                    }
                                });
                                dialog.show();
                            }});
                    }
                }
            };
            MyLocation myLocation = new MyLocation();
            // getLocation returns before the fix arrives; gotLocation runs later with the result.
            myLocation.getLocation(getActivity(), locationResult);

            // Guards against a null current position while the fix is pending.
            if(mCurrentLatLng == null) {
                mCurrentLatLng = new LatLng(38.915613, -77.01416);
            }
        }
    }


    protected void setupMap() {
        // A new lookup table is made on every call to setupMap.
        mLatLngMap = new Hashtable<LatLng, LatLng>();

        // Listeners and the initial camera move are set only when the map object exists.
        if (mGoogleMap != null) {
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    // Marks the next camera change as tap-driven, so it refreshes markers but does
                    // not notify the Listener.
                    mProviderSelectMovement = true;
                    moveToMarker(marker);
                    // Returning true consumes the tap, so the map's default marker handling does
                    // not run alongside showInfoWindow and moveToMarker.
                    return true;
                }
            });

            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Goes from the marker position to the provider LatLng, then to the first
                    // provider in the current list at that point. The result is null if the list
                    // no longer holds it, and then the tap opens nothing.
                    Provider provider = getProviderAt(mLatLngMap.get(marker.getPosition()));
                    if (provider == null) {
                        return;
                    }
                    //log that provider was opened for contacting
                    Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
                    tracker.sendEvent("uiAction", "contactPressed", provider.getTitle(), null);
                    if( Common.isTablet(getActivity())){
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        ProviderDetailFragment detailDialog = new ProviderDetailFragment();
                        detailDialog.setProvider(provider);
                        detailDialog.show(fm, "provider_detail");
                    } else {
                        Intent detailIntent = new Intent(getActivity(), ProviderDetailActivity.class);
                        detailIntent.putExtra(Constants.providerBundleKey, provider);
                        getActivity().startActivity(detailIntent);
                    }
                }
            });

            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    float zoomLevel = mGoogleMap.getCameraPosition().zoom;
                    Log.v("AIDS", "ZoomLevel: " + zoomLevel);
                    // Zoom below 8 is undone without refreshing bounds or markers; for example, a
                    // pinch out to 6 is set back to 8 and a toast is shown.
                    if (zoomLevel < 8) {
                        mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(8));
                        Toast.makeText(getActivity(), "Maximum Zoom Level Reached", Toast.LENGTH_LONG).show();
                    } else {
                        // Bounds must be stored before refreshMarkers, which queries with them.
                        mMapBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
                        refreshMarkers();
                        if (!mProviderSelectMovement && mListener != null) {
                            mListener.mapWindowChanged(mMapBounds);
                        }
                        // Cleared after every accepted change, so only the one move after a marker
                        // tap is kept from the Listener.
                        mProviderSelectMovement = false;
                    }
                }
            });
            // Jumps to the current position at zoom 15, then runs a 2000 ms zoom animation to the
            // same level.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLng(), 15));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        }
    }

    public void moveToMyLocation() {
        // Recenters over 500 ms and keeps the present zoom; mGoogleMap must be non-null.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLng(), mGoogleMap.getCameraPosition().zoom), 500, null);
    }

    public void moveToLatLng(LatLng latLng){
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGoogleMap.getCameraPosition().zoom), 500, null);
    }

    private void moveToProvider(Provider p) {
        if (mGoogleMap != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        }
    }

    private void moveToMarker(Marker target) {
        if (mGoogleMap != null) {
            LatLng markerSpot = target.getPosition();
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerSpot, mGoogleMap.getCameraPosition().zoom), 500, null);
        }
    }

    /**
     * Runs only while the fragment is visible; otherwise counts and markers stay as they were and
     * no broadcast is sent.
     */
    public void refreshMarkers() {
        if(isVisible()) {
            // Counts are rebuilt from zero from the providers returned for the current bounds.
            GlobalApplication.resetProviderCounts();
            // A new DatabaseHelper and ProviderRepo are made on each refresh.
            DatabaseHelper db = new DatabaseHelper(getActivity());
            ProviderRepo providerRepo = new ProviderRepo(db);

            LatLng ne = mMapBounds.northeast;
            LatLng sw = mMapBounds.southwest;

            setProviders(providerRepo.getProvidersInBounds(ne, sw));

            for (Provider provider : mProviders) {
                GlobalApplication.addProviderToCount(provider.getServiceType());

                // The inner map must exist before isProviderOnMap, which calls get on it without a
                // null check.
                if (!mMarkerHashMap.containsKey(provider.getServiceType())) {
                    mMarkerHashMap.put(provider.getServiceType(), new ConcurrentHashMap<Integer, Marker>());
                }

                if (!isProviderOnMap(provider)) {
                    addProviderMarker(provider);
                } else {
                    // A marker already on the map is removed when its provider falls outside
                    // mMapBounds, and its position entry is dropped with it.
                    if (isProviderOutOfBounds(provider)) {
                        Marker rMarker = mMarkerHashMap.get(provider.getServiceType()).get(provider.getId());
                        mLatLngMap.remove(rMarker.getPosition());
                        rMarker.remove();
                        mMarkerHashMap.get(provider.getServiceType()).remove(provider.getId());
                    }
                }

            }

            //Broadcast that providers (counts etc.) have been updated
            Intent intent = new Intent(Constants.dataUpdatedBroadcastKey);
            // Sent after the loop so receivers see the finished counts.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    public boolean isProviderOutOfBounds(Provider provider) {
        LatLng providerLocation = provider.getLatLng();
        return !mMapBounds.contains(providerLocation);
    }

    public boolean isProviderOnMap(Provider provider) {
        // Precondition: an inner map exists for the provider's service type, or this throws
        // NullPointerException.
        return (mMarkerHashMap.get(provider.getServiceType()).get(provider.getId()) != null);
    }

    public void toggleMarkers(Integer serviceType) {
        // Each marker flips on its own, so mixed states stay mixed: two shown and one hidden
        // become two hidden and one shown. A type with no markers yet is ignored.
        ConcurrentHashMap<Integer, Marker> markerSet = mMarkerHashMap.get(serviceType);
        if (markerSet != null) {
            for (Map.Entry<Integer, Marker> entry : markerSet.entrySet()) {
                Marker marker = entry.getValue();
                marker.setVisible(!marker.isVisible());
            }
        }
    }

    private void trackMarker(Marker marker, Provider provider) {
        if (!mMarkerHashMap.containsKey(provider.getServiceType())) {
            mMarkerHashMap.put(provider.getServiceType(), new ConcurrentHashMap<Integer, Marker>() );
        }
        // marker position as a key, to retrieve the provider when clicking infoWindow
        mLatLngMap.put(marker.getPosition(), provider.getLatLng());
        mMarkerHashMap.get(provider.getServiceType()).put(provider.getId(), marker);
    }

    private void addProviderMarker(Provider provider) {
        Marker marker;
        LatLng pLatLng = provider.getLatLng();

        String title = provider.getTitle();
        // The testing icon is the default, so any service code not matched below gets it too.
        int iconId = R.drawable.ic_map_hiv_testing;

        int serviceType = provider.getServiceType();

        if (serviceType == Constants.TestingServices.testing.getCode()) {
            iconId = R.drawable.ic_map_hiv_testing;
        }
        else if (serviceType == Constants.TestingServices.housing.getCode()) {
            iconId = R.drawable.ic_map_housing_assistance;
        }
        else if (serviceType == Constants.TestingServices.clinics.getCode()) {
            iconId = R.drawable.ic_map_health_centers;
        }
        else if (serviceType == Constants.TestingServices.ryanwhite.getCode()) {
            iconId = R.drawable.ic_map_ryan_white_hiv_care;
        }
        else if (serviceType == Constants.TestingServices.mentalhealth.getCode()) {
            iconId = R.drawable.ic_map_mental_health;
        }
        else if (serviceType == Constants.TestingServices.substanceabuse.getCode()) {
            iconId = R.drawable.ic_map_substance_abuse;
        }
        else if (serviceType == Constants.TestingServices.familyplanning.getCode()) {
            iconId = R.drawable.ic_map_family_planning;
        }

        marker = mGoogleMap.addMarker(new MarkerOptions()
                .position(pLatLng)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(iconId))
                .snippet(provider.getFullAddress()));
        // A new marker takes the type's current global toggle setting.
        marker.setVisible(GlobalApplication.getServiceToggleState(provider.getServiceType()));

        if(marker != null) {
            trackMarker(marker, provider);
        }
    }

    /**
     * Scans mProviders in order, so when several providers share a point the first in the list is
     * returned; a null latLng matches none.
     */
    private Provider getProviderAt(final LatLng latLng) {
        for(Provider provider : mProviders) {
            if( provider.getLatLng().equals(latLng)) {
                return provider;
            }
        }
        return null;
    }
    /**
     * Receives the visible bounds after each camera change that passes the zoom check and did not
     * follow a marker tap.
     */
    public static abstract class Listener {
        public abstract void mapWindowChanged(LatLngBounds bounds);
    }

    private boolean isLocationAvailable(boolean showAlert) {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        //don't crash if location manager is not available
        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}

        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        // Returns false only when both GPS and network are off. The alert is optional, and false
        // is returned whether or not it is shown.
        if(!gps_enabled && !network_enabled){
            if( showAlert ) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(getActivity().getResources().getString(R.string.gps_network_not_enabled));
                dialog.setPositiveButton(getActivity().getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings screen.
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(myIntent);
                    }
                });
                dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
            return false;
        }else{
            return true;
        }
    }

    public void setProviders(ArrayList<Provider> providers) {
        // Stores the given list reference itself, and getProviderAt searches that list.
        mProviders = providers;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }


}
