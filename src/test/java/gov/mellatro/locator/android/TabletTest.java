/*
 * Checks the large-screen layout. After a search, the slide-out menu fragment stands visible
 * beside the map. Tapping the HIV Testing button opens the provider list, and then a provider's
 * detail, each as a dialog fragment found by tag. Each step waits with AppHarness.await, because
 * the fragment may not be added before the click returns.
 */
package gov.mellatro.locator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import gov.mellatro.locator.android.activity.HomeActivity;
import gov.mellatro.locator.android.fragment.ProviderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The large qualifier makes Robolectric pick the large-screen resources for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TabletTest {
    @Test
    public void menuStandsBesideTheMapAndListsOpenAsDialogs() throws Exception {
        HomeActivity home = HomeActivityTest.searched();
        FragmentManager fm = home.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.slideOutMenu).isVisible());

        home.findViewById(R.id.btnHivTesting).performClick();
        AppHarness.await(() -> fm.findFragmentByTag("provider_list") != null);
        ProviderListFragment list = (ProviderListFragment) fm.findFragmentByTag("provider_list");
        assertTrue(list.getDialog().isShowing());
        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());

        // Clicks the first row with a null view; that row's provider is the one the detail dialog
        // must show.
        rows.performItemClick(null, 0, 0);
        AppHarness.await(() -> fm.findFragmentByTag("provider_detail") != null);
        DialogFragment detail = (DialogFragment) fm.findFragmentByTag("provider_detail");
        assertTrue(detail.getDialog().isShowing());
        assertEquals("Mount Vernon Square Testing Site",
                ((TextView) detail.getView().findViewById(R.id.providerTitle)).getText().toString());
    }
}
