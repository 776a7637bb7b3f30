/*
 * Runs the main map screen: each time the map's visible area changes, it aborts the current
 * searches and starts three background SearchService tasks over the new bounds, one per service
 * group, and shows each service's progress in a progress bar and button. The search callbacks post
 * their view changes with runOnUiThread, since views may only be changed on the main thread. The
 * menu listeners toggle marker types and move the map. A click on a service button lists that
 * service's providers within the last map bounds, as a dialog on tablets or in
 * ProviderListActivity otherwise.
 */
package gov.mellatro.locator.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.app.Constants;
import gov.mellatro.locator.android.asynctask.SearchService;
import gov.mellatro.locator.android.datatype.Provider;
import gov.mellatro.locator.android.fragment.MapFragment;
import gov.mellatro.locator.android.fragment.ProviderListFragment;
import gov.mellatro.locator.android.fragment.SlideoutMenuFragment;
import gov.mellatro.locator.android.slidingmenu.SlideoutMenuActivity;

import java.util.ArrayList;

/**
 * Holds the latest visible map bounds, set only by the map listener, and the three latest search
 * tasks, which are null until the first map change and are replaced on each later one after the
 * old ones are aborted.
 */
public class HomeActivity extends SlideoutMenuActivity implements SearchService.Listener {
    private static String TAG = "HomeActivity";

    //  C O N S T A N T S
    private String[] mServiceGroup1,
            mServiceGroup2,
            mServiceGroup3;

    //  F R A G M E N T S
    MapFragment mMapFrag;

    //  S E R V I C E S
    private SearchService mSearchService1, 
        mSearchService2, 
        mSearchService3;
    
    //  D A T A
    LatLngBounds mMapBounds;


    // [START START METHODS]
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // One string array per service group; each group is handed to its own SearchService.
        mServiceGroup1 = mContext.getResources().getStringArray(R.array.service_group_1);
        mServiceGroup2 = mContext.getResources().getStringArray(R.array.service_group_2);
        mServiceGroup3 = mContext.getResources().getStringArray(R.array.service_group_3);
        
        // Must follow setContentView, which inflates the layout this fragment is looked up in.
        mMapFrag = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mMapFrag.setListener(new MapFragment.Listener() {
            @Override
            public void mapWindowChanged(LatLngBounds bounds) {
                // serviceGroupClicked reads these bounds, so they must be stored before any button
                // click can use them.
                mMapBounds = bounds;
                // Aborting first keeps searches for the old area from running alongside the new
                // ones and sets every indicator to idle before the new tasks report starting.
                resetSearchServices();
                runSearchService(bounds, mServiceGroup1);
            }
        });


        //  M E N U   L I S T E N E R
        mSlideoutMenuFragment.setListener(new SlideoutMenuFragment.SlideoutMenuItemOnClickListener(){
            @Override
            public void toggleServiceType(Constants.TestingServices serviceType) {
                // The service code indexes service_strings, so the array needs an entry at every
                // code; for example, code 2 uses its third string as the event label.
                String[] serviceStrings = getResources().getStringArray(R.array.service_strings);
                int type = serviceType.getCode();

                Tracker tracker = GoogleAnalytics.getInstance(mContext).getDefaultTracker();
                tracker.sendEvent("uiAction", "toggleRefinement", serviceStrings[type], null);

                mMapFrag.toggleMarkers(serviceType.getCode());
            }

            @Override
            public void search(LatLng latLng) {
                // Moves the map to the searched point and then calls toggle(), the same as the
                // split-screen listener.
                mMapFrag.moveToLatLng(latLng);
                toggle();
            }
        });



