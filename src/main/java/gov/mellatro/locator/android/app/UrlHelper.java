package gov.mellatro.locator.android.app;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class UrlHelper {

	
	static public String searchBaseUrl() {
		// Base url for services
        return System.getProperty("locator.search.url", "https://services-finder.example/data");
    }
	
	/**
	 * A null services array leaves out the services parameter. Note that %f is formatted in the
	 * default locale, which may use a comma as the decimal separator.
	 */
	static public String searchUrl(LatLngBounds latLngBounds, String[] services) {
		LatLng midPoint = Common.getMidPoint(latLngBounds);
		int distance = Common.convertLatLngToMiles(latLngBounds);
		
		if (services == null) {
			return String.format(searchBaseUrl() + "?lat=%f&long=%f&distance=%d", 
					midPoint.latitude, midPoint.longitude, distance);
		}
		else {
			return String.format(searchBaseUrl() + "?lat=%f&long=%f&distance=%d&services=%s", 
					midPoint.latitude, midPoint.longitude, distance, Common.arrayToString(services, ","));
		}
	}
}
