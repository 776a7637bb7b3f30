package gov.mellatro.locator.android;

import static gov.mellatro.locator.android.AppHarness.map;
import static gov.mellatro.locator.android.AppHarness.marker;
import static gov.mellatro.locator.android.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import gov.mellatro.locator.android.activity.HomeActivity;
import gov.mellatro.locator.android.activity.ProviderDetailActivity;
import gov.mellatro.locator.android.activity.ProviderListActivity;
import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.app.GlobalApplication;
import gov.mellatro.locator.android.datatype.Provider;
import gov.mellatro.locator.android.fragment.SlideoutMenuFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    static final LatLng CENTRE = new LatLng(38.915613, -77.01416);
    static final int[] INDICATORS = {R.id.indHivTesting, R.id.indHousingAssistance, R.id.indHealthCenters,
            R.id.indRyanWhite, R.id.indMentalHealth, R.id.indSubstanceAbuse, R.id.indFamilyPlanning};

    /** The home screen after its first map window's searches. */
    static HomeActivity searched() throws Exception {
        HomeActivity home = AppHarness.startHome().get();
        settle(home, 300);
        return home;
    }

    static List<String> titles(List<Provider> providers) {
        List<String> titles = new ArrayList<String>();
        for (Provider provider : providers) {
            titles.add(provider.getTitle());
        }
        return titles;
    }

    static void assertIndicatorsCleared(HomeActivity home) {
        for (int id : INDICATORS) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        assertTrue(home.findViewById(R.id.btnHivTesting).isEnabled());
    }

    @Test
    public void startShowsMapButtonsAndMenu() throws Exception {
        HomeActivity home = AppHarness.startHome().get();
        GoogleMap map = map(home);
        assertEquals(CENTRE, map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        for (int id : new int[] {R.id.btnHivTesting, R.id.btnHousingAssistance, R.id.btnHealthCenters, R.id.btnRyanWhite,
                R.id.btnMentalHealth, R.id.btnSubstanceAbuse, R.id.btnFamilyPlanning}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        SlideoutMenuFragment menu = (SlideoutMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.menuFrame);
        // header, seven services, footer
        assertEquals(9, ((ListView) menu.getView().findViewById(R.id.slideoutMenuList)).getAdapter().getCount());
    }

    @Test
    public void locationFixMovesTheMapOnStartAndOnTheCentreButton() throws Exception {
        HomeActivity home = searched();
        AppHarness.locate(38.92, -77.02);
        settle(home, 600);
        assertEquals(new LatLng(38.92, -77.02), map(home).getCameraPosition().target);
        assertEquals(new LatLng(38.92, -77.02), GlobalApplication.getMyLocation());

        home.centerPosition(null);
        AppHarness.locate(38.93, -77.03);
        settle(home, 600);
        assertEquals(new LatLng(38.93, -77.03), map(home).getCameraPosition().target);
    }

    @Test
    public void locationSwitchedOffGivesTheSettingsAlert() throws Exception {
        AppHarness.prepare();
        LocationManager lm = (LocationManager) GlobalApplication.getGlobalContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(home.getString(R.string.gps_network_not_enabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void noFixGivesTheUnableAlert() throws Exception {
        HomeActivity home = searched();
        settle(home, 20000);
        assertEquals(home.getString(R.string.unable_determine_location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(CENTRE, map(home).getCameraPosition().target);
    }

    @Test
    public void mapWindowSearchSavesProvidersAndShowsMarkers() throws Exception {
        HomeActivity home = searched();
        // the data's providers within 5 miles, not the two beyond
        List<String> saved = titles(Common.createRepo(home).Providers.queryForAll());
        assertEquals(11, saved.size());
        assertFalse(saved.contains("Bethesda Community Clinic"));
        // markers for those on the first screen, with their service's icon
        GoogleMap map = map(home);
        assertEquals(7, map.getMarkers().size());
        assertEquals(R.drawable.ic_map_ryan_white_hiv_care, marker(map, "Northwest Ryan White Care Clinic").getIconResourceId());
        assertIndicatorsCleared(home);
        assertEquals(2, GlobalApplication.getProviderCount(0));
        assertEquals(0, GlobalApplication.getProviderCount(5));
    }

    @Test
    public void offlineSearchFailsWithIndicatorsCleared() throws Exception {
        AppHarness.prepare();
        ConnectivityManager cm = (ConnectivityManager) GlobalApplication.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(home, 300);
        assertTrue(Common.createRepo(home).Providers.queryForAll().isEmpty());
        assertIndicatorsCleared(home);
    }

    @Test
    public void zoomBelowEightComesBackToEight() throws Exception {
        HomeActivity home = AppHarness.startHome().get();
        map(home).moveCamera(CameraUpdateFactory.zoomTo(5));
        assertEquals(8f, map(home).getCameraPosition().zoom, 0);
        assertEquals("Maximum Zoom Level Reached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceButtonOpensTheProviderList() throws Exception {
        HomeActivity home = searched();
        home.findViewById(R.id.btnHivTesting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProviderListActivity.class.getName(), intent.getComponent().getClassName());
        ProviderListActivity list = Robolectric.buildActivity(ProviderListActivity.class, intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.providerList);
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void serviceWithoutProvidersGivesTheNoResultsToast() throws Exception {
        HomeActivity home = searched();
        home.findViewById(R.id.btnSubstanceAbuse).performClick();
        assertEquals("No Substance Abuse providers were found in this area.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markerTapCentresWithoutSearchAndInfoWindowOpensTheProvider() throws Exception {
        HomeActivity home = searched();
        Object search = AppHarness.searchTask(home, 1);
        GoogleMap map = map(home);
        Marker marker = marker(map, "Shaw Community Testing Center");
        map.clickMarker(marker);
        settle(home, 600);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        assertSame(search, AppHarness.searchTask(home, 1));

        map.clickInfoWindow(marker);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProviderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Shaw Community Testing Center", ((Provider) intent.getParcelableExtra("provider_key")).getTitle());
    }

    @Test
    public void infoWindowOfAMarkerJustBelowTheWindowOpensNothing() throws Exception {
        HomeActivity home = searched();
        GoogleMap map = map(home);
        Marker marker = marker(map, "Shaw Community Testing Center");
        map.clickMarker(marker);
        settle(home, 600);
        // panned until the marker's point is just below the window, with its icon and info window still in it
        LatLngBounds window = map.getProjection().getVisibleRegion().latLngBounds;
        double half = (window.northeast.latitude - window.southwest.latitude) / 2;
        LatLng target = new LatLng(marker.getPosition().latitude + half * 1.01, marker.getPosition().longitude);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, map.getCameraPosition().zoom));
        settle(home, 600);
        map.clickInfoWindow(marker);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
