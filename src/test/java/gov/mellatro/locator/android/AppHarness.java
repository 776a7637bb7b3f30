package gov.mellatro.locator.android;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import gov.mellatro.locator.android.activity.HomeActivity;
import gov.mellatro.locator.android.app.GlobalApplication;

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
        try {
            for (int i = 1; i <= 3; i++) {
                Field field = HomeActivity.class.getDeclaredField("mSearchService" + i);
                field.setAccessible(true);
                AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(home);
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
