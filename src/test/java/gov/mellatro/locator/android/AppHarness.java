package gov.mellatro.locator.android;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import gov.mellatro.locator.android.activity.HomeActivity;
import gov.mellatro.locator.android.app.GlobalApplication;
import gov.mellatro.locator.android.fragment.MapFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import searchserver.SearchServer;

/** Runs the app in Robolectric against the search server replacement on 127.0.0.1. */
public class AppHarness {
    private static SearchServer server;

    /** Starts the server once, points the app's search URL at it, and clears what a run before left. */
    public static void prepare() throws Exception {
        if (server == null) {
            server = SearchServer.start("stubs/server/providers.json", 0);
        }
        System.setProperty("locator.search.url", server.getUrl());
        // The helper manager keeps one helper across runs; each run has its own database.
        OpenHelperManager.setHelper(null);
        GlobalApplication.setMyLocation(null);
    }

    public static ActivityController<HomeActivity> startHome() throws Exception {
        prepare();
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** A fix through the device's location manager. */
    public static void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) GlobalApplication.getGlobalContext().getSystemService("location");
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs ms of the app's clock in steps of 100 ms, each ending once the home screen's searches have. */
    public static void settle(HomeActivity home, long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            await(() -> searchesEnded(home));
        }
    }

    /** Idles the main looper until done holds, for 10 s at most. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean searchesEnded(HomeActivity home) {
        for (int i = 1; i <= 3; i++) {
            AsyncTask<?, ?, ?> task = searchTask(home, i);
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                return false;
            }
        }
        return true;
    }

    /** The home screen's latest search task of service group i. */
    public static AsyncTask<?, ?, ?> searchTask(HomeActivity home, int i) {
        try {
            Field field = HomeActivity.class.getDeclaredField("mSearchService" + i);
            field.setAccessible(true);
            return (AsyncTask<?, ?, ?>) field.get(home);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static GoogleMap map(FragmentActivity activity) {
        return ((MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
    }

    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }
}