        //  I F   T A B L E T   S H O W   S L I D E   M E N U   O N   S P L I T   S C R E E N
        if(getSupportFragmentManager().findFragmentById(R.id.slideOutMenu) != null) {

            ((SlideoutMenuFragment)getSupportFragmentManager().findFragmentById(R.id.slideOutMenu)).setListener(new SlideoutMenuFragment.SlideoutMenuItemOnClickListener() {
                // The menu shown beside the map on a split screen only toggles markers and sends
                // none of the analytics events the slide-out listener sends.
                @Override
                public void toggleServiceType(Constants.TestingServices serviceType) {
                    mMapFrag.toggleMarkers(serviceType.getCode());
                }

                @Override
                public void search(LatLng latLng) {
                    mMapFrag.moveToLatLng(latLng);
                    toggle();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics can track the time this screen is
        // visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance().activityStop(this);

        // Stops searches when the screen is no longer visible; new ones start only on the next map
        // window change.
        resetSearchServices();
    }
    // [END START METHODS]


    // [START CLICK METHODS]
    public void serviceGroupClicked(View v) {
        // mMapBounds is set only by the map listener, so this expects at least one map window
        // change before any button click.
        LatLng ne = mMapBounds.northeast;
        LatLng sw = mMapBounds.southwest;
        // The clicked view's tag holds the service code as text, e.g. tag "3" gives 3, which both
        // filters the repository query and indexes service_strings; a non-numeric tag makes
        // parseInt throw NumberFormatException.
        int serviceType = Integer.parseInt(v.getTag().toString());
        ArrayList<Provider> providers = mRepo.Providers.getProvidersInBoundsWithServiceType(ne, sw, serviceType);

        String[] serviceStrings = getResources().getStringArray(R.array.service_strings);

        Tracker tracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
        tracker.sendEvent("uiAction", "showListPressed", serviceStrings[serviceType], null);

        // With no providers, a centred long toast names the service instead of opening an empty
        // list.
        if(providers.size() == 0) {

            Toast toast = Toast.makeText(mContext, String.format(getResources().getString(R.string.no_results), serviceStrings[serviceType]), Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();

        }else if(Common.isTablet(mContext)) {
            // Tablets show the list as a dialog over the map and keep this activity in front.
            ProviderListFragment listFrag = new ProviderListFragment();
            listFrag.setProviders(providers);
            listFrag.setServiceType(serviceType);
            listFrag.show(getSupportFragmentManager(), "provider_list");
        } else {
            //  S T A R T   A C T I V I T Y
            Intent intent = new Intent(mContext, ProviderListActivity.class);
            // ProviderListActivity reads these extras back under the same keys and runs the query
            // again itself.
            intent.putExtra("ne", ne);
            intent.putExtra("sw", sw);
            intent.putExtra("serviceId", serviceType);
            startActivity(intent);
        }
    }
    public void centerPosition(View v) {
        mMapFrag.updateMyLocation(true);
    }
    // [END CLICK METHODS]


    // [START SEARCH SERVICE METHODS]
    private void resetSearchServices() {
        // A task may still be null before the first map change, hence each check; aborted tasks
        // stay in the fields until runSearchService replaces them.
        if(mSearchService1 != null)
            mSearchService1.abort();

        if(mSearchService2 != null)
            mSearchService2.abort();

        if(mSearchService3 != null)
            mSearchService3.abort();

        // Then every service is shown as idle, whichever tasks were running.
        resetServiceIndicators();
    }

    private void runSearchService(LatLngBounds bounds, String[] serviceGroup) {
        // Each task gets this activity in both of its first two arguments and one group's service
        // names.
        mSearchService1 = new SearchService(this, HomeActivity.this, mServiceGroup1);
        mSearchService2 = new SearchService(this, HomeActivity.this, mServiceGroup2);
        mSearchService3 = new SearchService(this, HomeActivity.this, mServiceGroup3);

        // From API 11 a plain execute() runs AsyncTasks one after another on a single thread, so
        // the thread pool executor is named here to let the three groups search at the same time.
        if(Build.VERSION.SDK_INT >= 11) {
            mSearchService1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bounds);
            mSearchService2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bounds);
            mSearchService3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bounds);
        }
        else {
            mSearchService1.execute(bounds);
            mSearchService2.execute(bounds);
            mSearchService3.execute(bounds);
        }
    }

    @Override
    public void startedServices(final String[] services) {
        // Each started service shows its spinner and has its button disabled.
        runOnUiThread(new Runnable() {
            public void run() {
                for(String service : services)
                    updateServiceIndicator(service, true);
            }
        });
    }

    @Override
    public void finishedService(final String service) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Each finished service gets its button back, and the map refreshes its markers,
                // so results appear one group at a time.
                updateServiceIndicator(service, false);
                mMapFrag.refreshMarkers();
            }
        });
    }

    @Override
    public void servicesFailed(final String[] services, Exception e) {
        runOnUiThread(new Runnable() {
            public void run() {
                // On failure the services are only shown as idle again.
                for(String service : services)
                    updateServiceIndicator(service, false);

            }
        });
    }

    private void resetServiceIndicators() {
        // Uses the full services array rather than the three groups, so every known service is
        // reset.
        String[] services = mContext.getResources().getStringArray(R.array.services);

        for(String service : services) {
            updateServiceIndicator(service, false);
        }
    }

    private void updateServiceIndicator(String service, boolean running) {
        // An id of -1 marks a service name that has no matching indicator.
        int indicatorId = -1, buttonId = -1;

        // valueOf throws IllegalArgumentException for a name that is not a TestingServices
        // constant; a constant outside these seven leaves both ids at -1, so no view changes.
        if(Constants.TestingServices.valueOf(service) == Constants.TestingServices.testing) {
            indicatorId = R.id.indHivTesting;
            buttonId = R.id.btnHivTesting;
        } else if (Constants.TestingServices.valueOf(service) == Constants.TestingServices.housing) {
            indicatorId = R.id.indHousingAssistance;
            buttonId = R.id.btnHousingAssistance;
        } else if (Constants.TestingServices.valueOf(service) == Constants.TestingServices.clinics) {
            indicatorId = R.id.indHealthCenters;
            buttonId = R.id.btnHealthCenters;
        } else if (Constants.TestingServices.valueOf(service) == Constants.TestingServices.ryanwhite) {
            indicatorId = R.id.indRyanWhite;
            buttonId = R.id.btnRyanWhite;
        } else if (Constants.TestingServices.valueOf(service) == Constants.TestingServices.mentalhealth) {
            indicatorId = R.id.indMentalHealth;
            buttonId = R.id.btnMentalHealth;
        } else if (Constants.TestingServices.valueOf(service) == Constants.TestingServices.substanceabuse) {
            indicatorId = R.id.indSubstanceAbuse;
            buttonId = R.id.btnSubstanceAbuse;
        } else if (Constants.TestingServices.valueOf(service) == Constants.TestingServices.familyplanning) {
            indicatorId = R.id.indFamilyPlanning;
            buttonId = R.id.btnFamilyPlanning;
        }

        if(indicatorId != -1) {
            ProgressBar indicator = (ProgressBar) findViewById(indicatorId);
            ImageButton btn = (ImageButton) findViewById(buttonId);

            if (running) {
                indicator.setVisibility(View.VISIBLE);
                // While a service is running, a grey overlay at alpha 150 dims its button; when it
                // is idle, the same colour at alpha 0 leaves the button unchanged.
                btn.setColorFilter(Color.argb(150, 155, 155, 155));
                // Disabling the button stops a service from being listed while its search is still
                // in progress.
                btn.setEnabled(false);
            } else {
                indicator.setVisibility(View.GONE);
                btn.setColorFilter(Color.argb(0, 155, 155, 155));
                btn.setEnabled(true);
            }
        }
    }
    // [END SEARCH SERVICE METHODS]

}
