package gov.mellatro.locator.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that takes its map once its activity is created and lets a subclass set it up.
 */
public class TransparentSupportMapFragment extends SupportMapFragment {
    protected GoogleMap mGoogleMap;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGoogleMap = getMap();
        setupMap();
    }

    protected void setupMap() {
    }
}
