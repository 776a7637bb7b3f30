package gov.mellatro.locator.android.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.fragment.SlideoutMenuFragment;

/**
 * An activity with the slide-out menu in the left drawer of its layout (R.id.drawerLayout,
 * R.id.menuFrame); the user swipes it out from the left edge, and toggle() opens or closes it.
 */
public class SlideoutMenuActivity extends MenuBaseActivity {
    protected SlideoutMenuFragment mSlideoutMenuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transaction runs once the subclass has set its content view, which holds the frame.
        mSlideoutMenuFragment = new SlideoutMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menuFrame, mSlideoutMenuFragment).commit();
    }

    public void toggle() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        View menu = findViewById(R.id.menuFrame);
        if (drawer.isDrawerOpen(menu)) {
            drawer.closeDrawer(menu);
        } else {
            drawer.openDrawer(menu);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SlideMenuToggling"));
    }
}
