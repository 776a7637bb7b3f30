/*
 * Checks, under Robolectric, the map arithmetic in Common, the search URL built by UrlHelper, and
 * Provider's JSON parsing, Parcel round trip and address text. Each test stands alone. The
 * expected numbers follow from counting one degree of either latitude or longitude as 69.172
 * miles.
 */
package gov.mellatro.locator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.app.UrlHelper;
import gov.mellatro.locator.android.datatype.Provider;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: Common, UrlHelper and Provider. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Spans 0.5 degrees of latitude and 0.2 of longitude around the center (38.75, -77.0); most
     * expected miles and URLs below derive from it.
     */
    static final LatLngBounds BOX = new LatLngBounds(new LatLng(38.5, -77.1), new LatLng(39.0, -76.9));

    @Test
    public void milesAreTheLongerHalfSideRoundedUpToFive() {
        // The taller side is 0.5 degrees, so half of it is 0.25 * 69.172 = 17.29 miles, which
        // rounds up to 20.
        assertEquals(20, Common.convertLatLngToMiles(BOX));
        // A box of 0.0001 degrees gives about 0.003 miles, which still rounds up to the first step
        // of 5.
        assertEquals(5, Common.convertLatLngToMiles(new LatLngBounds(new LatLng(38.9, -77.0), new LatLng(38.9001, -76.9999))));
        // a wide box is measured by its width
        assertEquals(35, Common.convertLatLngToMiles(new LatLngBounds(new LatLng(38.9, -77.5), new LatLng(39.0, -76.5))));
    }

    @Test
    public void distanceIsTheLongerSideEitherWay() {
        LatLng a = new LatLng(38.9, -77.0);
        LatLng b = new LatLng(39.0, -77.5);
        // Latitudes differ by 0.1 and longitudes by 0.5, so the larger gap times 69.172 miles per
        // degree is the distance, and swapping the points must not change it.
        assertEquals(0.5 * 69.172, Common.getDistanceBetweenPoints(a, b), 1e-9);
        assertEquals(0.5 * 69.172, Common.getDistanceBetweenPoints(b, a), 1e-9);
    }

    @Test
    public void midPointAndJoinAndRound() {
        assertEquals(new LatLng(38.75, -77.0), Common.getMidPoint(BOX));
        assertEquals("a,b,c", Common.arrayToString(new String[] {"a", "b", "c"}, ","));
        // An empty array joins to an empty string, with no separator.
        assertEquals("", Common.arrayToString(new String[0], ","));
        assertEquals(3.14, Common.round(3.14159, 2), 0);
        // 2.675 has no exact double and the stored value lies just below it, so rounding to two
        // places yields 2.67, not 2.68.
        assertEquals(2.67, Common.round(2.675, 2), 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void roundRefusesNegativePlaces() {
        // A negative number of places must throw rather than return a value.
        Common.round(1.5, -1);
    }

    @Test
    public void searchUrlWithAndWithoutServices() {
        String base = UrlHelper.searchBaseUrl();
        // Coordinates carry six decimals, the distance is BOX's 20 miles, and services are joined
        // with commas in the given order.
        assertEquals(base + "?lat=38.750000&long=-77.000000&distance=20&services=testing,housing",
                UrlHelper.searchUrl(BOX, new String[] {"testing", "housing"}));
        // With null services the services parameter is left out entirely, not sent empty.
        assertEquals(base + "?lat=38.750000&long=-77.000000&distance=20", UrlHelper.searchUrl(BOX, null));
    }

    @Test
    public void searchUrlKeepsDecimalPointsInACommaLocale() {
        // The German locale writes decimals with a comma; the expected URL keeps points, so the
        // number formatting must not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(UrlHelper.searchBaseUrl() + "?lat=38.750000&long=-77.000000&distance=20", UrlHelper.searchUrl(BOX, null));
    }

    /**
     * A complete provider record; the tests below remove or null single fields of it.
     */
    static final String JSON = "{\"id\":\"P001\",\"title\":\"Shaw Community Testing Center\",\"link\":\"http://www.shawtesting.org\","
            + "\"streetAddress\":\"1525 7th St NW\",\"locality\":\"Washington\",\"region\":\"DC\",\"postalCode\":\"20001\","
            + "\"telephone\":\"(202) 555-0141\",\"categories\":\"HIV Testing\",\"point\":{\"lat\":38.9169,\"long\":-77.0128},"
            + "\"updated\":\"2026-11-02\"}";

    @Test
    public void providerFromJsonAndThroughAParcel() throws Exception {
        // The second argument becomes the service type; it is not read from the JSON.
        Provider provider = Provider.providerFromJSONObject(new JSONObject(JSON), 3);
        assertEquals("P001", provider.getProviderId());
        assertEquals(new LatLng(38.9169, -77.0128), provider.getLatLng());
        assertEquals(3, provider.getServiceType());

        Parcel parcel = Parcel.obtain();
        provider.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0);
        Provider copy = Provider.CREATOR.createFromParcel(parcel);
        // The copy counts as equal when its toString matches the original's.
        assertEquals(provider.toString(), copy.toString());
    }

    @Test
    public void incompleteJsonGivesNoProvider() throws Exception {
        JSONObject json = new JSONObject(JSON);
        // Dropping only the telephone makes the factory return null instead of a provider with a
        // gap.
        json.remove("telephone");
        assertNull(Provider.providerFromJSONObject(json, 0));
    }

    @Test
    public void fullAddressWithMissingParts() throws Exception {
        Provider provider = Provider.providerFromJSONObject(new JSONObject(JSON), 0);
        assertEquals("1525 7th St NW\nWashington, DC 20001", provider.getFullAddress());
        provider.setPostalCode(null);
        provider.setLocality(null);
        // With locality and postal code null, each prints as null and the comma and space around
        // them disappear, giving nullDCnull.
        assertEquals("1525 7th St NW\nnullDCnull", provider.getFullAddress());
    }
}
