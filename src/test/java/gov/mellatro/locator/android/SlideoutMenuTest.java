/*
 * Drives HomeActivity's slide-out menu under Robolectric: opening and closing the drawer,
 * switching a service's markers off and on, the footer link, and the address search. The search
 * goes through Geocoder, which KnownAddressGeocoder replaces for the whole class, so one street
 * resolves and every other text finds nothing. menuOpen steps the drawer's slide by hand before
 * each check. The search tests wait with AppHarness.await, since the geocoding result arrives
 * after the key press returns.
 */
package gov.mellatro.locator.android;

import static gov.mellatro.locator.android.AppHarness.map;
import static gov.mellatro.locator.android.AppHarness.marker;
import static gov.mellatro.locator.android.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import gov.mellatro.locator.android.activity.HomeActivity;
import gov.mellatro.locator.android.app.GlobalApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SlideoutMenuTest.KnownAddressGeocoder.class)
public class SlideoutMenuTest {
    /** The device's geocoder, which knows one address. */
    @Implements(Geocoder.class)
    public static class KnownAddressGeocoder {
        /**
         * An exact match on the one known street gives a single US address at (38.8977, -77.0365).
         * Any other text, even with other case or spacing, gives an empty list, which the app
         * reports as the GeoLocation Error. maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            if (name.equals("1600 Pennsylvania Ave NW")) {
                Address address = new Address(Locale.US);
                address.setLatitude(38.8977);
                address.setLongitude(-77.0365);
                found.add(address);
            }
            return found;
        }
    }

    /**
     * Runs 60 frames of 16 ms, about a second, of the drawer's slide: each frame calls
     * computeScroll and advances the paused main looper, so an open or close has finished before
     * isDrawerOpen is read.
     */
    static boolean menuOpen(HomeActivity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayout);
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer.isDrawerOpen(home.findViewById(R.id.menuFrame));
    }

    static ListView menuList(HomeActivity home) {
        return (ListView) home.findViewById(R.id.slideoutMenuList);
    }

    @Test
    public void toggleOpensAndClosesTheMenu() throws Exception {
        HomeActivity home = AppHarness.startHome().get();
        assertFalse(menuOpen(home));
        home.toggle();
        assertTrue(menuOpen(home));
        home.toggle();
        assertFalse(menuOpen(home));
    }

    @Test
    public void serviceRowShowsItsCountAndHidesItsMarkers() throws Exception {
        HomeActivity home = HomeActivityTest.searched();
        ListView list = menuList(home);
        // Child 1 is the HIV Testing row; list positions are one ahead of service indexes, so row
        // 1 maps to toggle state 0.
        View row = list.getChildAt(1);
        assertEquals("HIV Testing", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.count)).getText().toString());

        // Clicking the row turns its service off: the global toggle state goes false, only that
        // service's markers hide, and the toggle image switches to the off drawable.
        list.performItemClick(row, 1, 0);
        assertFalse(GlobalApplication.getServiceToggleState(0));
        assertFalse(marker(map(home), "Shaw Community Testing Center").isVisible());
        assertTrue(marker(map(home), "Capital Housing Assistance Office").isVisible());
        ImageView toggle = (ImageView) row.findViewById(R.id.toggleImage);
        assertEquals(R.drawable.ic_service_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // A second click on the same row turns the service back on, and its markers reappear.
        list.performItemClick(row, 1, 0);
        assertTrue(marker(map(home), "Shaw Community Testing Center").isVisible());
    }

    @Test
    public void footerOpensTheWebSite() throws Exception {
        HomeActivity home = AppHarness.startHome().get();
        ListView list = menuList(home);
        // Position 8 is the footer row; clicking it starts a VIEW intent for the web site instead
        // of changing the map.
        list.performItemClick(list.getChildAt(8), 8, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.mellatro.gov", intent.getDataString());
    }

    /**
     * Fills the search field and sends only a key-down for Enter; that alone starts the search.
     */
    static void search(HomeActivity home, String address) {
        EditText field = (EditText) home.findViewById(R.id.searchEditText);
        field.setText(address);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void addressSearchMovesTheMapAndClosesTheMenu() throws Exception {
        final HomeActivity home = AppHarness.startHome().get();
        home.toggle();
        assertTrue(menuOpen(home));
        search(home, "1600 Pennsylvania Ave NW");
        // The geocoding finishes asynchronously, so the test waits for the drawer to close instead
        // of checking at once.
        AppHarness.await(() -> !menuOpen(home));
        // The map stub lands an animated move only once its time has passed on the main looper, so
        // the target is read after time has run.
        settle(home, 600);
        assertEquals(new LatLng(38.8977, -77.0365), map(home).getCameraPosition().target);
    }

    @Test
    public void unknownAddressGivesTheGeoLocationError() throws Exception {
        HomeActivity home = AppHarness.startHome().get();
        search(home, "nowhere at all");
        // Waits until the latest dialog is the GeoLocation Error one; its message is then read
        // from that same dialog.
        AppHarness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "GeoLocation Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("Sorry, but that address doesn't exist.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void searchEndingAfterTheScreenIsGoneShowsNothing() throws Exception {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // AsyncTask jobs are collected instead of run, so the test decides when the geocoding
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<HomeActivity> controller = AppHarness.startHome();
        search(controller.get(), "nowhere at all");
        // The search's geocoding is the job queued last.
        Runnable geocoding = tasks.get(tasks.size() - 1);
        // The activity is destroyed while that job is still pending.
        controller.pause().stop().destroy();
        // May be null; whatever dialog was latest before the job runs is the reference.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        geocoding.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is unchanged, so a search that finishes after destroy shows no error
        // dialog.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
