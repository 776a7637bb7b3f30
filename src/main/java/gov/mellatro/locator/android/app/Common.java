package gov.mellatro.locator.android.app;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.dal.DatabaseHelper;
import gov.mellatro.locator.android.dal.Repo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Common {
	/**
	 * Returns false for a null context instead of throwing, so callers may pass a context that is
	 * not yet set.
	 */
	public static boolean isOnline(Context ctx) {
		boolean online = false;
		if (ctx != null) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				online = true;
			}		
		}
		return (online);
	}

	/**
	 * Returns a search radius in whole miles, rounded up to the next multiple of 5. Example: a 0.5
	 * degree tall box gives 0.5 * 69.172 / 2 = 17.29, which becomes 20.
	 */
	public static int convertLatLngToMiles(LatLngBounds latLngBounds) {
		// Approximating distance between latitudes because it does not vary greatly
		final double MILES_PER_DEGREE = 69.172; 
		
		double latDelta = (latLngBounds.northeast.latitude - latLngBounds.southwest.latitude); 
		// Longitude degrees are scaled by the same miles-per-degree as latitude, so east-west
		// distances come out too large away from the equator.
		double lngDelta = (latLngBounds.northeast.longitude - latLngBounds.southwest.longitude); 
		
		// Take the rectangle's longer side and divide by 2 to get the approximated radius (in miles)
		double radius;
		if (latDelta > lngDelta) {
			radius = latDelta * MILES_PER_DEGREE /2; // in Miles
		}
		else {
			//TODO edge case: when 180 deg line crosses below North pole, lngDelta is very small, but poles don't get replaced properly yet
			radius = lngDelta * MILES_PER_DEGREE /2; // in Miles
		}

		Double radiusRounding = 5.0; // in Miles
		// The value is never 0 for a non-degenerate box: any positive radius rounds up to at least
		// 5.
		return ((int)Math.ceil(radius / radiusRounding)) * radiusRounding.intValue();
	}
	
	/**
	 * The result is the longer side of the box spanned by the two points, not the straight-line
	 * distance. The order of a and b does not matter.
	 */
	public static double getDistanceBetweenPoints(LatLng a, LatLng b) { 
		// Approximating distance between latitudes because it does not vary greatly
		final double MILES_PER_DEGREE = 69.172; 
		
		double latDelta, lngDelta, east, west, north, south;
		
		if (b.longitude > a.longitude) {
			east = b.longitude;
			west = a.longitude;
		} else {
			east = a.longitude;
			west = b.longitude;
		}
		lngDelta =  east - west;
		
		if (b.latitude > a.latitude) {
			north = b.latitude;
			south = a.latitude;
		} else {
			north = a.latitude;
			south = b.latitude;
		}
		latDelta = north - south;
		
		// Use the rectangle's longer side as the approximated distance (in miles)
		double radius;
		if (latDelta > lngDelta) {
			radius = latDelta * MILES_PER_DEGREE;
		}
		else {
			//TODO edge case: when 180 deg line crosses below North pole, lngDelta is very small, but poles don't get replaced properly yet
			radius = lngDelta * MILES_PER_DEGREE;
		}

		return radius; 
	}
	
	public static LatLng getMidPoint(LatLngBounds latLngBounds) {
		// This is the plain average of the corners. It is wrong for bounds that cross the 180
		// degree line, where northeast longitude is below southwest.
		double lat = latLngBounds.northeast.latitude - (latLngBounds.northeast.latitude - latLngBounds.southwest.latitude)/2;
		double lng = latLngBounds.northeast.longitude - (latLngBounds.northeast.longitude - latLngBounds.southwest.longitude)/2;
		return new LatLng(lat, lng);
	}
	
	/**
	 * Each call takes a helper from OpenHelperManager. The caller is expected to release it
	 * through the same manager.
	 */
	public static Repo createRepo(Context ctx) {
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
		return new Repo(dbHelper);
	}	

	public static boolean isTablet(Context ctx) {
	    return ctx.getResources().getBoolean(R.bool.is_tablet);
	}
	
	public static int getScreenOrientation(Context ctx){
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // A square screen counts as landscape, because only strictly narrower-than-tall counts as
        // portrait.
        return dm.widthPixels < dm.heightPixels ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isLandscape(Context ctx) {
		return Common.getScreenOrientation(ctx) == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPortrait(Context ctx) {
		return Common.getScreenOrientation(ctx) == Configuration.ORIENTATION_PORTRAIT;
	}
	
	// Returns string of form 1,2,3
	public static String arrayToString(String[] a, String separator) {
	    StringBuilder arTostr = new StringBuilder();
	    if (a.length > 0) {
	    	arTostr.append(a[0]);
		    for (int i=1; i < a.length; i++) {
		        arTostr.append(separator);
		        arTostr.append(a[i]);
		    }
	    }
	    return arTostr.toString();
	}
	
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    // The BigDecimal is built from the exact binary value of the double, so a value like 2.675
	    // rounds to 2.67, not 2.68.
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}	

}
