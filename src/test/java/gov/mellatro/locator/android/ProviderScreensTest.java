package gov.mellatro.locator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import gov.mellatro.locator.android.activity.ProviderDetailActivity;
import gov.mellatro.locator.android.activity.ProviderListActivity;
import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.app.GlobalApplication;
import gov.mellatro.locator.android.dal.Repo;
import gov.mellatro.locator.android.datatype.Provider;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProviderScreensTest {
    static Provider provider(String title, double lat, double lng, int serviceType) {
        Provider provider = new Provider();
        provider.setTitle(title);
        provider.setProviderId(title);
        provider.setStreetAddress("1525 7th St NW");
        provider.setLocality("Washington");
        provider.setRegion("DC");
        provider.setPostalCode("20001");
        provider.setTelephone("(202) 555-0141");
        provider.setLink("http://www.shawtesting.org");
        provider.setLat(lat);
        provider.setLng(lng);
        provider.setServiceType(serviceType);
        return provider;
    }

    @Before
    public void saveProviders() throws Exception {
        AppHarness.prepare();
        Repo repo = Common.createRepo(RuntimeEnvironment.getApplication());
        repo.Providers.save(provider("Alpha Center", 38.918, -77.014, 0));
        repo.Providers.save(provider("Beta Clinic", 38.916, -77.014, 0));
        repo.Providers.save(provider("Gamma House", 38.917, -77.014, 0));
        repo.Providers.save(provider("Delta Housing", 38.916, -77.014, 1));
    }

    /** The intent the home screen sends for HIV testing in its bounds. */
    static Intent listIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProviderListActivity.class);
        intent.putExtra("ne", new LatLng(38.92, -77.01));
        intent.putExtra("sw", new LatLng(38.91, -77.02));
        intent.putExtra("serviceId", 0);
        return intent;
    }

    static ListView openList() {
        ProviderListActivity list = Robolectric.buildActivity(ProviderListActivity.class, listIntent()).setup().get();
        return (ListView) list.findViewById(R.id.providerList);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listSortsByDistanceAndTapOpensTheProvider() {
        GlobalApplication.setMyLocation(new LatLng(38.915, -77.014));
        ListView list = openList();
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Beta Clinic", text(row, R.id.title));
        assertEquals("1525 7th St NW", text(row, R.id.address));
        assertEquals("0.07 miles", text(row, R.id.distance));
        assertEquals("Gamma House", text(list.getChildAt(1), R.id.title));

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProviderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Beta Clinic", ((Provider) intent.getParcelableExtra("provider_key")).getTitle());
    }

    @Test
    public void listWithoutLocationSortsByTitle() {
        ListView list = openList();
        assertEquals("Alpha Center", text(list.getChildAt(0), R.id.title));
        assertEquals("Gamma House", text(list.getChildAt(2), R.id.title));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.distance).getVisibility());
    }

    static Intent detailIntent(Provider provider) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProviderDetailActivity.class);
        intent.putExtra("provider_key", provider);
        return intent;
    }

    static ProviderDetailActivity openDetail(Provider provider) {
        return Robolectric.buildActivity(ProviderDetailActivity.class, detailIntent(provider)).setup().get();
    }

    static Intent click(ProviderDetailActivity detail, int id) {
        detail.findViewById(id).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void detailShowsTheProviderAndStartsItsIntents() {
        ProviderDetailActivity detail = openDetail(provider("Beta Clinic", 38.916, -77.014, 0));
        assertEquals("Beta Clinic", ((TextView) detail.findViewById(R.id.providerTitle)).getText().toString());
        assertEquals("1525 7th St NW\nWashington, DC 20001", ((TextView) detail.findViewById(R.id.streetAddress)).getText().toString());
        assertEquals("(202) 555-0141", ((TextView) detail.findViewById(R.id.phone)).getText().toString());

        Intent directions = click(detail, R.id.directionsButton);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=1525%207th%20St%20NW", directions.getDataString());
        assertEquals("http://www.shawtesting.org", click(detail, R.id.websiteButton).getDataString());

        // the call waits for the confirm dialog
        assertNull(click(detail, R.id.appointmentButton));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call (202) 555-0141?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(202) 555-0141", call.getDataString());
    }

    @Test
    public void providerWithoutLinkHidesTheWebSiteButton() {
        Provider provider = provider("Beta Clinic", 38.916, -77.014, 0);
        provider.setLink(null);
        ProviderDetailActivity detail = openDetail(provider);
        assertEquals(View.GONE, detail.findViewById(R.id.websiteButton).getVisibility());
    }

    @Test
    public void directionsCarryTheWholeAddressAndAPointStartInACommaLocale() {
        Locale.setDefault(Locale.GERMANY);
        GlobalApplication.setMyLocation(new LatLng(38.915, -77.014));
        Provider provider = provider("Beta Clinic", 38.916, -77.014, 0);
        provider.setStreetAddress("1525 7th St NW & R St #2");
        Uri directions = click(openDetail(provider), R.id.directionsButton).getData();
        assertEquals("1525 7th St NW & R St #2", directions.getQueryParameter("daddr"));
        assertEquals("38.915000,-77.014000", directions.getQueryParameter("saddr"));
    }

    @Test
    public void recreatedScreensShowOneFragment() {
        Intent intent = detailIntent(provider("Beta Clinic", 38.916, -77.014, 0));
        ProviderDetailActivity detail = Robolectric.buildActivity(ProviderDetailActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.providerDetailWrapper)).getChildCount());
        assertEquals("Beta Clinic", ((TextView) detail.findViewById(R.id.providerTitle)).getText().toString());

        ProviderListActivity list = Robolectric.buildActivity(ProviderListActivity.class, listIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.providerListWrapper)).getChildCount());
        assertEquals(3, ((ListView) list.findViewById(R.id.providerList)).getAdapter().getCount());
    }
}
