/*
 * Lists the providers of one service type inside a map area. It reuses or adds the list fragment,
 * reads the north-east and south-west corners and the service code from the launching intent,
 * queries the repository with them and hands the result to the fragment.
 */
package gov.mellatro.locator.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.datatype.Provider;
import gov.mellatro.locator.android.fragment.ProviderListFragment;
import gov.mellatro.locator.android.slidingmenu.MenuBaseActivity;

import java.util.ArrayList;

public class ProviderListActivity extends MenuBaseActivity {

	//	F R A G M E N T S 
	ProviderListFragment mSearchListFrag;
	
	//	D A T A
	ArrayList<Provider> mProviders;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provider_list);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A recreated activity keeps the list fragment the manager restored.
		mSearchListFrag = (ProviderListFragment) fragmentManager.findFragmentById(R.id.providerListWrapper);
		if (mSearchListFrag == null) {
			mSearchListFrag = new ProviderListFragment();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    fragmentTransaction.add(R.id.providerListWrapper, mSearchListFrag);
		    fragmentTransaction.commit();
		}
	    
	    // The keys ne, sw and serviceId must match those that HomeActivity.serviceGroupClicked
	    // puts; a missing serviceId makes the Integer unboxing throw NullPointerException.
	    Bundle bundle = getIntent().getExtras();
		LatLng ne = (LatLng) bundle.get("ne");
		LatLng sw = (LatLng) bundle.get("sw");
		int serviceType = (Integer) bundle.get("serviceId");

		// The query runs again on every onCreate, including after recreation, so the list shows
		// the repository's current contents for those bounds.
		mProviders = mRepo.Providers.getProvidersInBoundsWithServiceType(ne, sw, serviceType);
		
		mSearchListFrag.setProviders(mProviders);
	}
}
