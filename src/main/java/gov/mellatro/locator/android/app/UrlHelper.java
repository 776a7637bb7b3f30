package gov.mellatro.locator.android.app;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public class UrlHelper {

	
	static public String searchBaseUrl() {
		// Base url for services
        return System.getProperty("locator.search.url", "https://services-finder.example/data");
    }
	
	/**
	 * A null services array leaves out the services parameter. %f is formatted in Locale.US, so the
	 * decimal separator is a point in every locale.
	 */
	static public String searchUrl(LatLngBounds latLngBounds, String[] services) {
		LatLng midPoint = Common.getMidPoint(latLngBounds);
		int distance = Common.convertLatLngToMiles(latLngBounds);
		
		if (services == null) {
			return String.format(Locale.US, searchBaseUrl() + "?lat=%f&long=%f&distance=%d", 
					midPoint.latitude, midPoint.longitude, distance);
		}
		else {
			return String.format(Locale.US, searchBaseUrl() + "?lat=%f&long=%f&distance=%d&services=%s", 
					midPoint.latitude, midPoint.longitude, distance, Common.arrayToString(services, ","));
		}
	}
}
